/*
 * Models an investments response built on PBBaseObj. Unlike the other responses, data is itself a
 * list of entries rather than an object wrapping one.
 */
package com.valranor.android.core.objects;

import java.util.ArrayList;

public class PBInvestmentsObj extends PBBaseObj {

    public ArrayList<Data> data;

    public class Data {
        public String status;
        public String lock_up;
        public String inv_amt;
        public String currency;
        public String date;
        public String interest_earne;

        public String offer_id;
        public String product_name;
    }
}
