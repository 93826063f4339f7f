/*
 * Holds an offer's funding status, with every value kept as a string and the pledge amounts
 * grouped in a nested FundingAmtObj. createFundingStatus builds a sample that fills most fields
 * with placeholder text or numeric strings and attaches a sample FundingAmtObj. It leaves
 * max_invest_amount null.
 */
package com.valranor.android.core.objects;

import java.io.Serializable;

public class FundingStatusObj implements Serializable {
    public String status;
    public String payout_currency;
    public String end_date;
    public String offer_id;
    public String percent_funded;
    public String currency;
    public String target_amt;
    public FundingAmtObj funding_amt;
    public String percent_commit;
    public String time_horizon_unit;
    public String day_left;
    public String time_horizon;
    public String start_date;
    public String is_partner;
    public String max_invest_amount;


    /**
     * A static nested class, so it can be created and serialized on its own without an outer
     * instance.
     */
    public static class FundingAmtObj implements Serializable {
        public String needed;
        public String total_pledged;
        public String outstanding;
        public String pending;
        public String committed;

        /**
         * Returns a new sample on each call, with fixed numeric strings.
         */
        public static FundingAmtObj craeteObj() {
            FundingAmtObj fundingAmtObj = new FundingAmtObj();
            fundingAmtObj.needed = "45";
            fundingAmtObj.total_pledged = "88888";
            fundingAmtObj.outstanding = "456546";
            fundingAmtObj.pending = "8869";
            fundingAmtObj.committed = "60";
            return fundingAmtObj;
        }
    }

    public static FundingStatusObj createFundingStatus() {
        FundingStatusObj obj = new FundingStatusObj();
        obj.status = "status";
        obj.payout_currency = "payout_currency";
        obj.end_date = "end_date";
        obj.offer_id = "1111";
        obj.percent_funded = "66";
        obj.currency = "currency";
        obj.target_amt = "666666";
        obj.funding_amt = FundingAmtObj.craeteObj();
        obj.percent_commit = "60";
        // Holds the placeholder text "time_horizon" rather than a unit, while time_horizon itself
        // is "63".
        obj.time_horizon_unit = "time_horizon";
        obj.day_left = "60";
        obj.time_horizon = "63";
        obj.start_date = "start_date";
        obj.is_partner = "is_partner";
        return obj;
    }
}
