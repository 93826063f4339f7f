/*
 * Holds one page of an investment list with its page number and total page count, both as strings.
 */
package com.valranor.android.core.objects;

import java.util.List;

public class RedObj {
    public String page;
    public String total_page;
    public List<InvestmentObj> investment_list;
}
