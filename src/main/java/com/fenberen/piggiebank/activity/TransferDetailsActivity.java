/*
 * Lets the user send an amount to the username passed in the intent, in a currency picked from
 * their stored balances. initData collects the currency codes of the stored balances.
 * initUIComponents hands that list to the drop-down adapter and preselects its first entry. Each
 * edit of the amount goes through onTextChanged, which limits decimals and calls validate to
 * enable or disable confirm. Confirm calls makeTransfer, which posts the request; on success the
 * screen returns RS_TRANSFER and closes. The drop-down's open state lives in isCurrencyListShown,
 * which onClick and setPosition keep in step with the list's visibility.
 */
package com.fenberen.piggiebank.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.helpers.NMUtils;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.objects.PBBaseObj;
import com.valranor.android.core.objects.UserInfoObj;
import com.valranor.android.core.objects.ResultCode;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.adapter.CountryCodeAdapter;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferDetailsActivity extends NMActivity implements View.OnClickListener, TextWatcher, CountryCodeAdapter.ICountryCode {

    private EditText etBalance, etRemark;
    private TextView tvConfirm, tvCurrency, tvTitle, tvFriendsName, tvNum;
    private RecyclerView mRecyclerView;
    private View toolbar, vLayout;
    private String toCurrency, toUsername;
    private boolean isCurrencyListShown;
    /**
     * Replaced in initData by the stored balances, which may be null; after that only
     * personCurrencyList is read.
     */
    private ArrayList<UserInfoObj.Datas> balanceList = new ArrayList<>();
    /**
     * Currency codes in balance order; setPosition reads the adapter's positions from this list,
     * so the two must stay in the same order.
     */
    private ArrayList<String> personCurrencyList = new ArrayList<>();

    @Override
    protected void loadData() {
    }

    @Override
    protected void initData() {
        // The stored balances may be null, in which case no currency is listed and none is
        // preselected below.
        balanceList = SPManager.getInstance().getHKBalance();

        if (balanceList != null)
            for (UserInfoObj.Datas datas : balanceList)
                if (datas != null)
                    personCurrencyList.add(datas.currency);

    }

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_transfer_details);
    }

    @Override
    protected void initUIComponents() {
        toUsername = getIntent().getStringExtra("toUsername");

        etBalance = findViewById(R.id.et_balance);
        tvConfirm = findViewById(R.id.tv_confirm);
        mRecyclerView = findViewById(R.id.recyclerView);
        toolbar = findViewById(R.id.tool_bar);
        vLayout = findViewById(R.id.layout);
        tvCurrency = findViewById(R.id.tv_currency);
        tvTitle = findViewById(R.id.tv_title);
        tvFriendsName = findViewById(R.id.tv_friends_name);
        tvNum = findViewById(R.id.tv_friends_num);
        etRemark = findViewById(R.id.et_remarks);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        CountryCodeAdapter adapter = new CountryCodeAdapter(this);
        // This needs initData to have filled personCurrencyList first, or the drop-down starts
        // empty.
        adapter.setData(personCurrencyList);
        mRecyclerView.setAdapter(adapter);

        // Confirm starts disabled; validate enables it once the amount field has text.
        tvConfirm.setEnabled(false);

        tvFriendsName.setText(toUsername);
        tvNum.setText("");

        // With no balances, no currency is preselected and tvCurrency keeps its layout text, which
        // confirm would then send.
        if (!personCurrencyList.isEmpty()) {
            toCurrency = personCurrencyList.get(0);
            tvCurrency.setText(toCurrency);
        }

    }

    @Override
    protected void setListeners() {
        tvConfirm.setOnClickListener(this);
        etBalance.addTextChangedListener(this);
        tvCurrency.setOnClickListener(this);
        vLayout.setOnClickListener(this);

        // The drop-down sits below the header, so its position needs measured sizes and is set
        // at the first draw. Returning true lets the draw go ahead. For example, heights 56, 40,
        // 30, 30 and 20 px plus a 16 px trans_details gives a 192 px top margin.
        tvCurrency.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // The cast requires the list's parent to be a RelativeLayout.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
                        layoutParams.topMargin = toolbar.getMeasuredHeight()
                                + tvCurrency.getMeasuredHeight()
                                + tvTitle.getMeasuredHeight()
                                + tvFriendsName.getMeasuredHeight()
                                + tvNum.getMeasuredHeight()
                                + getResources().getDimensionPixelSize(R.dimen.trans_details);
                        // The list is as wide as the currency label plus one login_margin.
                        layoutParams.width = tvCurrency.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.login_margin);
                        mRecyclerView.setLayoutParams(layoutParams);
                        // Removing the listener makes the adjustment run once; left in place, it
                        // would set the layout params again on every draw.
                        tvCurrency.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
    }

    /**
     * Builds a JSON body of the transfer fields, then passes its MD5, the fields again, an empty
     * string, the current second and the JSON text to the request. A JSONException is only
     * printed, so no request is made.
     */
    private void makeTransfer(String username, String toCurrencyCode, String amount, String fromCurrency, String remark) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("to_username", username);
            jsonObj.put("to_currency", toCurrencyCode);
            jsonObj.put("to_amount", amount);
            jsonObj.put("from_currency", fromCurrency);
            jsonObj.put("remark", remark);

            WSClient.instance(getActivity(), true, true)
                    .run(WSManager.makeExchangeTransfer(
                            AppUtils.getMd5(jsonObj.toString()), username,
                            toCurrencyCode, amount, fromCurrency, "",
                            AppUtils.getCurrentSecond(), jsonObj.toString(), remark,
                            new WSManager.Callback<PBBaseObj>() {

                                @Override
                                public void doInMainThread(
                                        PBBaseObj result) {
                                    super.doInMainThread(result);
                                    // Status "0000" is success: the message is shown, RS_TRANSFER
                                    // is returned to the caller and the screen closes. Any other
                                    // status shows error_message; a null result shows nothing.
                                    if (result != null)
                                        if ("0000".equals(result.status_code)) {
                                            AppUtils.showToast(getActivity(), result.message);
                                            setResult(ResultCode.RS_TRANSFER);
                                            finish();
                                        } else
                                            AppUtils.showToast(getActivity(), result.error_message);
                                }
                            }));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // The amount must read as above zero, so "0" or "0.00" only shows the error toast.
                // The shown currency is sent as both to_currency and from_currency.
                if (AppUtils.getDoubleNullIsZero(etBalance.getText().toString()) > 0d)
                    makeTransfer(toUsername, tvCurrency.getText().toString(), etBalance.getText().toString(), tvCurrency.getText().toString(), etRemark.getText().toString());
                else
                    AppUtils.showToast(getActivity(), getString(R.string.The_amount_of_investment_is_incorrect));
                break;
            case R.id.tv_currency:
                // isCurrencyListShown tracks the list: when it is false a tap shows the list, when
                // it is true a tap hides it, and then the flag flips.
                mRecyclerView.setVisibility(isCurrencyListShown ? View.GONE : View.VISIBLE);
                isCurrencyListShown = !isCurrencyListShown;
                break;
            case R.id.layout:
                AppUtils.hideSoftInput(getActivity());
                // isCurrencyListShown is flipped only if the list was open, so the flag stays in
                // step with the list's visibility after it is hidden.
                if (mRecyclerView.getVisibility() == View.VISIBLE)
                    isCurrencyListShown = !isCurrencyListShown;
                mRecyclerView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Any text enables confirm, even an amount that onClick will later reject.
     */
    private void validate() {
        if (!TextUtils.isEmpty(etBalance.getText())) {
            NMUtils.setBackground(tvConfirm, R.drawable.shape_pb_button);
            tvConfirm.setEnabled(true);
        } else {
            NMUtils.setBackground(tvConfirm, R.drawable.button_login);
            tvConfirm.setEnabled(false);
        }
    }

    @Override
    protected int setTitle() {
        return R.string.to_piggie_bank_account;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A lone "." is cleared, so the amount cannot begin with the point.
        if (s.length() == 1
                && s.toString().equals(".")) {
            etBalance.setText("");
        }

        int dot = s.toString().indexOf(".");

        // Keep at most two digits after the decimal point
        if (dot > 0) {
            // Example: "12.345" has dot 2 and length 6 > 5, so the text becomes "12.34"; setText
            // calls this watcher again, where length 5 passes. A point at index 0 is not checked
            // here.
            if (s.length() > dot + 3) {
                String decimalPart = s.toString().substring(dot + 1, s.length());
                if (decimalPart.length() > 2) {
                    etBalance.setText(s.toString().substring(0, s.length() - 1));
                    // Moves the cursor back to the end after the text is replaced.
                    etBalance.setSelection(etBalance.getText().toString().length());
                }
            }
        }

        // Runs on every change, so the button state follows the field, including the cleared and
        // trimmed cases above.
        validate();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void setPosition(int position) {
        // position is an index from the adapter into personCurrencyList.
        tvCurrency.setText(personCurrencyList.get(position));
        // Picking an item shows its currency, hides the list, and flips isCurrencyListShown so the
        // next tap on the label opens it again.
        isCurrencyListShown = !isCurrencyListShown;
        mRecyclerView.setVisibility(View.GONE);
    }
}
