/*
 * Adds to the PBBaseObj response a fee breakdown: the original amount, the total fee, the amount
 * left after fees and the list of payees with each one's share. All amounts are strings, with the
 * currency given in a separate field.
 */
package com.valranor.android.core.objects;

import java.util.ArrayList;

public class FeeObj extends PBBaseObj {
    public Data data;

    public class Data {
        public String currency;
        public String amt_after_fees;
        public String original_amt;
        public String total_fee;
        public ArrayList<Payee> payee_list;
    }

    public class Payee {
        public String recipient_acct;
        public String amt;
        public String currency;
        public String description;
    }
}
