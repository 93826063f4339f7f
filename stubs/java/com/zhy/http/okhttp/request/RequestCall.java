// Stand-in for com.zhy:okhttputils (not served): runs a built request and reports to a Callback.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Request request;
    private long readTimeOut;

    public RequestCall(Request request) {
        this.request = request;
    }

    /**
     * In milliseconds; applied on a client derived from the shared one.
     */
    public RequestCall readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    /**
     * parseNetworkResponse runs on the OkHttp thread; onError and onResponse on the main thread.
     * A non-2xx response is an error.
     */
    public <T> void execute(final Callback<T> callback) {
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (readTimeOut > 0) {
            // Only the read timeout changes in this stub, while okhttputils' buildCall sets read,
            // write and connect timeouts once any one is given, using its own default for those
            // not set.
            client = client.newBuilder().readTimeout(readTimeOut, TimeUnit.MILLISECONDS).build();
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // okhttputils also reports a canceled call as an error before this status
                        // check, but this stub makes no cancel check.
                        sendError(callback, call, new IOException("request failed, response code: " + response.code()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, 0);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, 0);
                        }
                    });
                } catch (Exception e) {
                    sendError(callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void sendError(final Callback<?> callback, final Call call, final Exception e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, 0);
            }
        });
    }
}
