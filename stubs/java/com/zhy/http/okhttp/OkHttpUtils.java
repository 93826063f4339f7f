// Stand-in for com.zhy:okhttputils (not served): the post-form subset, handing on to OkHttp.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpUtils instance;
    private final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Always builds its own default OkHttpClient; the library's initClient, which lets the app
     * supply its own client first, does not exist in this stub.
     */
    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
