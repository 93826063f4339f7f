/*
 * Runs a single OkHttp request with the app's headers, an optional loading dialog, error toasts
 * and listener callbacks. Callers get an instance, chain setters to enable loading or error
 * display and register listeners, then call run with a WSRequest. run adds headers in preRun, logs
 * the request with Authorization masked, shows the dialog and enqueues the call with an
 * OkHttpCallback. On OkHttp's thread, that callback sends non-2xx responses and failures to
 * errorResponse and error, and 2xx responses to response and success, then calls afterAll, which
 * hides the dialog on the main thread. Each background listener runs before its main-thread
 * counterpart is posted.
 */
package com.fenberen.piggiebank.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.valranor.android.core.activities.SystemDefendActivity;
import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.helpers.Logger;
import com.valranor.android.core.helpers.NMUtils;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.managers.ThreadManager;
import com.valranor.android.core.views.LoadingView;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.LoginActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WSClient
{
    /**
     * Used for the app-version header, the dialog, toasts, string lookups and starting activities.
     * Several setters assign it, and the last assignment wins.
     */
    private Context context;
    private ProgressDialog loadingDialog;
    private String loadingMessage;
    private final static String AUTHORIZATION = "Authorization";
    private final static String APP_VERSION = "App-Version";
    private static final String LANG = "Accept-Language";
    /**
     * When true, error messages other than the authorization one are shown as toasts from the main
     * thread.
     */
    private boolean showError;
    private DialogInterface.OnDismissListener mOnErrorMessageDismissListener;
    /**
     * Each listener kind comes in two forms: the plain one runs on OkHttp's callback thread, and
     * the MainThread one is posted through ThreadManager.runInMainThread.
     */
    private OnErrorListener mOnErrorMainThreadListener, mOnErrorListener;
    private OnFinishListener mOnFinishListener, mOnFinishMainThreadListener;
    private OnSuccessListener mOnSuccessListener, mOnSuccessMainThreadListener;
    private boolean showLoading;
    private OnResponseListener mOnResponseListener, mOnResponseMainThreadListener, mOnErrorResponseListener, mOnErrorMainResponseListener;

    public interface OnErrorListener
    {
        void onError(String code, String message);
    }

    public interface OnFinishListener
    {
        void onFinish();
    }

    public interface OnSuccessListener
    {
        void onSuccess();
    }

    /**
     * May throw IOException. Background throws leave OkHttpCallback.onResponse, while main-thread
     * throws are caught and printed.
     */
    public interface OnResponseListener
    {
        void onResponse(Response response) throws IOException;
    }

    public static WSClient newInstance()
    {
        return new WSClient();
    }

    /**
     * With a null context both flags are ignored, so the client shows no dialog or toasts, sends
     * no App-Version header and never opens SystemDefendActivity.
     */
    public static WSClient instance(Context context, boolean showError, boolean showLoading)
    {
        WSClient wsClient = WSClient.newInstance();

        if (context != null)
        {
            wsClient.setContext(context);

            if (showError)
            {
                wsClient.showError(context);
            }

            if (showLoading)
            {
                wsClient.showLoading(context);
            }
        }

        return wsClient;
    }

    @NonNull
    public final WSClient defaultAll(@NonNull Context context)
    {
        showError(context);
        showLoading(context);

        return this;
    }

    public final WSClient setContext(Context context)
    {
        this.context = context;

        return this;
    }

    public final WSClient showLoading(@NonNull Context context)
    {
        return showLoading(context, context.getString(R.string.please_wait));
    }

    /**
     * An empty or null message keeps any loadingMessage set earlier.
     */
    @NonNull
    public final WSClient showLoading(@NonNull Context context, String message)
    {
        showLoading = true;
        this.context = context;
        if (!TextUtils.isEmpty(message))
        {
            this.loadingMessage = message;
        }
        return this;
    }

    @NonNull
    @SuppressLint("ResourceType")
    public final WSClient showLoading(@NonNull Context context, @StringRes int resId)
    {
        showLoading = true;
        this.context = context;
        if (resId > 0)
        {
            loadingMessage = context.getString(resId);
        }
        return this;
    }

    @NonNull
    public final WSClient showError(@NonNull Context context)
    {
        return showError(context, null);
    }

    @NonNull
    public final WSClient showError(@NonNull Context context, DialogInterface.OnDismissListener dismissListener)
    {
        showError = true;
        this.context = context;
        this.mOnErrorMessageDismissListener = dismissListener;
        return this;
    }

    @NonNull
    public final WSClient setOnErrorListener(OnErrorListener onErrorListener)
    {
        this.mOnErrorListener = onErrorListener;
        return this;
    }

    @NonNull
    public final WSClient setOnErrorResponseListener(OnResponseListener onResponseListener)
    {
        this.mOnErrorResponseListener = onResponseListener;
        return this;
    }

    @NonNull
    public final WSClient setOnErrorMainResponseListener(OnResponseListener onErrorMainResponseListener)
    {
        this.mOnErrorMainResponseListener = onErrorMainResponseListener;
        return this;
    }

    @NonNull
    public final WSClient setOnErrorMainThreadListener(OnErrorListener onErrorListener)
    {
        this.mOnErrorMainThreadListener = onErrorListener;
        return this;
    }

    @NonNull
    public final WSClient setOnFinishListener(OnFinishListener onFinishListener)
    {
        this.mOnFinishListener = onFinishListener;
        return this;
    }

    @NonNull
    public final WSClient setOnFinishMainThreadListener(OnFinishListener onFinishListener)
    {
        this.mOnFinishMainThreadListener = onFinishListener;
        return this;
    }

    @NonNull
    public final WSClient setOnSuccessListener(OnSuccessListener onSuccessListener)
    {
        this.mOnSuccessListener = onSuccessListener;
        return this;
    }

    @NonNull
    public final WSClient setOnSuccessMainThreadListener(OnSuccessListener onSuccessListener)
    {
        this.mOnSuccessMainThreadListener = onSuccessListener;
        return this;
    }

    @NonNull
    public final WSClient setOnResponseListener(OnResponseListener onResponseListener)
    {
        this.mOnResponseListener = onResponseListener;

        return this;
    }

    @NonNull
    public final WSClient setOnResponseMainThreadListener(OnResponseListener onResponseListener)
    {
        this.mOnResponseMainThreadListener = onResponseListener;

        return this;
    }

    /**
     * <p>
     * Use OkHttp to send request asynchronously.
     *
     * @param request Including url, method, RequestBody.
     */
    public final void run(@NonNull WSRequest request)
    {
        // preRun returns a rebuilt request carrying the extra headers. The original inside
        // WSRequest is not changed.
        Request requestNew = preRun(request.request);

        Logger.d("WS-Url", requestNew.url().toString());
        Logger.d("WS-Method", requestNew.method());

        Headers headers = requestNew.headers();
        for (String headerName : headers.names())
        {
            if (AUTHORIZATION.equalsIgnoreCase(headerName))
            {
                // Credentials are not written to the log
                Logger.d("WS-Header", headerName + ": ***");
            }
            else
            {
                Logger.d("WS-Header", headerName + ": " + headers.get(headerName));
            }
        }

        // The dialog is shown before enqueueing, so afterAll has a loadingDialog to hide when the
        // call ends.
        showLoading();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS);

        OkHttpClient okHttpClient = builder.build();
        // The request's own listener goes to the callback and runs before the client-level
        // mOnResponseListener.
        okHttpClient.newCall(requestNew).enqueue(new OkHttpCallback(request.onResponseListener));
    }

    /**
     * Adds Authorization when SPManager holds one, App-Version when a context yields a version
     * name, and Accept-Language "zh-cn" when the stored language contains "zh". header() replaces
     * any existing value of the same name. Example: authorization present, no context, language
     * "en" gives only the Authorization header. With no authorization, no version and a non-"zh"
     * language, the request is returned unchanged.
     */
    protected Request preRun(Request request)
    {
        String appVersion = null;
        if(context != null)
            appVersion = NMUtils.getAppVersionName(context);

        String authorization = SPManager.getInstance().getAuthorization();

        if (authorization != null)
        {
            Request.Builder builder =
                    request.newBuilder().header(AUTHORIZATION, authorization);

            if (appVersion != null)
            {
                builder.header(APP_VERSION, appVersion);
            }

            if(SPManager.getInstance().getLang().contains("zh"))
            {
                request = builder.header(LANG, "zh-cn").build();
            }
            else
            {
                request = builder.build();
            }
        }
        else
        {
            Request.Builder builder =
                request.newBuilder();

            if (appVersion != null)
            {
                if(SPManager.getInstance().getLang().contains("zh"))
                {
                    request = builder.header(LANG, "zh-cn").header(APP_VERSION, appVersion).build();
                }
                else
                {
                    request = builder.header(APP_VERSION, appVersion).build();
                }
            }
            else if(SPManager.getInstance().getLang().contains("zh"))
            {
                request = builder.header(LANG, "zh-cn").build();
            }
        }

        return request;
    }

    /**
     * Override point: by default any 2xx status counts as success.
     */
    protected boolean isSuccess(Response response)
    {
        return response.isSuccessful();
    }

    /**
     * A transport failure has no code, so error receives null, which never equals "503".
     */
    protected String getErrorCode(Context context, IOException e)
    {
        return null;
    }

    /**
     * The HTTP status as text, for example "503", which error checks for.
     */
    protected String getErrorCode(Context context, Response response)
    {
        //BadRequest = 400,Unauthorized = 401,Forbidden = 403,NotFound = 404,ServerError = 500

        return String.valueOf(response.code());
    }

    private String startTime;
    private String endTime;

    /**
     * With a context the generic common_error text replaces the exception message.
     */
    protected String getErrorMessage(Context context, IOException e)
    {
        if (context != null)
            return context.getString(R.string.common_error);

        return e.getMessage();
    }

    /**
     * Consumes the response body. The message comes from the first key present among error,
     * detail, message (skipped when it is the literal "null") and status. error_message is used
     * only when that result is exactly "". start_datetime and end_datetime are stored for the 503
     * redirect. A body that is not JSON is printed and leaves result null.
     */
    protected String getErrorMessage(Context context, Response response) throws IOException
    {
        String result = null;
        String body = null;

        try
        {
            body = response.body().string();
            JSONObject json = new JSONObject(body);

            if (json.has("error"))
            {

                result = json.getString("error");

            } else if (json.has("detail"))
            {

                result = json.getString("detail");

            } else if (json.has("message"))
            {

                if (!json.getString("message").equals("null"))
                {

                    result = json.getString("message");
                }

            } else if (json.has("status"))
            {

                result = json.getString("status");
            }

            if (json.has("start_datetime"))
            {
                startTime = json.getString("start_datetime");
            }

            if (json.has("end_datetime"))
            {
                endTime = json.getString("end_datetime");
            }

            if ("".equals(result) && json.has("error_message"))
            {
                result = json.getString("error_message");
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        if (context != null)
        {
            if (result == null)
            {
                return context.getString(R.string.common_error);
            }

            // Maps the server text to a string resource name. Example: "Invalid Token" becomes
            // "invalidtoken", and that resource's text is returned if it exists; otherwise the raw
            // server text is.
            String identifier = result.toLowerCase().replaceAll("\\s", "");
            int strId = context.getResources().getIdentifier(identifier, "string", context.getPackageName());
            if (strId > 0)
            {
                return context.getString(strId);
            }
        }

        return result;
    }

    /**
     * BadTokenException is swallowed, so a toast raised after the window is gone does not crash
     * the callback.
     */
    protected void showError(String message)
    {
        if (context == null)
        {
            return;
        }

        try
        {
            AppUtils.showToast(context, message);
        } catch (WindowManager.BadTokenException e)
        {
        }
    }

    /**
     * The context must be an Activity here, because it is cast to check isFinishing. If the
     * activity is finishing, the dialog is built but never shown.
     */
    protected void showLoading()
    {
        if (!showLoading || context == null)
        {
            return;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.layout_loadingview, null);

        loadingDialog =
                new ProgressDialog(context, R.style.DialogTheme);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        if (!((Activity) context).isFinishing())
        {
            loadingDialog.show();
        }

        loadingDialog.setContentView(view);

        LoadingView loadingView = view.findViewById(R.id.loadingView);
        loadingView.addBitmap(R.drawable.money1);
        loadingView.addBitmap(R.drawable.money2);
        loadingView.addBitmap(R.drawable.money3);
        loadingView.addBitmap(R.drawable.money4);
        loadingView.addBitmap(R.drawable.money5);
        loadingView.setShadowColor(Color.LTGRAY);
        // The five bitmaps animate with a duration of 700 and a light grey shadow.
        loadingView.setDuration(700);
        loadingView.start();
    }

    /**
     * Only a dialog that is showing is dismissed. An IllegalArgumentException from dismiss is
     * printed.
     */
    protected void hideLoading()
    {
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            try
            {
                loadingDialog.dismiss();
            } catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the outer client's fields at callback time, so listeners registered after run but
     * before the reply still take effect.
     */
    public class OkHttpCallback implements Callback
    {
        private OnResponseListener onResponseListener;

        public OkHttpCallback(OnResponseListener onResponseListener)
        {
            this.onResponseListener = onResponseListener;
        }

        /**
         * The background error listener gets the untouched response before getErrorMessage reads
         * its body.
         */
        private void errorResponse(Response response) throws IOException
        {
            if (mOnErrorResponseListener != null)
            {
                mOnErrorResponseListener.onResponse(response);
            }

            // The main-thread listener runs after getErrorMessage has read the body here, so it
            // gets a copy of the body taken now.
            final Response copy = mOnErrorMainResponseListener != null ? response.newBuilder().body(response.peekBody(Long.MAX_VALUE)).build() : response;
            ThreadManager.runInMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mOnErrorMainResponseListener != null)
                    {
                        try
                        {
                            mOnErrorMainResponseListener.onResponse(copy);
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        /**
         * Both arguments are computed before this runs, so startTime and endTime already hold any
         * values from this response's body. A 503 with a context replaces the task with
         * SystemDefendActivity and passes those times as "start" and "end".
         */
        private void error(final String code, final String message)
        {
            if (context != null && "503".equals(code))
            {
                Intent intent = new Intent(context, SystemDefendActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                intent.putExtra("start", startTime);
                intent.putExtra("end", endTime);

                context.startActivity(intent);
            }

            if (mOnErrorListener != null)
            {
                mOnErrorListener.onError(code, message);
            }

            ThreadManager.runInMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mOnErrorMainThreadListener != null)
                    {
                        mOnErrorMainThreadListener.onError(code, message);
                    }

                    if(context != null)
                    {
                        // message is non-null whenever a context exists, since both
                        // getErrorMessage methods fall back to common_error. A message matching
                        // error_authorization logs the user out: the login flag is cleared,
                        // LoginActivity is opened and stored preferences are cleared.
                        if (message.equals(context.getString(R.string.error_authorization)))
                        {
                            SPManager.getInstance().setHasLogin(false);
                            LoginActivity.show(context);
                            SPManager.getInstance().clear();
                        }
                        else
                        {
                            if (showError)
                            {
                                showError(message);
                            }
                        }
                    }
                }
            });
        }

        /**
         * The request listener, then the client listener, run on the background thread. The
         * main-thread listener receives the same response object afterwards.
         */
        private void response(Response response) throws IOException
        {
            if (onResponseListener != null)
            {
                onResponseListener.onResponse(response);
            }

            if (mOnResponseListener != null)
            {
                mOnResponseListener.onResponse(response);
            }

            ThreadManager.runInMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mOnResponseMainThreadListener != null)
                    {
                        try
                        {
                            mOnResponseMainThreadListener.onResponse(response);
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        private void success()
        {
            if (mOnSuccessListener != null)
            {
                mOnSuccessListener.onSuccess();
            }

            ThreadManager.runInMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mOnSuccessMainThreadListener != null)
                    {
                        mOnSuccessMainThreadListener.onSuccess();
                    }
                }
            });
        }

        /**
         * hideLoading is posted after the main-thread finish listener, so that listener runs while
         * the dialog is still up.
         */
        private void afterAll()
        {
            if (mOnFinishListener != null)
            {
                mOnFinishListener.onFinish();
            }

            ThreadManager.runInMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mOnFinishMainThreadListener != null)
                    {
                        mOnFinishMainThreadListener.onFinish();
                    }

                    hideLoading();
                }
            });
        }

        /**
         * The code is null here, so failures never trigger the 503 redirect, and with a context
         * the message is the generic error text.
         */
        @Override
        public void onFailure(Call call, IOException e)
        {
            error(getErrorCode(context, e), getErrorMessage(context, e));

            afterAll();
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException
        {
            Headers responseHeaders = response.headers();
            for (int i = 0, size = responseHeaders.size(); i < size; i++)
            {
                Logger.d("WS-Response-Header", responseHeaders.name(i) + ": " + responseHeaders.value(i));
            }

            String code = "Code: " + response.code();
            Logger.d("WS-Response-Code", code);

            // Any non-2xx status goes to the error path. The response listeners then never run for
            // it. A listener or body read that throws still ends in afterAll.
            try
            {
                if (!isSuccess(response))
                {
                    errorResponse(response);

                    // getErrorCode runs before getErrorMessage, and getErrorMessage reads the body
                    // before error starts.
                    error(getErrorCode(context, response), getErrorMessage(context, response));
                }
                else
                {
                    response(response);

                    success();
                }
            } finally
            {
                afterAll();
            }
        }
    }
}
