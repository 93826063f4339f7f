/*
 * Adds to the PBBaseObj response a data block holding two lists, one of exchanges and one of
 * transfers. The nested types are non-static inner classes, so creating one directly needs an
 * enclosing ExchangeTransferListObj instance.
 */
package com.valranor.android.core.objects;

import java.util.ArrayList;

import org.json.JSONObject;

public class ExchangeTransferListObj extends PBBaseObj {
    public ListData data;

    public class ListData {
        public ArrayList<Exchange> exchange_list;
        public ArrayList<Transfer> transfer_list;
    }

    public class Exchange {
        public String status;
        public String date;
        /**
         * Unlike the other fields, the rate is kept as a raw JSON object rather than a string.
         */
        public JSONObject rate;
        public String detail;
    }

    public class Transfer {
        public String to_user;
        public String date;
        public String amount;
        public String currency;
        public String acc_no;
        public String type;
        public String remark;
        public String status;
        public String detail;
    }
}
