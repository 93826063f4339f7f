/*
 * Models one investment deal with its amounts kept as strings and formats them for display. Each
 * getter reads a field through getDoubleNullIsZero, then renders it with a two-decimal or
 * whole-number pattern next to the currency. Child deals can nest through item_list. The class is
 * Serializable, as is its DealStatusObj status. createObj builds an instance with fixed values.
 */
package com.valranor.android.core.objects;

import com.valranor.android.core.helpers.AppUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class DealDataObj implements Serializable {
    public String id;
    public String invest_amount;
    public String currency;
    public String offer_title;
    public String project_name;
    public String date_invested;
    public String date_invested_1;
    public DealStatusObj status;
    public String potential_return_amount;
    public String potential_return_percent;
    public String next_payout_amount;
    public String next_payout_date;
    public String payment_instruction;
    public String sign_contract_instruction;
    public String project_title;
    public boolean allow_roll_over;
    public String offer_status;
    public String total_payout;
    public ArrayList<DealDataObj> item_list;

    /**
     * Both percent and amount are rounded to whole numbers; %% gives a literal percent sign. With
     * comma grouping, percent "45", amount "4564313" and RMB give "(45%) RMB 4,564,313".
     */
    public String getPotentialReturn() {
        return String.format("(%s%%) %s %s", getNumberAmountRound(AppUtils.getDoubleNullIsZero(potential_return_percent)), currency, getNumberAmountRound(AppUtils.getDoubleNullIsZero(potential_return_amount)));
    }

    /**
     * With comma grouping, invest_amount "1654321" and RMB give "RMB 1,654,321.00".
     */
    public String getInvestmentAmount() {
        return String.format("%s %s", currency, getNumberAmount(AppUtils.getDoubleNullIsZero(invest_amount)));
    }

    public String getNextPayoutDate() {
        return String.format("%s (%s %s)", next_payout_date, currency, getNumberAmount(AppUtils.getDoubleNullIsZero(next_payout_amount)));
    }

    /**
     * Always prints two decimals with grouping, using the default locale's symbols.
     * DecimalFormat's default half-even rounding applies to the third decimal.
     */
    private String getNumberAmount(double amount) {
        DecimalFormat amountDecimalFormat = new DecimalFormat("#,##0.00");
        return amountDecimalFormat.format(amount);
    }

    /**
     * Math.round rounds half up to a long, so 2.5 becomes 3 and -2.5 becomes -2. The pattern then
     * adds grouping but no decimals.
     */
    private String getNumberAmountRound(double amount) {
        DecimalFormat amountDecimalFormat = new DecimalFormat("#,###");
        long rounded = Math.round(amount);
        return amountDecimalFormat.format(rounded);
    }

    public static DealDataObj createObj() {
        DealDataObj obj = new DealDataObj();
        obj.invest_amount = "1654321";
        obj.currency = "RMB";
        obj.project_name = "project_name";
        obj.status = DealStatusObj.createObj();
        obj.potential_return_amount = "4564313";
        obj.potential_return_percent = "45";
        obj.next_payout_amount = "134567489";
        obj.next_payout_date = "2016-11-02";
        obj.payment_instruction = "payment_instruction";
        obj.sign_contract_instruction = "sign_contract_instruction";
        return obj;
    }
}
