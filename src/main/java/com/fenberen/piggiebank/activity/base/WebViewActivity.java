package com.fenberen.piggiebank.activity.base;

import android.os.Bundle;

/**
 * The app's name for the core web view screen. The statics and the KEY_MODE / KEY_URL extras are
 * inherited. Opened from a notification, it lowers the badge as the app's other screens do.
 */
public class WebViewActivity extends com.valranor.android.core.activities.WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NMActivity.countDownBadge(this);
    }
}
