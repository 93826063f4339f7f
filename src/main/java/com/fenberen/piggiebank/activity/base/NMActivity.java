/*
 * Base activity that runs a fixed creation sequence, which subclasses fill in by overriding hooks.
 * It also adds shared behaviour: a Calligraphy font context, dark status-bar icons, toolbar title
 * setup, slide transitions, Facebook app-event activation, a badge decrement when the screen is
 * opened from a notification, and hiding the keyboard when a touch lands outside the focused
 * EditText. In onCreate, initData runs before super.onCreate. If initArg rejects the extras, the
 * activity finishes. Otherwise the layout is set before binding, then the toolbar and action bar
 * are set up, and then initUIComponents, setListeners and loadData run.
 */
package com.fenberen.piggiebank.activity.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.helpers.Logger;
import com.facebook.appevents.AppEventsLogger;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.utils.shortcut.BadgeCount;
import com.fenberen.piggiebank.utils.shortcut.NotificationUtils;

import java.lang.reflect.Field;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The base class for all other activity, extends  AppCompatActivity
 * which implements some base function and global action
 */
public abstract class NMActivity extends AppCompatActivity {

    /**
     * Simple class name of the concrete subclass, used as its log tag.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Initialization data
     */
    protected void initData() {
    }

    /**
     * Initialize view
     */
    protected abstract void initRootView();

    /**
     * Initialize UI components
     */
    protected abstract void initUIComponents();

    /**
     * Set listeners
     */
    protected void setListeners() {
    }

    /**
     * Data request
     */
    protected void loadData() {
    }

    /**
     * Checks the intent extras; returning false finishes the activity
     *
     * @param extras
     * @return
     */
    protected boolean initArg(Bundle extras) {
        // The default accepts every intent, including one with no extras.
        return true;
    }

    protected void initActionBar(ActionBar actionBar) {
    }

    /**
     * Whether to play the slide transition when opening and leaving
     */
    protected boolean withAnimationTransition() {
        return true;
    }


    /**
     * Setting title
     */
    @StringRes
    protected int setTitle() {
        // 0 means no string resource; initToolBar then tries setTitleStr.
        return 0;
    }

    /**
     * Setting title string
     */
    protected String setTitleStr() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so no views exist yet; overrides should only read intent
        // data.
        initData();         //initialization data
        super.onCreate(savedInstanceState);
        // getExtras can be null when the intent carries no extras, so overrides must handle a null
        // bundle.
        if (initArg(getIntent().getExtras())) {

            // Dark status bar icons on MIUI and Meizu
            AppUtils.setMiuiStatusBarDarkMode(this, true);
            AppUtils.setMeizuStatusBarDarkIcon(this, true);
            initRootView();
            // Binding must follow initRootView, because it looks up views in the content view that
            // was just set.
            ButterKnife.bind(this);
            // A tool_bar view is optional; layouts without one skip the support action bar setup.
            Toolbar toolBar = findViewById(R.id.tool_bar);
            if (toolBar != null) {
                setSupportActionBar(toolBar);
                initToolBar(toolBar);
            }

            // An action bar can still exist without tool_bar, if the theme supplies one.
            if (getSupportActionBar() != null) {
                initActionBar(getSupportActionBar());
            }
            initUIComponents();     //initialization components
            setListeners();         //Event Listeners
            loadData();             //load data
            if (withAnimationTransition()) {
                // Jump animation
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            countDownBadge(this);
        } else {
            finish();
        }
    }

    /**
     * Opened from a notification: decrease the badge count by one
     */
    static void countDownBadge(Activity activity) {
        // Acts only when the intent carries the NotificationUtils.TAG extra.
        if (activity.getIntent().getStringExtra(NotificationUtils.TAG) != null) {
            Logger.d(activity.getClass().getSimpleName(), "onCreate: \u89d2\u6807\u6570\u91cf\u51cf\u4e00");
            int count = BadgeCount.getCount(activity);
            // Keeps the badge from going below zero. A count of 3 becomes 2, both on the badge and
            // in storage, while a count of 0 is left unchanged.
            if (count - 1 >= 0) {
                BadgeCount.addBadgeCount(activity, count - 1);
                count = count - 1;
                BadgeCount.saveCount(activity, count);
            }
        }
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
        // The toolbar home arrow acts like back, so the reverse slide transition also plays.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (withAnimationTransition()) {
            // Mirrors the forward slide from onCreate when withAnimationTransition is true.
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply custom fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Sets up the toolbar title font, title text and back button
     *
     * @param toolBar
     */
    private void initToolBar(Toolbar toolBar) {
        try {
            // Reads the Toolbar's private title view by reflection; if that fails, only the stack
            // trace is printed, the font is not applied, and title setup continues.
            Field f = toolBar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            TextView toolTitle = (TextView) f.get(toolBar);
            if (toolTitle != null) {
                AppUtils.setFont(getActivity(), toolTitle, "fonts/font_avenir_medium.otf");
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        TextView title = toolBar.findViewById(R.id.toolbar_title);
        View tvBackTitle = toolBar.findViewById(R.id.tv_back_title);
        if (title != null) {
            // A string resource from setTitle wins; otherwise the text from setTitleStr is used,
            // or an empty title when it is null or empty.
            if (setTitle() == 0) {
                if (!TextUtils.isEmpty(setTitleStr())) {
                    title.setText(setTitleStr());
                } else {
                    title.setText("");
                }
            } else {
                title.setText(this.getResources().getString(this.setTitle()));
            }
        }
        if (tvBackTitle != null) {
            // This back view closes the screen directly, without going through onBackPressed, so
            // the reverse slide is not set.
            tvBackTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideSoftInput();
                    finish();
                }
            });
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean isHome) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(isHome);
        }
    }

    /**
     * Hide keyboard
     */
    private void hideSoftInput() {
        // peekDecorView returns null if the window's views are not created yet, and then there is
        // no keyboard to hide.
        View v = getWindow().peekDecorView();

        if (null == v) {
            return;
        }

        InputMethodManager ipm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        ipm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Only a touch-down is checked. When the keyboard is hidden, the event is still delivered
        // normally; other events go straight to the window and fall back to onTouchEvent when the
        // window does not handle them.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, event)) {

                hideSoftInput();
                return super.dispatchTouchEvent(event);
            }
        }
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * Whether the touch falls outside the focused EditText
     *
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Returns false when nothing has focus or the focused view is not an EditText, so the
        // keyboard stays as it is.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // Compares the touch with the EditText's bounds in window coordinates, with the edges
            // counted as outside. For a 300x60 field at (40, 200), a touch at (100, 230) is inside
            // and gives false, while one at (100, 300) gives true.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * Lets anonymous listeners and helpers reach the activity without writing a qualified this.
     */
    public Activity getActivity() {
        return this;
    }
}
