/*
 * A view that loops a bounce animation over the bitmaps added to it. start() drives a repeating
 * 0-to-1 animator whose update listener stores the progress in fraction and redraws. Its repeat
 * listener advances index to the next bitmap. onDraw turns fraction into a height and a shadow
 * width for the current bitmap. The animator is cancelled when the view leaves the window.
 */
package com.valranor.android.core.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Bounces the added bitmaps one after another over a shadow ellipse. Each bounce lasts the set
 * duration; the next bitmap takes over when one lands.
 */
public class LoadingView extends View {
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF shadowRect = new RectF();
    /**
     * Null until start() runs; onDetachedFromWindow checks for that.
     */
    private ValueAnimator animator;
    /**
     * Milliseconds per bounce. It is read only in start(), so a change made later does not affect
     * a running animation.
     */
    private int duration = 500;
    private int index;
    /**
     * Progress of the current bounce, 0 to 1.
     */
    private float fraction;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The decoded bitmaps are shown in the order they were added.
     */
    public void addBitmap(@DrawableRes int resId) {
        bitmaps.add(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setShadowColor(int color) {
        shadowPaint.setColor(color);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void start() {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        // Every repeat is one bounce; the animation only ends when cancelled.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                // Wraps to the first bitmap after the last: with three bitmaps the order is 0, 1,
                // 2, 0.
                index = (index + 1) % bitmaps.size();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops the update calls that would keep invalidating a detached view.
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing to draw until a bitmap is added.
        if (bitmaps.isEmpty()) {
            return;
        }
        Bitmap bitmap = bitmaps.get(index);
        // A parabola: 0 on the ground at both ends of the bounce, 1 at the top.
        float lift = 4 * fraction * (1 - fraction);
        float centerX = getWidth() / 2f;
        // The shadow is a fifth of the bitmap width tall: a 100 px wide bitmap gets a 20 px
        // shadow.
        float shadowHeight = bitmap.getWidth() / 5f;
        // The shadow's centre line sits half its height above the bottom, so the oval touches the
        // bottom edge.
        float ground = getHeight() - shadowHeight / 2;
        // The shadow shrinks to half its width while the bitmap is at the top.
        float halfShadow = bitmap.getWidth() / 2f * (1 - lift / 2);
        shadowRect.set(centerX - halfShadow, ground - shadowHeight / 2, centerX + halfShadow, ground + shadowHeight / 2);
        canvas.drawOval(shadowRect, shadowPaint);
        // At lift 0 the bitmap's bottom rests on the shadow's centre line. At fraction 0.5, lift
        // is 4 × 0.5 × 0.5 = 1, so the top is 0. At fraction 0.25, lift is 0.75, so the bitmap is
        // a quarter of the way down.
        canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() / 2f, (ground - bitmap.getHeight()) * (1 - lift), null);
    }
}
