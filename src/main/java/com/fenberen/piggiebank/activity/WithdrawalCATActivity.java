/*
 * Lets the user withdraw an asset by choosing a currency symbol from a drop-down list, entering an
 * address and a quantity, and sending a token withdrawal request. NMActivity's onCreate calls
 * initData, initRootView, view binding, initUIComponents, setListeners and loadData in that order,
 * so assetSymbol from the intent is set before the currency label is filled. Tapping the label
 * shows or hides the RecyclerView list, and setPosition, called back by the adapter, writes the
 * chosen symbol and hides the list. The buy button sends the three field texts to withdrawal, and
 * a successful response closes the screen with RESULT_OK.
 */
package com.fenberen.piggiebank.activity;

import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.objects.PBBaseObj;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.adapter.CountryCodeAdapter;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;

import java.util.ArrayList;

public class WithdrawalCATActivity extends NMActivity implements View.OnClickListener, CountryCodeAdapter.ICountryCode {
    @BindView(R.id.lay_root)
    View layRoot;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.tv_currency)
    TextView tvCurrency;

    @BindView(R.id.tv_buy)
    TextView tvBuy;

    @BindView(R.id.ev_ewall_add)
    EditText etAddress;

    @BindView(R.id.et_quantity)
    EditText etQuantity;

    /**
     * Symbols shown in the drop-down, filled once in initUIComponents; setPosition indexes into
     * this list, so its order must match the adapter rows.
     */
    ArrayList<String> currencyList = new ArrayList<>();
    private String assetSymbol = "";
    private boolean isFirst;
    private View vWithdrawal, vLayout;


    @Override
    protected void initData() {
        // Runs before super.onCreate, so only the intent is read here; the value is written into
        // the currency label later in initUIComponents.
        assetSymbol = getIntent().getStringExtra("asset_symbol");
    }

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_withdrawal_cat);
    }

    @Override
    protected void initUIComponents() {
        // Kept in a field because the pre-draw listener needs its y position to place the
        // drop-down list.
        vLayout = findViewById(R.id.layout_amount);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        CountryCodeAdapter adapter = new CountryCodeAdapter(this);
        currencyList.add("CAT");
        currencyList.add("BET");
        currencyList.add("USD");
        adapter.setData(currencyList);
        mRecyclerView.setAdapter(adapter);
        tvCurrency.setText(assetSymbol);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setListeners() {
        tvCurrency.setOnClickListener(this);
        layRoot.setOnClickListener(this);
        tvBuy.setOnClickListener(this);
        // Runs once, just before the first draw, when measured sizes are known. The list gets the
        // label's width plus login_margin and sits below the label: a 200px label with a 16px
        // margin gives 216px, and a layout at y 300 with a 48px label gives a top margin of 348.
        // Removing the listener stops this from running again on every frame.
        tvCurrency.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
                llp.width = tvCurrency.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.login_margin);
                llp.topMargin = (int) (vLayout.getY() + tvCurrency.getMeasuredHeight());
                mRecyclerView.setLayoutParams(llp);
                tvCurrency.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_root:
                AppUtils.hideSoftInput(getActivity());
                break;
            case R.id.tv_currency:
                // Toggles the list between shown and gone on each tap of the label.
                mRecyclerView.setVisibility(mRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.tv_buy:
                AppUtils.hideSoftInput(getActivity());
                // The asset symbol sent is whatever the label shows: the intent extra, or the last
                // symbol picked from the list.
                withdrawal(etAddress.getText().toString(), tvCurrency.getText().toString(), etQuantity.getText().toString());
                break;
        }
    }
    @Override
    public void setPosition(int position) {
        if (currencyList != null) {
            // position must be between 0 and 2 for the three symbols, or get throws.
            tvCurrency.setText(currencyList.get(position));
        }
        mRecyclerView.setVisibility(View.GONE);
    }

    @Override
    protected int setTitle() {
        // Returning 0 makes NMActivity fall back to setTitleStr, which returns null by default, so
        // the toolbar title is left empty.
        return 0;
    }

    /**
     * show wallet dialog
     */
    private void showWalletDialog() {

        View vDialog = LayoutInflater.from(this).inflate(R.layout.dialog_withdrawal_wallet, null);

        Dialog diaWithdrawal = new Dialog(this, R.style.ActionSheetDialogStyle);
        diaWithdrawal.setCanceledOnTouchOutside(true);
        diaWithdrawal.setContentView(vDialog);

        // dialog layout params
        Window dialogWindow = diaWithdrawal.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        diaWithdrawal.show();
    }



    private void withdrawal(String toAddress, String assetSymbol, String quantity) {
        WSClient.instance(this, true, true)
                .run(WSManager.tokenWithdrawal(toAddress, assetSymbol, quantity, new WSManager.Callback<PBBaseObj>() {
                    @Override
                    public void doInMainThread(PBBaseObj pbBaseObj) {
                        super.doInMainThread(pbBaseObj);
                        // A null response is ignored, and the screen stays open.
                        if (pbBaseObj != null) {
                            // A status_code of "0000" counts as success: its message is shown,
                            // RESULT_OK goes back to the caller and the screen closes; any other
                            // code shows error_message and keeps the screen open for another try.
                            if ("0000".equals(pbBaseObj.status_code)) {
                                AppUtils.showToast(getActivity(), pbBaseObj.message);
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                AppUtils.showToast(getActivity(), pbBaseObj.error_message);
                            }
                        }
                    }
                }));
    }
}
