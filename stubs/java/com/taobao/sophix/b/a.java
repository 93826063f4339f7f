// Stand-in for the hot-fix SDK's patch update detail com.taobao.sophix.b.a (not served).
package com.taobao.sophix.b;

public class a {
    /** Whether there is a patch to download. */
    public boolean a;
    /** The patch file's URL. */
    public String b;
    /** The patch file's size. */
    public long c;
    /** The patch version. */
    public int d;
    /** The patch file's token. */
    public String e;
    /** The patch file's HMAC. */
    public String f;
    /** Whether the downloaded file matched the HMAC. */
    public boolean g;
    /** Whether the query is to be retried with the server's timestamp. */
    public boolean h;
    /** The server's error code, 0 when none. */
    public int i;

    public a(boolean hasUpdate) {
        a = hasUpdate;
    }

    @Override
    public String toString() {
        return "{hasUpdate=" + a + ", url=" + b + ", size=" + c + ", version=" + d + ", hmac=" + f + ", code=" + i + "}";
    }
}
