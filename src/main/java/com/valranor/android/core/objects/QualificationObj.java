/*
 * Defines int kyc status constants 0 to 4, while status, completion_percentage and days_to_expiry
 * are held as strings.
 */
package com.valranor.android.core.objects;

public class QualificationObj {
    //kyc_status
    public static final int KYC_NEEDED = 0;
    public static final int KYC_ONGOING = 1;
    public static final int KYC_EXPIRED = 2;
    public static final int QUALIFIED_INVESTOR = 3;
    public static final int UNQUALIFIED_USER = 4;
    //status
    public String status;

    public String completion_percentage;
    public String days_to_expiry;
}
