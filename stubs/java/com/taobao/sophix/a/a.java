// Stand-in for the hot-fix SDK's class com.taobao.sophix.a.a (not served): where the patch server is.
package com.taobao.sophix.a;

public class a {
    /** The path under the host that patch queries and reports go to. */
    public static String c = "/hotfix";
    /** The patch server's host: the patch server stand-in (standin.hotfix.PatchServer). */
    public static String d = "http://127.0.0.1:8766";
}
