// Stand-in for the hot-fix SDK's class com.taobao.sophix.a.f (not served): applies a downloaded, verified patch.
package com.taobao.sophix.a;

import com.taobao.sophix.SophixManager;

public class f {

    /** Takes the two values the patch handler was given (the handler does not show what they mean; unused here). */
    public f(String first, String second) {
    }

    /** Puts the downloaded patch file in force as the patch of its version; it loads on the app's next start. */
    public void a(com.taobao.sophix.aidl.b callback, String savePath, com.taobao.sophix.b.a info) {
        SophixManager.getInstance().internal().a(info.d, savePath);
        com.taobao.sophix.d.b.b("PatchManipulate", "patch in force", "patchVersion", info.d, "file", savePath);
    }
}
