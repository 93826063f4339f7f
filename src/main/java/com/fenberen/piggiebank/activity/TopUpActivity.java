/*
 * Shows a screen with a down-arrow icon that toggles a dropdown list of three fixed text entries,
 * rendered by CountryCodeAdapter in a vertical RecyclerView. Before the first draw, the list is
 * positioned and sized relative to the icon. Each tap on the icon flips the list's visibility.
 */
package com.fenberen.piggiebank.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.adapter.CountryCodeAdapter;

import java.util.ArrayList;

public class TopUpActivity extends NMActivity implements View.OnClickListener, CountryCodeAdapter.ICountryCode {
    private ImageView ivDown;
    private RecyclerView mRecyclerView;
    /**
     * Tracks whether the list is visible. It starts false, so the first tap makes the list
     * VISIBLE.
     */
    private boolean isListShown;

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_top_up);
    }

    @Override
    protected void initUIComponents() {
        ivDown = findViewById(R.id.iv_down);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        CountryCodeAdapter mAdapter = new CountryCodeAdapter(this);
        ArrayList<String> data = new ArrayList<>();
        data.add("fintech 1");
        data.add("fintech 2");
        data.add("fintech 3");
        mAdapter.setData(data);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListeners() {
        ivDown.setOnClickListener(this);
        // Values such as getX() and the measured width are only known after layout, so the list is
        // placed in a pre-draw pass.
        ivDown.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
                // Example: an icon at x=300 with width 40 gives leftMargin 260 and width 80, so
                // the list spans from one icon width left of the icon to the icon's right edge.
                params.leftMargin = (int) ivDown.getX() - ivDown.getMeasuredWidth();
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.login_button);
                params.width = ivDown.getMeasuredWidth() * 2;
                mRecyclerView.setLayoutParams(params);
                // Removing the listener makes this run only once; returning true lets the pending
                // draw go ahead.
                ivDown.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int setTitle() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_down:
                mRecyclerView.setVisibility(isListShown ? View.GONE : View.VISIBLE);
                isListShown = !isListShown;
                break;
        }
    }

    @Override
    public void setPosition(int position) {

    }
}
