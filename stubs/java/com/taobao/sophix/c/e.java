// Stand-in for the hot-fix SDK's network class com.taobao.sophix.c.e (not served): sends requests over HTTP and downloads patch files.
package com.taobao.sophix.c;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class e {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** Sends the request and returns the answer, or null when none came. */
    public static l a(k req, String tag) {
        try (Response response = CLIENT.newCall(request(req)).execute()) {
            l answer = new l(response.code(), response.body().bytes(), response.headers().toMultimap());
            com.taobao.sophix.d.b.b("HttpClient", tag, "url", req.url, "status", answer.a);
            return answer;
        } catch (IOException | IllegalArgumentException e) {
            com.taobao.sophix.d.b.e("HttpClient", tag, "url", req.url, "error", e);
            return null;
        }
    }

    /** Downloads the file into the request's directory and name, then tells the listener its path and HMAC. */
    public static void a(k req, com.taobao.sophix.listener.a listener, String appSecret) {
        byte[] bytes;
        try (Response response = CLIENT.newCall(request(req)).execute()) {
            if (!response.isSuccessful()) {
                listener.a(req.url, response.code(), response.message());
                return;
            }
            bytes = response.body().bytes();
            File file = new File(req.saveDir, req.saveName);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            listener.a(file.getPath(), com.taobao.sophix.d.d.a(bytes, appSecret));
        } catch (IOException | IllegalArgumentException e) {
            listener.a(req.url, -1, String.valueOf(e.getMessage()));
        }
    }

    private static Request request(k req) {
        Request.Builder builder = new Request.Builder().url(req.url);
        for (Map.Entry<String, String> header : req.headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder.build();
    }
}
