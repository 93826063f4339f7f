// Stand-in for the hot-fix SDK's device info com.taobao.sophix.b.b (not served).
package com.taobao.sophix.b;

public class b {
    /** The app id, app version, patch version and device id: the request path. */
    public final String a, b, c, d;
    /** Device details, sent as the x-hotfix-info header. */
    public final String e;

    public b(String appId, String appVersion, String patchVersion, String deviceId, String info) {
        a = appId;
        b = appVersion;
        c = patchVersion;
        d = deviceId;
        e = info;
    }
}
