/*
 * Holds one page of investments, with the page number and page count kept as strings.
 */
package com.valranor.android.core.objects;

import java.util.ArrayList;

public class InvestmentListObj {
    public String total_page;
    public String page;
    public ArrayList<DealDataObj> investment_list;
}
