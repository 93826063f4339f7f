/*
 * A FrameLayout that only forwards the inflation constructor and adds no behaviour of its own.
 */
package com.valranor.android.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SmartPullableLayout extends FrameLayout {

    public SmartPullableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
