package com.valranor.android.core.views.pulltonext;

import android.content.Context;
import android.widget.ScrollView;

/**
 * Container of one page in a PullToNextLayout.
 */
public class PullToNextView extends ScrollView {

    public PullToNextView(Context context) {
        super(context);
        setFillViewport(true);
    }
}
