/*
 * Holds one investment contract's product, amounts and roll-over state; allow_roll_over is a
 * primitive and reads false when unset.
 */
package com.valranor.android.core.objects;

public class PnInvestment {
    public String product_code;
    public String maturity_date;
    public String product_id;
    public String currency;
    public String roll_over_status;
    public boolean allow_roll_over;
    public String full_interest;
    public String product_name;
    public String inv_amount;
    public String contract_id;
    public String investor;
}
