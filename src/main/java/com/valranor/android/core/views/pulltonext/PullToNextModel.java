package com.valranor.android.core.views.pulltonext;

import android.content.Context;
import android.view.View;

/**
 * One page of a PullToNextLayout. The adapter inflates getLayoutViewId into the page, stores it in
 * view and then calls onBindView.
 */
public abstract class PullToNextModel {

    protected View view;
    protected Context mContext;

    public abstract void onBindView(int position, View view, PullToNextView parent);

    public abstract int getLayoutViewId();
}
