// Stand-in for the hot-fix SDK's status callback com.taobao.sophix.aidl.b (not served).
package com.taobao.sophix.aidl;

public interface b {
    /** An outcome: its code, message and the patch version it is about. */
    void a(int code, String msg, int patchVersion);
}
