/*
 * Models a response built on PBBaseObj, so isSuccessful can be checked before data is read.
 * data.CTKN lists one LockDetails per locked investment, and its quantities, prices and dates are
 * all strings that callers must parse.
 */
package com.valranor.android.core.objects;

import java.util.ArrayList;

public class LockedUpObj extends PBBaseObj {

    public Data data;

    public class Data {
        public ArrayList<LockDetails> CTKN;
    }

    public class LockDetails {
        public String asset_symbol;
        public String asset_name;
        public String product_unique_code;
        public String product_product_code;
        public String product_name;

        public String investment_date;
        public String investment_qty;
        public String investment_unit_price;
        public String investment_amt;
        public String investment_currency;
        public String investment_id;

        public String current_total_price;
        public String current_unit_price;
    }
}
