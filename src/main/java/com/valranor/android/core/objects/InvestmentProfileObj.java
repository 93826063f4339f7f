/*
 * Holds an investor's preferences and contact details, plus code-to-label maps for currency,
 * project type and investor type. load returns the stored copy through the SPManager singleton.
 * createdDefault builds a starter profile with fixed codes such as "SGD" and a budget of "1000",
 * leaving the description, country list, maps and contact fields null.
 */
package com.valranor.android.core.objects;

import com.valranor.android.core.managers.SPManager;

import java.util.HashMap;

public class InvestmentProfileObj {
    public String currency_preference;
    public String project_type;
    public String investor_type;
    public String investment_budget;
    public String target_annualize_return;
    public String duration_preference_in_month;
    public String description;
    public String[] preferred_country_list;
    public HashMap<String, String> currency_list;
    public HashMap<String, String> project_type_list;
    public HashMap<String, String> investor_type_list;

    public String address_1;
    public String address_2;
    public String postal_code;
    public String region_state;
    public String country;
    public String country_code;
    public String city;
    public String cellphone;
    public String email;
    public String website;

    /**
     * Joins the countries with ", ": {"SG","MY"} gives "SG, MY", an empty array gives "", and a
     * null array gives null, so callers must handle both empty and null. A null element is
     * appended as the text "null".
     */
    public String getCountryPreferred() {
        if (this.preferred_country_list != null) {
            String s = "";
            for (int i = 0; i < this.preferred_country_list.length; i++) {
                if (i > 0) {
                    s += ", ";
                }
                s += this.preferred_country_list[i];
            }
            return s;
        }
        return null;
    }

    public static InvestmentProfileObj load() {
        return SPManager.getInstance().getInvestmentProfile();
    }

    public static InvestmentProfileObj createdDefault() {
        InvestmentProfileObj profileObj = new InvestmentProfileObj();
        profileObj.currency_preference = "SGD";
        profileObj.project_type = "DEV";
        profileObj.investor_type = "NRM";
        profileObj.investment_budget = "1000";
        profileObj.target_annualize_return = "0";
        profileObj.duration_preference_in_month = "0";
        return profileObj;
    }
}
