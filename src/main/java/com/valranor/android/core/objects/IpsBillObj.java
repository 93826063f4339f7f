/*
 * Holds the fields of one bill record, with every value kept as a string.
 */
package com.valranor.android.core.objects;

public class IpsBillObj {
    public String fee_type;
    public String bill_number;
    public String mer_fee;
    public String s2s_url;
    public String merDate;
}
