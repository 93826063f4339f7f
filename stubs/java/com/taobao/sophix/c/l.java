// Stand-in for the hot-fix SDK's response com.taobao.sophix.c.l (not served).
package com.taobao.sophix.c;

import java.util.List;
import java.util.Map;

public class l {
    /** The HTTP status. */
    public final int a;
    /** The body. */
    public final byte[] b;
    /** The headers, by lower-case name. */
    public final Map<String, List<String>> c;

    l(int status, byte[] body, Map<String, List<String>> headers) {
        a = status;
        b = body;
        c = headers;
    }
}
