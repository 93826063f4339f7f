package com.fenberen.piggiebank.activity.base;

/**
 * The app's name for the core web view screen. The statics and the KEY_MODE / KEY_URL extras are
 * inherited.
 */
public class WebViewActivity extends com.valranor.android.core.activities.WebViewActivity {
}
