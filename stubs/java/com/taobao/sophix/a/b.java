// Stand-in for the hot-fix SDK's class com.taobao.sophix.a.b (not served): tells the status callback an outcome.
package com.taobao.sophix.a;

import com.taobao.sophix.SophixManager;

public class b {
    /** Tells the callback a code and message about the patch in force. */
    public static void a(com.taobao.sophix.aidl.b callback, int code, String msg) {
        a(callback, code, msg, SophixManager.getInstance().internal().i());
    }

    public static void a(com.taobao.sophix.aidl.b callback, int code, String msg, int patchVersion) {
        com.taobao.sophix.d.b.b("PatchStatus", msg, "code", code, "patchVersion", patchVersion);
        if (callback != null) {
            callback.a(code, msg, patchVersion);
        }
    }
}
