/*
 * Holds investment dashboard totals as strings, along with optional bank, portfolio and
 * multi-currency portfolio blocks. load reads the stored copy through the SPManager singleton
 * instead of building a new object.
 */
package com.valranor.android.core.objects;

import android.support.annotation.Nullable;

import com.valranor.android.core.managers.SPManager;

public class InvestmentDashboardObj {
    public String total_invested_amt;
    public String total_invested_amt_CAT;
    public String completed_invested_amt;
    public String funded_invested_amt;
    public String total_not_payout_invest;
    public String total_paid_interest;
    public String total_paid_payout;
    public String total_unpaid_payout;

    public String commit;

    /**
     * May be null, so check it before reading its fields; the same applies to the two portfolio
     * blocks below.
     */
    @Nullable
    public BankInfoObj bank_info;

    @Nullable
    public PortfolioObj portfolio;

    @Nullable
    public MultiPortfolioObj multiple_currency_portfolio;

    public static InvestmentDashboardObj load() {
        return SPManager.getInstance().getInvestmentDashboard();
    }
}
