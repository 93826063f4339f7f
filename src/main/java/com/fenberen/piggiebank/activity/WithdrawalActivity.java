/*
 * A bank-withdrawal form screen. The init hooks read saved bank accounts and balances from
 * SPManager, fill a currency dropdown, preselect the first currency with its matching bank
 * details, and start a balance marquee. loadData fetches pending withdrawals for a second marquee.
 * Text watchers enable the submit button only when the required fields are filled. A tap then
 * checks the amount against the stored balance, asks the server for a fee, and shows a
 * confirmation dialog whose positive button posts the withdrawal. The isCurrencyListShown flag is
 * shared by onClick and setPosition to track whether the dropdown is open.
 */
package com.fenberen.piggiebank.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.helpers.NMUtils;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.objects.FeeObj;
import com.valranor.android.core.objects.PBBaseObj;
import com.valranor.android.core.objects.PendingWithdraObj;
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

/**
 * Acts as its own listener in three roles: CountryCodeAdapter reports a picked row through
 * setPosition, onClick routes taps by view id, and the TextWatcher methods police the amount field
 * and revalidate the form.
 */
public class WithdrawalActivity extends NMActivity implements CountryCodeAdapter.ICountryCode, View.OnClickListener, TextWatcher {

    @BindView(R.id.toolbar_right)
    TextView tvRecords;
    @BindView(R.id.mv_balance)
    MarqueeView mvBalance;
    @BindView(R.id.mv_processing)
    MarqueeView mvProcessing;
    @BindView(R.id.tv_select_currency)
    TextView tvCurrency;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.layout)
    View vLayout;
    @BindView(R.id.layout_head)
    View vLayoutHead;
    @BindView(R.id.et_amount)
    EditText etAmount;
    @BindView(R.id.et_bank_name)
    EditText etBankName;
    @BindView(R.id.et_branch_code)
    EditText etBranchCode;
    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.et_name_holder)
    EditText etNameHolder;
    @BindView(R.id.et_additional)
    EditText etAdditional;
    @BindView(R.id.tv_withdrawal)
    TextView tvWithdrawal;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    /**
     * processingAmount and processingCurrency are parallel lists, so index i of one pairs with
     * index i of the other; both always grow and shrink together before being passed to
     * mvProcessing.
     */
    private ArrayList<String> processingAmount = new ArrayList<>();
    private ArrayList<String> processingCurrency = new ArrayList<>();
    /**
     * Same parallel pairing as the processing lists, feeding mvBalance.
     */
    private ArrayList<String> balanceAmount = new ArrayList<>();
    private ArrayList<String> balanceCurrency = new ArrayList<>();
    /**
     * Currency labels shown in the dropdown; the adapter position passed to setPosition indexes
     * into this list.
     */
    private ArrayList<String> currencyList = new ArrayList<>();

    /**
     * Stored balances, used twice: for the balance marquee and for the insufficient-balance check
     * in onClick.
     */
    private ArrayList<UserInfoObj.Datas> balances;
    private Dialog dialog;
    /**
     * Mirrors whether mRecyclerView is visible; every path that shows or hides the dropdown also
     * flips this flag so the next selector tap toggles correctly.
     */
    private boolean isCurrencyListShown;
    /**
     * Starts empty and is replaced by the profile's bank_accounts, which may itself be null, hence
     * the null check in setBankDetail.
     */
    private ArrayList<UserInfoObj.BankDetail> mBankDetails = new ArrayList<>();

    @Override
    protected void initData() {
        // With no saved user info the empty default list stays, so no bank fields are prefilled.
        UserInfoObj.UserInfo userInfo = SPManager.getInstance().getUserInfo();
        if (userInfo != null) {
            mBankDetails = userInfo.bank_accounts;
        }
    }

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_withdrawal);
    }

    @Override
    protected void initUIComponents() {
        tvRecords.setText(getString(R.string.records));
        tvRecords.setVisibility(View.VISIBLE);

        balances = SPManager.getInstance().getHKBalance();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        CountryCodeAdapter mAdapter = new CountryCodeAdapter(this);
        currencyList = AppUtils.getCurrencyList();
        mAdapter.setData(currencyList);
        mRecyclerView.setAdapter(mAdapter);

        if (currencyList != null) {
            // The first currency is the default selection until setPosition replaces it.
            tvCurrency.setText(currencyList.get(0));
        }

        tvTitle.setText(String.format(getString(R.string.enter_bank_detail), currencyList.get(0)));
        // get bank account detail from profile.
        setBankDetail(0);

        // Placeholder pair ("-" with an empty currency) so the processing list is never empty;
        // getPendingWithdrawal clears it when a list arrives.
        if (processingAmount != null && processingAmount.size() == 0) {
            processingAmount.add("-");
            processingCurrency.add("");
        }

        // With no stored balances the marquee falls back to the "-" entry below.
        if (balances != null) {
            for (UserInfoObj.Datas datas : balances) {
                // A null amount is read as zero and then formatted by getNumberDouble, so a
                // missing amount still yields an entry aligned with its currency.
                balanceAmount.add(AppUtils.getNumberDouble(AppUtils.getDoubleNullIsZero(datas.amount).doubleValue()));
                balanceCurrency.add(datas.currency);
            }
        }

        if (balanceAmount != null && balanceAmount.size() == 0) {
            balanceAmount.add("-");
            balanceCurrency.add("");
        }

        mvBalance.startWithLists(balanceCurrency, balanceAmount, false, false, true);

        // Stays disabled until validate sees all four required fields non-empty.
        tvWithdrawal.setEnabled(false);
    }

    @Override
    protected void setListeners() {
        tvCurrency.setOnClickListener(this);
        vLayout.setOnClickListener(this);
        tvWithdrawal.setOnClickListener(this);

        // Branch code and the additional remark are not watched because validate does not require
        // them.
        etAmount.addTextChangedListener(this);
        etBankName.addTextChangedListener(this);
        etAccount.addTextChangedListener(this);
        etNameHolder.addTextChangedListener(this);

        tvRecords.setOnClickListener(this);

        // place the currency dropdown right below the currency selector
        tvCurrency.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
                // Example: head at y 0 with height 120, selector height 60 and margin_left_top 20
                // gives a top margin of 200 px. The width is the selector width plus login_margin.
                params.topMargin = (int) (vLayoutHead.getY() + vLayoutHead.getMeasuredHeight() +
                        tvCurrency.getMeasuredHeight() +
                        getResources().getDimensionPixelSize(R.dimen.margin_left_top));
                params.width = tvCurrency.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.login_margin);
                mRecyclerView.setLayoutParams(params);
                // Removed on first call so the layout math runs once, after measured sizes exist;
                // returning true lets that frame draw.
                tvCurrency.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    @Override
    protected void loadData() {
        getPendingWithdrawal();
    }

    @Override
    protected int setTitle() {
        return R.string.withdrawal_form;
    }

    private void getPendingWithdrawal() {
        // The request body is the empty JSON object "{}", sent with its getMd5 digest and the
        // current second.
        WSClient.instance(getActivity(), true, true)
                .run(WSManager.getWithdrawalList(AppUtils.getMd5("{}"), AppUtils.getCurrentSecond(), "{}",
                        new WSManager.Callback<PendingWithdraObj>() {
                            @Override
                            public void doInMainThread(PendingWithdraObj obj) {
                                super.doInMainThread(obj);
                                if (obj != null) {
                                    if ("0000".equals(obj.status_code)) {

                                        PendingWithdraObj.Data data = obj.data;
                                        if (data != null) {
                                            ArrayList<PendingWithdraObj.PendingWithdra> pendingWithdra = obj.data.pending_withdrawal_list;

                                            if (pendingWithdra != null) {
                                                // Clears the "-" placeholder before refilling; only
                                                // entries whose status is exactly "Processing" are
                                                // kept.
                                                processingCurrency.clear();
                                                processingAmount.clear();

                                                for (PendingWithdraObj.PendingWithdra withdra : pendingWithdra) {
                                                    if (withdra != null && "Processing".equals(withdra.status)) {
                                                        processingAmount.add(withdra.amount);
                                                        processingCurrency.add(withdra.currency);
                                                    }
                                                }

                                                // Restores the placeholder when no entry was
                                                // processing, so the marquee never gets empty lists.
                                                if (processingAmount != null && processingAmount.size() == 0) {
                                                    processingAmount.add("-");
                                                    processingCurrency.add("");
                                                }

                                                mvProcessing.startWithLists(processingCurrency, processingAmount, true, false, false);
                                            }
                                        }
                                    } else {
                                        // Any status other than "0000" shows the server's
                                        // error_message; a null response is ignored.
                                        AppUtils.showToast(getActivity(), obj.error_message);
                                    }
                                }
                            }
                        }));
    }

    private void withdrawal(String currency, String amount, String bankAccNo, String bankAccHolderName, String bankName,
                            String bankBranchCode, String withdrawalRemark) {
        // If a put throws, the trace is printed and the request is still sent with whatever keys
        // were added.
        JSONObject json = new JSONObject();
        try {
            json.put("currency", currency);
            json.put("amount", amount);
            json.put("bank_acc_no", bankAccNo);
            json.put("bank_acc_holder_name", bankAccHolderName);
            json.put("bank_name", bankName);
            json.put("bank_branch_code", bankBranchCode);
            json.put("withdrawal_remark", withdrawalRemark);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The same JSON string is both digested and sent, and the fields are also passed
        // individually to requestWithdraw.
        WSClient.instance(getActivity(), true, true)
                .run(WSManager.requestWithdraw(AppUtils.getMd5(json.toString()), AppUtils.getCurrentSecond(), json.toString(),
                        currency, amount, bankAccNo, bankAccHolderName, bankName, bankBranchCode, withdrawalRemark, new WSManager.Callback<PBBaseObj>() {
                            @Override
                            public void doInMainThread(PBBaseObj obj) {
                                super.doInMainThread(obj);

                                if (obj != null) {
                                    if ("0000".equals(obj.status_code)) {
                                        AppUtils.showToast(getActivity(), obj.message);
                                        // On "0000" the server message is toasted and the screen
                                        // closes.
                                        finish();
                                    } else {
                                        AppUtils.showToast(getActivity(), obj.error_message);
                                    }
                                }
                            }
                        }));
    }

    @Override
    public void setPosition(int position) {
        if (currencyList != null) {
            tvCurrency.setText(currencyList.get(position));
            tvTitle.setText(String.format(getString(R.string.enter_bank_detail), currencyList.get(position)));
            // get bank account detail from profile.
            setBankDetail(position);
        }
        isCurrencyListShown = !isCurrencyListShown;
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Called from afterTextChanged, so setText in setBankDetail also re-runs it. It swaps both the
     * background and the enabled state together.
     */
    private void validate() {
        if (!TextUtils.isEmpty(etAmount.getText()) && !TextUtils.isEmpty(etBankName.getText())
                && !TextUtils.isEmpty(etAccount.getText()) && !TextUtils.isEmpty(etNameHolder.getText())) {
            NMUtils.setBackground(tvWithdrawal, R.drawable.shape_pb_button);
            tvWithdrawal.setEnabled(true);
        } else {
            NMUtils.setBackground(tvWithdrawal, R.drawable.button_login);
            tvWithdrawal.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_select_currency:
                // Shows the list if the flag says it is closed, and hides it otherwise; the flag
                // is flipped right after.
                mRecyclerView.setVisibility(isCurrencyListShown ? View.GONE : View.VISIBLE);
                isCurrencyListShown = !isCurrencyListShown;
                break;

            case R.id.layout:
                AppUtils.hideSoftInput(getActivity());

                // Flip only when the list was actually open, so isCurrencyListShown keeps matching
                // visibility.
                if (mRecyclerView.getVisibility() == View.VISIBLE) {
                    isCurrencyListShown = !isCurrencyListShown;
                }
                mRecyclerView.setVisibility(View.GONE);
                break;

            case R.id.tv_withdrawal:
                // Written as !(x > 0.0) so zero, negative amounts and a NaN comparison all fail
                // the check.
                if (!(AppUtils.getDoubleNullIsZero(etAmount.getText().toString()) > 0.0)) {
                    AppUtils.showToast(getActivity(), getString(R.string.The_amount_of_investment_is_incorrect));
                    return;
                }

                if (balances != null) {
                    String balance = "";
                    // Picks the balance whose currency equals the selector text exactly; the first
                    // match wins.
                    for (UserInfoObj.Datas datas : balances) {
                        if (datas != null && tvCurrency.getText().toString().equals(datas.currency)) {
                            balance = datas.amount;
                            break;
                        }
                    }

                    // Example: entering 150 against a stored "100" shows insufficient_balance and
                    // stops before any fee request.
                    if (AppUtils.getDoubleNullIsZero(etAmount.getText().toString()) > AppUtils.getDoubleNullIsZero(balance)) {
                        AppUtils.showToast(getActivity(), getString(R.string.insufficient_balance));
                        return;
                    }

                    // The fee lookup only runs when stored balances exist; the confirmation dialog
                    // opens from its reply.
                    getFee("withdrawal", etAmount.getText().toString(), tvCurrency.getText().toString());
                }
                break;

            case R.id.toolbar_right:
                startActivity(new Intent(getActivity(), WithdrawalRecordsActivity.class));
                break;
        }
    }

    /**
     * Posts the type, amount and currency; a non-null reply opens the confirmation dialog, and a
     * null one does nothing.
     */
    private void getFee(String type, String originalAmt, String currency) {
        WSClient.instance(this, true, true)
                .run(WSManager.getFee(type, originalAmt, currency, new WSManager.Callback<FeeObj.Data>() {
                    @Override
                    public void doInMainThread(FeeObj.Data data) {
                        super.doInMainThread(data);

                        if (data != null) {
                            showAlert(data);
                        }
                    }
                }));
    }

    private void showAlert(FeeObj.Data data) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_withdrawal_alert, null);
        final TextView tvAmtTitle = view.findViewById(R.id.tv_amt_title);
        final TextView tvFeesTitle = view.findViewById(R.id.tv_fees_title);
        TextView btnNeg = view.findViewById(R.id.btn_neg);
        TextView btnPos = view.findViewById(R.id.btn_pos);
        final TextView tvAmount = view.findViewById(R.id.tv_amount);
        final TextView tvFees = view.findViewById(R.id.tv_fees);

        // Shows the server-returned original_amt and total_fee rather than the typed text, each
        // followed by the currency.
        tvAmount.setText(AppUtils.getNumberDouble(AppUtils.getDoubleNullIsZero(data.original_amt).doubleValue()) + " " + data.currency);
        tvFees.setText(AppUtils.getNumberDouble(AppUtils.getDoubleNullIsZero(data.total_fee).doubleValue()) + " " + data.currency);

        // Each call creates a new dialog, and the field keeps the latest one for the cancel and
        // confirm buttons.
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        dialog.setCanceledOnTouchOutside(false);//设置点击屏幕Dialog不消失
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            wl.y = 0;
            window.setAttributes(wl);
        }
        dialog.show();

        // After layout, shifts the fees title so its left edge matches the amount title's x
        // position.
        tvFeesTitle.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                tvFeesTitle.getViewTreeObserver().removeOnPreDrawListener(this);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvFeesTitle.getLayoutParams();
                layoutParams.leftMargin = (int) tvAmtTitle.getX();
                tvFeesTitle.setLayoutParams(layoutParams);
                return true;
            }
        });

        tvFees.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                tvFees.getViewTreeObserver().removeOnPreDrawListener(this);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvFees.getLayoutParams();
                // Example: amount title 200 px wide, login_margin 20 and fees title 150 px give a
                // left margin of 70 px, so a shorter fees title gets a larger gap.
                layoutParams.leftMargin = tvAmtTitle.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.login_margin) - tvFeesTitle.getMeasuredWidth();
                tvFees.setLayoutParams(layoutParams);
                return true;
            }
        });

        btnNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Field values are read at confirm time, so edits made while the dialog was open
                // would be sent.
                withdrawal(tvCurrency.getText().toString(), etAmount.getText().toString(), etAccount.getText().toString(),
                        etNameHolder.getText().toString(), etBankName.getText().toString(), etBranchCode.getText().toString(), etAdditional.getText().toString());
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires for all four watched fields but only inspects etAmount, and only while it has
        // focus.
        String text = etAmount.getText().toString();
        if (etAmount.isFocused()) {
            if (text.length() == 1) {
                // A lone "." is cleared, so the amount cannot start with a bare decimal point.
                if (text.equals(".")) {
                    etAmount.setText("");
                }
            }

            int index = text.indexOf(".");

            // allow at most two decimal places
            if (index > 0) {
                // Example: "12.345" has index 2 and length 6 > 5, so the last character is dropped
                // to give "12.34" and the cursor moves to the end. Setting the text re-enters this
                // watcher. index > 0 skips a leading ".".
                if (text.length() > index + 3) {
                    String decimals = text.substring(index + 1, text.length());
                    if (decimals.length() > 2) {
                        etAmount.setText(text.substring(0, text.length() - 1));
                        etAmount.setSelection(etAmount.getText().toString().length());
                    }
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit in any watched field re-checks whether the submit button may be enabled.
        validate();
    }

    /**
     * Fills the four bank fields from the first saved detail whose bank_currency equals the
     * currency at position; with no match the fields keep their current text.
     */
    private void setBankDetail(int position) {
        if (mBankDetails != null && currencyList != null) {
            for (UserInfoObj.BankDetail detail : mBankDetails) {
                if (detail == null || !detail.bank_currency.equals(currencyList.get(position))) {
                    continue;
                }

                etBankName.setText(detail.bank_name);
                etBranchCode.setText(detail.bank_branch_code);
                etAccount.setText(detail.bank_acc_no);
                etNameHolder.setText(detail.bank_acc_holder_name);
                break;
            }
        }
    }
}
