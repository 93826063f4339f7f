/*
 * Shows a screen whose add button opens a centred dialog for verifying a wallet, sized to 70% of
 * the screen width. The dialog holds a currency field that shows or hides a list of three fixed
 * codes on each tap. The display captured in initData is read when the dialog is sized, and the
 * list view and its toggle flag live on the activity rather than on each dialog.
 */
package com.fenberen.piggiebank.activity;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.adapter.CountryCodeAdapter;

import java.util.ArrayList;

public class AddWalletActivity extends NMActivity implements View.OnClickListener, CountryCodeAdapter.ICountryCode {

    private TextView tvAdd;
    private RecyclerView mRecyclerView;
    private Display display;
    @Override
    protected void initData() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // showVerifyDialog reads this to size the dialog, so it must be set before the add button
        // can be tapped.
        display = wm.getDefaultDisplay();
    }

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_add_wallet);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initUIComponents() {
        tvAdd = findViewById(R.id.tv_add);
    }

    @Override
    protected void setListeners() {
        tvAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add:
                showVerifyDialog();
                break;
        }
    }

    /**
     * Each call inflates a fresh dialog, but mRecyclerView and isCurrencyListShown live on the
     * activity. The most recent dialog's list and the last toggle state therefore carry over.
     */
    private void showVerifyDialog() {
        // Inflated with no parent, so the root's XML layout params are not applied; the width is
        // set in code once the view is in the dialog.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_verify_wallet, null);
        View layout = view.findViewById(R.id.layout);
        final TextView tvCurrency = view.findViewById(R.id.tv_currency);
        final TextView tvTitle = view.findViewById(R.id.tv_title);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        CountryCodeAdapter adapter = new CountryCodeAdapter(this);
        ArrayList<String> list = new ArrayList<>();
        list.add("CAT");
        list.add("SGD");
        list.add("HKD");
        // The adapter gets its codes here, not from a data source, so the list always holds these
        // three entries in this order.
        adapter.setData(list);
        mRecyclerView.setAdapter(adapter);
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        // Width on a 1080-pixel-wide display: (int) (1080 * 0.7) = 756 pixels; height wraps the
        // content. FrameLayout params assume this view's parent is a FrameLayout.
        layout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        // Centres the dialog window rather than using the style's default placement.
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.show();
        tvCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCurrencyListShown starts false, so the first tap shows the currency list and
                // the next one hides it.
                mRecyclerView.setVisibility(isCurrencyListShown ? View.GONE : View.VISIBLE);
                isCurrencyListShown = !isCurrencyListShown;
            }
        });
        // The list is placed once the currency field and title have been measured, just before the
        // first draw, because their sizes are zero before layout.
        tvCurrency.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The cast requires the list's parent to be a RelativeLayout; any other parent
                // throws ClassCastException here.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.login_margin);
                // Puts the list just below the field: with a 48-pixel field, a 60-pixel title and
                // a 16-pixel margin, the top margin is 48 + 60 + 16 = 124 pixels.
                params.topMargin = tvCurrency.getMeasuredHeight() + tvTitle.getMeasuredHeight() + getResources().getDimensionPixelSize(R.dimen.margin);
                params.width = tvCurrency.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.login_margin);
                mRecyclerView.setLayoutParams(params);
                // Removing the listener makes this run only once per dialog instead of before
                // every draw.
                tvCurrency.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning true lets the pending draw go ahead.
                return true;
            }
        });
    }

    private boolean isCurrencyListShown;

    @Override
    protected int setTitle() {
        return 0;
    }

    /**
     * The adapter's selection callback does nothing here, so picking a code changes no state on
     * this screen.
     */
    @Override
    public void setPosition(int position) {

    }
}
