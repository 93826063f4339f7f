/*
 * Runs the first step of a password reset: the user enters a phone number or an email, requests a
 * verification code, then submits that code for checking before moving to ForgetPassword2Activity.
 * Whether the input counts as phone or email is decided only by the presence of "@" in the text,
 * and not by the selected tab. The tab toggle (setSwitchShow) keeps separate remembered text per
 * mode through MyTextWatcher, so switching tabs restores what was typed in each. A
 * Handler/Runnable pair drives a 60-second countdown on the get-code button, started only after
 * the server accepts a code request and cancelled in onDestroy.
 */
package com.fenberen.piggiebank.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.helpers.NMUtils;
import com.valranor.android.core.objects.PBBaseObj;
import com.valranor.android.core.objects.RequestCode;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends NMActivity implements View.OnClickListener {

    private EditText etMobile;
    private EditText etVerify;
    private TextView tvGetCode;
    private TextView tvNext;
    private TextView tvEmail;
    private TextView tvMobile;
    private TextView tvAdd;
    private TextView tvLine;
    private TextView tvCountryName;
    private View vChooseCountry;
    private View vLayout;
    private EditText etCountryCode;
    /**
     * Parallel lists: the name for a code is found at the same index in nameList, so both must
     * come in matching order.
     */
    private ArrayList<String> codeList;
    private ArrayList<String> nameList;

    /**
     * Seconds left in the countdown; it starts at 0, so no countdown is running when the screen
     * first opens.
     */
    private int lastTime;
    private Handler mHandler;
    private Runnable mTimeRunnable;

    /**
     * Selected tab (true for email); it only chooses which remembered-text fields the watchers
     * write to and what the tab shows.
     */
    private boolean isEmail;
    /**
     * Text remembered per tab so switching between email and phone can put back what was typed in
     * each.
     */
    private String email, telephone, emailCode, telephoneCode;

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_forget_password);
    }

    @Override
    protected void initUIComponents() {
        etMobile = findViewById(R.id.et_mobile);
        etVerify = findViewById(R.id.et_verify_code);
        tvGetCode = findViewById(R.id.tv_get_code);
        tvNext = findViewById(R.id.tv_next);
        tvMobile = findViewById(R.id.tv_mobile);
        tvEmail = findViewById(R.id.tv_email);
        tvAdd = findViewById(R.id.tv_country_code);
        tvLine = findViewById(R.id.line_phone);
        tvCountryName = findViewById(R.id.tv_country_name);
        vChooseCountry = findViewById(R.id.layout_choose_country_code);
        etCountryCode = findViewById(R.id.et_country_code);
        vLayout = findViewById(R.id.layout);
        // Next starts disabled; validate() enables it once both fields have text.
        tvNext.setEnabled(false);
        codeList = AppUtils.getCode(getActivity());
        nameList = AppUtils.getCountryName(getActivity());
        initCountDown();
    }

    @Override
    protected void setListeners() {
        etMobile.addTextChangedListener(new MyTextWatcher(etMobile));
        etVerify.addTextChangedListener(new MyTextWatcher(etVerify));
        tvNext.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        vLayout.setOnClickListener(this);
        tvEmail.setOnClickListener(this);
        tvMobile.setOnClickListener(this);
        vChooseCountry.setOnClickListener(this);

        etCountryCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips the lookup when the country tables failed to load, leaving the previous
                // name shown.
                if (codeList == null || codeList.size() <= 0 || nameList == null || nameList.size() <= 0)
                    return;
                // The field holds digits without the plus sign, so it is added back to match the
                // list entries, e.g. typing "44" looks up "+44".
                String code = "+" + etCountryCode.getText().toString();
                tvCountryName.setText(codeList.contains(code) ? nameList.get(codeList.indexOf(code)) : "Invalid country code");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code:
                if (etMobile.getText().toString().trim().isEmpty()) {
                    AppUtils.showToast(this, R.string.user_name_empty);
                    etMobile.requestFocus();
                } else {
                    // For a phone number, getEmail returns "", so lowercasing only affects email
                    // input. The button stays disabled until the countdown starts and ends, or
                    // until an error, a failed answer or a null reply re-enables it.
                    getVerifyCode(getCredentialType(), getEmail().toLowerCase(), getCellphone(), getCountryCode());
                    v.setEnabled(false);
                }
                break;
            case R.id.layout:
                AppUtils.hideSoftInput(getActivity());
                break;
            case R.id.tv_mobile:
                setSwitchShow(false);
                break;
            case R.id.tv_email:
                setSwitchShow(true);
                break;
            case R.id.layout_choose_country_code:
                Intent i = new Intent(getActivity(), ChooseCountryActivity.class);
                startActivityForResult(i, RequestCode.RQ_GET_COUNTRY_CODE_RESET);
                break;
            case R.id.tv_next:
                // The username sent is the country code plus the lowercased input; for an email
                // the country code is "", so only the lowercased address is sent.
                if (checkInvalid())
                    resetPassword(etVerify.getText().toString().trim(), getCountryCode() + etMobile.getText().toString().toLowerCase(), getCredentialType());
                break;
        }
    }

    private void showCD() {
        // Sixty ticks of one second: the runnable reports 60, 59, ... down to 0, so 61 messages in
        // total.
        lastTime = 60;
        tvGetCode.setEnabled(false);
        // post runs the first tick right away, so "60 s" shows at once instead of after a
        // one-second delay.
        mHandler.post(mTimeRunnable);
    }

    private void initCountDown() {
        mTimeRunnable = new Runnable() {

            @Override
            public void run() {
                // The current value is copied into the message before the decrement, so the
                // handler shows the value from before this tick.
                Message msg = mHandler.obtainMessage();
                msg.arg1 = lastTime;
                mHandler.sendMessage(msg);
                lastTime--;
            }
        };
        // Runs on the main thread, so it can update the button text, enabled state and background.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                tvGetCode.setText(msg.arg1 + " s");
                if (msg.arg1 > 0) {
                    // Each tick schedules the next; the chain stops at 0 because no further
                    // runnable is posted.
                    mHandler.postDelayed(mTimeRunnable, 1000);
                } else {
                    tvGetCode.setEnabled(true);
                    tvGetCode.setText(R.string.get);
                }
                // View.setBackground needs API 16, so on older devices the button keeps its
                // current background.
                if (Build.VERSION.SDK_INT >= 16)
                    tvGetCode.setBackground(ContextCompat.getDrawable(getActivity(), msg.arg1 > 0 ?
                            R.drawable.shape_phone_number : R.drawable.shape_verify));
            }

        };
        // Starts a countdown only if lastTime is already positive.
        canGetCode();
    }

    private void canGetCode() {
        if (lastTime > 0)
            showCD();
    }

    private String getCredentialType() {
        // Text without "@" is treated as a phone number ("3"), text with "@" as an email ("2"),
        // whichever tab is selected.
        return !etMobile.getText().toString().contains("@") ? "3" : "2";
    }

    private String getEmail() {
        return getCredentialType().equals("3") ? "" : etMobile.getText().toString();
    }

    private String getCellphone() {
        return getCredentialType().equals("3") ? etMobile.getText().toString() : "";
    }

    private String getCountryCode() {
        // Only phone input carries a country code; any "+" is removed so the server gets digits
        // only.
        return getCredentialType().equals("3") ? etCountryCode.getText().toString().replace("+", "") : "";
    }

    private void getVerifyCode(String type, String email, String phone, String code) {
        // A JSONException from put is only logged, and the request is still sent with whatever
        // fields were added.
        JSONObject jsonInfo = new JSONObject();
        try {
            jsonInfo.put("credential_type", type);
            jsonInfo.put("email", email);
            jsonInfo.put("country_code", code);
            jsonInfo.put("cellphone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WSClient.instance(getActivity(), true, true)
                .setOnErrorMainThreadListener(new WSClient.OnErrorListener() {
                    @Override
                    public void onError(String code, String description) {
                        tvGetCode.setEnabled(true);
                    }
                })
                .run(WSManager.sendVerificationCode(AppUtils.getMd5(jsonInfo.toString()),
                        AppUtils.getCurrentSecond(),
                        jsonInfo.toString(),
                        type, email, code, phone,
                        new WSManager.Callback<PBBaseObj>() {
                            @Override
                            public void doInMainThread(PBBaseObj bean) {
                                super.doInMainThread(bean);
                                if (bean != null) {
                                    // Status "0000" starts the countdown, which keeps the button
                                    // disabled until it reaches 0; any other status re-enables it
                                    // right away.
                                    if ("0000".equals(bean.status_code)) {
                                        AppUtils.showToast(getActivity(), bean.message);
                                        showCD();
                                    } else {
                                        AppUtils.showToast(getActivity(), bean.error_message);
                                        tvGetCode.setEnabled(true);
                                    }
                                } else {
                                    tvGetCode.setEnabled(true);
                                }
                            }
                        }));
    }

    /**
     * Returns true only if the username is non-empty and the trimmed code is non-empty and all
     * digits; "12a4" fails the pattern. The empty check comes first because "^[0-9]*$" also
     * matches an empty string.
     */
    private boolean checkInvalid() {
        String user = etMobile.getText().toString().trim();
        if (user.isEmpty()) {
            AppUtils.showToast(this, R.string.user_name_empty);
            etMobile.requestFocus();
            return false;
        }
        String verify = etVerify.getText().toString().trim();
        if (verify.isEmpty()) {
            AppUtils.showToast(this, R.string.verify_code_not_be_empty);
            etVerify.requestFocus();
            return false;
        }
        if (!Pattern.matches("^[0-9]*$", verify)) {
            AppUtils.showToast(this, R.string.verify_code_is_incorrectly);
            etVerify.requestFocus();
            return false;
        }
        return true;
    }

    private void resetPassword(String verificationCode, String username, final String type) {
        JSONObject jsonInfo = new JSONObject();
        try {
            // verify_only "True" with a placeholder new password asks the server only to check the
            // code; the real password is set on the next screen.
            jsonInfo.put("verification_code", verificationCode);
            jsonInfo.put("username", username);
            jsonInfo.put("credential_type", type);
            jsonInfo.put("new_password", " ");
            jsonInfo.put("verify_only", "True");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WSClient.instance(getActivity(), true, true)
                .run(WSManager.resetPassword(AppUtils.getMd5(jsonInfo.toString()),
                        AppUtils.getCurrentSecond(),
                        jsonInfo.toString(),
                        verificationCode,
                        username,
                        type,
                        " ",
                        "True",
                        new WSManager.Callback<PBBaseObj>() {
                            @Override
                            public void doInMainThread(PBBaseObj bean) {
                                super.doInMainThread(bean);
                                if (bean != null) {
                                    // Status "1002" is the one that opens the next screen; the
                                    // code, the username (built as in onClick) and the type are
                                    // read again from the fields at response time and passed on.
                                    if ("1002".equals(bean.status_code)) {
                                        Intent i = new Intent(getActivity(), ForgetPassword2Activity.class);
                                        i.putExtra("code", etVerify.getText().toString().trim());
                                        i.putExtra("username", getCountryCode() + etMobile.getText().toString().toLowerCase());
                                        i.putExtra("type", getCredentialType());
                                        startActivity(i);
                                    } else {
                                        // A null bean shows nothing and stays on this screen.
                                        AppUtils.showToast(getActivity(), bean.error_message);
                                    }
                                }
                            }
                        }));
    }

    private void validate() {
        // Next is enabled only while both the account field and the code field have text.
        if (!TextUtils.isEmpty(etMobile.getText()) && !TextUtils.isEmpty(etVerify.getText())) {
            NMUtils.setBackground(tvNext, R.drawable.shape_pb_button);
            tvNext.setEnabled(true);
        } else {
            NMUtils.setBackground(tvNext, R.drawable.button_login);
            tvNext.setEnabled(false);
        }
    }


    /**
     * Attached to the account and code fields: every edit re-runs validate(), and afterwards the
     * text is stored in the email or phone field for the active tab.
     */
    class MyTextWatcher implements TextWatcher {

        EditText mEditText;

        MyTextWatcher(EditText editText) {
            super();
            mEditText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validate();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Compared by reference, since one class serves both fields.
            if (mEditText == etMobile) {
                if (isEmail)
                    email = etMobile.getText().toString();
                else
                    telephone = etMobile.getText().toString();
            }
            if (mEditText == etVerify) {
                if (isEmail)
                    emailCode = etVerify.getText().toString();
                else
                    telephoneCode = etVerify.getText().toString();
            }
        }

    }

    private void setSwitchShow(boolean isEmail) {
        // isEmail is set before the setText calls below, because those calls fire the watchers,
        // which then store the text into the fields of the newly selected tab.
        this.isEmail = isEmail;
        tvMobile.setBackgroundColor(ContextCompat.getColor(this, isEmail ? R.color.switch_mobile_or_email : R.color.white));
        tvEmail.setBackgroundColor(ContextCompat.getColor(this, !isEmail ? R.color.switch_mobile_or_email : R.color.white));
        vChooseCountry.setVisibility(isEmail ? View.GONE : View.VISIBLE);
        tvAdd.setVisibility(isEmail ? View.GONE : View.VISIBLE);
        etCountryCode.setVisibility(isEmail ? View.GONE : View.VISIBLE);
        tvLine.setVisibility(isEmail ? View.GONE : View.VISIBLE);
        SpannableString hint = new SpannableString(getString(isEmail ? R.string.email : R.string.mobile_number));
        etMobile.setHint(hint);
        // A null remembered value clears the field.
        etMobile.setText(isEmail ? email : telephone);
        etVerify.setText(isEmail ? emailCode : telephoneCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null)
            return;
        if (requestCode == RequestCode.RQ_GET_COUNTRY_CODE_RESET && resultCode == RESULT_OK) {
            Bundle b = data.getBundleExtra("bundle");
            if (b != null) {
                tvCountryName.setText(b.getString("name"));
                // The code is stored without "+"; setting it also fires the country-code watcher,
                // which sets the country name again from the local lists.
                etCountryCode.setText(b.getString("code").replace("+", ""));
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int setTitle() {
        return R.string.reset_password;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown, which would otherwise keep ticking on this screen's views.
        mHandler.removeCallbacksAndMessages(null);
    }


}
