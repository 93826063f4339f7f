/*
 * Holds one page of bill records together with the page number and the total page count, both as
 * strings.
 */
package com.valranor.android.core.objects;

import java.util.List;

public class TransactionRecordObj {
    /**
     * Stores the arguments as given, with no parsing or null checks, so bills is the caller's own
     * list.
     */
    public TransactionRecordObj(String _page, String _total_page, List<BillsObj> _bills) {
        this.page = _page;
        this.total_page = _total_page;
        this.bills = _bills;
    }

    public String page;
    public String total_page;
    public List<BillsObj> bills;
}
