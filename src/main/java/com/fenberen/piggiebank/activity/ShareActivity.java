/*
 * Shows the share-app screen: it only sets the activity_share layout and the share_app title,
 * leaving every other base-activity hook empty.
 */
package com.fenberen.piggiebank.activity;

import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;

public class ShareActivity extends NMActivity {

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_share);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initUIComponents() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int setTitle() {
        return R.string.share_app;
    }
}
