/*
 * Runs the first sign-up step: the user enters an email address or mobile number, requests a
 * verification code, accepts the agreements and submits the code. Whether the entry counts as
 * email or phone is decided from its text (an '@' means email). The Email/Mobile tabs only change
 * the visible fields and swap the drafts kept for each tab. Requesting a code disables the Get
 * button until the server answers, and success starts a 60-second countdown driven by mHandler and
 * mTimeRunnable. Next is enabled by validate() and re-checked by checkInvalid(). A status of 1001
 * from the sign-up call moves on to SignUp2Activity with the entered values.
 */
package com.fenberen.piggiebank.activity;

import android.app.Activity;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.helpers.NMUtils;
import com.valranor.android.core.objects.PBBaseObj;
import com.valranor.android.core.objects.RequestCode;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.activity.base.WebViewActivity;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends NMActivity implements View.OnClickListener {
    private EditText etMobile, etVerify, etCountryCode;
    private TextView tvGetCode, tvAgreements, tvAcknowledge, tvCountryName, tvEmail, tvMobile, tvAdd, tvLine, tvNext;
    private CheckBox cbAccept;
    private Runnable mTimeRunnable;
    /**
     * Seconds left in the resend countdown. It is 0 on a new instance, set to 60 by showCD() and
     * decremented once per tick.
     */
    private int lastTime;
    /**
     * Main-thread handler that paints each countdown tick. It is created in initCountDown(), so
     * showCD() can only work after that has run.
     */
    private Handler mHandler;
    /**
     * Parallel lists from AppUtils: the country name for a dial code such as "+65" is read from
     * nameList at the index that code has in codeList.
     */
    private ArrayList<String> codeList, nameList;
    private View vLayout, vChooseCountry;
    /**
     * Drafts kept per tab by MyTextWatcher, so switching between Email and Mobile restores what
     * was typed under each tab.
     */
    private String email, telephone, emailCode, telephoneCode;
    private boolean isEmail; // true:email
    private ImageView ivEye;

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_sign_up);
    }

    @Override
    protected void initUIComponents() {
        etMobile = findViewById(R.id.et_mobile);
        etVerify = findViewById(R.id.et_verify_code);
        tvGetCode = findViewById(R.id.tv_get_code);
        cbAccept = findViewById(R.id.cb_accept);
        tvNext = findViewById(R.id.tv_next);
        tvAgreements = findViewById(R.id.tv_user_agreements);
        tvAcknowledge = findViewById(R.id.tv_acknowledge);
        etCountryCode = findViewById(R.id.et_country_code);
        tvMobile = findViewById(R.id.tv_mobile);
        tvEmail = findViewById(R.id.tv_email);
        tvAdd = findViewById(R.id.tv_country_code);
        tvLine = findViewById(R.id.line_phone);
        tvCountryName = findViewById(R.id.tv_country_name);
        vLayout = findViewById(R.id.layout);
        vChooseCountry = findViewById(R.id.layout_choose_country_code);
        // Next stays disabled until validate() sees both fields filled and the agreement checked.
        tvNext.setEnabled(false);
        codeList = AppUtils.getCode(getActivity());
        nameList = AppUtils.getCountryName(getActivity());

        // Builds the countdown handler here so showCD() can use it once a code is sent.
        initCountDown();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListeners() {
        etMobile.addTextChangedListener(new MyTextWatcher(etMobile));
        etVerify.addTextChangedListener(new MyTextWatcher(etVerify));
        tvNext.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        tvAgreements.setOnClickListener(this);
        tvAcknowledge.setOnClickListener(this);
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
                // The lookup runs only when both lists are loaded; otherwise the country name is
                // left as it is.
                if (codeList != null && codeList.size() > 0 && nameList != null && nameList.size() > 0) {
                    // The field holds the code without a plus sign, so one is added to match the
                    // list format, e.g. "65" becomes "+65".
                    String code = "+" + etCountryCode.getText().toString();
                    tvCountryName.setText(codeList.contains(code) ? nameList.get(codeList.indexOf(code)) : "Invalid country code");
                }
            }
        });
        cbAccept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking or unticking the agreement re-evaluates whether Next may be enabled.
                validate();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int setTitle() {
        return R.string.sign_up;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sign_up:

                break;
            case R.id.tv_get_code:
                if (etMobile.getText().toString().trim().isEmpty()) {
                    AppUtils.showToast(SignUpActivity.this, R.string.user_name_empty);
                    etMobile.requestFocus();
                    return;
                }
                // The email is lowercased here and again when the code is checked (tv_next).
                getVerifyCode(getCredentialType(), getEmail().toLowerCase(), getCellphone(), getCountryCode());
                // Blocks repeat requests. getVerifyCode() re-enables the button on any failure,
                // and the countdown re-enables it after a success.
                v.setEnabled(false);
                break;
            case R.id.iv_eye:

                break;
            case R.id.tv_user_agreements:
                WebViewActivity.goTo(getActivity(), WebViewActivity.createUrlBundle(WSManager.PB_TERM_AND_CONDITION), "");
                break;
            case R.id.tv_acknowledge:
                // Tapping the acknowledgement text toggles the checkbox, which fires its listener
                // and re-runs validate().
                cbAccept.setChecked(!cbAccept.isChecked());
                break;
            case R.id.layout:
                AppUtils.hideSoftInput(getActivity());
                break;
            case R.id.tv_email:
                setSwitchShow(true);
                break;
            case R.id.tv_mobile:
                setSwitchShow(false);
                break;
            case R.id.layout_choose_country_code:
                // The picked country comes back through onActivityResult() under this request
                // code.
                startActivityForResult(new Intent(getActivity(), ChooseCountryActivity.class), RequestCode.RQ_GET_COUNTRY_CODE_SIGNUP);
                break;
            case R.id.tv_next:
                // validate() does not trim, so a field holding only spaces can enable Next;
                // checkInvalid() trims and rejects it here.
                if (checkInvalid()) {
                    signUp(getEmail().toLowerCase(), getCellphone(), getCountryCode(), etVerify.getText().toString().trim(), getCredentialType());
                }
                break;
        }

    }

    /**
     * Switches the tab colours and the hint, hides the country-code controls for email, and puts
     * back the drafts stored for the chosen tab.
     */
    private void setSwitchShow(boolean isEmail) {
        this.isEmail = isEmail;
        tvMobile.setBackgroundColor(ContextCompat.getColor(this, isEmail ? R.color.switch_mobile_or_email : R.color.white));
        tvEmail.setBackgroundColor(ContextCompat.getColor(this, !isEmail ? R.color.switch_mobile_or_email : R.color.white));
        vChooseCountry.setVisibility(isEmail ? View.GONE : View.VISIBLE);
        etCountryCode.setVisibility(isEmail ? View.GONE : View.VISIBLE);
        tvAdd.setVisibility(isEmail ? View.GONE : View.VISIBLE);
        tvLine.setVisibility(isEmail ? View.GONE : View.VISIBLE);
        SpannableString hint = new SpannableString(getString(isEmail ? R.string.email : R.string.mobile_number));
        etMobile.setHint(hint);
        // Setting the text fires MyTextWatcher, which writes the same value back into the draft
        // for the now-current tab.
        etMobile.setText(isEmail ? email : telephone);
        etVerify.setText(isEmail ? emailCode : telephoneCode);
    }

    private void signUp(String email, String cellphone, String countryCode, String verifyCode, String credentialType) {
        // This step sends an empty user key and verify_only "True".
        String user_key = "";
        boolean verify_only = true;
        JSONObject mainObj = new JSONObject();
        try {
            mainObj.put("email", email);
            mainObj.put("cellphone", cellphone);
            mainObj.put("country_code", countryCode);
            mainObj.put("verification_code", verifyCode);
            mainObj.put("credential_type", credentialType);
            mainObj.put("user_key", user_key);
            mainObj.put("verify_only", verify_only ? "True" : "False");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request carries an MD5 of the JSON body and the current second, alongside the same
        // values passed as separate arguments.
        WSClient.instance(getActivity(), true, true).run(
                WSManager.signUp(true, AppUtils.getMd5(mainObj.toString()), AppUtils.getCurrentSecond(), mainObj.toString(), credentialType, email, countryCode, cellphone, verifyCode, " ",
                        "", new WSManager.Callback<PBBaseObj>() {
                            @Override
                            public void doInMainThread(PBBaseObj data) {
                                super.doInMainThread(data);
                                if (data != null) {
                                    // Status "1001" means the code was accepted and the flow
                                    // continues. Any other status shows the server's error message
                                    // and stays on this screen.
                                    if ("1001".equals(data.status_code)) {
                                        Intent intent = new Intent(SignUpActivity.this.getActivity(), SignUp2Activity.class);
                                        intent.putExtra("email", getEmail());
                                        intent.putExtra("cellphone", getCellphone());
                                        intent.putExtra("countrycode", getCountryCode());
                                        intent.putExtra("verifycode", etVerify.getText().toString().trim());
                                        intent.putExtra("type", getCredentialType());
                                        startActivity(intent);
                                    } else {
                                        AppUtils.showToast(getActivity(), data.error_message);
                                    }
                                }
                            }
                        }));
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode(String credentialType, String email, String cellphone, String countryCode) {
        // For a phone entry the email is empty, and for an email entry the cellphone and country
        // code are empty, as produced by the getters.
        JSONObject mainObj = new JSONObject();
        try {
            mainObj.put("credential_type", credentialType);
            mainObj.put("email", email);
            mainObj.put("country_code", countryCode);
            mainObj.put("cellphone", cellphone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Failures reported through the error listener re-enable Get so the user can retry.
        WSClient.instance(getActivity(), true, true).setOnErrorMainThreadListener(new WSClient.OnErrorListener() {
            @Override
            public void onError(String code, String message) {
                tvGetCode.setEnabled(true);
            }
        }).run(WSManager.sendVerificationCode(AppUtils.getMd5(mainObj.toString()), AppUtils.getCurrentSecond(), mainObj.toString(), credentialType, email, countryCode, cellphone, new WSManager.Callback<PBBaseObj>() {
            @Override
            public void doInMainThread(PBBaseObj data) {
                super.doInMainThread(data);
                if (data != null) {
                    // Status "0000" means the code was sent: the server message is shown and the
                    // countdown keeps Get disabled. Any other status, or a null result, re-enables
                    // Get at once.
                    if ("0000".equals(data.status_code)) {
                        AppUtils.showToast(getActivity(), data.message);
                        showCD();
                    } else {
                        AppUtils.showToast(getActivity(), data.error_message);
                        tvGetCode.setEnabled(true);
                    }
                } else {
                    tvGetCode.setEnabled(true);
                }
            }
        }));
    }

    private boolean checkInvalid() {
        if (etMobile.getText().toString().trim().isEmpty()) {
            AppUtils.showToast(SignUpActivity.this, R.string.user_name_empty);
            etMobile.requestFocus();
            return false;
        } else if (etVerify.getText().toString().trim().isEmpty()) {
            AppUtils.showToast(SignUpActivity.this, R.string.verify_code_not_be_empty);
            etVerify.requestFocus();
            return false;
        } else if (!Pattern.matches("^[0-9]*$", etVerify.getText().toString().trim())) {
            AppUtils.showToast(SignUpActivity.this, R.string.verify_code_is_incorrectly);
            etVerify.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    private String getCredentialType() {
        if (!etMobile.getText().toString().contains("@")) return "1";
        return "0";
    }

    /**
     * Returns the raw entry only for type "0". getCellphone() and getCountryCode() mirror this, so
     * requests never carry both an email and a cellphone.
     */
    private String getEmail() {
        if (getCredentialType().equals("1")) return "";
        return etMobile.getText().toString();
    }

    private String getCellphone() {
        if (getCredentialType().equals("1")) return etMobile.getText().toString();
        return "";
    }

    private String getCountryCode() {
        // Strips any plus sign the user typed, so "+65" and "65" both send "65".
        if (getCredentialType().equals("1")) return etCountryCode.getText().toString().replace("+", "");
        return "";
    }

    private void validate() {
        // TextUtils.isEmpty counts whitespace as content; the stricter, trimmed check is done in
        // checkInvalid().
        if (!TextUtils.isEmpty(etMobile.getText()) && !TextUtils.isEmpty(etVerify.getText()) && cbAccept.isChecked()) {
            NMUtils.setBackground(tvNext, R.drawable.shape_pb_button);
            tvNext.setEnabled(true);
        } else {
            NMUtils.setBackground(tvNext, R.drawable.button_login);
            tvNext.setEnabled(false);
        }
    }

    /**
     * Watches one of the two inputs. Every change re-runs validate(), and afterwards the text is
     * saved as the draft for the current tab: the mobile field into email or telephone, the code
     * field into emailCode or telephoneCode.
     */
    class MyTextWatcher implements TextWatcher {

        EditText mEditText;

        MyTextWatcher(EditText editText) {
            mEditText = editText;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validate();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mEditText == etMobile) {
                if (isEmail) email = etMobile.getText().toString();
                else telephone = etMobile.getText().toString();
            }

            if (mEditText == etVerify) {
                if (isEmail) emailCode = etVerify.getText().toString();
                else telephoneCode = etVerify.getText().toString();
            }
        }
    }

    /**
     * 显示倒数
     */
    private void showCD() {
        // Starts from 60. With one tick per second, the button shows "60 s" down to "0 s" before
        // it becomes usable again.
        lastTime = 60;
        tvGetCode.setEnabled(false);
        mHandler.post(mTimeRunnable);
    }

    private void initCountDown() {
        mTimeRunnable = new Runnable() {
            @Override
            public void run() {
                // Sends the current value and then decrements, so the handler receives 60, 59, …
                // 0.
                Message message = mHandler.obtainMessage();
                message.arg1 = lastTime;
                mHandler.sendMessage(message);
                lastTime--;
            }
        };
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                tvGetCode.setText(String.valueOf(msg.arg1 + " s"));
                // Schedules the next tick while time remains. At 0 the label is replaced by the
                // Get text and the button is enabled.
                if (msg.arg1 > 0) {
                    mHandler.postDelayed(mTimeRunnable, 1 * 1000);
                } else {
                    tvGetCode.setEnabled(true);
                    tvGetCode.setText(R.string.get);
                }
                // View.setBackground exists from API 16, so older devices keep their existing
                // background.
                if (Build.VERSION.SDK_INT >= 16) {
                    tvGetCode.setBackground(ContextCompat.getDrawable(getActivity(), msg.arg1 > 0 ? R.drawable.shape_phone_number : R.drawable.shape_verify));
                }
            }
        };
        // Resumes a countdown only if lastTime is already positive; on a fresh instance it is 0
        // and nothing starts.
        canGetCode();
    }

    private void canGetCode() {
        if (lastTime > 0) {
            showCD();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode.RQ_GET_COUNTRY_CODE_SIGNUP && resultCode == Activity.RESULT_OK && data != null) {
            Bundle bundle = data.getBundleExtra("bundle");
            if (bundle != null) {
                tvCountryName.setText(bundle.getString("name"));
                // Setting the code fires the country-code watcher. When the lists are loaded, that
                // watcher re-derives tvCountryName and replaces the name set just above.
                etCountryCode.setText(bundle.getString("code").replace("+", ""));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown, which would otherwise keep ticking on this screen's views.
        mHandler.removeCallbacksAndMessages(null);
    }
}
