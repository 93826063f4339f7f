/*
 * Lets the user enter an amount, pick a currency and add remarks, then returns them to the calling
 * activity as a result. initArg collects currency codes from SPManager.getHKBalance into
 * currencyList. initUIComponents uses that list for the default selection and for a popup whose
 * rows write the chosen code into tvCurrency. The set button checks the amount and then returns
 * the AMOUNT, CURRENCY and REMARKS extras.
 */
package com.fenberen.piggiebank.activity.payment.collect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.objects.UserInfoObj;
import com.valranor.android.core.objects.qrcode.TextWatcher;
import com.valranor.android.core.objects.RequestCode;
import com.valranor.android.core.objects.ResultCode;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.activity.payment.adapter.RecyclerAdapter;
import com.fenberen.piggiebank.utils.PopWindowUtils;

import java.util.ArrayList;

public class SetAmountActivity extends NMActivity {

    @BindView(R.id.et_amount)
    EditText etAmount;
    @BindView(R.id.et_add_remarks)
    EditText etRemarks;
    @BindView(R.id.tv_currency)
    TextView tvCurrency;
    @BindView(R.id.tv_set_amount_title)
    TextView tvSetAmountTitle;

    public static final String IS_SHOW_RESET = "IS_SHOW_RESET";
    public static final String CURRENCY = "CURRENCY";
    public static final String AMOUNT = "AMOUNT";
    public static final String REMARKS = "REMARKS";

    private ArrayList<String> currencyList = new ArrayList<>();
    private PopWindowUtils mCurrencyPop;

    /**
     * The extra is written only when true and is read back with a default of false, so leaving it
     * out and passing false behave the same.
     */
    public static void show(Activity activity, boolean isShowReset) {
        Intent intent = new Intent(activity, SetAmountActivity.class);
        if (isShowReset) {
            intent.putExtra(IS_SHOW_RESET, true);
        }
        activity.startActivityForResult(intent, RequestCode.RQ_COLLECT_SET_AMOUNT);
    }

    @Override
    protected boolean initArg(Bundle bundle) {
        // Null entries are skipped, so a list of three items with one null yields two currencies.
        ArrayList<UserInfoObj.Datas> datas = SPManager.getInstance().getHKBalance();
        if (datas != null)
            for (UserInfoObj.Datas obj : datas) {
                if (obj != null) currencyList.add(obj.currency);
            }
        // True only when at least one currency was found; initUIComponents reads
        // currencyList.get(0), which throws on an empty list.
        return currencyList.size() > 0;
    }

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_set_amount);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initUIComponents() {
        if (getIntent().getBooleanExtra(IS_SHOW_RESET, false))
            tvSetAmountTitle.setText(R.string.collect_reset_amount_title);

        // The first currency stays selected until the user picks another from the popup.
        tvCurrency.setText(currencyList.get(0));

        RecyclerAdapter<String> curAdapter = new RecyclerAdapter<String>() {

            @Override
            protected RecyclerAdapter.ViewHolder<String> onCreateViewHolder(View root, int viewType) {
                return new SetAmountActivity.ViewHolder(root);
            }

            @Override
            protected int getItemViewId(int position, String s) {
                return R.layout.item_currency;
            }
        };

        curAdapter.setOnClickListener(new RecyclerAdapter.AdapterOnClickListenerImpl<String>() {
            @Override
            public void onItemClick(RecyclerAdapter.ViewHolder<String> viewHolder, String s) {
                // The row's code goes into tvCurrency, which onSetAmountClick later returns.
                // mCurrencyPop is assigned below, but a row can only be clicked once the popup has
                // been created and shown.
                tvCurrency.setText(s);
                mCurrencyPop.dismiss();
            }
        });

        View contentView = LayoutInflater.from(this).inflate(R.layout.currency_list,
                null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(curAdapter);
        // The rows are filled before measuring so that the list's measured height includes them.
        curAdapter.replaceAll(currencyList);

        // measure(0, 0) uses an unspecified spec, so both views report their natural size. The
        // popup is then as wide as tvCurrency plus 5 dp and as tall as the whole list.
        recyclerView.measure(0, 0);
        tvCurrency.measure(0, 0);
        mCurrencyPop = new PopWindowUtils.PopupWindowBuilder(this).setView(
                contentView).size(tvCurrency.getMeasuredWidth() + AppUtils.dip2px(this, 5.0F),
                recyclerView.getMeasuredHeight()).create();

        etAmount.addTextChangedListener(new TextWatcher(etAmount));
    }

    @OnClick(R.id.tv_currency)
    void onCurrencyClick(View view) {
        mCurrencyPop.showAsDropDown(view);
    }

    @OnClick(R.id.bt_set)
    void onSetAmountClick(View view) {
        String amount = etAmount.getText().toString();
        // Empty text and any value not above zero, such as "0", are rejected with a toast; "12.5"
        // passes. The raw text is returned, not the parsed number.
        if (amount.isEmpty() || !(AppUtils.getDoubleNullIsZero(amount) >
                0.0)) {
            Toast.makeText(this, R.string.collect_set_amount_err,
                    Toast.LENGTH_LONG).show();
        } else {
            Intent data = new Intent();
            data.putExtra(AMOUNT, etAmount.getText().toString());
            data.putExtra(CURRENCY, tvCurrency.getText().toString());
            data.putExtra(REMARKS, etRemarks.getText().toString());
            setResult(ResultCode.RS_COLLECT_SET_AMOUNT, data);
            finish();
        }
    }

    @Override
    protected int setTitle() {
        return R.string.collect;
    }

    /**
     * Row holder for the currency popup. Its tvCurrency is the row's own label, bound by
     * SetAmountActivity$ViewHolder_ViewBinding, not the activity's field of the same name.
     */
    class ViewHolder extends RecyclerAdapter.ViewHolder<String> {

        @BindView(R.id.tv_currency)
        TextView tvCurrency;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void onBind(String s) {
            tvCurrency.setText(s);
        }
    }
}
