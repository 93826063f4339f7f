// Stand-in for the hot-fix SDK's class com.taobao.sophix.c.f (not served): header reading.
package com.taobao.sophix.c;

import java.util.List;
import java.util.Map;

public class f {
    /** The first value of the header, or null. */
    public static String b(Map<String, List<String>> headers, String name) {
        List<String> values = headers == null ? null : headers.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
