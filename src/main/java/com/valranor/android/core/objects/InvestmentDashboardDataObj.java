/*
 * Holds four dashboard totals as string-to-string maps rather than single values, plus bank
 * information.
 */
package com.valranor.android.core.objects;

import java.util.HashMap;

public class InvestmentDashboardDataObj {
    public HashMap<String, String> total_paid_payout;
    public HashMap<String, String> total_paid_interest;
    public HashMap<String, String> total_not_payout_invest;
    public HashMap<String, String> total_invested_amt;
    public BankInfoObj bank_info;
}
