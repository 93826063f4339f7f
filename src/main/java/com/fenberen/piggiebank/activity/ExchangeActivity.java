/*
 * Lets the user convert an amount from one of their own balance currencies into another currency
 * and submit the exchange. Balances and the user's currencies come from SPManager, and exchange
 * rates come from a web request. The rates scroll in a marquee and drive the converted amount
 * shown as the user types. Three dropdown lists share the same click handling: the top currency
 * list and the "before" list both use beforeAdapter, and the "after" list uses afterAdapter. Each
 * list's choices are rebuilt by refreshCurrency so that the two sides can never show the same
 * currency.
 */
package com.fenberen.piggiebank.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.helpers.NMUtils;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.objects.ExchangeRateObj;
import com.valranor.android.core.objects.PBBaseObj;
import com.valranor.android.core.objects.UserInfoObj;
import com.valranor.android.core.views.MarqueeView;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.adapter.CountryCodeAdapter;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeActivity extends NMActivity implements TextWatcher, View.OnClickListener, CountryCodeAdapter.ICountryCode {
    private EditText etAmount;
    private TextView tvAmount, tvExchange, tvBalance, tvCurrency, tvRecords, tvBeforeCurrency, tvAfterCurrency;
    private ImageView ivRefresh;
    private RecyclerView mRecyclerView, mRCurrencyBefore, mRCurrencyAfter;
    private View toolbar, vLayout;
    private TextView tvTitle;
    private MarqueeView mvRate;
    /**
     * Rates from the last successful rate request; stays null until one succeeds, and
     * calculateToAmt does nothing while it is null.
     */
    private ArrayList<ExchangeRateObj.Data> mData;

    private ArrayList<String> currencyList = new ArrayList<>();
    /**
     * Per-currency balances, read once in initData and used both for the balance label and for the
     * insufficient-balance check.
     */
    private ArrayList<UserInfoObj.Datas> balanceList = new ArrayList<>();
    /**
     * Currencies the user holds a balance in; only these can be chosen as the source currency.
     */
    private ArrayList<String> personCurrencyList = new ArrayList<>();
    /**
     * Target choices shown by mRCurrencyAfter: currencyList minus the current source currency.
     */
    private ArrayList<String> currencyAfter = new ArrayList<>();
    /**
     * Source choices shown by both mRecyclerView and mRCurrencyBefore: personCurrencyList minus
     * the current target currency.
     */
    private ArrayList<String> currencyBefore = new ArrayList<>();

    private CountryCodeAdapter beforeAdapter, afterAdapter;
    /**
     * isCurrency, isBefore and isAfter record whether each dropdown is open, so that a tap on its
     * label toggles it; the dismiss helpers keep them in step with visibility. isRefreshing blocks
     * a second rate request while one is running.
     */
    private boolean isRefreshing, isCurrency, isBefore, isAfter;

    @Override
    protected void initData() {
        // Collects the currency of every non-null balance entry, in order; initUIComponents takes
        // the first entry as the default source currency.
        balanceList = SPManager.getInstance().getHKBalance();
        if (balanceList != null) {
            for (UserInfoObj.Datas datas : balanceList) {
                if (datas != null) {
                    personCurrencyList.add(datas.currency);
                }
            }
        }
    }

    @Override
    protected int setTitle() {
        return R.string.exchange;
    }

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_exchange);
    }

    @Override
    protected void initUIComponents() {
        tvRecords = findViewById(R.id.toolbar_right);
        tvRecords.setText(getString(R.string.records));
        tvRecords.setVisibility(View.VISIBLE);

        ivRefresh = findViewById(R.id.iv_refresh);
        etAmount = findViewById(R.id.et_amount);
        tvAmount = findViewById(R.id.tv_amount);
        tvExchange = findViewById(R.id.tv_exchange);
        tvBalance = findViewById(R.id.tv_balance);
        tvCurrency = findViewById(R.id.tv_currency);
        tvBeforeCurrency = findViewById(R.id.tv_currency_before);
        tvAfterCurrency = findViewById(R.id.tv_currency_after);
        toolbar = findViewById(R.id.tool_bar);
        tvTitle = findViewById(R.id.tv_title);

        mvRate = findViewById(R.id.mv_rate);
        vLayout = findViewById(R.id.layout);
        mRecyclerView = findViewById(R.id.rc_currency);
        mRCurrencyBefore = findViewById(R.id.rc_currency_before);
        mRCurrencyAfter = findViewById(R.id.rc_currency_after);

        // Shows the first balance entry's amount, which matches the first currency in
        // personCurrencyList only when the first entry is non-null.
        ArrayList<UserInfoObj.Datas> list = SPManager.getInstance().getHKBalance();
        if (list != null && list.size() > 0) {
            UserInfoObj.Datas datas = list.get(0);
            if (datas != null) {
                tvBalance.setText(AppUtils.getNumberDouble(AppUtils.getDoubleNullIsZero(datas.amount)));
            }
        }

        if (personCurrencyList != null && personCurrencyList.size() > 0) {
            tvCurrency.setText(personCurrencyList.get(0));
            tvBeforeCurrency.setText(personCurrencyList.get(0));
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRCurrencyBefore.setLayoutManager(new LinearLayoutManager(this));
        mRCurrencyAfter.setLayoutManager(new LinearLayoutManager(this));

        beforeAdapter = new CountryCodeAdapter(this);
        afterAdapter = new CountryCodeAdapter(this);
        currencyList = AppUtils.getCurrencyList();
        // At least two currencies are required so that removing the source leaves an entry for
        // get(0). Example: currencyList [HKD, USD, CNY] and personal [HKD, USD] give source HKD,
        // target choices [USD, CNY], target USD and source choices [HKD].
        if (currencyList != null && currencyList.size() > 1) {
            refreshCurrency(currencyList, currencyAfter, tvBeforeCurrency.getText().toString(), afterAdapter);
            tvAfterCurrency.setText(currencyAfter.get(0));
            refreshCurrency(personCurrencyList, currencyBefore, currencyAfter.get(0), beforeAdapter);
        }

        // mRecyclerView and mRCurrencyBefore share beforeAdapter, so a click in either one arrives
        // in setPosition with an index into currencyBefore.
        mRecyclerView.setAdapter(beforeAdapter);
        mRCurrencyBefore.setAdapter(beforeAdapter);
        mRCurrencyAfter.setAdapter(afterAdapter);
        // Stays disabled until validate sees a non-empty amount.
        tvExchange.setEnabled(false);
    }

    @Override
    protected void setListeners() {
        etAmount.addTextChangedListener(this);
        tvExchange.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        vLayout.setOnClickListener(this);
        tvCurrency.setOnClickListener(this);
        tvBeforeCurrency.setOnClickListener(this);
        tvAfterCurrency.setOnClickListener(this);
        // The currency labels also use this activity as their TextWatcher, so changing either
        // currency triggers afterTextChanged, which recalculates the converted amount.
        tvBeforeCurrency.addTextChangedListener(this);
        tvAfterCurrency.addTextChangedListener(this);

        // Sizes are only known once layout has run, so each dropdown is placed on the first
        // pre-draw. Each listener removes itself so that it runs only once, and returns true so
        // that the frame still draws.
        tvCurrency.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
                // Stacks the list just below the toolbar, the title and the currency label by
                // adding up their measured heights.
                params.topMargin = toolbar.getMeasuredHeight() + tvCurrency.getMeasuredHeight() + tvTitle.getMeasuredHeight();
                params.width = tvCurrency.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.login_margin);
                mRecyclerView.setLayoutParams(params);
                tvCurrency.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        tvBeforeCurrency.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRCurrencyBefore.getLayoutParams();
                // The "before" list also sits below the refresh icon, the margin and the source
                // label.
                params.topMargin = toolbar.getMeasuredHeight() + tvCurrency.getMeasuredHeight() + tvTitle.getMeasuredHeight()
                        + ivRefresh.getMeasuredHeight() + getResources().getDimensionPixelSize(R.dimen.margin) + tvBeforeCurrency.getMeasuredHeight();
                params.width = tvBeforeCurrency.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.login_margin);
                mRCurrencyBefore.setLayoutParams(params);
                tvBeforeCurrency.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        tvAfterCurrency.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRCurrencyAfter.getLayoutParams();
                // The "after" list adds the target label's height on top of the "before" list's
                // offset.
                params.topMargin = toolbar.getMeasuredHeight() + tvCurrency.getMeasuredHeight() + tvTitle.getMeasuredHeight()
                        + ivRefresh.getMeasuredHeight() + getResources().getDimensionPixelSize(R.dimen.margin)
                        + tvBeforeCurrency.getMeasuredHeight() + tvAfterCurrency.getMeasuredHeight();
                params.width = tvAfterCurrency.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.login_margin);
                mRCurrencyAfter.setLayoutParams(params);
                tvAfterCurrency.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        tvRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecordsActivity.show(ExchangeActivity.this, RecordsActivity.WITHDRAW);
            }
        });
    }

    @Override
    protected void loadData() {
        getExchangeRate(true, true);
    }

    private void getExchangeRate(boolean isShowLoading, boolean isTouchCancelable) {
        // The rate request has no body, so the signature is the MD5 of an empty JSON object.
        String sign = AppUtils.getMd5("{}");
        WSClient.instance(getActivity(), isShowLoading, isTouchCancelable)
                .run(WSManager.getExchangeRate(sign, AppUtils.getCurrentSecond(), new WSManager.Callback<ExchangeRateObj>() {
                    @Override
                    public void doInMainThread(ExchangeRateObj data) {
                        super.doInMainThread(data);
                        if (data != null) {
                            // "0000" is the success status. Any other status shows the server's
                            // error message and leaves the previous rates in place.
                            if ("0000".equals(data.status_code)) {
                                mData = data.data;
                                setupRateRotate();
                            } else {
                                AppUtils.showToast(getActivity(), data.error_message);
                            }
                        }
                        // Stops the refresh spinner once a response arrives, whether or not it
                        // succeeded, which lets onClick start another refresh.
                        if (isRefreshing) {
                            stopRotate();
                            isRefreshing = false;
                        }
                    }
                }));
    }

    private void setupRateRotate() {
        ArrayList<String> list = new ArrayList<>();
        for (ExchangeRateObj.Data data : mData) {
            // Produces one marquee line per rate; for example from USD, rate 7.8, to HKD gives " 1
            // USD = 7.8 HKD".
            String rate = String.format(" 1 %s = %s %s", data.from_currency, data.rate, data.to_currency);
            list.add(rate);
        }

        mvRate.startWithList(list);
    }

    private void startRotate() {
        Animation mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.refresh_image_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        mAnimation.setInterpolator(lin);
        ivRefresh.startAnimation(mAnimation);
    }

    private void stopRotate() {
        ivRefresh.clearAnimation();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // A lone decimal point is cleared, so the amount can never start with ".".
        if (charSequence.length() == 1 && charSequence.toString().equals(".")) {
            etAmount.setText("");
        }

        // Limit the input to two decimal places
        int index = charSequence.toString().indexOf(".");
        // index > 0 ignores a leading point, and length > index + 3 means more than two digits
        // follow it. Example: "12.345" has index 2 and length 6 > 5, so the last character is
        // dropped, giving "12.34".
        if (index > 0 && charSequence.length() > (index + 3)) {
            String decimals = charSequence.toString().substring(index + 1, charSequence.length());
            if (decimals.length() > 2) {
                etAmount.setText(charSequence.toString().substring(0, charSequence.length() - 1));
                // setText puts the cursor back at the start, so it is moved to the end to let
                // typing continue.
                etAmount.setSelection(etAmount.getText().toString().length());
            }
        }

        validate();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs for changes to the amount and to both currency labels.
        calculateToAmt();
    }

    private void calculateToAmt() {
        if (mData != null) {
            // When both sides use the same currency, the amount is shown unchanged instead of
            // looking up a rate.
            if (tvBeforeCurrency.getText().toString().equals(tvAfterCurrency.getText().toString())) {
                tvAmount.setText(AppUtils.getNumberDouble(AppUtils.getDoubleNullIsZero(etAmount.getText().toString())));
                return;
            }

            // Uses the first rate whose from/to pair matches the labels. Example: amount 100 with
            // rate 0.128 shows 12.8. If no pair matches, the previous converted text stays.
            for (ExchangeRateObj.Data data : mData) {
                if (data != null && data.from_currency.equals(tvBeforeCurrency.getText().toString())
                        && data.to_currency.equals(tvAfterCurrency.getText().toString())) {
                    Double amount = AppUtils.getDoubleNullIsZero(etAmount.getText().toString())
                            * AppUtils.getDoubleNullIsZero(data.rate);
                    tvAmount.setText(AppUtils.getNumberDouble(amount));
                    break;
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    private void validate() {
        if (!TextUtils.isEmpty(etAmount.getText())) {
            NMUtils.setBackground(tvExchange, R.drawable.shape_pb_button);
            tvExchange.setEnabled(true);
        } else {
            NMUtils.setBackground(tvExchange, R.drawable.button_login);
            tvExchange.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_refresh:
                // Ignores taps while a refresh is in flight. The marquee is stopped here and
                // restarted by setupRateRotate only when new rates arrive. The loading dialog
                // cannot be dismissed by touch for this request.
                if (!isRefreshing) {
                    startRotate();
                    mvRate.stopFlipping();
                    getExchangeRate(true, false);
                    isRefreshing = true;
                }
                break;

            case R.id.tv_exchange:
                // Compares the typed amount with the balance entry whose currency matches the
                // source label. If no entry matches, nothing is sent and no message is shown.
                if (AppUtils.getDoubleNullIsZero(etAmount.getText().toString()) > 0) {
                    if (balanceList != null) {
                        for (UserInfoObj.Datas datas : balanceList) {
                            if (datas != null && tvBeforeCurrency.getText().toString().equals(datas.currency)) {
                                if (AppUtils.getDoubleNullIsZero(etAmount.getText().toString()) > AppUtils.getDoubleNullIsZero(datas.amount)) {
                                    AppUtils.showToast(getActivity(), getString(R.string.insufficient_balance));
                                } else {
                                    // The exchange is a transfer to the user's own account between
                                    // currencies; the target amount is sent as "0.0" and not
                                    // computed on the client.
                                    makeTransfer(SPManager.getInstance().getUserName(),
                                            tvAfterCurrency.getText().toString(), "0.0",
                                            tvBeforeCurrency.getText().toString(), etAmount.getText().toString());
                                }
                            }
                        }
                    }
                } else {
                    AppUtils.showToast(getActivity(), getString(R.string.The_amount_of_investment_is_incorrect));
                }
                break;

            case R.id.tv_currency:
                // Toggles this dropdown and closes the other two, so at most one list is open
                // after a label tap.
                mRecyclerView.setVisibility(isCurrency ? View.GONE : View.VISIBLE);
                isCurrency = !isCurrency;
                beforeCurrencyDismiss();
                afterCurrencyDismiss();
                break;

            case R.id.layout:
                // Tapping the background hides the keyboard and closes every dropdown.
                AppUtils.hideSoftInput(getActivity());
                currencyListDismiss();
                beforeCurrencyDismiss();
                afterCurrencyDismiss();
                break;

            case R.id.tv_currency_before:
                mRCurrencyBefore.setVisibility(isBefore ? View.GONE : View.VISIBLE);
                isBefore = !isBefore;
                currencyListDismiss();
                afterCurrencyDismiss();
                break;

            case R.id.tv_currency_after:
                mRCurrencyAfter.setVisibility(isAfter ? View.GONE : View.VISIBLE);
                isAfter = !isAfter;
                currencyListDismiss();
                beforeCurrencyDismiss();
                break;
        }
    }

    private void makeTransfer(String toUsername, String toCurrency, String toAmount, final String fromCurrency, final String fromAmount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("to_username", toUsername);
            jsonObject.put("to_currency", toCurrency);
            jsonObject.put("to_amount", toAmount);
            jsonObject.put("from_currency", fromCurrency);
            jsonObject.put("from_amount", fromAmount);
            String requestData = jsonObject.toString();
            // The signature is the MD5 of the exact JSON string that is also sent as requestData,
            // so both must come from the same toString call.
            String sign = AppUtils.getMd5(requestData);
            WSClient.instance(getActivity(), true, true)
                    .run(WSManager.makeExchangeTransfer(sign, toUsername, toCurrency, toAmount,
                            fromCurrency, fromAmount, AppUtils.getCurrentSecond(), requestData, "", new WSManager.Callback<PBBaseObj>() {
                                @Override
                                public void doInMainThread(PBBaseObj data) {
                                    super.doInMainThread(data);
                                    if (data != null) {
                                        // On success the server's message is shown and the
                                        // activity closes.
                                        if ("0000".equals(data.status_code)) {
                                            AppUtils.showToast(getActivity(), data.message);
                                            finish();
                                        } else {
                                            AppUtils.showToast(getActivity(), data.error_message);
                                        }
                                    }
                                }
                            }));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPosition(int position) {
        // A click in either source list lands here with an index into currencyBefore. The new
        // source updates both labels, removes itself from the target choices and updates the
        // balance label.
        if (mRecyclerView.getVisibility() == View.VISIBLE || mRCurrencyBefore.getVisibility() == View.VISIBLE) {
            if (personCurrencyList != null) {
                String data = currencyBefore.get(position);
                tvCurrency.setText(data);
                tvBeforeCurrency.setText(data);
                refreshCurrency(currencyList, currencyAfter, data, afterAdapter);
                if (balanceList != null && data != null) {
                    for (UserInfoObj.Datas datas : balanceList) {
                        if (datas != null && data.equals(datas.currency)) {
                            tvBalance.setText(AppUtils.getNumberDouble(AppUtils.getDoubleNullIsZero(datas.amount)));
                        }
                    }
                }

                currencyListDismiss();
                beforeCurrencyDismiss();
            }
        }

        // Checked after the first block has closed the source lists. The chosen target is removed
        // from the source choices and the converted amount is recalculated.
        if (mRCurrencyAfter.getVisibility() == View.VISIBLE) {
            if (currencyList != null) {
                String data = currencyAfter.get(position);
                refreshCurrency(personCurrencyList, currencyBefore, data, beforeAdapter);
                tvAfterCurrency.setText(data);
                // Flips the flag by hand because the list is hidden directly here instead of
                // through afterCurrencyDismiss.
                isAfter = !isAfter;
                mRCurrencyAfter.setVisibility(View.GONE);
                calculateToAmt();
            }
        }
    }

    private void currencyListDismiss() {
        // The flag is flipped only if the list was actually open, so calling the helper on a
        // closed list leaves the flag false.
        if (mRecyclerView.getVisibility() == View.VISIBLE) {
            isCurrency = !isCurrency;
        }

        mRecyclerView.setVisibility(View.GONE);
    }

    private void beforeCurrencyDismiss() {
        if (mRCurrencyBefore.getVisibility() == View.VISIBLE) {
            isBefore = !isBefore;
        }

        mRCurrencyBefore.setVisibility(View.GONE);
    }

    private void afterCurrencyDismiss() {
        if (mRCurrencyAfter.getVisibility() == View.VISIBLE) {
            isAfter = !isAfter;
        }

        mRCurrencyAfter.setVisibility(View.GONE);
    }

    /**
     * Refills choices with a copy of currencies minus the first occurrence of excluded, then hands
     * the list to the adapter. Example: [HKD, USD, CNY] excluding USD gives [HKD, CNY]. If
     * excluded is absent, the copy is unchanged.
     */
    private void refreshCurrency(ArrayList<String> currencies, ArrayList<String> choices, String excluded, CountryCodeAdapter adapter) {
        choices.clear();
        choices.addAll(currencies);
        if (choices.contains(excluded)) {
            int index = choices.indexOf(excluded);
            choices.remove(index);
        }
        adapter.setData(choices);
    }
}
