/*
 * Maps a transaction list response onto the shared PBBaseObj base, with transactions grouped into
 * in-progress, pending and completed lists. Each Transaction keeps every value as a string and can
 * carry a Header, a title with an item count, for grouped display.
 */
package com.valranor.android.core.objects;

import java.util.ArrayList;

public class TransactionObj extends PBBaseObj {

    /**
     * Section header; the one-argument constructor and the empty one leave itemCount at 0.
     */
    public static class Header {

        public Header() {
        }

        public Header(String _title, int _itemCount) {
            this.title = _title;
            this.itemCount = _itemCount;
        }

        public Header(String _title) {
            this.title = _title;
        }

        public String title;
        public int itemCount;
    }

    public static class Transaction {
        public String id;

        public String currency;
        public String amount;
        public String remark;
        public String date;
        public String main_detail;
        public String sub_detail;
        public String item_code;

        public String status;
        public String payment_method;

        /**
         * headerTitle and header are plain fields with no link between them here, so code that
         * sets one must keep the other in step itself.
         */
        public String headerTitle;
        public Header header;
    }

    /**
     * A non-static inner class, so each instance belongs to a TransactionObj; any of the three
     * lists may be null if the response omits it.
     */
    public class Data {
        public ArrayList<Transaction> in_progress_transaction_list;
        public ArrayList<Transaction> pending_transaction_list;
        public ArrayList<Transaction> completed_transaction_list;
    }

    public Data data;
}
