/*
 * Shows a collect QR code that another user scans to pay this user. Each createQRCode call asks
 * the server for a new code and draws the returned URL as a 200dp bitmap. The code is repeatable
 * while amount is empty and single-use once an amount is set, and the returned pay id names the
 * saved image. The amount, currency and remarks stay empty until SetAmountActivity returns its
 * result in onActivityResult, which then requests a replacement code. Save writes the current
 * bitmap to the picture folder; the other taps open the records, amount and quick-pay screens.
 */
package com.fenberen.piggiebank.activity.payment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.objects.qrcode.PayInfoBean;
import com.valranor.android.core.objects.qrcode.QRCodeURLBean;
import com.valranor.android.core.views.zxing.encoding.EncodingHandler;
import com.valranor.android.core.objects.RequestCode;
import com.valranor.android.core.objects.ResultCode;
import com.google.zxing.WriterException;
import com.fenberen.piggiebank.Config;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.RecordsActivity;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.activity.payment.collect.SetAmountActivity;
import com.fenberen.piggiebank.activity.payment.pay.QuickPayActivity;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;
import com.fenberen.piggiebank.utils.GeneralUtils;
import com.fenberen.piggiebank.utils.PermissionUtils;

/**
 * Collect by QR code. Without an amount the code is repeatable and the payer enters the amount;
 * after SetAmountActivity returns one, a one-time code for that amount replaces it.
 */
public class PaymentActivity extends NMActivity implements View.OnClickListener {

    private ImageView ivQRCode;
    private TextView tvAmount;

    /**
     * These are empty strings rather than null, so the isEmpty checks in createQRCode and onClick
     * work before any amount is set.
     */
    private String amount = "";
    private String currency = "";
    private String remarks = "";
    /**
     * Each successful createQRCode sets this, so a save names the file after the code currently on
     * screen.
     */
    private String payId;

    public static void show(Context context) {
        context.startActivity(new Intent(context, PaymentActivity.class));
    }

    @Override
    protected int setTitle() {
        return R.string.payment;
    }

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_payment);
    }

    @Override
    protected void initUIComponents() {
        ivQRCode = findViewById(R.id.iv_qr_code);
        tvAmount = findViewById(R.id.tv_amount);
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.toolbar_right).setOnClickListener(this);
        findViewById(R.id.tv_set_amount).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        findViewById(R.id.tv_quick_pay).setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        createQRCode();
    }

    private void createQRCode() {
        // An empty amount, which holds until SetAmountActivity returns one, asks for a repeatable
        // code; any amount asks for a single-use one.
        String type = amount.isEmpty() ? PayInfoBean.STATUS_REPEATABLE : PayInfoBean.STATUS_NO_PAY;
        WSClient.instance(this, true, true).run(WSManager.createQRCode(type, currency, amount, remarks, "24",
                new WSManager.Callback<QRCodeURLBean>() {
                    @Override
                    public void doInMainThread(QRCodeURLBean bean) {
                        // On "0000" the new code replaces the old image; otherwise the old code
                        // stays and the server's message is toasted.
                        if ("0000".equals(bean.status_code)) {
                            payId = bean.getData().getPayId();
                            try {
                                // The bitmap side is 200dp converted to pixels, so at density 3.0
                                // it is 600 px.
                                ivQRCode.setImageBitmap(EncodingHandler.createQRCode(bean.getData().getQrUrl(),
                                        AppUtils.dip2px(PaymentActivity.this, 200F)));
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                        } else {
                            AppUtils.showToast(getActivity(), bean.error_message);
                        }
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_right:
                // The toolbar's right button opens the collect records.
                RecordsActivity.show(this, RecordsActivity.PAYMENT_COLLECT);
                break;
            case R.id.tv_set_amount:
                // The flag tells SetAmountActivity whether an amount is already set.
                SetAmountActivity.show(this, !amount.isEmpty());
                break;
            case R.id.tv_save:
                // When a request had to be started, the user taps save again once it is granted.
                if (!PermissionUtils.requestPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Saves the QR image view's content under the configured picture path; a null
                    // path means the save failed, and the generic error is toasted instead.
                    String path = GeneralUtils.saveImageToLocal(this, ivQRCode, Config.getPicturePath(this),
                            "collect_" + payId);
                    Toast.makeText(this, path != null ? path : getString(R.string.common_error),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tv_quick_pay:
                QuickPayActivity.show(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the set-amount screen's success result is handled; any other result keeps the
        // current code.
        if (requestCode == RequestCode.RQ_COLLECT_SET_AMOUNT && resultCode == ResultCode.RS_COLLECT_SET_AMOUNT) {
            amount = data.getStringExtra(SetAmountActivity.AMOUNT);
            currency = data.getStringExtra(SetAmountActivity.CURRENCY);
            remarks = data.getStringExtra(SetAmountActivity.REMARKS);
            // With currency "HKD" and amount "100", the label reads "HKD $ 100".
            tvAmount.setText(String.format("%s $ %s", currency, amount));
            tvAmount.setVisibility(View.VISIBLE);
            createQRCode();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant result on to PermissionUtils after the base class has handled it.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
