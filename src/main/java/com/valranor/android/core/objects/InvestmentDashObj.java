/*
 * Wraps only the bank information block of the investment dashboard.
 */
package com.valranor.android.core.objects;

public class InvestmentDashObj {
    public BankInfoObj bank_info;
}
