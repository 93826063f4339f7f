/*
 * Models an offer list response built on PBBaseObj. Each OfferList entry keeps its amounts,
 * percentages and lock-up terms as strings, so numeric checks and sorting need parsing first.
 */
package com.valranor.android.core.objects;

import java.util.ArrayList;

public class OfferListObj extends PBBaseObj {

    public Data data;

    public class Data {
        public ArrayList<OfferList> offer_list;
    }

    public class OfferList {
        public String offer_id;
        public String offer_title;
        public String product_tag;
        public String min_amount;
        public String lock_up;
        public String interest_percent;
        public String progress_percent;
        public String left_amount;
        public String min_lock_up_months;
        public String status;
    }
}
