package com.valranor.android.core.views.pulltonext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Shows one page at a time. Dragging up at the bottom of a page moves to the next page, dragging
 * down at its top moves back to the previous one, once the drag passes a fifth of the height.
 */
public class PullToNextLayout extends FrameLayout {

    private final int touchSlop;
    private int current;
    private float downY;

    public PullToNextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Every page is inflated and bound here, so each model's views exist before it is shown.
     */
    public void setAdapter(PullToNextModelAdapter adapter) {
        removeAllViews();
        current = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            PullToNextView page = new PullToNextView(getContext());
            page.setVisibility(i == 0 ? VISIBLE : GONE);
            addView(page);
            adapter.bindView(i, page);
        }
    }

    /**
     * The page a drag of dy leads to, or the current one when the drag does not leave it.
     */
    private int target(float dy) {
        View page = getChildAt(current);
        if (dy < -touchSlop && current < getChildCount() - 1 && !page.canScrollVertically(1)) {
            return current + 1;
        }
        if (dy > touchSlop && current > 0 && !page.canScrollVertically(-1)) {
            return current - 1;
        }
        return current;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return getChildCount() > 0 && target(ev.getY() - downY) != current;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        View page = getChildAt(current);
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                page.setTranslationY(target(dy) != current ? dy / 3 : 0);
                break;
            case MotionEvent.ACTION_UP:
                page.setTranslationY(0);
                if (Math.abs(dy) > getHeight() / 5) {
                    showPage(target(dy));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                page.setTranslationY(0);
                break;
        }
        return true;
    }

    private void showPage(int index) {
        if (index == current) {
            return;
        }
        getChildAt(current).setVisibility(GONE);
        View page = getChildAt(index);
        page.setVisibility(VISIBLE);
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, index > current ? 1 : -1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        page.startAnimation(animation);
        current = index;
    }
}
