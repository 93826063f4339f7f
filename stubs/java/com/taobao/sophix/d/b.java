// Stand-in for the hot-fix SDK's log com.taobao.sophix.d.b (not served): a message and key-value pairs to the Android log.
package com.taobao.sophix.d;

import android.util.Log;

public class b {
    public static void b(String tag, String msg, Object... kv) {
        Log.d(tag, text(msg, kv));
    }

    public static void b(String tag, String msg, Throwable t, Object... kv) {
        Log.d(tag, text(msg, kv), t);
    }

    public static void c(String tag, String msg, Object... kv) {
        Log.i(tag, text(msg, kv));
    }

    public static void d(String tag, String msg, Object... kv) {
        Log.w(tag, text(msg, kv));
    }

    public static void e(String tag, String msg, Object... kv) {
        Log.e(tag, text(msg, kv));
    }

    private static String text(String msg, Object... kv) {
        StringBuilder sb = new StringBuilder(msg);
        for (int n = 0; n < kv.length; n++) {
            sb.append(n % 2 == 0 ? " " : "=").append(kv[n]);
        }
        return sb.toString();
    }
}
