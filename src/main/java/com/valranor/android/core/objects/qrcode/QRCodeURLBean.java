/*
 * Maps a QR code URL response onto PBBaseObj, holding the QR URL, a payment checksum and a pay id
 * in a serializable DataBean.
 */
package com.valranor.android.core.objects.qrcode;

import com.valranor.android.core.objects.PBBaseObj;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QRCodeURLBean extends PBBaseObj implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        /**
         * Stored and returned as received; nothing in this class checks it.
         */
        @SerializedName("payment_checksum")
        private String paymentChecksum;
        @SerializedName("qr_url")
        private String qrUrl;
        @SerializedName("pay_id")
        private String payId;

        public String getPaymentChecksum() {
            return paymentChecksum;
        }

        public String getQrUrl() {
            return qrUrl;
        }

        public String getPayId() {
            return payId;
        }
    }
}
