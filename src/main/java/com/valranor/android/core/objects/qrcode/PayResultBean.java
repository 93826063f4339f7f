/*
 * Maps a payment result response onto PBBaseObj, with a serializable DataBean holding the
 * merchant, payee, amount, currency symbol, alias, both parties' remarks and a timestamp.
 */
package com.valranor.android.core.objects.qrcode;

import com.valranor.android.core.objects.PBBaseObj;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PayResultBean extends PBBaseObj implements Serializable {

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        @SerializedName("pay_type")
        private String payType;
        @SerializedName("merchant")
        private String merchant;
        @SerializedName("pay_symbol")
        private String paySymbol;
        @SerializedName("payee")
        private String payee;
        @SerializedName("pay_amt")
        private String payAmt;
        @SerializedName("alias")
        private String alias;
        /**
         * Payer and payee remarks come from two separate keys and may differ.
         */
        @SerializedName("remark_payer")
        private String remarkPayer;
        @SerializedName("remark_payee")
        private String remarkPayee;
        /**
         * Kept as the raw string from the response; it is never parsed here.
         */
        @SerializedName("datetime")
        private String datetime;


        public String getPayType() {
            return payType;
        }

        public String getMerchant() {
            return merchant;
        }

        public String getAlias() {
            return alias;
        }

        public String getRemarkPayee() {
            return remarkPayee;
        }

        public String getPaySymbol() {
            return paySymbol;
        }

        public String getPayee() {
            return payee;
        }

        public String getPayAmt() {
            return payAmt;
        }

        /**
         * Returns the raw string with no formatting.
         */
        public String getDatetime() {
            return datetime;
        }

        public String getRemarkPayer() {
            return remarkPayer;
        }
    }
}
