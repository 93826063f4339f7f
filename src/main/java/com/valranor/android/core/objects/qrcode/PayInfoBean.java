/*
 * Maps a QR payment info response onto PBBaseObj, with the payment's details in a serializable
 * DataBean read from the "data" key. Gson fills the private fields through their @SerializedName
 * keys, and only paySymbol, payAmt, status and payerRemark have setters, so callers can change
 * those after parsing. The string constants are the short codes for payment status, including two
 * QP variants.
 */
package com.valranor.android.core.objects.qrcode;

import com.valranor.android.core.objects.PBBaseObj;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PayInfoBean extends PBBaseObj implements Serializable {

    /**
     * Has no setter, so it is set only by deserialization.
     */
    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }


    //付款状态
    public static final String STATUS_NO_PAY = "I";
    // 付款状态
    public static final String STATUS_PAID = "P";
    // 可重复付款状态
    public static final String STATUS_REPEATABLE = "R";

    /**
     * QP counterparts of the unpaid and paid codes above.
     */
    public static final String STATUS_QP_NO_PAY = "QI";

    public static final String STATUS_QP_PAID = "QP";

    /**
     * Serializable, so it can be passed whole through an Intent or a Bundle.
     */
    public static class DataBean implements Serializable {

        @SerializedName("pay_type")
        private String payType;
        @SerializedName("payer")
        private String payer;
        @SerializedName("pay_symbol")
        private String paySymbol;
        @SerializedName("payee")
        private String payee;
        @SerializedName("pay_amt")
        private String payAmt;
        @SerializedName("pay_url")
        private String payUrl;
        @SerializedName("pay_id")
        private String payId;
        @SerializedName("alias")
        private String alias;
        private String payerRemark;
        private String status;


        //hkd账户支付用户数量
        @SerializedName("payer_balance_hkd")
        public String payerBalanceHkd;


        //usd账户支付用户数量
        @SerializedName("payer_balance_usd")
        public String payerBalanceUsd;

        //sgd账户支付用户数量
        @SerializedName("payer_balance_sgd")
        public String payerBalanceSgd;

        /**
         * Mapped from "remark" but has no getter in this class.
         */
        @SerializedName("remark")
        private String remark;

        public String getStatus() {
            return status;
        }

        /**
         * Accepts any string; nothing here checks it against the status constants.
         */
        public void setStatus(String status) {
            this.status = status;
        }

        public String getPayerRemark() {
            return payerRemark;
        }

        public void setPayerRemark(String payerRemark) {
            this.payerRemark = payerRemark;
        }

        public String getPayType() {
            return payType;
        }

        public String getPayer() {
            return payer;
        }

        public String getPaySymbol() {
            return paySymbol;
        }

        public void setPaySymbol(String paySymbol) {
            this.paySymbol = paySymbol;
        }

        public String getPayee() {
            return payee;
        }

        public String getPayAmt() {
            return payAmt;
        }

        /**
         * Amount is kept as a string, so callers must parse it for any arithmetic.
         */
        public void setPayAmt(String payAmt) {
            this.payAmt = payAmt;
        }

        public String getPayUrl() {
            return payUrl;
        }

        public String getPayId() {
            return payId;
        }

        public String getAlias() {
            return alias;
        }
    }
}
