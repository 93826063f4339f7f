/*
 * Records a single investment as three strings: the date, the amount and the offer.
 */
package com.valranor.android.core.objects;

public class InvestmentObj {
    public String date_invested;
    public String amount;
    public String offer;
}
