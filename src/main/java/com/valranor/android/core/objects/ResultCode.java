/*
 * Lists result codes from 102 up, above the platform's own RESULT_CANCELED, RESULT_OK and
 * RESULT_FIRST_USER values.
 */
package com.valranor.android.core.objects;

public class ResultCode {
    public static final int RS_ACCOUNT_WITHDRAWAL = 102;
    public static final int RS_SETTING_LOGOUT = 103;
    public static final int RS_LOG_IN = 104;
    public static final int RS_TRANSFER = 105;
    public static final int RS_COLLECT_SET_AMOUNT = 105;
    public static final int RS_QRCODE_PAY_SUCCESS = 106;
}
