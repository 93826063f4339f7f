/*
 * Asks the user to confirm a QR-code payment and submits it. show starts this screen for a result,
 * and initArg requires a PayInfoBean under "KEY_PAY_INFO". initUIComponents shows the payee,
 * symbol and amount, and loadData shows the stored balance in the payment currency. Submit posts
 * the payment through WSClient. A "0000" status opens CompletePayActivity with the result, reports
 * success to the caller and closes this screen; any other status only shows the server's error
 * message.
 */
package com.fenberen.piggiebank.activity.payment.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.objects.UserInfoObj;
import com.valranor.android.core.objects.qrcode.PayInfoBean;
import com.valranor.android.core.objects.qrcode.PayResultBean;
import com.valranor.android.core.objects.RequestCode;
import com.valranor.android.core.objects.ResultCode;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;

public class PayConfirmActivity extends NMActivity {

    @BindView(R.id.tv_payee)
    TextView tvPayee;
    @BindView(R.id.tv_symbol)
    TextView tvCurrency;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.tv_payment_by)
    TextView tvPayBy;

    private PayInfoBean mPayInfo;

    public static void show(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, PayConfirmActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The caller gets RS_QRCODE_PAY_SUCCESS under this request code only after a successful
        // submit; no other path here sets a result.
        activity.startActivityForResult(intent, RequestCode.RQ_QRCODE_PAY_RESULT);
    }

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_pay_confirm);
    }

    @Override
    protected boolean initArg(Bundle bundle) {
        PayInfoBean payInfoBean = (PayInfoBean) bundle.getSerializable("KEY_PAY_INFO");
        // The display, balance and submit methods use mPayInfo without null checks, so a missing
        // bean returns false.
        if (payInfoBean == null) return false;
        mPayInfo = payInfoBean;
        return true;
    }

    @Override
    protected void initUIComponents() {
        tvPayee.setText(mPayInfo.getData().getPayee());
        tvCurrency.setText(mPayInfo.getData().getPaySymbol());
        // The amount string is converted through AppUtils to a double and back to text instead of
        // being shown raw.
        tvAmount.setText(AppUtils.getNumberDoubleValue(
                AppUtils.getDoubleNullIsZero(mPayInfo.getData().getPayAmt())));
    }

    @Override
    protected void loadData() {
        UserInfoObj.UserInfo userInfo = SPManager.getInstance().getUserInfo();
        if (userInfo != null) {
            // Each balance whose currency matches the payment symbol writes tvPayBy. With
            // duplicates the last match wins, and with no match the field keeps its layout text.
            for (UserInfoObj.Datas datas : userInfo.balances) {
                if (datas.currency.
                        equals(mPayInfo.getData().getPaySymbol())) {
                    tvPayBy.setText(String.format(getString(R.string.pay_balance),
                            mPayInfo.getData().getPaySymbol(), datas.getAmount()));
                }
            }
        }
    }

    @OnClick(R.id.bt_pay_submit)
    void submit() {
        // Status "I": submit without currency and amount; otherwise confirm ("C") with them
        if (mPayInfo.getData().getStatus().equals("I")) {
            submitPay(mPayInfo.getData().getPayUrl(), "", "", "",
                    mPayInfo.getData().getPayerRemark());
        } else {
            submitPay(mPayInfo.getData().getPayUrl(), "C",
                    mPayInfo.getData().getPaySymbol(), mPayInfo.getData().getPayAmt(),
                    mPayInfo.getData().getPayerRemark());
        }
    }

    private void submitPay(String payUrl, String payStatus, String payCur, String payAmount,
                           String remark) {
        WSClient.instance(this, true, true).run(WSManager.actionQRCode(payUrl, payStatus,
                payCur, payAmount, remark, new WSManager.Callback<PayResultBean>() {
                    @Override
                    public void doInMainThread(PayResultBean payResultBean) {
                        // The bean is passed on under the same "KEY_PAY_INFO" key that
                        // CompletePayActivity.initArg reads, with PAY_TYPE_NORMAL so that it shows
                        // the alias.
                        if (payResultBean.status_code.equals("0000")) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("KEY_PAY_INFO", payResultBean);
                            CompletePayActivity.show(PayConfirmActivity.this, bundle,
                                    CompletePayActivity.PAY_TYPE_NORMAL);

                            // The result is set before finish so the caller sees it when this
                            // screen closes.
                            PayConfirmActivity.this.setResult(ResultCode.RS_QRCODE_PAY_SUCCESS);
                            finish();
                        } else {
                            AppUtils.showToastLong(getActivity(), payResultBean.error_message);
                        }
                    }
                }));
    }

    @Override
    protected int setTitle() {
        return R.string.payment_confirm_title;
    }
}
