// Stand-in for the hot-fix SDK's request com.taobao.sophix.c.k (not served): a URL, its headers and, for a download, where to save.
package com.taobao.sophix.c;

import java.util.LinkedHashMap;
import java.util.Map;

public class k {
    final String url;
    final Map<String, String> headers = new LinkedHashMap<>();
    final String saveDir;
    final String saveName;

    private k(a builder) {
        url = builder.url;
        saveDir = builder.saveDir;
        saveName = builder.saveName;
    }

    /** Sets a header. */
    public void a(String name, String value) {
        headers.put(name, value);
    }

    public static class a {
        private String url, saveDir, saveName;

        public a a(String url) {
            this.url = url;
            return this;
        }

        public a b(String saveDir) {
            this.saveDir = saveDir;
            return this;
        }

        public a c(String saveName) {
            this.saveName = saveName;
            return this;
        }

        public k a() {
            return new k(this);
        }
    }
}
