/*
 * Extends IpsBillObj with investment-specific fields, all plain strings.
 */
package com.valranor.android.core.objects;

public class InvestBillObj extends IpsBillObj {
    public String purpose;
    public String fee;
    public String agreement_id;
    public String contract_id;
    public String bonus;
}
