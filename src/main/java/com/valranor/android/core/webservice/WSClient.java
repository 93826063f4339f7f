/*
 * Wraps an OkHttp request with listener callbacks, an optional loading dialog and optional error
 * dialogs. Callers set up an instance through the chained setters and then call run, which adds
 * the stored Authorization header, logs the request with the token masked, shows the loading
 * dialog and enqueues the call. On a success status the inner callback calls the response and
 * success listeners; otherwise it calls the error-response and error listeners with a code and a
 * message parsed from the body. The finish listeners run in every case, including network failure.
 * Each listener has a plain variant called on OkHttp's callback thread and a main-thread variant
 * posted through ThreadManager.
 */
package com.valranor.android.core.webservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.valranor.android.core.R;
import com.valranor.android.core.activities.SystemDefendActivity;
import com.valranor.android.core.helpers.Logger;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.managers.ThreadManager;
import com.valranor.android.core.views.AlertDialog;
import com.valranor.android.core.views.LoadingView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WSClient {

    private static final String AUTHORIZATION = "Authorization";

    /**
     * In each listener pair, the plain one runs on the OkHttp callback thread and the MainThread
     * one is posted to the main thread afterwards.
     */
    private OnSuccessListener mOnSuccessListener;
    private OnSuccessListener mOnSuccessMainThreadListener;

    private OnErrorListener mOnErrorListener;
    private OnErrorListener mOnErrorMainThreadListener;

    private OnResponseListener mOnResponseListener;
    private OnResponseListener mOnResponseMainThreadListener;

    private OnFinishListener mOnFinishListener;
    private OnFinishListener mOnFinishMainThreadListener;

    /**
     * Receives the raw Response of a non-success status. An OkHttp body can be read only once, and
     * getErrorMessage reads it right after this listener returns.
     */
    private OnResponseListener mOnErrorResponseListener;

    private OnResponseListener mOnErrorMainResponseListener;

    private boolean showLoading;
    private boolean showError;
    private String loadingMessage;

    /**
     * Used for dialogs, string lookups and starting SystemDefendActivity. showLoading() casts it
     * to Activity, so it must be one when loading is enabled.
     */
    private Context context;

    public static WSClient newInstance() {
        return new WSClient();
    }

    /**
     * With a null context, neither flag is applied, and the returned client has no dialogs
     * enabled.
     */
    public static WSClient instance(Context context, boolean showError, boolean showLoading) {

        WSClient client = newInstance();
        if (null != context) {
            client.setContext(context);
            if (showError) {
                client.showError(context);
            }
            if (showLoading) {
                client.showLoading(context);
            }
        }
        return client;
    }

    /**
     * By default the code is the HTTP status as text, such as "503", which error() matches to open
     * SystemDefendActivity.
     */
    protected String getErrorCode(Context context, Response response) {
        return String.valueOf(response.code());
    }

    /**
     * Network failures have no code by default, so error listeners receive a null code.
     */
    protected String getErrorCode(Context context, IOException e) {
        return null;
    }

    /**
     * With a context, the user sees the generic common_error string; without one, the exception's
     * own message is passed on.
     */
    protected String getErrorMessage(Context context, IOException e) {

        if (null != context) {
            return context.getString(R.string.common_error);
        } else {
            return e.getMessage();
        }
    }

    /**
     * Filled from error bodies by getErrorMessage and sent as extras when a 503 opens
     * SystemDefendActivity. They are only overwritten when a body contains the keys, so older
     * values remain on this instance.
     */
    private String startTime;
    private String endTime;

    protected String getErrorMessage(Context context, Response response) throws IOException {

        JSONObject jsonObject = null;
        String message = null;
        try {
            // This consumes the response body, so later listeners cannot read it again.
            String body = response.body().string();
            jsonObject = new JSONObject(body);
            // The first key present among error, detail, message and status wins; for example,
            // {"detail":"x","status":"y"} yields "x".
            if (jsonObject.has("error")) {
                message = jsonObject.getString("error");
            } else if (jsonObject.has("detail")) {
                message = jsonObject.getString("detail");
            } else if (jsonObject.has("message")) {
                message = jsonObject.getString("message");
            } else if (jsonObject.has("status")) {
                message = jsonObject.getString("status");
            }
            if (jsonObject.has("start_datetime")) {
                startTime = jsonObject.getString("start_datetime");
            }
            if (jsonObject.has("end_datetime")) {
                endTime = jsonObject.getString("end_datetime");
            }
        } catch (JSONException e) {
            // A body that is not JSON leaves message null, which becomes common_error when a
            // context is available.
            e.printStackTrace();
        }

        if (null != context) {
            if (message == null) {
                return context.getString(R.string.common_error);
            } else {
                // The message is lowercased, stripped of all whitespace and looked up as a string
                // resource name, so "Invalid Token" maps to a string named invalidtoken if the app
                // defines one. getIdentifier returns 0 when there is none, and the server text is
                // then used as is.
                String replacedMessage = message.toLowerCase().replaceAll("\\s", "");
                int resId = context.getResources().getIdentifier(replacedMessage, "string",
                        context.getPackageName());
                return resId > 0 ? context.getString(resId) : message;
            }
        } else {
            return message;
        }
    }

    /**
     * Sets the saved authorization value as a header, replacing any Authorization header already
     * on the request. When none is saved, the request goes out unchanged.
     */
    protected Request preRun(Request request) {

        String authorizationValue = SPManager.getInstance().getAuthorization();
        if (null == authorizationValue) {
            return request;
        } else {
            return request.newBuilder().header(AUTHORIZATION, authorizationValue).build();
        }
    }

    /**
     * The default counts any 2xx status as success, as OkHttp's isSuccessful defines it.
     */
    protected boolean isSuccess(Response response) {

        return response.isSuccessful();
    }

    private DialogInterface.OnDismissListener mOnErrorMessageDismissListener;

    /**
     * Shows a non-cancelable dialog carrying the configured dismiss listener. A BadTokenException,
     * thrown when the window token is no longer valid, is caught and ignored.
     */
    protected void showError(String message) {

        if (null == context) {
            return;
        }
        try {
            new AlertDialog(context).builder().setMsg(message).setShowBottom(true).setCancelable(false)
                    .setOnDismissListener(mOnErrorMessageDismissListener).show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    private ProgressDialog loadingDialog;

    /**
     * Does nothing unless a showLoading builder was called with a context. The dialog is shown
     * only if the Activity is not finishing. setContentView comes after show, because showing runs
     * the dialog's onCreate, which installs ProgressDialog's own layout over any view set earlier.
     * The content is five bitmaps animated over 700 ms.
     */
    protected void showLoading() {

        if (!showLoading || null == context) {
            return;
        }

        View loadingView = LayoutInflater.from(this.context).inflate(R.layout.layout_loadingview, null);
        loadingDialog = new ProgressDialog(this.context, R.style.DialogTheme);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        if (!((Activity) context).isFinishing()) {
            loadingDialog.show();
        }
        loadingDialog.setContentView(loadingView);
        // 找到progressView
        LoadingView progressView = loadingView.findViewById(R.id.loadingView);

        // 添加Bitmap到集合
        progressView.addBitmap(R.drawable.money1);
        progressView.addBitmap(R.drawable.money2);
        progressView.addBitmap(R.drawable.money3);
        progressView.addBitmap(R.drawable.money4);
        progressView.addBitmap(R.drawable.money5);

        // 添加阴影颜色
        progressView.setShadowColor(0xFFCCCCCC);

        // 设置X轴Y轴的动画时长
        progressView.setDuration(700);

        // 开启动画
        progressView.start();
    }

    /**
     * Does nothing when no dialog was created or it is already hidden. An IllegalArgumentException
     * from dismissing a dialog whose window is gone is printed instead of thrown.
     */
    protected void hideLoading() {

        if (null != loadingDialog && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns on both the error dialog and the loading dialog for this context.
     */
    public final WSClient defaultAll(@NonNull Context context) {

        showError(context);
        showLoading(context);
        return this;
    }

    public final WSClient setContext(Context context) {

        this.context = context;
        return this;
    }

    public final WSClient showLoading(@NonNull Context context) {

        return showLoading(context, context.getString(R.string.please_wait));
    }

    /**
     * An empty message keeps any earlier loadingMessage.
     */
    public final WSClient showLoading(@NonNull Context context, String message) {

        this.showLoading = true;
        this.context = context;
        if (!TextUtils.isEmpty(message)) {
            this.loadingMessage = message;
        }
        return this;
    }

    /**
     * A messageId of 0 or less keeps the earlier message.
     */
    public final WSClient showLoading(@NonNull Context context, @StringRes int messageId) {

        this.showLoading = true;
        this.context = context;
        if (messageId > 0) {
            this.loadingMessage = context.getString(messageId);
        }
        return this;
    }

    public final WSClient showError(@NonNull Context context) {

        return showError(context, null);
    }

    /**
     * The listener is attached to every error dialog shown later and fires when that dialog
     * closes.
     */
    public final WSClient showError(@NonNull Context context, DialogInterface.OnDismissListener listener) {

        this.showError = true;
        this.context = context;
        this.mOnErrorMessageDismissListener = listener;
        return this;
    }

    public final WSClient setOnErrorListener(OnErrorListener listener) {

        this.mOnErrorListener = listener;
        return this;
    }

    public final WSClient setOnErrorResponseListener(OnResponseListener listener) {

        this.mOnErrorResponseListener = listener;
        return this;
    }

    public final WSClient setOnErrorMainResponseListener(OnResponseListener listener) {

        this.mOnErrorMainResponseListener = listener;
        return this;
    }

    public final WSClient setOnErrorMainThreadListener(OnErrorListener listener) {

        this.mOnErrorMainThreadListener = listener;
        return this;
    }

    public final WSClient setOnFinishListener(OnFinishListener listener) {

        this.mOnFinishListener = listener;
        return this;
    }

    public final WSClient setOnFinishMainThreadListener(OnFinishListener listener) {

        this.mOnFinishMainThreadListener = listener;
        return this;
    }

    public final WSClient setOnSuccessListener(OnSuccessListener listener) {

        this.mOnSuccessListener = listener;
        return this;
    }

    public final WSClient setOnSuccessMainThreadListener(OnSuccessListener listener) {

        this.mOnSuccessMainThreadListener = listener;
        return this;
    }

    public final WSClient setOnResponseListener(OnResponseListener listener) {

        this.mOnResponseListener = listener;
        return this;
    }

    public final WSClient setOnResponseMainThreadListener(OnResponseListener listener) {

        this.mOnResponseMainThreadListener = listener;
        return this;
    }

    /**
     * The WSRequest's own response listener goes to the callback and runs before the instance-wide
     * response listener.
     */
    public final void run(@NonNull WSRequest requestable) {

        Request request = preRun(requestable.request);
        Logger.d("WS-Url", request.url().toString());
        Logger.d("WS-Method", request.method());

        Headers headers = request.headers();
        for (String name : headers.names()) {
            // the authorization token is not written to the log
            Logger.d("WS-Header", name + ": " + (AUTHORIZATION.equalsIgnoreCase(name) ? "***" : headers.get(name)));
        }

        // The dialog is shown on the calling thread, so run must be called from the main thread
        // when loading is enabled.
        showLoading();

        // A new OkHttpClient is created for each call. enqueue returns immediately, and the
        // callback later runs on an OkHttp worker thread.
        new OkHttpClient().newCall(request).enqueue(new OkHttpCallback(requestable.onResponseListener));
    }

    /**
     * As an inner class, it reads the outer client's listeners and flags when the response
     * arrives, so listeners changed after run still take effect.
     */
    public class OkHttpCallback implements Callback {

        private OnResponseListener onResponseListener;

        public OkHttpCallback(OnResponseListener onResponseListener) {

            this.onResponseListener = onResponseListener;
        }

        private void errorResponse(final Response response) throws IOException {

            if (null != mOnErrorResponseListener) {
                mOnErrorResponseListener.onResponse(response);
            }
            ThreadManager.runInMainThread(new Runnable() {
                @Override
                public void run() {

                    if (null != mOnErrorMainResponseListener) {
                        try {
                            mOnErrorMainResponseListener.onResponse(response);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        private void error(final String code, final String message) {

             // A "503" code starts SystemDefendActivity in a new task, clearing the existing one,
             // with the start and end times from the last parsed error body.
             if (context != null && "503".equals(code)) {
                 Intent intent = new Intent(context, SystemDefendActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                 intent.putExtra("start", startTime);
                 intent.putExtra("end", endTime);
                 context.startActivity(intent);
             }
            if (null != mOnErrorListener) {
                mOnErrorListener.onError(code, message);
            }
            ThreadManager.runInMainThread(new Runnable() {
                @Override
                public void run() {

                    if (null != mOnErrorMainThreadListener) {
                        mOnErrorMainThreadListener.onError(code, message);
                    }
                    if (null != context) {
                        // If the message equals the error_authorization string, which the resource
                        // lookup in getErrorMessage can produce, SPManager is cleared and no error
                        // dialog is shown.
                        if (message.equals(context.getString(R.string.error_authorization))) {
                            SPManager.getInstance().clear();
                        } else if (showError) {
                            showError(message);
                        }
                    }
                }
            });
        }

        /**
         * Order: the per-request listener, then the instance listener, both on the callback
         * thread, then the main-thread listener is posted. Only one of them can read the body as a
         * string.
         */
        private void response(final Response response) throws IOException {

            if (null != onResponseListener) {
                onResponseListener.onResponse(response);
            }

            if (null != mOnResponseListener) {
                mOnResponseListener.onResponse(response);
            }
            ThreadManager.runInMainThread(new Runnable() {
                @Override
                public void run() {

                    if (null != mOnResponseMainThreadListener) {
                        try {
                            mOnResponseMainThreadListener.onResponse(response);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        private void success() {

            if (null != mOnSuccessListener) {
                mOnSuccessListener.onSuccess();
            }
            ThreadManager.runInMainThread(new Runnable() {
                @Override
                public void run() {

                    if (null != mOnSuccessMainThreadListener) {
                        mOnSuccessMainThreadListener.onSuccess();
                    }
                }
            });
        }

        /**
         * The dialog is hidden on the main thread, after the main-thread finish listener has run.
         */
        private void afterAll() {

            if (null != mOnFinishListener) {
                mOnFinishListener.onFinish();
            }
            ThreadManager.runInMainThread(new Runnable() {
                @Override
                public void run() {

                    if (null != mOnFinishMainThreadListener) {
                        mOnFinishMainThreadListener.onFinish();
                    }
                    hideLoading();
                }
            });
        }

        @Override
        public void onFailure(Call call, IOException e) {

            // A network failure skips the error-response listeners and goes straight to the error
            // and finish listeners.
            error(getErrorCode(context, e), getErrorMessage(context, e));
            afterAll();
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

            Headers headers = response.headers();
            for (int i = 0; i < headers.size(); i++) {
                Logger.d("WS-Response-Header", headers.name(i) + ": " + headers.value(i));
            }
            Logger.d("WS-Response-Code", "Code: " + response.code());
            try {
                if (!isSuccess(response)) {
                    errorResponse(response);
                    error(getErrorCode(context, response), getErrorMessage(context, response));
                } else {
                    response(response);
                    success();
                }
            } finally {
                // The finally block runs the finish listeners and dismisses the dialog even when a
                // listener or body parsing throws; the exception still propagates to OkHttp.
                afterAll();
            }
        }
    }

    public interface OnSuccessListener {
        void onSuccess();
    }

    public interface OnErrorListener {
        void onError(String code, String message);
    }

    /**
     * Implementations may throw IOException, for example when reading the body. Exceptions from
     * the main-thread variants are printed, while those from the background variants propagate to
     * the callback.
     */
    public interface OnResponseListener {
        void onResponse(Response response) throws IOException;
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
