/*
 * Sets up process-wide services when the app starts: the Facebook SDK, the preferences and image
 * loader singletons, the HTTP client, the network and global managers, and crash reporting.
 * GlobalManager must be initialized before its isTest flag is read, so crash reporting comes last.
 * A private helper registers the stored device token with the web service.
 */
package com.valranor.android.core.activities;

import android.app.Application;

import com.valranor.android.core.R;
import com.valranor.android.core.helpers.NMUtils;
import com.valranor.android.core.managers.GlobalManager;
import com.valranor.android.core.managers.NetworkManager;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.services.ImageLoader;
import com.valranor.android.core.webservice.WSClient;
import com.valranor.android.core.webservice.WSManager;
import com.facebook.FacebookSdk;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhy.http.okhttp.OkHttpUtils;

public class AApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(this);
        SPManager.initializeInstance(this);
        ImageLoader.getInstance().init(this);

        OkHttpUtils.getInstance().getOkHttpClient();
        NetworkManager.initializeInstance(this);
        GlobalManager.initializeInstance(this);

        if (!GlobalManager.getInstance().isTest()) {   // 测试环境不去收集错误日志
            // The app id comes from resources, and the final false turns off Bugly's debug mode.
            CrashReport.initCrashReport(getApplicationContext(), getString(R.string.bugly_app_id), false);
        }
    }

    private void createDeviceTokenServer() {
        // Nothing is sent when SPManager already marks the token as registered, or when no token
        // is stored.
        if (!SPManager.getInstance().isCreatedDeviceToken()) {
            String deviceId = SPManager.getInstance().getDeviceToken();
            if (deviceId != null) {
                WSClient.newInstance()
                        .setOnErrorListener(new WSClient.OnErrorListener() {
                            @Override
                            public void onError(String errCode, String errorMsg) {
                                // Only an error text equal to the device_already_exist string
                                // marks the token as registered. Any other error leaves the flag
                                // unset, so a later call sends the request again.
                                if (AApplication.this.getString(R.string.device_already_exist).equals(errorMsg)) {
                                    SPManager.getInstance().setCreateDeviceToken(true);
                                }
                            }
                        })
                        .run(WSManager.createNotificationDevice(deviceId, "INSTALL", "", NMUtils.getAppVersionName(this), getString(R.string.google_sender_id)));
            }
        }
    }
}
