/*
 * Shows the outcome of a payment. show packs a pay type and the caller's bundle into the intent.
 * initArg requires a PayResultBean under "KEY_PAY_INFO" and a pay type, storing them in
 * mResultBean and payType. initUIComponents copies the payee, amount, date and any remarks into
 * the views, and setTitle picks a success or failure title from the bean.
 */
package com.fenberen.piggiebank.activity.payment.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.valranor.android.core.objects.qrcode.PayResultBean;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.utils.GeneralUtils;

public class CompletePayActivity extends NMActivity {

    @BindView(R.id.tv_pay_complete_info_title)
    TextView tvTitle;
    @BindView(R.id.tv_alias_title)
    TextView tvAliasTitle;
    @BindView(R.id.tv_alias)
    TextView tvAlias;
    @BindView(R.id.tv_account)
    TextView tvAccount;
    @BindView(R.id.tv_amount)

    TextView tvAmount;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_payee_remarks_title)
    TextView tvPayeeRemarkTitle;
    @BindView(R.id.tv_payee_remarks)
    TextView tvPayeeRemark;
    @BindView(R.id.tv_payer_remarks_title)
    TextView tvPayerRemarkTitle;
    @BindView(R.id.tv_payer_remarks)
    TextView tvPayerRemark;

    public static final String PAY_TYPE = "PAY_TYPE";
    public static final String PAY_TYPE_NORMAL = "TYPE_NORMAL";
    public static final String PAY_TYPE_QUICK_PAY = "TYPE_QUICK_PAY";

    private PayResultBean mResultBean;
    private String payType;

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_complete);
    }

    public static void show(Context context, Bundle bundle, String payType) {
        Intent intent = new Intent(context, CompletePayActivity.class);
        intent.putExtra(PAY_TYPE, payType);
        // PAY_TYPE is put before the bundle is merged, so a PAY_TYPE key inside the bundle would
        // replace the argument.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    @Override
    protected boolean initArg(Bundle bundle) {
        PayResultBean resultBean = (PayResultBean) bundle.getSerializable("KEY_PAY_INFO");
        payType = bundle.getString(PAY_TYPE);
        // Returns false when either value is missing; the other methods use both without null
        // checks.
        if (resultBean == null || payType == null) return false;
        mResultBean = resultBean;
        return true;
    }

    @Override
    protected void initUIComponents() {

        PayResultBean.DataBean dataBean = mResultBean.getData();

        // Quick-pay results show the merchant under the merchant title. Any other type keeps the
        // layout's title and shows the alias.
        if (payType.equals(PAY_TYPE_QUICK_PAY)) {
            tvAliasTitle.setText(getText(R.string.pay_complete_info_merchant));
            tvAlias.setText(dataBean.getMerchant());
        } else {
            tvAlias.setText(dataBean.getAlias());
        }

        tvAccount.setText(dataBean.getPayee());
        // For example, symbol "USD" and amount "100.00" display as "USD $ 100.00".
        tvAmount.setText(String.format("%s $ %s", dataBean.getPaySymbol(), dataBean.getPayAmt()));
        tvDate.setText(GeneralUtils.getLocalTime(dataBean.getDatetime()));

        // Each remark row is made visible only when its text is non-null and non-empty.
        if (dataBean.getRemarkPayee() != null && !dataBean.getRemarkPayee().isEmpty()) {
            tvPayeeRemarkTitle.setVisibility(View.VISIBLE);
            tvPayeeRemark.setVisibility(View.VISIBLE);
            tvPayeeRemark.setText(dataBean.getRemarkPayee());
        }

        if (dataBean.getRemarkPayer() != null && !dataBean.getRemarkPayer().isEmpty()) {
            tvPayerRemarkTitle.setVisibility(View.VISIBLE);
            tvPayerRemark.setVisibility(View.VISIBLE);
            tvPayerRemark.setText(dataBean.getRemarkPayer());
        }
    }

    @Override
    protected int setTitle() {
        // On failure this also writes the failed text into tvTitle, so the views must already be
        // bound when it runs.
        if (mResultBean.isSuccessful()) {
            return R.string.pay_complete;
        }
        tvTitle.setText(R.string.pay_complete_failed);
        return R.string.pay_complete_failed;
    }

    @OnClick(R.id.bt_go_back)
    void goMainActivity() {
        finish();
    }
}
