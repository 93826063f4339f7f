/*
 * A page's vertical scale and alpha fall linearly with its distance from the current slot, clamped
 * to the minimums beyond one page away.
 */
package com.valranor.android.core.views;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 画廊式切换效果, 实现方式为: 中间页全显示(100%), 两边页降低比例(85%)及透明度(50%)
 *
 */
public class GalleryPageTransformer implements ViewPager.PageTransformer {
	private ViewPager viewPager;

	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	public GalleryPageTransformer(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	@Override
	public void transformPage(View page, float position) {
		// Shifts position so zero means aligned with the pager's left padding, e.g. padding 60 on
		// a 600px page subtracts 0.1.
		position = position - viewPager.getPaddingLeft() * 1.0f / page.getWidth();
		if (position < -1) { // [-Infinity,-1)
			page.setAlpha(MIN_ALPHA);
			page.setScaleY(MIN_SCALE);
		} else if (position <= 1) { // [-1,1]
			// Half a page away gives scale 0.925 and alpha 0.75.
			float scaleFactor = 1 - Math.abs(position) * (1 - MIN_SCALE);
			float alphaFactor = 1 - Math.abs(position) * (1 - MIN_ALPHA);
			page.setScaleY(scaleFactor);
			page.setAlpha(alphaFactor);
		} else {// (1,+Infinity]
			page.setAlpha(MIN_ALPHA);
			page.setScaleY(MIN_SCALE);
		}
	}
}
