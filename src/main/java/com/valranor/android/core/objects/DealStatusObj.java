/*
 * Serializable paid and signed flags for a deal. Both default to false, and createObj sets both to
 * true.
 */
package com.valranor.android.core.objects;

import java.io.Serializable;

public class DealStatusObj implements Serializable {
    public boolean is_paid;
    public boolean is_signed;

    public static DealStatusObj createObj() {
        DealStatusObj obj = new DealStatusObj();
        obj.is_paid = true;
        obj.is_signed = true;
        return obj;
    }
}
