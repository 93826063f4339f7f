// Stand-in for the hot-fix SDK's statistics class com.taobao.sophix.d.h (not served): records events in the Android log.
package com.taobao.sophix.d;

import android.text.TextUtils;
import android.util.Log;

public class h {
    private static final h INSTANCE = new h();

    public static h a() {
        return INSTANCE;
    }

    /** Records an event of a module at a point, with its details. */
    public void a(String module, String point, String... args) {
        Log.i("HotfixStat", module + "/" + point + " " + TextUtils.join(",", args));
    }
}
