/*
 * Runs the settings screen, which shows the app version and current cache size and lets the user
 * clear the cache, open the share screen, or log in or out. The login/logout label is read from
 * the SPManager login flag on every resume, so it follows changes made on other screens. Logging
 * out chains two web-service calls: the device notification record is sent with "LOGOUT" first,
 * and only when that client reports finish does the server logout run. After the logout, local
 * preferences and cookies are cleared, a result code is set and the login screen is shown.
 */
package com.fenberen.piggiebank.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.helpers.NMUtils;
import com.valranor.android.core.managers.CacheCleanManager;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.webservice.WSClient;
import com.valranor.android.core.webservice.WSManager;
import com.valranor.android.core.objects.ResultCode;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;

public class SettingsActivity extends NMActivity implements View.OnClickListener {

    /**
     * One view serves both actions: its text and its click behaviour both depend on whether
     * SPManager reports a login.
     */
    private TextView tvLoginOut;
    private TextView tvCache;
    private LinearLayout layoutVersion;
    private LinearLayout layoutClearCache;

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_settings);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initUIComponents() {
        tvLoginOut = findViewById(R.id.tv_log_out);
        tvCache = findViewById(R.id.tv_cache);
        layoutClearCache = findViewById(R.id.layout_clear_cache);
        // The version label is built on the fly, e.g. a version name of 1.4.2 shows as "v1.4.2",
        // and its compound drawables and padding are removed so only the text shows.
        TextView tvVersion = findViewById(R.id.tv_version);
        tvVersion.setText("v" + NMUtils.getAppVersionName(this));
        tvVersion.setCompoundDrawables(null, null, null, null);
        tvVersion.setCompoundDrawablePadding(0);
    }

    @Override
    protected void setListeners() {
        tvLoginOut.setOnClickListener(this);
        layoutClearCache.setOnClickListener(this);
        findViewById(R.id.tv_share_app).setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        getCacheSize();
    }

    /**
     * Called at load and again after clearing; any exception while measuring is only printed, so
     * the label keeps its previous text.
     */
    private void getCacheSize() {
        try {
            tvCache.setText(CacheCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int setTitle() {
        return R.string.menu_my_settings;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; clicks from any other view fall through and do nothing.
        int viewId = v.getId();
        if (viewId == R.id.tv_log_out) {
            logoutOrLogin();
        } else if (viewId == R.id.layout_clear_cache) {
            alertClearCache();
        } else if (viewId == R.id.tv_share_app) {
            startActivity(new Intent(this, ShareActivity.class));
        }
    }

    /**
     * Only the OK button carries a listener (the other gets null), so the cache is cleared and the
     * size label re-read only after the user confirms.
     */
    private void alertClearCache() {
        AppUtils.showMessages(this, R.string.clear_cache, R.string.cancel, R.string.ok, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheCleanManager.clearAllCache(getActivity());
                getCacheSize();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than once at creation lets the label switch to logout after the
        // user returns from the login screen.
        setLoginOrOut();
    }

    private void setLoginOrOut() {
        if (SPManager.getInstance().hasLogin()) {
            tvLoginOut.setText(R.string.sl_logout_safely);
        } else {
            tvLoginOut.setText(R.string.login);
        }
    }

    /**
     * When logged in, asks for confirmation and then runs the two-step logout; otherwise it just
     * opens the login screen.
     */
    private void logoutOrLogin() {
        if (SPManager.getInstance().hasLogin()) {
            AppUtils.showMessages(this, getString(R.string.logout_notify), "", getString(R.string.ok), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unregister the device for notifications first, then log out from the server
                    com.valranor.android.core.webservice.WSClient.instance(getActivity(), false,
                            true)
                            .setOnFinishMainThreadListener(new WSClient.OnFinishListener() {
                                @Override
                                public void onFinish() {
                                    // The server logout is started inside the first client's
                                    // finish callback, which guarantees the notification-device
                                    // call with "LOGOUT", the user name, app version and sender id
                                    // is sent before the session is ended.
                                    com.fenberen.piggiebank.manager.WSClient.instance(getActivity(), false, true)
                                            .setOnFinishMainThreadListener(new com.fenberen.piggiebank.manager.WSClient.OnFinishListener() {
                                                @Override
                                                public void onFinish() {
                                                    // Preferences and cookies are wiped only after the
                                                    // server logout finishes, so the logout request
                                                    // still runs with the stored session.
                                                    SPManager.getInstance().clear();
                                                    AppUtils.clearCookies();

                                                    // RS_SETTING_LOGOUT tells the activity that opened
                                                    // settings that the user logged out.
                                                    setResult(ResultCode.RS_SETTING_LOGOUT);
                                                    finish();
                                                    setLoginOrOut();

                                                    LoginActivity.show(getActivity());
                                                }
                                            })
                                            .run(com.fenberen.piggiebank.manager.WSManager.logOut());
                                }
                            })
                            .run(com.valranor.android.core.webservice.WSManager.createNotificationDevice
                                    (SPManager.getInstance().getDeviceToken(),
                                            "LOGOUT",
                                            SPManager.getInstance().getUserName(),
                                            NMUtils.getAppVersionName(getActivity()),
                                            getActivity().getString(R.string.google_sender_id)));
                }
            });
        } else {
            LoginActivity.goTo(this);
        }
    }
}
