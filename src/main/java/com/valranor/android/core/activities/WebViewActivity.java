/*
 * Shows web content in a WebView in one of three modes chosen by intent extras: a GET of a URL
 * with auth headers, a POST of a URL with a byte body, or an inline HTML string with a base URL.
 * Callers build the extras with the create*Bundle factories and launch through goTo or
 * goToForResult, giving the title as a string resource id or as text. A file input in a page opens
 * a chooser offering the gallery or the camera. The camera intent records its target path in
 * mCameraFilePath. onActivityResult turns either the picked content or that captured file into a
 * Uri for whichever WebView callback is pending.
 */
package com.valranor.android.core.activities;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valranor.android.core.R;
import com.valranor.android.core.abstracts.NMActivity;
import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.helpers.Logger;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.views.PathInfo;

import java.io.File;
import java.util.HashMap;

public class WebViewActivity extends NMActivity {
    /**
     * Public extra keys read by loadData: KEY_BASE_URL and KEY_HTML_CONTENT apply to
     * MODE_HTML_CONTENT, KEY_URL to both URL modes, and KEY_POST_PARAM only to MODE_POST_URL.
     */
    public static final String KEY_BASE_URL = "KEY_BASE_URL";
    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_HTML_CONTENT = "KEY_HTML_CONTENT";
    public static final String KEY_POST_PARAM = "KEY_POST_PARAM";
    private ValueCallback<Uri> mUploadMessage;       // Android 5.0以下版本文件选择
    private ValueCallback<Uri[]> mUploadCallbackAboveL;    // Android 5.0以上版本文件选择
    /**
     * Request code for every file chooser launch; onActivityResult ignores results that carry any
     * other code.
     */
    private static int FILECHOOSER_RESULTCODE = 1;
    private WebView webView;

    /**
     * Load modes stored under KEY_MODE; initData falls back to MODE_HTML_CONTENT when the extra is
     * absent.
     */
    public static final int MODE_HTML_CONTENT = 0;
    public static final int MODE_URL = 1;
    public static final int MODE_POST_URL = 2;
    private int mode;
    private TextView tvTitle;
    private static final String KEY_MODE = "KEY_MODE";
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_BACK_TITLE = "KEY_BACK_TITLE";
    /**
     * This field is static, so all instances share it. createCameraIntent sets it before the
     * chooser opens, and onActivityResult clears it after reading.
     */
    public static String mCameraFilePath = "";    // 用来存储照相之后的文件路径
    ProgressBar progressBar;

    private TextView tvFinding;        // 正在加载
    /**
     * Four frames of five characters each, so the loading label keeps a constant length as the
     * dots change.
     */
    private String[] scoreText = {"     ", ".    ", ". .  ", ". . ."};    // 正在加载动态文字
    private ValueAnimator valueAnimator;     // 正在加载动画

    // 通过传递title,直接跳转
    public static void goTo(Context context, Bundle bundle, @StringRes int title) {
        // The title is a string resource id, read back by setTitle. The bundle is copied after it,
        // so a KEY_TITLE inside the bundle replaces this title.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_TITLE, title);

        if (null != bundle) {
            intent.putExtras(bundle);
        }

        context.startActivity(intent);
    }

    /**
     * Same launch with a plain text title, read back through setTitleStr instead of setTitle.
     */
    public static void goTo(Context context, Bundle bundle, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_TITLE, title);

        if (null != bundle) {
            intent.putExtras(bundle);
        }

        context.startActivity(intent);
    }

    /**
     * Starts the screen for a result under requestCode, with a resource-id title as in the first
     * goTo.
     */
    public static void goToForResult(Activity context, Bundle bundle, int title, int requestCode) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_TITLE, title);

        if (null != bundle) {
            intent.putExtras(bundle);
        }

        context.startActivityForResult(intent, requestCode);
    }

    // 需要跳转的bundle
    public static Bundle createUrlBundle(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);      // 跳转的url
        bundle.putInt(KEY_MODE, MODE_URL);    // 默认跳转到某一个页面
        return bundle;
    }

    // 需要跳转的bundle
    public static Bundle createHtmlBundle(String baseUrl, String htmlContent) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BASE_URL, baseUrl);      // baseUrl
        bundle.putInt(KEY_MODE, MODE_HTML_CONTENT);    // 默认跳转到某一个页面
        bundle.putString(KEY_HTML_CONTENT, htmlContent);  // htmlContent
        return bundle;
    }

    // 需要跳转的bundle
    public static Bundle createPostUrlBundle(String url, String postParam, String backTitle) {
        // postParam becomes the request body bytes in loadData, and backTitle is shown in
        // tv_back_title by initUIComponents.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        bundle.putInt(KEY_MODE, MODE_POST_URL);
        bundle.putString(KEY_POST_PARAM, postParam);
        bundle.putString(KEY_BACK_TITLE, backTitle);
        return bundle;
    }

    @Override
    protected void initData() {
        // A goTo call with a null bundle carries no KEY_MODE, so it ends up in MODE_HTML_CONTENT.
        mode = getIntent().getIntExtra(KEY_MODE, MODE_HTML_CONTENT);
    }

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_webview);
    }

    @Override
    protected void initUIComponents() {
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progress_bar);
        tvTitle = findViewById(R.id.toolbar_title);

        initWebSettings();

        TextView tvBackTitle = findViewById(R.id.tv_back_title);
        // Only createPostUrlBundle supplies KEY_BACK_TITLE; in the other modes this extra is
        // absent.
        tvBackTitle.setText(getIntent().getStringExtra(KEY_BACK_TITLE));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSettings() {
        WebSettings websettings = webView.getSettings();
        websettings.setSupportZoom(true);
        websettings.setBuiltInZoomControls(true);   // 是否可以缩放
        websettings.setDisplayZoomControls(false);  // 是否显示缩放按钮
        websettings.setJavaScriptEnabled(true);
        websettings.setAllowFileAccess(true);
        websettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes every load fetch from the network instead of using cached copies.
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Downloads are not saved by the WebView; WebViewDownLoadListener hands them to another
        // app instead.
        webView.setDownloadListener(new WebViewDownLoadListener());        // 监听下载
        webView.setWebChromeClient(new WebChromeClient() {
            // For Android < 3.0
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // Older WebView versions call these hidden openFileChooser overloads, which is why
                // they lack @Override. All three store the single-Uri callback and open the same
                // gallery-or-camera chooser.
                Log.d(TAG, "openFileChoose(ValueCallback<Uri> uploadMsg)");

                mUploadMessage = uploadMsg;
                Intent i = getCastIntent();
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

            }

            // For Android 3.0+
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                Log.d(TAG, "openFileChoose( ValueCallback uploadMsg, String acceptType )");
                mUploadMessage = uploadMsg;
                Intent i = getCastIntent();

                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);

            }

            //For Android 4.1
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                Log.d(TAG, "openFileChoose(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
                mUploadMessage = uploadMsg;
                Intent i = getCastIntent();

                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);

            }

            // For Android 5.0+
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // The array callback is kept for onActivityResultAboveL. Returning true tells the
                // WebView that this activity will deliver the result.
                mUploadCallbackAboveL = filePathCallback;
                Intent i = getCastIntent();
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The WebView reports progress from 0 to 100 while a page loads.
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own title replaces the toolbar text each time a page reports one.
                tvTitle.setText(title);
            }
        });

    }

    @Override
    protected void setListeners() {
        // This uses webView, so it relies on initUIComponents having assigned it first.
        webView.setWebViewClient(new WebViewClient(){
            // 新版本
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Both overloads return false, so links open inside this WebView. The
                // request-based overload serves Lollipop and later; the string overload serves
                // earlier versions.
                Logger.e(TAG, "-----url" + request.getUrl().getHost());
                return false;      // 返回true,表示不交给webView处理
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.e(TAG, "-----url" + url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is shown at each page start and hidden in onPageFinished, with
                // onProgressChanged filling it in between.
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void loadData() {
        // 区分模式
        if (mode == MODE_URL) {
            // In MODE_URL a missing scheme is added, then the page is fetched with a GET carrying
            // the headers from addHeaders.
            String url = prepareForLoad(getIntent().getStringExtra(KEY_URL));
            webView.loadUrl(url, addHeaders());
        }else if (mode == MODE_POST_URL){
            String postParam = getIntent().getStringExtra(KEY_POST_PARAM);
            String url = prepareForLoad(getIntent().getStringExtra(KEY_URL));
            // The body is postParam's bytes in the platform default charset. No headers from
            // addHeaders are sent on this path.
            webView.postUrl(url,  postParam.getBytes());
        }
        else {
            // Any mode other than the two URL modes renders KEY_HTML_CONTENT as HTML, resolving
            // relative links against KEY_BASE_URL. The final null passes no history URL.
            webView.loadDataWithBaseURL(getIntent().getStringExtra(KEY_BASE_URL),
                    getIntent().getStringExtra(KEY_HTML_CONTENT),
                    "text/html",
                    "utf-8", null);
        }
    }

    @android.support.annotation.NonNull
    private HashMap<String, String> addHeaders() {
        // Authorization is added only when non-empty, while appview and ACCESSTOKEN go with every
        // GET load.
        HashMap<String, String> header = new HashMap<>();
        String authorization = SPManager.getInstance().getAuthorization();
        if (!AppUtils.isEmpty(authorization)) {
            header.put("Authorization", authorization);
        }
        header.put("appview", "true");
        header.put("ACCESSTOKEN", SPManager.getInstance().getToken());
        return header;
    }

    private String prepareForLoad(String url) {
        if (mode == MODE_URL && !url.contains("http")) {
            return String.format("https://%s", url);        // 为了可以加载 www.baidu.com 这样的字符串
        }

        return url;
    }

    @Override
    protected int setTitle() {
        // Holds the resource-id title written by goTo(int) and goToForResult. It is 0 when absent
        // or when the title was stored as text.
        return getIntent().getIntExtra(KEY_TITLE, 0);
    }

    @Override
    protected String setTitleStr() {
        // Holds the text title written by goTo(String); when the title was stored as an int, this
        // yields null.
        return getIntent().getStringExtra(KEY_TITLE);
    }

    @android.support.annotation.NonNull
    public Intent getCastIntent() {
        // Builds a system chooser whose targets come from the gallery intent, with the camera
        // offered as an extra initial option. Each call also sets mCameraFilePath to a fresh file.
        final Intent galleryIntent = createGalleryIntent();

        final Intent chooserIntent = createChooserIntent(
                createCameraIntent());        // 这里创建照相
        chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);

        return chooserIntent;
    }

    @android.support.annotation.NonNull
    private Intent createGalleryIntent() {
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "*/*");
        return galleryIntent;
    }

    public void onClickx(View v) {
        // The animator is built once and reused, so later taps only call start again on the same
        // instance.
        if (valueAnimator == null) {
            // Values run 0 to 4 each second, and num % 4 folds 4 back to 0. The label therefore
            // cycles through blank, one dot, two dots and three dots.
            valueAnimator = ValueAnimator.ofInt(0, 4).setDuration(1000);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int num = (int) animation.getAnimatedValue();
                    tvFinding.setText("加载中" + scoreText[num % scoreText.length]);
                }
            });
        }
        valueAnimator.start();
    }

    private Intent createCamcorderIntent() {     //摄像机
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    private Intent createSoundRecorderIntent(){
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    /**
     * Passes each download URL to ACTION_VIEW so another installed app handles it; the mimetype,
     * length and other arguments are not used.
     */
    private class WebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no installed app views this link (e.g. a blob: or data: download)
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Returns when no WebView request is pending, such as when the callback was already
            // answered.
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return;

            Log.e(TAG, "1"+mCameraFilePath);
            Uri result = null;
            // A cancelled chooser, or one returning no data Uri, leaves result null, which falls
            // through to the camera check.
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }

            // The camera writes to EXTRA_OUTPUT and returns no data Uri, so the file at
            // mCameraFilePath is used when it exists. On N and later it is wrapped in a
            // FileProvider Uri, just as createCameraIntent handed it out.
            if (result == null) {             // 照相
                String path = mCameraFilePath;
                File file = new File(path);
                if (file != null && file.exists()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        result = FileProvider.getUriForFile(this, "com.valranor.android.fileprovider",  file);
                    }else {
                        result = Uri.fromFile(file);
                    }

                    // The Uri is written into data so that onActivityResultAboveL, which reads
                    // only data, also sees the captured file.
                    if (data == null){
                        data = new Intent();
                    }
                    data.setData(result);
                    Log.e(TAG, "2" + result.getEncodedPath());
                }
            }

            if (null != result) {
                Log.e(TAG, "3"+result.getEncodedPath());
            }

            // Only one callback is answered. The array callback wins; otherwise the single-Uri
            // callback receives result, possibly null, and is cleared.
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }

            // Cleared so a later result without data does not pick up this capture path.
            mCameraFilePath = "";
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        // Guards against calls made with another request code or with no pending callback.
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null)
            return;

        Uri[] results = null;

        // Any result other than RESULT_OK delivers null, but the callback is still answered and
        // cleared.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                // Multiple selections arrive as ClipData; for example, two picked images give an
                // array of two Uris.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // A data string, when present, replaces any ClipData array, so a pick with both
                // set yields a single Uri.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    // 创建Intent
    private Intent createChooserIntent(Intent... intent) {
        // The varargs array becomes EXTRA_INITIAL_INTENTS, shown alongside the targets of the
        // EXTRA_INTENT that getCastIntent adds.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);   // 选择性Intent
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intent);   // 在选择界面显示的Intent
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择图片");   // 显示的标题
        return chooserIntent;
    }

    // 照相
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Creates the image directory when missing. The file is then named by the current
        // millisecond count, so each call gets a new path and overwrites mCameraFilePath.
        File externalDataDir = new File(PathInfo.SDPATH + PathInfo.getImageSubPath());
        if (!externalDataDir.exists()) {
            externalDataDir.mkdirs();
        }
        mCameraFilePath = PathInfo.SDPATH + PathInfo.getImageSubPath() + System.currentTimeMillis() + ".png";
        File file = new File(mCameraFilePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FileProvider
            Uri imageUri = FileProvider.getUriForFile(this, "com.valranor.android.fileprovider", file);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        } else {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }

        return cameraIntent;
    }
}
