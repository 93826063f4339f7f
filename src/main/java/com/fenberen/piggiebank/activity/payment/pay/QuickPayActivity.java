/*
 * Asks the server for a quick-pay code in the currency of the first stored balance and shows it as
 * a 200dp QR bitmap. While the screen exists, it is registered with MessageDispatcher under its
 * own class. The dispatcher calls onDataLoad with the payment result, which passes the result to
 * CompletePayActivity and closes this screen. The listener is added in onCreate and removed in
 * onDestroy under the same class key.
 */
package com.fenberen.piggiebank.activity.payment.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.objects.UserInfoObj;
import com.valranor.android.core.objects.qrcode.PayResultBean;
import com.valranor.android.core.objects.qrcode.QRCodeURLBean;
import com.valranor.android.core.views.zxing.encoding.EncodingHandler;
import com.google.zxing.WriterException;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.RecordsActivity;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;
import com.fenberen.piggiebank.push.DataSource;
import com.fenberen.piggiebank.push.MessageDispatcher;

import java.util.ArrayList;

/**
 * Shows a quick-pay QR code for a merchant to scan. The result arrives as a silent "quick_pay"
 * push through MessageDispatcher, and then CompletePayActivity replaces this screen.
 */
public class QuickPayActivity extends NMActivity implements DataSource<PayResultBean> {

    /**
     * initArg sets this once, and both the label and the request use it.
     */
    private ImageView ivQRCode;
    private String currency;

    public static void show(Context context) {
        context.startActivity(new Intent(context, QuickPayActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with this class as the key; onDestroy removes the same key so the finished
        // screen is no longer called.
        MessageDispatcher.getInstance().addListener(QuickPayActivity.class, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageDispatcher.getInstance().removeListener(QuickPayActivity.class);
    }

    @Override
    protected int setTitle() {
        return R.string.payment;
    }

    @Override
    protected boolean initArg(Bundle bundle) {
        // Pays from the first stored balance, as SetAmountActivity defaults to it.
        ArrayList<UserInfoObj.Datas> datas = SPManager.getInstance().getHKBalance();
        // With no stored balance there is no currency to pay from, so false is returned.
        if (datas == null || datas.isEmpty()) return false;
        // The first entry is used, whatever its currency is.
        currency = datas.get(0).currency;
        return true;
    }

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_quick_pay);
    }

    @Override
    protected void initUIComponents() {
        ivQRCode = findViewById(R.id.iv_qr_code);
        ((TextView) findViewById(R.id.tv_currency)).setText(currency);
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.toolbar_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the records for all payment kinds, not only collections.
                RecordsActivity.show(QuickPayActivity.this, RecordsActivity.PAYMENT_ALL);
            }
        });
    }

    @Override
    protected void loadData() {
        // The currency is the one chosen in initArg; the other two values are passed as they are.
        WSClient.instance(this, true, true).run(WSManager.quickPay(currency, "0", "5",
                new WSManager.Callback<QRCodeURLBean>() {
                    @Override
                    public void doInMainThread(QRCodeURLBean bean) {
                        // On "0000" the code is drawn; on any other status the screen stays
                        // without a code and the message is toasted.
                        if ("0000".equals(bean.status_code)) {
                            try {
                                ivQRCode.setImageBitmap(EncodingHandler.createQRCode(bean.getData().getQrUrl(),
                                        AppUtils.dip2px(QuickPayActivity.this, 200F)));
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
    public void onDataLoad(PayResultBean data) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_PAY_INFO", data);
        CompletePayActivity.show(this, bundle, CompletePayActivity.PAY_TYPE_QUICK_PAY);
        // Finishing right after starting the next screen removes this one from the back stack, so
        // Back does not return to this code.
        finish();
    }
}
