/*
 * Holds three overview totals as strings. All three are set at construction and stay mutable
 * afterwards, since the fields are public.
 */
package com.valranor.android.core.objects;

public class InvestmentOverviewObj {
    public String total_investment;
    public String total_number_investment;
    public String total_payout;

    public InvestmentOverviewObj(String total_investment, String total_number_investment, String total_payout) {
        this.total_investment = total_investment;
        this.total_number_investment = total_number_investment;
        this.total_payout = total_payout;
    }
}
