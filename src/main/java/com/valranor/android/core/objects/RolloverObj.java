/*
 * Holds a rollover response: the available amount as a string, plus rollover details and a linked
 * investment.
 */
package com.valranor.android.core.objects;

public class RolloverObj {
    public String total_available_amount ;

    public RolloverInfo roll_over_info;

    public PnInvestment pn_investment;
}
