/*
 * Shows a history split into three swipeable tabs (transactions, daily interest, referral
 * interest), lets the user pick start and end dates with a year-month-day picker, and can email a
 * report of the records. Changing either date view's text and selecting a page both call getList
 * on the visible fragment, using the shared startTime and endTime strings. The pager adapter
 * creates each fragment once, and getFragment resets the range to the last 60 days, writing it
 * into both date views. The email icon first checks the current fragment's errorMessage, then
 * opens a dialog that posts the address and optional range to the web service.
 */
package com.fenberen.piggiebank.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.objects.PBBaseObj;
import com.valranor.android.core.views.pickerview.TimePickerView;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.fragment.DailyInterestFragment;
import com.fenberen.piggiebank.fragment.ReferralInterestFragment;
import com.fenberen.piggiebank.fragment.TransactionFragment;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Transactions history interface.
 * 交易历史界面
 */

public class TransactionsActivity extends NMActivity implements TextWatcher,
        ViewPager.OnPageChangeListener {
    private TextView tvStartTime;
    private TextView tvEndTime;
    private ImageView ivEmail;
    private String startTime;
    private String endTime;
    private Dialog dialog;
    private Display display;
    private TimePickerView pvTime;
    /**
     * 0 means the picker is choosing the start date and 1 the end date; the two date views' click
     * listeners set it before showing the picker, and onTimeSelect reads it.
     */
    private int startOrEnd;//0是开始，1是结束
    private ViewPager mPager;
    private int[] tabsNames;
    private TextView[] tvTabs;
    private TextView tvBar;
    /**
     * A quarter of the tab width, so a bar half a tab wide sits centered under its tab.
     */
    private int barMargin;
    private int tabWidth;
    /**
     * Index of the highlighted tab; onGlobalLayout also reads it to place the bar the first time.
     */
    private int tabIndex;
    private TransactionFragment mTransactionFragment;
    private DailyInterestFragment mDailyInterestFragment;
    private ReferralInterestFragment mReferralInterestFragment;
    /**
     * Epoch milliseconds of the chosen dates; onTimeSelect treats 0 as not chosen and skips the
     * ordering check against it.
     */
    private long start;
    private long end;
    private EditText etEmail;
    /**
     * onViewPagerSelected loads a page only while this is false.
     */
    private boolean isFirst = false;
    /**
     * Copied from the current fragment when the email icon is tapped; a non-empty value blocks the
     * dialog.
     */
    private String errorMessage = "";
    /**
     * Kept in a field so the listener can remove itself once the tabs have been measured.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_transactions);
    }

    @Override
    protected void initData() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        // Used by showEmailDialog to size the dialog to 70% of the display width.
        display = wm.getDefaultDisplay();
    }

    @Override
    protected void initUIComponents() {
        tvStartTime = findViewById(R.id.tv_startTime);
        tvEndTime = findViewById(R.id.tv_endTime);
        ivEmail = findViewById(R.id.iv_email);
        initTimePickView();
        initViewPager();
    }

    private void initViewPager() {
        tvBar = findViewById(R.id.tv_bar);
        mPager = findViewById(R.id.viewpager);
        tabsNames = new int[]{R.string.transactions, R.string.daily_interest, R.string.referral_interest};
        tvTabs = new TextView[tabsNames.length];

        LinearLayout layoutTabContainer = findViewById(R.id.layout_tab_container);
        // Each tab gets an equal share of the window width, e.g. 1080 px across three tabs gives
        // 360 px each.
        int width = AppUtils.getWindowSize(TransactionsActivity.this).x / tabsNames.length;
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < tabsNames.length; i++) {
            tvTabs[i] = new TextView(this);//标签
            tvTabs[i].setPadding(0, getResources().getDimensionPixelSize(R.dimen.margin_item),
                    0, getResources().getDimensionPixelSize(R.dimen.title_margin_top));
            tvTabs[i].setGravity(Gravity.CENTER);
            tvTabs[i].setClickable(true);
            tvTabs[i].setText(tabsNames[i]);
            tvTabs[i].setLayoutParams(tabParams);
            layoutTabContainer.addView(tvTabs[i]);
            // The tag stores the position so one click logic can read it back with parseInt
            // instead of capturing the loop variable.
            tvTabs[i].setTag(i);
            tvTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int positionSelect = Integer.parseInt(v.getTag().toString());
                    selectTabs(positionSelect);
                    mPager.setCurrentItem(positionSelect);
                }
            });
        }
        // Offscreen limit 3 exceeds the two other pages, so no page is destroyed when the user
        // swipes away from it.
        mPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        mPager.setOffscreenPageLimit(3);

        // tabIndex starts at 0, so the first tab is highlighted and shown.
        selectTabs(tabIndex);
        mPager.setCurrentItem(tabIndex);
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void setListeners() {
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                if (startOrEnd == 0) {
                    Calendar calendar = Calendar.getInstance();
                    // The picker is re-seeded with the chosen date and the ±20-year range around
                    // the current year is set again.
                    pvTime.setTime(date);
                    pvTime.setRange(calendar.get(Calendar.YEAR) - 20, calendar.get(Calendar.YEAR) + 20);
                    // A start later than an already chosen end is rejected; the view text stays
                    // unchanged, so no reload happens.
                    if (date.getTime() > end && end != 0) {
                        AppUtils.showMessageSimple(TransactionsActivity.this, getString(R.string.start_time_should_earlier_than_end_time));
                    } else {
                        start = date.getTime();

                        // Builds a four-digit year, two-digit month and two-digit day joined by
                        // dashes, the same shape as defaultRangeTime's yyyy-MM-dd.
                        startTime = getYear(date)
                                + "-" + getMonth(date)
                                + "-" + getDay(date);
                        // Setting the text fires afterTextChanged, which reloads the current page
                        // with the new range.
                        tvStartTime.setText(startTime);

                    }
                } else {
                    // Mirrors the start check: an end earlier than a chosen start is refused.
                    if (date.getTime() < start && start != 0) {
                        AppUtils.showMessageSimple(TransactionsActivity.this, getString(R.string.end_time_should_later_than_start_time));
                    } else {
                        end = date.getTime();
                        endTime = getYear(date)
                                + "-" + getMonth(date)
                                + "-" + getDay(date);
                        tvEndTime.setText(endTime);
                    }
                }

            }
        });
        // Copies any text already in both views into the fields that getList and the email request
        // read.
        if (tvStartTime.length() > 0 && tvEndTime.length() > 0) {
            startTime = tvStartTime.getText().toString();
            endTime = tvEndTime.getText().toString();
        }
        tvStartTime.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startOrEnd = 0;
                        /**
                         * Show time picker when user tap the startTime row.
                         * 点击开始时间，显示时间选择控件
                         */
                        pvTime.show();
                    }
                }
        );

        tvEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOrEnd = 1;
                pvTime.show();
            }
        });

        ivEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each page's fragment exposes its own errorMessage; the one for the page on
                // screen decides whether emailing is allowed.
                switch (mPager.getCurrentItem()) {
                    case 0:
                        errorMessage = mTransactionFragment.errorMessage;
                        break;
                    case 1:
                        errorMessage = mDailyInterestFragment.errorMessage;
                        break;
                    case 2:
                        errorMessage = mReferralInterestFragment.errorMessage;
                        break;
                }
                // A non-empty message is shown as a long toast instead of opening the dialog.
                if (!errorMessage.equals("")) {
                    AppUtils.showToastLong(getActivity(), errorMessage);
                    return;
                }
                showEmailDialog();
            }
        });

        tvStartTime.addTextChangedListener(this);

        tvEndTime.addTextChangedListener(this);

        mPager.addOnPageChangeListener(this);
        // Tab widths are 0 until layout has run, so the bar is sized here, after the first layout
        // pass.
        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // tabWidth stays 0 only until the first measurement, so this block runs once.
                if (tabWidth == 0) {
                    tabWidth = tvTabs[0].getMeasuredWidth();
                    tvBar.setWidth(tabWidth / 2);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvBar.getLayoutParams();
                    barMargin = tabWidth / 4;
                    // Worked example: a 360 px tab gives a 180 px bar and a 90 px margin; with
                    // tabIndex 1 the left margin is 90 + 360 = 450.
                    params.leftMargin = barMargin + tabWidth * tabIndex;
                    tvBar.setLayoutParams(params);
                    // Removing the listener stops later layout passes from resetting the bar
                    // position that onPageScrolled maintains.
                    AppUtils.removeGlobalLayoutListener(tvTabs[0], mOnGlobalLayoutListener);
                }
            }
        };
        tvTabs[0].getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    private void showEmailDialog() {
        boolean isChecked = false;
        // The range counts as chosen only when both views show something other than the start_time
        // and end_time placeholder strings.
        if (!getString(R.string.start_time).equals(tvStartTime.getText().toString()) && !getString(R.string.end_time).equals(tvEndTime.getText().toString())) {
            isChecked = true;
        }
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_send_email, null);
        View layoutContent = dialogView.findViewById(R.id.layout_content);
        View layout = dialogView.findViewById(R.id.layout);
        TextView tvConfirm = dialogView.findViewById(R.id.tv_confirm);
        TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);
        TextView tvContent = dialogView.findViewById(R.id.tv_content);
        final TextView tvInvalid = dialogView.findViewById(R.id.tv_invalid_email);
        etEmail = dialogView.findViewById(R.id.et_email);
        // The message names the chosen range as "from … to …" or, with no range, uses the
        // for_the_last_days wording.
        tvContent.setText(String.format(getString(R.string.the_e_copy_of_your_transactions), isChecked ? getString(R.string.from)
                + tvStartTime.getText().toString() + getString(R.string.to)
                + tvEndTime.getText().toString() : getString(R.string.for_the_last_days)));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutContent.setLayoutParams(layoutParams);
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        // Only the cancel button, or a successful send in mailTransactionList, closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);

        // Worked example: a display 1080 px wide gives a 756 px dialog body.
        layout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT));

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Zero offsets keep the centered window exactly in the middle.
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        dialog.show();
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address check is only whether it contains "@"; without one, the
                // invalid-email label is shown and nothing is sent.
                if (etEmail.getText().toString().contains("@")) {
                    mailTransactionList();
                }
                tvInvalid.setVisibility(etEmail.getText().toString().contains("@")?View.GONE:View.VISIBLE);
            }
        });
    }

    private void selectTabs(int selectedIndex) {
        tabIndex = selectedIndex;
        for (int i = 0; i < tvTabs.length; i++) {
            // The selected tab uses the blue color and all others dark gray.
            int colorId = tabIndex == i ? R.color.pb_blue : R.color.gray_dark;
            tvTabs[i].setTextColor(ContextCompat.getColor(TransactionsActivity.this, colorId));
        }
    }

    /**
     * Set settings to time picker view.
     * 创建时间选择控件
     */
    private void initTimePickView() {
        /**
         * Set type of dates for chinese language.
         */
        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY, getString(R.string.country).equals("cn"));
        //控制时间范围
        Calendar calendar = Calendar.getInstance();
        // Years from 20 before to 20 after the current year can be picked.
        pvTime.setRange(calendar.get(Calendar.YEAR) - 20, calendar.get(Calendar.YEAR) + 20);

        //时间默认选择 
        Date startDate = new Date();
        // The picker opens on the current date until a selection re-seeds it.
        pvTime.setTime(startDate);
        /**
         * On scroll matches to year month and day and sets switch loop.
         * 滚动至年月日,设置年月日滚动可循环滚动
         */
        pvTime.setCyclic(true);
        /**
         * Calling setCancelable with boolean will set whether this dialog is cancelable with the BACK key.
         */
        pvTime.setCancelable(true);
    }

    private static String getYear(Date date) {
        // A new formatter is made on each call in the default locale, so no formatter instance is
        // shared between calls.
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        return yearFormat.format(date);
    }

    private static String getMonth(Date date) {
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.getDefault());
        return monthFormat.format(date);

    }

    private static String getDay(Date date) {
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
        return dayFormat.format(date);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both date views share this watcher, so it reads both texts whichever view changed.
        String startDate = tvStartTime.getText().toString();
        String endDate = tvEndTime.getText().toString();
        // Reloading waits until both views hold real dates rather than the placeholder strings.
        if (!getString(R.string.start_time).equals(startDate) && !getString(R.string.end_time).equals(endDate)) {
            switch (mPager.getCurrentItem()) {
                case 0:
                    if (mTransactionFragment != null) {
                        // getList receives "1", "all", "60" and the field strings, not the view
                        // texts read above.
                        mTransactionFragment.getList("1", "all", "60", startTime, endTime);
                    }
                    isFirst = false;
                    break;
                case 1:
                    if (mDailyInterestFragment != null) {
                        mDailyInterestFragment.getList("1", "all", "60", startTime, endTime);
                    }
                    isFirst = false;
                    break;
                case 2:
                    if (mReferralInterestFragment != null) {
                        mReferralInterestFragment.getList("1", "all", "60", startTime, endTime);
                    }
                    isFirst = false;
                    break;
            }
        }
    }

    /**
     * Send e-mail to backend with transaction list report.
     * 将交易记录报表发送邮箱
     */
    private void mailTransactionList() {
        // The same placeholder test as showEmailDialog decides whether the dates are sent.
        boolean isChecked = false;
        if (!getString(R.string.start_time).equals(tvStartTime.getText().toString()) && !getString(R.string.end_time).equals(tvEndTime.getText().toString())) {
            isChecked = true;
        }
        // Without a chosen range, both date arguments are empty strings; the request also passes
        // "all" and "30", and the address typed in the dialog.
        WSClient.instance(this, true, true).run(WSManager.mailTransactionList(etEmail.getText().toString(), isChecked ? tvStartTime.getText().toString() : "", isChecked ? tvEndTime.getText().toString() : "", "all", "30", new WSManager.Callback<PBBaseObj>() {
            @Override
            public void doInMainThread(PBBaseObj response) {
                super.doInMainThread(response);
                // A null response is ignored and the dialog stays open.
                if (response != null) {
                    // Status "0000" is treated as success: the server message is shown and the
                    // dialog closes; any other status shows error_message and keeps the dialog
                    // open for a retry.
                    if ("0000".equals(response.status_code)) {
                        AppUtils.showToast(TransactionsActivity.this.getActivity(), response.message);
                        dialog.dismiss();
                    } else {
                        AppUtils.showToast(TransactionsActivity.this.getActivity(), response.error_message);
                    }
                }
            }
        }));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The bar is half a tab wide, so doubling its width gives one tab's width of travel per
        // page.
        int offsetDefault = tvBar.getWidth();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvBar.getLayoutParams();
        // Worked example: a 180 px bar, position 0 and offset 0.5 give 0.5 × 2 × 180 + 90 = 270,
        // halfway between the first two tabs.
        layoutParams.leftMargin = (int) ((position + positionOffset) * 2 * offsetDefault) + barMargin;
        tvBar.setLayoutParams(layoutParams);
    }

    @Override
    public void onPageSelected(int position) {
        // Highlights the tab and reloads the newly shown page's list.
        selectTabs(position);
        onViewPagerSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Supplies the three fragments in tab order; getItem builds them and instantiateItem keeps the
     * activity's fields on the instances the pager really uses.
     */
    class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Each fragment is created once and reused; instantiateItem keeps the activity's fields
            // on the instances the pager shows.
            switch (position) {
                case 0:
                    if (mTransactionFragment == null) {
                        mTransactionFragment = new TransactionFragment();
                    }
                    fragment = getFragment(mTransactionFragment);
                    break;
                case 1:
                    if (mDailyInterestFragment == null) {
                        mDailyInterestFragment = new DailyInterestFragment();
                    }
                    fragment = getFragment(mDailyInterestFragment);
                    break;
                case 2:
                    if (mReferralInterestFragment == null) {
                        mReferralInterestFragment = new ReferralInterestFragment();
                    }
                    fragment = getFragment(mReferralInterestFragment);
                    break;
                default:
                    // Positions above 2 never occur because getCount returns the tab count, 3.
                    fragment = getFragment(mTransactionFragment);
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // A recreated pager hands back the restored fragments without calling getItem, so the
            // fields are pointed at whatever the pager shows.
            switch (position) {
                case 0:
                    // The casts hold as long as positions 0 to 2 are created in getItem's order.
                    mTransactionFragment = (TransactionFragment) fragment;
                    break;
                case 1:
                    mDailyInterestFragment = (DailyInterestFragment) fragment;
                    break;
                case 2:
                    mReferralInterestFragment = (ReferralInterestFragment) fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Matches the three tab names, so tabs and pages stay in step.
            return tabsNames.length;
        }

    }

    @Override
    protected int setTitle() {
        return R.string.transactions;
    }

    /**
     * A side effect: defaultRangeTime resets the fields and both date views to the last 60 days
     * each time a fragment is handed out.
     */
    private Fragment getFragment(Fragment fragment) {
        Bundle bundle = new Bundle();
        defaultRangeTime();
        // The fragment gets an empty start and today's end, not the computed startTime.
        bundle.putString("startTime", "");
        bundle.putString("endTime", endTime);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void onViewPagerSelected(int position) {
        // Loads only the page just selected, using whatever range the fields hold at that moment.
        if (!isFirst) {
            switch (position) {
                case 0:
                    if (mTransactionFragment != null) {
                        mTransactionFragment.getList("1", "all", "60", startTime, endTime);
                    }
                    break;
                case 1:
                    if (mDailyInterestFragment != null) {
                        mDailyInterestFragment.getList("1", "all", "60", startTime, endTime);
                    }
                    break;
                case 2:
                    if (mReferralInterestFragment != null) {
                        mReferralInterestFragment.getList("1", "all", "60", startTime, endTime);
                    }
                    break;
            }
        }
    }

    private void defaultRangeTime() {
        try {
            // Produces the same dash-separated year-month-day text that onTimeSelect builds.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            Date currentDate = new Date();
            calendar.setTime(currentDate);
            // Calendar.add rolls across month and year boundaries, so the start is exactly 60
            // calendar days before now.
            calendar.add(Calendar.DATE, -60);
            endTime = format.format(currentDate);
            // start and end are filled as well, so later picker choices are checked against this
            // default range.
            end = currentDate.getTime();
            startTime = format.format(calendar.getTime());
            start = calendar.getTime().getTime();

            // 设置默认开始和结束时间
            tvStartTime.setText(startTime);
            // If the watcher is already attached, changing these texts fires afterTextChanged and
            // reloads the current page.
            tvEndTime.setText(endTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
