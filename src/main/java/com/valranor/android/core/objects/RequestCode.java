/*
 * Lists request codes 0 to 19, each distinct, so a handler can tell them apart by value. A new
 * code should take the next free value, 20, to keep them distinct.
 */
package com.valranor.android.core.objects;

public class RequestCode {

    public static final int RQ_ACCOUNT_TOP_UP = 0;
    public static final int RQ_INVEST_BIND_CARD = 1;
    public static final int RQ_ACCOUNT_BIND_CARD = 2;
    public static final int RQ_INVEST_TOP_UP = 3;
    public static final int RQ_ACCOUNT_WITHDRAWAL = 4;
    public static final int RQ_SG_WITHDRAWAL = 5;
    public static final int RQ_KYC_LINK = 6;
    public static final int RQ_CREATE_ACCOUNT = 7;
    public static final int RQ_SETTING = 8;
    public static final int RQ_HOME_COMPLETE = 9;
    public static final int RQ_HOME_REVIEW = 10;
    public static final int RQ_QR_CODE = 11;
    /**
     * Login, signup, reset and user each get their own country code value, so they can be told
     * apart by code alone.
     */
    public static final int RQ_GET_COUNTRY_CODE_LOGIN = 12;
    public static final int RQ_GET_COUNTRY_CODE_SIGNUP = 13;
    public static final int RQ_GET_COUNTRY_CODE_RESET = 14;
    public static final int RQ_GET_COUNTRY_CODE_USER = 15;
    public static final int RQ_TRANSFER_CODE = 16;
    public static final int RQ_NOTIFICATION_CODE = 17;
    public static final int RQ_COLLECT_SET_AMOUNT = 18;
    public static final int RQ_QRCODE_PAY_RESULT = 19;
}
