/*
 * Base activity that runs one fixed setup sequence in onCreate: initData runs before
 * super.onCreate, then initArg gets the intent extras and can end the activity, then the status
 * bar tweaks, initRootView, view binding, toolbar and action bar setup, initUIComponents,
 * setListeners and loadData follow in that order. Subclasses supply the layout, UI setup, data
 * loading and title through the abstract hooks. The class also wraps the context for Calligraphy
 * fonts and reports resume and pause to the Facebook app events logger. It plays slide transitions
 * while withAnimationTransition returns true, and hides the soft keyboard when a touch lands
 * outside the focused EditText.
 */
package com.valranor.android.core.abstracts;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valranor.android.core.R;
import com.valranor.android.core.helpers.AppUtils;
import com.facebook.appevents.AppEventsLogger;

import java.lang.reflect.Field;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class NMActivity extends AppCompatActivity {
    protected final String TAG = getClass().getSimpleName();
    protected boolean isChina;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so an override must not rely on anything the superclass sets
        // up; TabWithViewPagerActivity reads its starting tab here.
        initData();
        super.onCreate(savedInstanceState);
        final Bundle bundle = getIntent().getExtras();
        // The bundle is null when the intent carries no extras, so overrides must handle null;
        // returning false finishes the activity before any view is set.
        if (!initArg(bundle)) {
            finish();
            return;
        }
        AppUtils.setMiuiStatusBarDarkMode(this, true);
        AppUtils.setMeizuStatusBarDarkIcon(this, true);
        // Must set the content view before the ButterKnife binding and the toolbar lookup below,
        // or both find nothing.
        initRootView();
        ButterKnife.bind(this);
        // The toolbar is optional: a layout without R.id.tool_bar skips toolbar setup and the
        // custom title.
        Toolbar toolbar = findViewById(R.id.tool_bar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            initToolBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
            initActionBar(getSupportActionBar());
        }
        initUIComponents();
        setListeners();
        loadData();
        if (withAnimationTransition()) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    protected void initData() {

    }

    protected boolean initArg(Bundle args) {
        return true;
    }

    protected abstract void initRootView();

    protected abstract void initUIComponents();

    protected void setListeners() {

    }

    protected abstract void loadData();

    /**
     * Returns a string resource id; 0 means the title text comes from setTitleStr instead.
     */
    protected abstract int setTitle();

    protected String setTitleStr() {
        return null;
    }

    protected void initActionBar(ActionBar actionBar){

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow goes through onBackPressed, so it gets the same reverse slide as the
            // back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (withAnimationTransition()) {
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void initToolBar(Toolbar toolbar) {
        // Apply the custom font to the toolbar's private title view
        try {
            // getDeclaredField only looks at the exact runtime class, so a Toolbar subclass throws
            // NoSuchFieldException here; either failure is only printed, and the title setup below
            // still runs.
            Field mTitleTextView = toolbar.getClass().getDeclaredField("mTitleTextView");
            mTitleTextView.setAccessible(true);
            TextView mTextView = (TextView) mTitleTextView.get(toolbar);
            if (mTextView != null) {
                AppUtils.setFont(getActivity(), mTextView, "fonts/font_avenir_medium.otf");
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        final TextView tvTittle = toolbar.findViewById(R.id.toolbar_title);
        final View vBack = toolbar.findViewById(R.id.back);
        if (tvTittle != null) {
            // Example: setTitle() returns 0 and setTitleStr() returns "Home", so the title shows
            // "Home"; with 0 and a null or empty string it is cleared; any nonzero id is resolved
            // as a string resource.
            if (setTitle() == 0) {
                if (!TextUtils.isEmpty(setTitleStr())) {
                    tvTittle.setText(setTitleStr());
                } else {
                    tvTittle.setText("");
                }
            } else {
                tvTittle.setText(getResources().getString(setTitle()));
            }
            // The margin is set in a pre-draw listener because the back view's measured width is
            // only known after layout.
            tvTittle.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    RelativeLayout.LayoutParams tvTittleLayoutParam = (RelativeLayout.LayoutParams) tvTittle.getLayoutParams();
                    // Reserves room on the right equal to the back view's width plus twice its
                    // left margin. For example, a 48 px wide view with a 16 px margin gives 80 px,
                    // which balances the title.
                    // Without a back view the title keeps its own margins.
                    if (vBack != null) {
                        tvTittleLayoutParam.rightMargin =
                                vBack.getMeasuredWidth() + ((RelativeLayout.LayoutParams) vBack.getLayoutParams()).leftMargin * 2;
                        tvTittle.setLayoutParams(tvTittleLayoutParam);
                    }
                    // Removing the listener makes the margin adjustment run once instead of before
                    // every frame.
                    tvTittle.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
        if (vBack != null) {
            vBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideSoftInput();
                    // This calls finish directly, not onBackPressed, so the custom reverse slide
                    // is not applied here.
                    finish();
                }
            });
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean enableHomeAsUp) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(enableHomeAsUp);
        }
    }

    private void hideSoftInput() {
        // peekDecorView returns null when the window has no decor yet, and then there is no
        // keyboard to hide.
        View v = getWindow().peekDecorView();
        if (null == v) {
            return;
        }
        InputMethodManager inm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked; after hiding the keyboard the event is still dispatched
        // normally, so the tap also reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                hideSoftInput();
                return super.dispatchTouchEvent(ev);
            }
        }
        // Other events go to the window first and fall back to onTouchEvent when no view consumes
        // them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    // True when the touch falls outside the focused EditText
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && v instanceof EditText) {
            int[] l = {0, 0};
            // Bounds are in window coordinates, which match the event's coordinates at activity
            // level. Example: an EditText at (20,100) sized 200x50 counts as inside for 20<x<220
            // and 100<y<150, so a touch at (230,120) returns true. The comparisons are strict, so
            // a touch exactly on an edge also counts as outside.
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * Returns this activity, for helpers that need an Activity reference.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * Overriding this to return false keeps the default window transitions both on opening and on
     * back.
     */
    protected boolean withAnimationTransition(){
        return true;
    }

}
