// Stand-in for the hot-fix SDK's signing class com.taobao.sophix.d.d (not served): HMAC-SHA1, in lower-case hex.
package com.taobao.sophix.d;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class d {
    /** The HMAC of the text's UTF-8 bytes under the key; null without a key. */
    public static String a(String data, String key) {
        return a(data.getBytes(StandardCharsets.UTF_8), key);
    }

    public static String a(byte[] data, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
