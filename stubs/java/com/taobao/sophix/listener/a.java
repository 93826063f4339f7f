// Stand-in for the hot-fix SDK's download listener com.taobao.sophix.listener.a (not served).
package com.taobao.sophix.listener;

public interface a {
    /** The download failed. */
    void a(String url, int errorCode, String msg);

    /** The download is saved at the path; its HMAC under the app secret. */
    void a(String savePath, String localHmac);
}
