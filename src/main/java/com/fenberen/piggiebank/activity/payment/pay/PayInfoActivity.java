package com.fenberen.piggiebank.activity.payment.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.objects.qrcode.PayInfoBean;
import com.valranor.android.core.objects.RequestCode;
import com.valranor.android.core.objects.ResultCode;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.activity.payment.collect.SetAmountActivity;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;

/**
 * Has no screen of its own: it fetches the payment request behind a scanned "ca-pay-action" link
 * and routes by its status. A repeatable request first asks the payer for amount, currency and
 * remarks; an unpaid one goes straight to PayConfirmActivity. It finishes when those return.
 */
public class PayInfoActivity extends NMActivity {

    private static final String PAY_URL = "PAY_URL";

    private String payId;
    private String checksum;
    private PayInfoBean mPayInfo;

    public static void show(Activity activity, String payUrl) {
        Intent intent = new Intent(activity, PayInfoActivity.class);
        intent.putExtra(PAY_URL, payUrl);
        activity.startActivity(intent);
    }

    @Override
    protected boolean initArg(Bundle bundle) {
        // The link carries the request as query parameters, under the same names getPayInfo sends.
        Uri uri = Uri.parse(bundle.getString(PAY_URL));
        payId = uri.getQueryParameter("pay_id");
        checksum = uri.getQueryParameter("payment_checksum");
        return payId != null;
    }

    @Override
    protected void initRootView() {
    }

    @Override
    protected void initUIComponents() {
    }

    @Override
    protected void loadData() {
        WSClient.instance(this, true, true).setOnErrorMainThreadListener(new WSClient.OnErrorListener() {
            @Override
            public void onError(String code, String message) {
                finish();
            }
        }).run(WSManager.getPayInfo(payId, checksum, new WSManager.Callback<PayInfoBean>() {
            @Override
            public void doInMainThread(PayInfoBean payInfoBean) {
                if (!"0000".equals(payInfoBean.status_code)) {
                    AppUtils.showToastLong(getActivity(), payInfoBean.error_message);
                    finish();
                    return;
                }
                mPayInfo = payInfoBean;
                String status = payInfoBean.getData().getStatus();
                if (PayInfoBean.STATUS_NO_PAY.equals(status)) {
                    confirm();
                } else if (PayInfoBean.STATUS_REPEATABLE.equals(status)) {
                    SetAmountActivity.show(PayInfoActivity.this, false);
                } else {
                    // Paid already, or a quick-pay code, which only a merchant can take.
                    AppUtils.showToastLong(getActivity(), getString(PayInfoBean.STATUS_PAID.equals(status)
                            ? R.string.pay_already_paid : R.string.quick_pay_no_person));
                    finish();
                }
            }
        }));
    }

    private void confirm() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_PAY_INFO", mPayInfo);
        PayConfirmActivity.show(this, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode.RQ_COLLECT_SET_AMOUNT && resultCode == ResultCode.RS_COLLECT_SET_AMOUNT) {
            PayInfoBean.DataBean dataBean = mPayInfo.getData();
            dataBean.setPayAmt(data.getStringExtra(SetAmountActivity.AMOUNT));
            dataBean.setPaySymbol(data.getStringExtra(SetAmountActivity.CURRENCY));
            dataBean.setPayerRemark(data.getStringExtra(SetAmountActivity.REMARKS));
            confirm();
        } else {
            // PayConfirmActivity returned (106 after paying), or the amount was not set.
            finish();
        }
    }
}
