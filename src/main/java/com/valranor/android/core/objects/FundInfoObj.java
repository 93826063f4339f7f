/*
 * Holds funding progress as strings and converts them to numbers for display. The parsing getters
 * throw NumberFormatException on non-numeric text such as "N/A". willShow screens out that value
 * only for current_funded_amount.
 */
package com.valranor.android.core.objects;

import com.valranor.android.core.helpers.AppUtils;

import java.text.DecimalFormat;

public class FundInfoObj {
    public String goal;
    public String current_funded_amount;
    public String day_left;

    public String needed_amount;

    /**
     * Comparison is case-insensitive: "closed" in day_left or "n/a" in the funded amount also
     * hides it.
     */
    public boolean willShow() {
        return !"CLOSED".equalsIgnoreCase(day_left) && !"N/A".equalsIgnoreCase(current_funded_amount);
    }


    /**
     * Rounds to the nearest whole number, so "10.5" gives 11. getCurrent truncates instead, so
     * "5463.9" gives 5463.
     */
    public int getGoal() {
        return (int) Math.round(Double.parseDouble(this.goal));
    }

    public int getCurrent() {
        return Double.valueOf(Double.parseDouble(this.current_funded_amount)).intValue();
    }

    /**
     * Reads needed_amount, not goal, and returns 0 when the helper yields null.
     */
    public double getTotal() {
        Double needAmount = AppUtils.getDoubleFromString(this.needed_amount);
        if (needAmount == null) return 0;
        return needAmount;
    }

    /**
     * Always shows two decimals: "6868686" becomes "6868686.00". The decimal separator follows the
     * default locale.
     */
    public String getStringGoal () {
        String source = this.goal;
        double d = Double.parseDouble(source);
        DecimalFormat f = new DecimalFormat("#0.00");
        return f.format(d);
    }

    public static FundInfoObj createObj () {
        FundInfoObj obj = new FundInfoObj();
        obj.current_funded_amount = "5463.0";
        obj.goal = "6868686";
        obj.day_left = "52";
        obj.needed_amount = "686868";
        return obj;
    }
}
