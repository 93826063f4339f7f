/*
 * Holds per-currency totals for ongoing projects and for funded projects. Each getter turns its
 * map into display text through getDataFrom, with one line for each currency whose amount is
 * positive.
 */
package com.valranor.android.core.objects;

import com.valranor.android.core.helpers.AppUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class MultiPortfolioObj {
    public int ongoing_projects;
    public LinkedHashMap<String, Double> ongoing_investment;
    public int funded_and_completed_projects;
    public LinkedHashMap<String, Double> funded_and_completed_investment;

    /**
     * Returns null for a null or empty map, but an empty string when no value is above zero. For
     * example, {USD=100.0, RMB=0.0} yields one line: USD followed by
     * AppUtils.getNumberDouble(100.0). Lines follow the map's insertion order.
     */
    private String getDataFrom(HashMap<String, Double> map) {
        if (map != null && !map.isEmpty()) {
            String str = "";
            for (String k : map.keySet()) {
                double v = map.get(k);
                if (v > 0) {
                    if (!str.isEmpty()) {
                        str += "\n";
                    }
                    str += k + " " + AppUtils.getNumberDouble(v);
                }
            }
            return str;
        }
        return null;
    }

    public String getFundedAndCompletedInvestment() {
        return getDataFrom(funded_and_completed_investment);
    }

    public String getOngoingInvestment() {
        return getDataFrom(ongoing_investment);
    }
}
