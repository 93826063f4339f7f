/*
 * Adds to PBBaseObj a detail record for one token offering, with nested quantity and lock-up
 * blocks. Prices, quantities and day counts are strings here, whereas ICOListObj keeps the same
 * fields as ints. Values read from the two classes therefore need different conversion.
 */
package com.valranor.android.core.objects;

import java.util.ArrayList;

public class ICODetailsObj extends PBBaseObj {
    public Details data;

    public class Details {
        public String asset_symbol;
        public String start_date;
        public String end_date;
        public String pricing;
        public String product_code;
        public String product_name;
        public String product_description;
        public String product_background;
        public String product_unique_code;
        public String max_qty;
        public String min_qty;
        public String days_left;
        public ArrayList<String> currency;
        public QTYStatus qty_status;
        public LockUpStatus lockup_status;
    }

    public class LockUpStatus {
        public String lockup_release_date;
        public String current_lockup_days;
        public String days_lockup_after_end_date;
        /**
         * The only non-string field among the nested types in this file.
         */
        public boolean is_under_lockup;
    }

    public class QTYStatus {
        public String total_paid;
        public String total_pending;
        public String total_remaining;
    }
}
