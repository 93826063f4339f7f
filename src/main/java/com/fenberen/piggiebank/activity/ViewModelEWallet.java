/*
 * Runs an e-wallet screen. It finds the layout's views and shows a project's sale progress,
 * pricing and minimum, the user's asset balance and available cash. As the user types a quantity,
 * it works out a purchase total. The host pushes data in through updateProject,
 * updateAssetBalance, updateAvailableAmt and updateWalletList. updateProject stores the details
 * that later drive the live total and the withdrawal button, and it sets the currency label that
 * updateAvailableAmt matches balances against, so it has to run before that method can find
 * anything. Clicks toggle the wallet drop-down, close the activity, or open the top-up, withdrawal
 * and records screens, and two one-shot pre-draw listeners place views once their sizes are known.
 */
package com.fenberen.piggiebank.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.objects.AssetBalanceObj;
import com.valranor.android.core.objects.ICODetailsObj;
import com.valranor.android.core.objects.UserInfoObj;
import com.valranor.android.core.objects.WalletListObj;
import com.valranor.android.core.views.pulltonext.PullToNextModel;
import com.valranor.android.core.views.pulltonext.PullToNextView;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.adapter.WalletListAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The model is its own click listener and the quantity field's text watcher, so every handler
 * below works on the same view fields and on mICODetailsObj.
 */
public class ViewModelEWallet extends PullToNextModel implements View.OnClickListener, TextWatcher {
    private ImageView ivBack;
    private TextView tvWallet;
    private TextView tvTopUp;
    private TextView tvRecords;
    private TextView tvProjectName;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvProjectPercent;
    private TextView tvTarget;
    private TextView tvTargetUnit;
    private TextView tvSold;
    private TextView tvSoldUnit;
    private TextView tvMinAmt;
    private TextView tvAmtUnit;
    private TextView tvQuantity;
    public TextView tvQuantityUnit;
    private TextView tvPrice;
    public TextView tvPriceAmt;
    public TextView tvPriceUnit;
    private TextView tvBalance;
    private TextView tvBalanceUnit;
    private TextView tvPrising;
    private TextView tvPrisingUnit;
    private TextView tvAvailableAmt;
    public EditText etQuantityAmt;
    private View vWithdrawal;

    private WalletListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    /**
     * Set only by updateProject and null until then; while it or its data is null, the withdrawal
     * button does nothing and typing leaves the total untouched.
     */
    public ICODetailsObj mICODetailsObj;
    /**
     * setProject replaces this with the project's currency list, which may be null; only its first
     * entry is ever read, as the pricing currency.
     */
    public ArrayList<String> currencyList = new ArrayList<>();

    /**
     * Starts false, so the first tap on the wallet button makes the drop-down visible and the next
     * one hides it.
     */
    private boolean isWalletListShown;

    @Override
    public void onBindView(int layoutId, View view, final PullToNextView pullToNextView) {
        // Views must be looked up before listeners are attached, because initListener dereferences
        // the fields that initView fills.
        initView();
        initListener();
    }

    private void initListener() {
        ivBack.setOnClickListener(this);
        tvWallet.setOnClickListener(this);
        tvTopUp.setOnClickListener(this);
        vWithdrawal.setOnClickListener(this);
        tvRecords.setOnClickListener(this);
        etQuantityAmt.addTextChangedListener(this);

        // Places the wallet drop-down list just below the wallet button once it has been measured
        tvWallet.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
                // Uses measured sizes, which exist only after layout. For example, a wallet button
                // at x 40 and 200 px wide, with a 16 px login_margin, gives a left margin of 224.
                layoutParams.leftMargin = (int) tvWallet.getX() + tvWallet.getMeasuredWidth() - mContext.getResources().getDimensionPixelSize(R.dimen.login_margin);
                layoutParams.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.login_edit_margin) + tvWallet.getMeasuredHeight();
                layoutParams.width = tvWallet.getMeasuredWidth();
                mRecyclerView.setLayoutParams(layoutParams);
                // Removing the listener makes this run once, on the first draw after layout;
                // returning true lets that draw go ahead with the new margins.
                tvWallet.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        // Aligns the price amount with the quantity input column
        tvQuantityUnit.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvPriceAmt.getLayoutParams();
                // The margin is the quantity label's right edge plus a gap, minus the price
                // label's right edge. For example, a quantity label ending at 300, a 10 px gap and
                // a price label ending at 250 give 60.
                layoutParams.leftMargin = (int) (tvQuantity.getX() + tvQuantity.getMeasuredWidth() + mContext.getResources().getDimensionPixelSize(R.dimen.title_margin_top) - (tvPrice.getX() + tvPrice.getMeasuredWidth()));
                tvPriceAmt.setLayoutParams(layoutParams);
                // Runs once, like the wallet listener above.
                tvQuantityUnit.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    private void initView() {
        ivBack = view.findViewById(R.id.iv_back);
        tvWallet = view.findViewById(R.id.tv_wallet);
        tvTopUp = view.findViewById(R.id.tv_top_up);
        // setFlags replaces the paint's whole flag set with just the underline flag, rather than
        // adding to it.
        tvTopUp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvRecords = view.findViewById(R.id.tv_records);
        tvProjectName = view.findViewById(R.id.tv_project_name);
        tvStartTime = view.findViewById(R.id.tv_start_time);
        tvEndTime = view.findViewById(R.id.tv_end_time);
        tvProjectPercent = view.findViewById(R.id.tv_project_percent);
        tvTarget = view.findViewById(R.id.tv_target);
        tvTargetUnit = view.findViewById(R.id.tv_target_unit);
        tvSold = view.findViewById(R.id.tv_sold);
        tvSoldUnit = view.findViewById(R.id.tv_sold_unit);
        tvMinAmt = view.findViewById(R.id.tv_min_amt);
        tvAmtUnit = view.findViewById(R.id.tv_amt_unit);
        tvQuantity = view.findViewById(R.id.tv_quantity);
        tvQuantityUnit = view.findViewById(R.id.tv_quantity_unit);
        tvPriceUnit = view.findViewById(R.id.tv_price_unit);
        tvPriceAmt = view.findViewById(R.id.tv_price_amount);
        tvPrice = view.findViewById(R.id.tv_price);
        tvBalanceUnit = view.findViewById(R.id.tv_balance_unit);
        tvBalance = view.findViewById(R.id.tv_balance);
        tvPrising = view.findViewById(R.id.tv_rate_hkd_amount);
        tvPrisingUnit = view.findViewById(R.id.tv_rate_hkd);
        tvAvailableAmt = view.findViewById(R.id.tv_available_amt);
        etQuantityAmt = view.findViewById(R.id.et_quantity_amt);
        vWithdrawal = view.findViewById(R.id.layout_withdrawal);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mProgressBar = view.findViewById(R.id.progress_bar);
        // The wallet drop-down is a vertical list fed by mAdapter, which updateWalletList refills.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new WalletListAdapter(mContext);
        mRecyclerView.setAdapter(mAdapter);

        initListener();
    }

    /**
     * Reads the argument rather than the field, since updateProject stores the field only after
     * this returns. Null details or null data leave every view as it was.
     */
    private void setProject(ICODetailsObj mICODetailsObj) {
        if (mICODetailsObj != null && mICODetailsObj.data != null) {
            ICODetailsObj.Details details = mICODetailsObj.data;
            currencyList = details.currency;
            tvProjectName.setText(details.product_name);
            if (details.qty_status != null) {
                ICODetailsObj.QTYStatus qtyStatusObj = details.qty_status;
                // int + int + "" adds before converting, so paid 25 and remaining 75 show "100"
                // rather than "2575".
                tvTarget.setText(AppUtils.getIntegerNullIsZero(qtyStatusObj.total_paid) +
                        AppUtils.getIntegerNullIsZero(qtyStatusObj.total_remaining) + "");
                tvSold.setText(AppUtils.getNumberDecimalFormat(AppUtils.getDoubleNullIsZero(qtyStatusObj.total_paid)));
                // Nothing sold shows "0%", which also keeps the divisor from being zero. The value
                // divided is paid / (paid + remaining), so 25 and 75 give 0.25 before formatting.
                tvProjectPercent.setText(AppUtils.getDoubleNullIsZero(qtyStatusObj.total_paid) != 0
                        ? AppUtils.getNumberDecimalFormatValue(
                        AppUtils.getDoubleNullIsZero(qtyStatusObj.total_paid + "") /
                                (AppUtils.getDoubleNullIsZero(qtyStatusObj.total_paid + "") +
                                        AppUtils.getDoubleNullIsZero(qtyStatusObj.total_remaining + "")))
                        + "%"
                        : "0%");
                // The bar spans the whole target and its progress is the paid part, so 25 paid of
                // 100 fills a quarter of it.
                mProgressBar.setMax(AppUtils.getIntegerNullIsZero(qtyStatusObj.total_paid) + AppUtils.getIntegerNullIsZero(qtyStatusObj.total_remaining));
                mProgressBar.setProgress(AppUtils.getIntegerNullIsZero(qtyStatusObj.total_paid));
            }
            tvTargetUnit.setText(details.asset_symbol);
            tvSoldUnit.setText(details.asset_symbol);
            tvMinAmt.setText(AppUtils.getNumberDecimalFormat(AppUtils.getDoubleNullIsZero(details.min_qty)));
            tvAmtUnit.setText(details.asset_symbol);
            tvQuantityUnit.setText(details.asset_symbol);
            tvStartTime.setText(details.days_left);
            tvEndTime.setText(details.end_date);

            tvPrising.setText(AppUtils.getNumberDouble(AppUtils.getDoubleNullIsZero(details.pricing)));
            // An empty or null currency list leaves both the pricing unit and the price unit
            // labels with their previous text.
            if (currencyList != null && currencyList.size() > 0) {
                tvPrisingUnit.setText(currencyList.get(0) + "/" + details.asset_symbol);
                tvPriceUnit.setText(currencyList.get(0));
            }
        }
    }

    /**
     * Prefers the asset record; when that is null, the balance falls back to ampQty and the unit
     * to quantityUnit.
     */
    private void setAssetBalance(AssetBalanceObj.AssetData assetData, String ampQty, String quantityUnit) {
        tvBalance.setText(AppUtils.getNumberDouble(AppUtils.getDoubleNullIsZero(assetData != null ? assetData.qty : ampQty)));
        tvBalanceUnit.setText(assetData != null ? assetData.asset_symbol : quantityUnit);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_wallet:
                // Flips visibility from the flag before updating it, so the view and the flag stay
                // in step.
                mRecyclerView.setVisibility(isWalletListShown ? View.GONE : View.VISIBLE);
                isWalletListShown = !isWalletListShown;
                break;
            case R.id.iv_back:
                ((Activity) mContext).finish();
                break;
            case R.id.tv_top_up:
                // Top-up reuses the invest screen with fixed extras: an empty offer id, lock-up
                // "false", the title "Fund Account" and acc_fund "yes".
                Intent intent = new Intent(mContext, InvestActivity.class);
                intent.putExtra("offer_id", "");
                intent.putExtra("lock_up", "false");
                intent.putExtra("offer_title", "Fund Account");
                intent.putExtra("acc_fund", "yes");
                mContext.startActivity(intent);
                break;
            case R.id.layout_withdrawal:
                // Nothing to withdraw until updateProject has supplied details with data.
                if (mICODetailsObj == null || mICODetailsObj.data == null) {
                    break;
                }
                Intent withdrawalIntent = new Intent(mContext, WithdrawalCATActivity.class);
                withdrawalIntent.putExtra("asset_symbol", mICODetailsObj.data.asset_symbol);
                ((Activity) mContext).startActivityForResult(withdrawalIntent, 0);
                break;
            case R.id.tv_records:
                Intent ewIntent = new Intent(mContext, EWalletRecordsActivity.class);
                mContext.startActivity(ewIntent);
                break;
        }
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.activity_view_model_ewallet;
    }

    public void updateWalletList(ArrayList<WalletListObj.WalletObj> back) {
        // If this is called before the view is bound and mAdapter exists, the list is dropped
        // rather than kept for later.
        if (mAdapter != null) {
            mAdapter.setData(back);
        }
    }

    public void updateProject(ICODetailsObj mICODetailsObj) {
        setProject(mICODetailsObj);
        // Stored after the views are filled; the withdrawal button and afterTextChanged read this
        // field later.
        this.mICODetailsObj = mICODetailsObj;
    }

    public void updateAssetBalance(AssetBalanceObj.AssetData assetData, String ampQty, String quantityUnit) {
        setAssetBalance(assetData, ampQty, quantityUnit);
    }

    /**
     * Matches balances against the price unit label's current text, which setProject set from the
     * first currency. The first match wins, and with no match, or before updateProject, the
     * available amount keeps its old text.
     */
    public void updateAvailableAmt(UserInfoObj.UserInfo mUserInfoObj) {
        if (mUserInfoObj != null && mUserInfoObj.balances != null) {
            for (UserInfoObj.Datas balancesObj : mUserInfoObj.balances) {
                if (tvPriceUnit.getText().toString().equals(balancesObj.currency)) {
                    tvAvailableAmt.setText(balancesObj.currency + " "
                            + AppUtils.getNumberDouble(AppUtils.getDoubleNullIsZero(balancesObj.amount)));
                    break;
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A quantity may not start with "0" or "."
        if ((s.length() == 1 && s.toString().equals("0")) ||
                (s.length() == 1 && s.toString().equals("."))) {
            // Clearing the field runs these watcher callbacks again with empty text, and
            // afterTextChanged then recomputes the total for it.
            etQuantityAmt.setText("");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Without project details the total label is left as it was.
        if (mICODetailsObj != null && mICODetailsObj.data != null) {
            ICODetailsObj.Details details = mICODetailsObj.data;
            // The total is quantity times pricing, both read as decimals and shown without
            // trailing zeros. For example, quantity "12" at pricing "3" shows "36", and at "0.5"
            // shows "6".
            tvPriceAmt.setText(BigDecimal.valueOf(AppUtils.getDoubleNullIsZero(etQuantityAmt.getText().toString())).multiply(
                    BigDecimal.valueOf(AppUtils.getDoubleNullIsZero(details.pricing))).stripTrailingZeros().toPlainString());
        }
    }
}
