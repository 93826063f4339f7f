/*
 * Models a pending withdrawal response built on PBBaseObj, where each entry has a date, status,
 * currency and amount, all as strings.
 */
package com.valranor.android.core.objects;

import java.util.ArrayList;

public class PendingWithdraObj extends PBBaseObj {

    public Data data;

    public class Data {
        public ArrayList<PendingWithdra> pending_withdrawal_list;
    }

    public class PendingWithdra {
        public String date;
        public String status;
        public String currency;
        public String amount;
    }

}
