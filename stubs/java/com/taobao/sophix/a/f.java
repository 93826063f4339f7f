// Stand-in for the hot-fix SDK's class com.taobao.sophix.a.f (not served): applies a downloaded, verified patch.
package com.taobao.sophix.a;

import com.taobao.sophix.SophixManager;

public class f {

    /** Takes the two values the patch handler was given (the handler does not show what they mean; unused here). */
    public f(String first, String second) {
    }

    /** Records the downloaded patch file as the patch in force for its version. */
    public void a(com.taobao.sophix.aidl.b callback, String savePath, com.taobao.sophix.b.a info) {
        SophixManager.getInstance().internal().a(info.d, savePath);
        com.taobao.sophix.d.b.b("PatchManipulate", "patch in force", "patchVersion", info.d, "file", savePath);
    }
}
