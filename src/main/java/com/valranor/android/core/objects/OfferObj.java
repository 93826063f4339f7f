/*
 * Holds one offer with its project, products, funding figures and roll-over terms, and implements
 * Serializable. getOfferType maps offer_type to an index into OFFER_TYPE, and that index also
 * selects the label in LABEL_TYPE. getLinkLogo resolves the logo address, and myOffer builds a
 * sample crowdfunding offer.
 */
package com.valranor.android.core.objects;

import com.valranor.android.core.R;
import com.valranor.android.core.webservice.WSManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Define each Offer object,
 */
public class OfferObj implements Serializable {
    /**
     * Order matters here: each index must line up with the label at the same index in LABEL_TYPE,
     * and getOfferType returns these indexes.
     */
    public final static String[] OFFER_TYPE = {"Bulk Purchase", "Crowdfunding", "Pre-Sales"};
    public final static int[] LABEL_TYPE = {R.string.offer_bulk_purchase, R.string.offer_crowdfunding, R.string.offer_pre_sales};

    //ABOUT Details
    public String id;
    public String offer_title;
    public String offer_type;
    public ProjectOfferObj project;
    public String short_description;

    //Fast requirement
    public String max_investment;
    public String min_investment;
    public String time_horizon;
    public String time_horizon_unit;
    public String annualized_return;
    public String max_invest_amount;
    public String tenure_in_days;

    //Interest View
    public String interested;
    public String max_investment_amt;
    public String min_annual_return;
    public String max_annual_return;
    public String min_investment_amt;
    public String guarantee;
    public String bonus;
    public String tokens_per_fancy;
    public String chance;
    public String product_return;
    public String step_size;
    public String max_cat_per_investor;
    public String cat_step_size;
    public String product_code;
    public String product_name;
    public String rule;

    //Product details
    public ArrayList<ProductObj> product;
    public ArrayList<String> description_list;
    public String committed;
    public String pledged;
    public String investor_count;
    public String total_sum;
    public String owner_type;
    public String payout_method;
    public String status;
    public String day_left;
    public String unique_code;
    public String annual_return;
    public ArrayList<HashMap<String, String>> faq;
    public String company_logo;
    /**
     * This is a primitive, so it reads false whenever it is never set.
     */
    public boolean allow_roll_over;
    public String roll_over_decision_period;
    public String end_offer_date_plus_one;

    public String percent_commit;
    public String percent_funded;
    public String final_payout_date;
    public String currency;
    public DocumentObj documents;

    //Project Details:
    public String project_description;
    public String product_description;

    public ProductGroup product_group; //Product group

    //For CAT
    public String min_cat;
    public String cat_percent;
    public String upper_limit;
    /**
     * This is boxed, so it can be null when absent, and unboxing it directly would throw
     * NullPointerException.
     */
    public Boolean is_cat_allowed;

    //For Project Detail
    public String payout_status;

    /**
     * Returns null when there is no logo and returns values starting with http, which also covers
     * https, unchanged. Any other value is handed to WSManager.getLinkLogoCompany.
     */
    public String getLinkLogo() {
        if (company_logo == null) return null;
        return company_logo.startsWith("http") ? company_logo : WSManager.getLinkLogoCompany(company_logo);
    }

    public String developer_name;
    public String developer_description;
    public String how_to_crowd_fund_pic;
    public String payout_type_text;

    public FundingStatusObj funding_status;

    /**
     * Matching is exact and case-sensitive: Crowdfunding gives 1, while crowdfunding or a null
     * offer_type gives -1. Callers must check for -1 before indexing LABEL_TYPE.
     */
    public int getOfferType() {
        for (int i = 0; i < OFFER_TYPE.length; i++) {
            if (OFFER_TYPE[i].equals(offer_type)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses the fixed id 1234, so the sample title ends in 1234.
     */
    public static OfferObj myOffer() {
        return myOffer("1234");
    }

    /**
     * Builds a sample Ongoing offer whose title is the sample name followed by offer_id. Only the
     * fields set here are filled; the rest stay null or false.
     */
    public static OfferObj myOffer(String offer_id) {
        OfferObj obj = new OfferObj();
        obj.id = offer_id;
        obj.project = new ProjectOfferObj();
        obj.project.photo = "http://assets.sample-store.example/project_files/2016-05-26141832506447-5713677_170337252161_2.jpg";
        obj.currency = "RMB";
        obj.project.name = "新手理财包";
        obj.max_invest_amount = "5000000";
        obj.payout_status = "还款中";
        obj.time_horizon = "30";
        obj.time_horizon_unit = "天";
        obj.offer_title = "新手理财包" + offer_id;
        obj.short_description = "最小投资额：5000人民币<br>投资周期：1个月<br>投资年化率：10%<br>";
        // Taking the type from OFFER_TYPE makes getOfferType return 1 for this sample.
        obj.offer_type = OFFER_TYPE[1]; //Crowdfunding
        obj.pledged = "1000000";
        obj.percent_funded = "69";
        obj.day_left = "10";
        obj.min_investment = "5000";
        obj.annualized_return = "10";
        obj.status = "Ongoing";
        return obj;
    }
}
