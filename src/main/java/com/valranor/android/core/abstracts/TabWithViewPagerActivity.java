/*
 * Activity base that builds a row of equal-width text tabs over a ViewPager and slides an
 * indicator bar under them. The subclass gives the tab label resource ids and the pager adapter.
 * Tab clicks select a page; page changes recolor the tabs, call onViewPagerSelected, and move the
 * bar in proportion to the scroll. The starting tab comes from the intent's "position" extra.
 */
package com.valranor.android.core.abstracts;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valranor.android.core.R;
import com.valranor.android.core.helpers.AppUtils;

public abstract class TabWithViewPagerActivity extends NMActivity implements ViewPager.OnPageChangeListener {
    protected TextView[] tvTabs;
    protected PagerAdapter mAdapter;
    protected ViewPager mPager;
    protected int tabIndex;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
    private int tabWidth;
    private int barMargin;
    private TextView tvBar;

    protected abstract int[] initTabsName();

    @Override
    protected void initData() {
        // Defaults to the first tab when the extra is missing; it runs in initData, before the
        // views exist.
        tabIndex = getIntent().getIntExtra("position", 0);
    }

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_tab_with_viewpager);
    }

    @Override
    protected void initUIComponents() {
        tvBar = findViewById(R.id.tv_bar);
        mPager = findViewById(R.id.viewpager);
        final int[] listTabNames = initTabsName();
        tvTabs = new TextView[listTabNames.length];

        //Tabs
        LinearLayout layoutTabContainer = findViewById(R.id.layout_tab_container);
        // Precondition: initTabsName returns at least one entry, since this divides by the count
        // and tvTabs[0] is used later. Example: a 1080 px window with 3 tabs gives 360 px per tab.
        int widthTab = AppUtils.getWindowSize(getActivity()).x / listTabNames.length;
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthTab, LinearLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < listTabNames.length; i++) {
            tvTabs[i] = new TextView(this);
            tvTabs[i].setPadding(0, getResources().getDimensionPixelSize(R.dimen.margin_item), 0, getResources().getDimensionPixelSize(R.dimen.title_margin_top));
            tvTabs[i].setGravity(Gravity.CENTER);
            tvTabs[i].setClickable(true);
            // Each entry is used as a string resource id through setText(int).
            tvTabs[i].setText(listTabNames[i]);
            tvTabs[i].setLayoutParams(params);
            layoutTabContainer.addView(tvTabs[i]);
            // The tag stores the tab index, which the click handler reads back to choose the page.
            tvTabs[i].setTag(i);
            tvTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = Integer.parseInt(v.getTag().toString());
                    selectTabs(index);
                    mPager.setCurrentItem(index);
                }
            });
        }


        //Pager
        mAdapter = getAdapter();
        mPager.setAdapter(mAdapter);
        // Keeps up to three pages on each side of the current one alive.
        mPager.setOffscreenPageLimit(3);

        // The page listener is added only later in setListeners, so this first selection is
        // colored here and does not call onViewPagerSelected.
        selectTabs(tabIndex);
        mPager.setCurrentItem(tabIndex);
    }

    protected abstract PagerAdapter getAdapter();

    @Override
    protected void setListeners() {
        mPager.addOnPageChangeListener(this);
        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // tabWidth stays 0 until the first layout measures the tabs. The bar is then half
                // a tab wide and centered under the tab. Example: a 360 px tab gives a 180 px bar,
                // a 90 px margin, and a left margin of 90 + 360*2 = 810 for tab 2.
                if (tabWidth == 0) {
                    tabWidth = tvTabs[0].getMeasuredWidth();
                    tvBar.setWidth(tabWidth / 2);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvBar.getLayoutParams();
                    barMargin = tabWidth / 4;
                    layoutParams.leftMargin = barMargin + tabWidth * tabIndex;
                    tvBar.setLayoutParams(layoutParams);
                    AppUtils.removeGlobalLayoutListener(tvTabs[0], mOnGlobalLayoutListener);
                }
            }
        };
        tvTabs[0].getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    private void selectTabs(int index) {
        tabIndex = index;
        for (int i = 0; i < tvTabs.length; i++) {
            tvTabs[i].setTextColor(ContextCompat.getColor(this, index == i ? R.color.ca_red : R.color.gray_dark));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Twice the bar width equals one tab width. Example: bar 180, position 1 and offset 0.5
        // give 360*1.5 + 90 = 630 px.
        int lineOffset = (int) (tvBar.getWidth() * 2 * (position + positionOffset)) + barMargin;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvBar.getLayoutParams();
        layoutParams.leftMargin = lineOffset;
        tvBar.setLayoutParams(layoutParams);
    }

    @Override
    public void onPageSelected(int position) {
        selectTabs(position);
        onViewPagerSelected(position);
    }

    /**
     * Subclasses override this to react when the selected page changes.
     */
    protected void onViewPagerSelected(int id) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
