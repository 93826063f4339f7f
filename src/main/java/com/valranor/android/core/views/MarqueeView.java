package com.valranor.android.core.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * Vertical ticker: one TextView line per page, flipping upwards while there is more than one page.
 */
public class MarqueeView extends ViewFlipper {

    /**
     * Text colours of the three row kinds picked by the boolean flags of startWithLists.
     */
    private static final int[] ROW_COLORS = {0xFF2A328C, 0xFF2E9B4F, 0xFFD8453A};

    private OnItemClickListener onItemClickListener;

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
        animation.setDuration(500);
        return animation;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void startWithList(List<String> list) {
        stopFlipping();
        removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            addView(createTextView(list.get(i), i, 0));
        }
        flip();
    }

    /**
     * One page per pair: currencies[i] followed by amounts[i]. The first true flag picks the text
     * colour of the row kind; with none set the default colour stays.
     */
    public void startWithLists(List<String> currencies, List<String> amounts, boolean first, boolean second, boolean third) {
        int color = first ? ROW_COLORS[0] : second ? ROW_COLORS[1] : third ? ROW_COLORS[2] : 0;
        stopFlipping();
        removeAllViews();
        for (int i = 0; i < currencies.size(); i++) {
            addView(createTextView((currencies.get(i) + " " + amounts.get(i)).trim(), i, color));
        }
        flip();
    }

    /**
     * Same rows as startWithLists; the callers use both for the same kind of currency and amount
     * lists.
     */
    public void startPbLists(List<String> currencies, List<String> amounts, boolean first, boolean second, boolean third) {
        startWithLists(currencies, amounts, first, second, third);
    }

    private void flip() {
        if (getChildCount() > 1) {
            startFlipping();
        }
    }

    private TextView createTextView(String text, final int position, int color) {
        final TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(text);
        if (color != 0) {
            textView.setTextColor(color);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, textView);
                }
            }
        });
        return textView;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, TextView textView);
    }
}
