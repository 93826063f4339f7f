/*
 * Holds two maximum investment amounts, both as unparsed strings.
 */
package com.valranor.android.core.objects;

public class MaxInvestmentAmountObj {
    public String max_investment_amount;
    public String project_max_investment_amount;
}
