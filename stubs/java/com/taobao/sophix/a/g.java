// Stand-in for the hot-fix SDK's class com.taobao.sophix.a.g (not served): the state of the patch in force.
package com.taobao.sophix.a;

public class g {
    public enum a {
        PATCH_NORMAL
    }
}
