/*
 * Adds to PBBaseObj a list of token offerings, each with quantity and lock-up blocks, using int
 * for price, quantities and day counts. The nested types are non-static inner classes, so they can
 * only be built through an outer instance.
 */
package com.valranor.android.core.objects;

import java.util.ArrayList;

public class ICOListObj extends PBBaseObj {
    public Data data;

    public class Data {
        public ArrayList<ICOObj> ico_list;
    }

    public class ICOObj {
        public String asset_symbol;
        public String start_date;
        public String end_date;
        /**
         * An int, so a fractional price cannot be held here.
         */
        public int pricing;
        public String product_code;
        public String product_name;
        public String product_unique_code;
        public int max_qty;
        public int min_qty;
        public int days_left;
        public ArrayList<String> currency;
        public QtyStatus qty_status;
        public LockupStatus lockup_status;
    }

    public class LockupStatus {
        public String lockup_release_date;
        public int current_lockup_days;
        public int days_lockup_after_end_date;
        public boolean is_under_lockup;
    }

    public class QtyStatus {
        public int total_paid;
        public int total_pending;
        public int total_remaining;
    }
}
