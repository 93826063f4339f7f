/*
 * Screen for sending money from one of the user's currency wallets to another user, identified by
 * email or phone number, with a list of recent transfers below. Balances come from SPManager into
 * balanceList, and personCurrencyList is built from it to fill two dropdowns: mRcCurrency picks
 * the currency whose balance is shown, and mRcCurrencyTo picks the currency to send. Both
 * dropdowns report taps to setPosition, which tells from visibility which one was open, while the
 * isCurrencyListShown and isToCurrency flags track that visibility so clicks toggle correctly.
 * Text watching enables the transfer button and trims amounts, onClick validates the input and
 * calls makeTransfer, and an RS_TRANSFER result reloads balances and the transfer list.
 */
package com.fenberen.piggiebank.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.helpers.NMUtils;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.objects.ExchangeTransferListObj;
import com.valranor.android.core.objects.PBBaseObj;
import com.valranor.android.core.objects.UserInfoObj;
import com.valranor.android.core.objects.ResultCode;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.adapter.CountryCodeAdapter;
import com.fenberen.piggiebank.adapter.TransferAdapter;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferActivity extends NMActivity implements View.OnClickListener, CountryCodeAdapter.ICountryCode, TextWatcher {


    private RecyclerView mRcCurrencyTo;
    /**
     * True while mRcCurrency is visible; every path that shows or hides that list flips it, so a
     * click on tv_currency can read it to decide the next state.
     */
    private boolean isCurrencyListShown;
    /**
     * Plays the same role as isCurrencyListShown, for mRcCurrencyTo.
     */
    private boolean isToCurrency;
    private View toolbar;
    private TextView tvTitle;
    private View vLayout;
    private TextView tvCurrency; // 货币列表
    private TextView tvBalance; // 账户余额
    private RecyclerView mRcCurrency;
    private EditText etMobile;
    private TextView tvCurrencyTo;
    private EditText etAmountTo;// 金额
    private EditText etRemark;
    private View vLayoutCountryCode;// 国家栏
    private TextView tvTransfer;
    private View vLayoutAmount;
    /**
     * Feeds mRcCurrencyTo, while adapter1 feeds mRcCurrency; both are built with this activity as
     * their ICountryCode, so taps in either list arrive in setPosition.
     */
    private CountryCodeAdapter adapter;
    private CountryCodeAdapter adapter1;
    private ArrayList<String> currencyList = new ArrayList<>();

    private TransferAdapter mAdapter;// 适配器
    private boolean isToCountryCode;
    private ArrayList<UserInfoObj.Datas> balanceList = new ArrayList<>();
    private ArrayList<String> countryCodeList = new ArrayList<>();
    /**
     * Currency codes of the non-null wallets in balanceList, in order; a position from either
     * dropdown indexes into this list.
     */
    private ArrayList<String> personCurrencyList = new ArrayList<>();


    @Override
    protected int setTitle() {
        return R.string.transfer;
    }

    @Override
    protected void initData() {
        balanceList = SPManager.getInstance().getHKBalance();
        countryCodeList = AppUtils.getCountryCode(getActivity());
        // Null wallet entries are skipped, so a position in personCurrencyList can differ from the
        // same wallet's position in balanceList.
        if (balanceList != null) {
            for (UserInfoObj.Datas data : balanceList) {
                if (data != null) {
                    personCurrencyList.add(data.currency);
                }
            }
        }
    }

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_transfer);
    }

    @Override
    protected void initUIComponents() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        mRcCurrency = findViewById(R.id.rc_currency);
        tvBalance = findViewById(R.id.tv_balance);
        tvCurrency = findViewById(R.id.tv_currency);
        toolbar = findViewById(R.id.tool_bar);
        tvTitle = findViewById(R.id.tv_title);
        vLayout = findViewById(R.id.layout);
        etMobile = findViewById(R.id.et_mobile_code);
        tvCurrencyTo = findViewById(R.id.tv_currency_to);
        etAmountTo = findViewById(R.id.et_amount_to);
        etRemark = findViewById(R.id.et_add_remark);
        vLayoutCountryCode = findViewById(R.id.layout_country_code);
        vLayoutAmount = findViewById(R.id.layout_amoun);
        tvTransfer = findViewById(R.id.tv_transfer);
        mRcCurrencyTo = findViewById(R.id.rc_currency_to);
        mRcCurrencyTo.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CountryCodeAdapter(this);
        currencyList = AppUtils.getCurrencyList();
        // Both dropdowns are filled from personCurrencyList, so they offer the same currencies in
        // the same order.
        adapter.setData(personCurrencyList);
        mRcCurrencyTo.setAdapter(adapter);

        // The shown balance starts as the first wallet's amount; if the list is empty or its first
        // entry is null, the balance text keeps whatever the layout gives it.
        if (balanceList != null && balanceList.size() > 0) {
            UserInfoObj.Datas data = balanceList.get(0);
            if (data != null) {
                tvBalance.setText(AppUtils.getNumberDouble(AppUtils.getDoubleNullIsZero(data.amount)));
            }
        }

        mRcCurrency.setLayoutManager(new LinearLayoutManager(this));
        adapter1 = new CountryCodeAdapter(this);
        adapter1.setData(personCurrencyList);
        mRcCurrency.setAdapter(adapter1);


        mAdapter = new TransferAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        if (personCurrencyList != null && personCurrencyList.size() > 0) {
            tvCurrency.setText(personCurrencyList.get(0));
            tvCurrencyTo.setText(personCurrencyList.get(0));
        }
        // The button stays disabled until afterTextChanged finds text in both the recipient field
        // and the amount field.
        tvTransfer.setEnabled(false);
    }

    @Override
    protected void setListeners() {
        tvCurrency.setOnClickListener(this);
        vLayout.setOnClickListener(this);
        tvCurrencyTo.setOnClickListener(this);
        etAmountTo.addTextChangedListener(this);
        etMobile.addTextChangedListener(this);
        tvTransfer.setOnClickListener(this);

        // Places and sizes the dropdown under tv_currency once the views are measured; the
        // listener removes itself, so it runs only on the first draw pass. Example: toolbar 56 px,
        // tvCurrency 40 px, tvTitle 30 px and a spacing dimension of 8 px give a top margin of
        // 56+40+30+8+8 = 142 px, and the width is the anchor's width plus login_margin.
        tvCurrency.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mRcCurrency.getLayoutParams();
                linearParams.topMargin = toolbar.getMeasuredHeight() + tvCurrency.getMeasuredHeight() + tvTitle.getMeasuredHeight() + getResources().getDimensionPixelSize(R.dimen.text_spacing_protection) + getResources().getDimensionPixelSize(R.dimen.text_spacing_protection);
                linearParams.width = tvCurrency.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.login_margin);
                mRcCurrency.setLayoutParams(linearParams);
                tvCurrency.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });


        tvCurrencyTo.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mRcCurrencyTo.getLayoutParams();
                // Here the margin is the amount row's y position plus the height of
                // tv_currency_to, so the list starts one anchor height below the top of that row.
                linearParams.topMargin = (int) (vLayoutAmount.getY() + tvCurrencyTo.getMeasuredHeight());
                linearParams.width = tvCurrencyTo.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.login_margin);
                mRcCurrencyTo.setLayoutParams(linearParams);
                tvCurrencyTo.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }


    @Override
    protected void loadData() {
        // Only the first page of recent transfers is requested.
        getList("1");
    }

    private void getList(String page) {
        // The same JSON string is sent and passed to getMd5, together with the current time in
        // seconds; a JSONException only prints its trace, and the request still goes out without
        // page_number.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page_number", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WSClient.instance(getActivity(), true, true)
                .run(WSManager.getExchange_TransferList(AppUtils.getMd5(jsonObject.toString()), jsonObject.toString(), AppUtils.getCurrentSecond(), page, new WSManager.Callback<ExchangeTransferListObj>() {
                    @Override
                    public void doInMainThread(ExchangeTransferListObj obj) {
                        super.doInMainThread(obj);
                        // A null response, data block or transfer list leaves the adapter's
                        // current rows as they are.
                        if (obj != null) {
                            ExchangeTransferListObj.ListData listData = obj.data;
                            if (mAdapter != null && listData != null) {
                                ArrayList<ExchangeTransferListObj.Transfer> list = listData.transfer_list;
                                if (list != null) {
                                    // keep at most the first ten transfers
                                    while (list.size() > 10) {
                                        list.remove(list.size() - 1);
                                    }
                                    mAdapter.setData(list);
                                }
                            }
                        }
                    }
                }));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_currency:// 货币列表
                // isCurrencyListShown mirrors whether mRcCurrency is showing, so each click toggles
                // the list. Opening it also closes the other dropdown.
                mRcCurrency.setVisibility(isCurrencyListShown ? View.GONE : View.VISIBLE);
                isCurrencyListShown = !isCurrencyListShown;

                toCurrencyDismiss();
                break;
            case R.id.tv_currency_to:
                // Opening the target-currency list also closes the source-currency list.
                mRcCurrencyTo.setVisibility(isToCurrency ? View.GONE : View.VISIBLE);
                isToCurrency = !isToCurrency;
                currencyDismiss();
                break;
            case R.id.layout:
                // Tapping the background hides the keyboard and closes both dropdowns.
                AppUtils.hideSoftInput(getActivity());
                currencyDismiss();
                toCurrencyDismiss();
                break;
            case R.id.tv_transfer:

                // Checks run in order: positive amount, recipient format, then amount against the
                // wallet balance; each failure shows a toast and stops. If balanceList is null,
                // nothing happens and no toast appears.
                if (AppUtils.getDoubleNullIsZero(etAmountTo.getText().toString()) > 0) {
                    if (balanceList != null) {
                        String balance = "";
                        // 选择的 钱包是否有钱
                        for (UserInfoObj.Datas data : balanceList) {
                            if (data != null) {
                                // The wallet is matched by the currency in tvCurrencyTo; if none
                                // matches, balance stays an empty string and is parsed the same
                                // way in the comparison below.
                                if (tvCurrencyTo.getText().toString().equals(data.currency)) {
                                    balance = data.amount;
                                    break;
                                }
                            }
                        }
                        String recipient = etMobile.getText().toString();

                        if ((recipient.contains("@") && recipient.contains(".")) || (Pattern.matches("^[0-9]*$", recipient))) {
                            if (AppUtils.getDoubleNullIsZero(etAmountTo.getText().toString()) <= AppUtils.getDoubleNullIsZero(balance)) {
                                // The currency in tvCurrencyTo is sent as both the target and the
                                // source currency.
                                makeTransfer(recipient, tvCurrencyTo.getText().toString(), etAmountTo.getText().toString(), tvCurrencyTo.getText().toString(), etRemark.getText().toString());

                            } else {
                                AppUtils.showToast(getActivity(), getString(R.string.insufficient_balance));
                                return;
                            }
                        } else {
                            AppUtils.showToast(getActivity(), getString(R.string.pls_enter_correct_email_or_phone));
                            return;
                        }
                    }
                } else {
                    AppUtils.showToast(getActivity(), getString(R.string.The_amount_of_investment_is_incorrect));
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void setPosition(int position) {
        // Both dropdowns call this, so the open one is found by its visibility, and onClick keeps
        // at most one open. A pick in mRcCurrency sets both currency views and updates the shown
        // balance.
        if (mRcCurrency.getVisibility() == View.VISIBLE && personCurrencyList != null) {
            tvCurrency.setText(personCurrencyList.get(position));
            tvCurrencyTo.setText(personCurrencyList.get(position));
            String currency = personCurrencyList.get(position);
            if (balanceList != null && currency != null) {
                // The loop does not break, so if two wallets share a currency, the last one's
                // amount is shown.
                for (UserInfoObj.Datas data : balanceList) {
                    if (data != null) {
                        if (currency.equals(data.currency)) {
                            tvBalance.setText(AppUtils.getNumberDouble(AppUtils.getDoubleNullIsZero(data.amount)));
                        }
                    }
                }
            }
            // Flip isCurrencyListShown along with hiding the list, or the next click on tv_currency
            // would leave it hidden.
            isCurrencyListShown = !isCurrencyListShown;
            mRcCurrency.setVisibility(View.GONE);
        }

        // A pick in mRcCurrencyTo only changes the target currency; tvBalance keeps showing the
        // amount set by the last source-currency pick.
        if (mRcCurrencyTo.getVisibility() == View.VISIBLE) {
            tvCurrencyTo.setText(personCurrencyList.get(position));
            isToCurrency = !isToCurrency;
            mRcCurrencyTo.setVisibility(View.GONE);
        }

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // A text of just '.' is cleared.
        if (charSequence.length() == 1 && charSequence.toString().equals(".")) {
            etAmountTo.setText("");
        }
        int index = charSequence.toString().indexOf(".");

        if (etAmountTo.isFocused()) {
            // index > 0 needs at least one digit before the point. When more than two digits
            // follow it, the last character is dropped and the cursor moves to the end: '12.345'
            // (point at 2, length 6 > 5) becomes '12.34'. setText re-enters this watcher, but the
            // shorter text fails the length check, which ends the recursion.
            if (index > 0) {
                if (charSequence.length() > index + 3) {
                    String decimals = charSequence.toString().substring(index + 1, charSequence.length());
                    if (decimals.length() > 2) {
                        etAmountTo.setText(charSequence.toString().substring(0, charSequence.length() - 1));
                        etAmountTo.setSelection(etAmountTo.getText().toString().length());
                    }
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The button is enabled only when both the recipient and the amount have text; the remark
        // is optional. This runs after edits to either watched field, and it also swaps the
        // background to match the state.
        boolean enable = true;
        if (etMobile.getText().toString().length() > 0) {
            if (etAmountTo.getText().toString().length() > 0) {
                enable = true;
            } else {
                enable = false;

            }
        } else {
            enable = false;

        }

        NMUtils.setBackground(tvTransfer, enable ? R.drawable.shape_pb_button : R.drawable.button_login);
        tvTransfer.setEnabled(enable);


    }

    /**
     * Closes the target-currency list, flipping isToCurrency only if the list was open, so the
     * flag keeps matching the list's visibility.
     */
    private void toCurrencyDismiss() {
        // 币种转换
        if (mRcCurrencyTo.getVisibility() == View.VISIBLE) {
            isToCurrency = !isToCurrency;
        }
        mRcCurrencyTo.setVisibility(View.GONE);
    }

    /**
     * Does for mRcCurrency and isCurrencyListShown what toCurrencyDismiss does for the target
     * list.
     */
    private void currencyDismiss() {
        if (mRcCurrency.getVisibility() == View.VISIBLE) {
            isCurrencyListShown = !isCurrencyListShown;
        }
        mRcCurrency.setVisibility(View.GONE);
    }

    private void makeTransfer(String toUsername, String toCurrency, String toAmount, String fromCurrency, String remark) {
        // The request goes out only if building the JSON succeeds, because the WSClient call sits
        // inside the try.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("to_username", toUsername);
            jsonObject.put("to_currency", toCurrency);
            jsonObject.put("to_amount", toAmount);
            jsonObject.put("from_currency", fromCurrency);
            jsonObject.put("remark", remark);
            WSClient.instance(getActivity(), true, true)
                    .run(WSManager.makeExchangeTransfer(AppUtils.getMd5(jsonObject.toString()), toUsername, toCurrency, toAmount, fromCurrency, "", AppUtils.getCurrentSecond(), jsonObject.toString(), remark, new WSManager.Callback<PBBaseObj>() {
                        @Override
                        public void doInMainThread(PBBaseObj obj) {
                            super.doInMainThread(obj);
                            if (obj != null) {
                                // Status code '0000' counts as success: the server message is
                                // shown and the screen closes. Any other code shows error_message,
                                // and a null response does nothing.
                                if ("0000".equals(obj.status_code)) {
                                    AppUtils.showToast(getActivity(), obj.message);
                                    finish();
                                } else {
                                    AppUtils.showToast(getActivity(), obj.error_message);

                                }
                            }

                        }
                    }));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RS_TRANSFER reloads balances; other results are ignored.
        if (resultCode == ResultCode.RS_TRANSFER) {
            getUserinfo();
        }
    }

    private void getUserinfo() {
        WSClient.instance(getActivity(), true, true)
                .run(WSManager.getUserInfo(AppUtils.getMd5("{}"), AppUtils.getCurrentSecond(), new WSManager.Callback<UserInfoObj>() {
                    @Override
                    public void doInMainThread(UserInfoObj obj) {
                        super.doInMainThread(obj);
                        if (obj != null) {
                            // Balances are read back from SPManager, not from obj, once the
                            // user-info request returns. The currency list is rebuilt, both
                            // dropdowns reset to the first currency, and the first page of
                            // transfers is fetched again. If balanceList comes back null, the old
                            // personCurrencyList is kept.
                            balanceList = SPManager.getInstance().getHKBalance();
                            countryCodeList = AppUtils.getCountryCode(getActivity());
                            if (balanceList != null) {
                                personCurrencyList.clear();
                                for (UserInfoObj.Datas data : balanceList) {
                                    if (data != null) {
                                        personCurrencyList.add(data.currency);
                                    }
                                }
                            }
                            if (balanceList != null && balanceList.size() > 0) {
                                UserInfoObj.Datas data = balanceList.get(0);
                                if (data != null) {
                                    tvBalance.setText(AppUtils.getNumberDouble(AppUtils.getDoubleNullIsZero(data.amount)));
                                }
                            }
                            adapter.setData(personCurrencyList);
                            adapter1.setData(personCurrencyList);
                            if (personCurrencyList != null && personCurrencyList.size() > 0) {
                                tvCurrency.setText(personCurrencyList.get(0));
                                tvCurrencyTo.setText(personCurrencyList.get(0));

                            }
                            getList("1");
                        }
                    }

                }));
    }
}
