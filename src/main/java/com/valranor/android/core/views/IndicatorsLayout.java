/*
 * Row of disabled buttons, one per adapter page, that tracks a ViewPager by marking one button
 * selected. setupWithViewPager builds the row and hooks up two listeners: page changes call
 * select, and adapter data changes rebuild every button and reselect the pager's current item.
 */
package com.valranor.android.core.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valranor.android.core.R;

import java.lang.ref.WeakReference;

/**
 * 指示器
 *
 */
public class IndicatorsLayout extends LinearLayout {

	/**
	 * -1 means nothing is selected; each rebuild resets it, so the next select always runs.
	 */
	private int mSelectedPosition = -1;
	private int mCount = 0;
	private LinearLayout.LayoutParams params;

	public IndicatorsLayout(Context context) {
		super(context);
		init();
	}

	public IndicatorsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IndicatorsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public IndicatorsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		int btnWidth = getResources().getDimensionPixelSize(R.dimen.page_indicator_size);
		int btnMargin = getResources().getDimensionPixelOffset(R.dimen.page_indicator_margin);
		// Square indicator size with a right margin as the gap; this one params object is shared
		// by every button.
		params = new LayoutParams(btnWidth, btnWidth);
		params.rightMargin = btnMargin;
	}


	public void setupWithViewPager(final ViewPager viewPager) {
		final PagerAdapter adapter = viewPager.getAdapter();
		// Throws before any button is added or listener registered.
		if (null == adapter) {
			throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");
		}
		setIndicatorsFromPagerAdapter(adapter);
		viewPager.addOnPageChangeListener(new IndicatorsLayoutOnPageChangeListener(this));
		final DataSetObserver dataSetObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				setIndicatorsFromPagerAdapter(adapter);
				int currentItem = viewPager.getCurrentItem();
				if (getSelectedPosition() != currentItem) {
					// The rebuild has just reset the selection to -1, so this always calls select
					// with the current item.
					select(currentItem);
				}
			}
		};
		adapter.registerDataSetObserver(dataSetObserver);
		if (adapter.getCount() > 0) {
			int curItem = viewPager.getCurrentItem();
			if (getSelectedPosition() != curItem) {
				select(curItem);
			}
		}
	}

	private void setIndicatorsFromPagerAdapter(final PagerAdapter adapter) {
		removeAllIndicators();
		mSelectedPosition = -1;
		mCount = adapter.getCount();
		for (int i = 0; i < mCount; i++) {
			addIndicator();
		}
	}

	private void addIndicator() {
		Button button = new Button(getContext());
		addView(button, params);
		// Disabled so taps do nothing; only the selected flag set in select marks the current
		// page.
		button.setEnabled(false);
		button.setBackgroundResource(R.drawable.indicator);
	}

	private void removeAllIndicators() {
		removeAllViews();
	}


	public int getSelectedPosition() {
		return mSelectedPosition;
	}

	public void select(int position) {
		// Out-of-range positions, including any position while the count is 0, are ignored and
		// leave the selection unchanged.
		if (position < 0 || position >= getCount()) {
			return;
		}
		mSelectedPosition = position;

		final int indicatorCount = getChildCount();
		// Every indicator's flag is rewritten so only the one at position stays selected.
		for (int i = 0; i < indicatorCount; i++) {
			View indicator = getChildAt(i);
			indicator.setSelected(i == position);
		}
	}


	public int getCount() {
		return mCount;
	}


	public static class IndicatorsLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Weak so this listener does not keep the layout alive; once the layout is collected, page
		 * changes are ignored.
		 */
		private final WeakReference<IndicatorsLayout> mIndicatorsLayoutRef;

		public IndicatorsLayoutOnPageChangeListener(final IndicatorsLayout indicatorsLayout) {
			mIndicatorsLayoutRef = new WeakReference<>(indicatorsLayout);
		}

		@Override
		public void onPageSelected(int position) {
			final IndicatorsLayout indicatorsLayout = mIndicatorsLayoutRef.get();
			if ((null != indicatorsLayout) && (indicatorsLayout.getSelectedPosition() != position)) {
				indicatorsLayout.select(position);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}
}
