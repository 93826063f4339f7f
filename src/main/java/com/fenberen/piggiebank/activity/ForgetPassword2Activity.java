/*
 * Second step of a password reset. It receives the verification code, username and credential type
 * from the launching intent and collects a new password twice. The button is enabled once both
 * fields are non-empty. On tap, checkValid stores the trimmed password in a field that
 * resetPassword and login both read, so it must run first. A successful reset logs in with the new
 * password and opens MainActivity as a fresh task.
 */
package com.fenberen.piggiebank.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.helpers.NMUtils;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.objects.PBBaseObj;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword2Activity extends NMActivity implements TextWatcher, View.OnClickListener {
    private EditText etPassword, etConfirmPassword;
    private ImageView ivEye, ivConfirmEye;
    private TextView tvReset;
    private String username, verifyCode, type;
    private String password;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // All three extras are passed unchanged to the reset request; a missing extra becomes
        // null.
        verifyCode = intent.getStringExtra("code");
        username = intent.getStringExtra("username");
        type = intent.getStringExtra("type");
    }

    @Override
    protected int setTitle() {
        return R.string.reset_password;
    }

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_forget_password2);
    }

    @Override
    protected void initUIComponents() {
        etPassword = findViewById(R.id.et_password);
        ivEye = findViewById(R.id.iv_eye);
        etConfirmPassword = findViewById(R.id.et_confirm_password);
        ivConfirmEye = findViewById(R.id.iv_confirm_eye);
        tvReset = findViewById(R.id.tv_confirm);

        tvReset.setEnabled(false);
    }

    @Override
    protected void setListeners() {
        etPassword.addTextChangedListener(this);
        etConfirmPassword.addTextChangedListener(this);

        ivEye.setOnClickListener(this);
        ivConfirmEye.setOnClickListener(this);
        tvReset.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Runs for both password fields, since both share this watcher.
        validate();
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_eye:
                AppUtils.setCodeShow(etPassword, ivEye);
                break;

            case R.id.iv_confirm_eye:
                AppUtils.setCodeShow(etConfirmPassword, ivConfirmEye);
                break;

            case R.id.tv_confirm:
                // Resets only when checkValid passes; checkValid also sets password, which
                // resetPassword sends.
                if (checkValid())
                    resetPassword(verifyCode, username, type);
                break;
        }
    }

    private void resetPassword(String verificationCode, String username, String credentialType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("verification_code", verificationCode);
            jsonObject.put("username", username);
            jsonObject.put("credential_type", credentialType);
            jsonObject.put("new_password", password);
            // "False" asks the server to apply the new password, not just check the code, and
            // matches the value passed to WSManager below.
            jsonObject.put("verify_only", "False");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The signature is the MD5 of the JSON string that is also sent as the request body.
        String data = AppUtils.getMd5(jsonObject.toString());
        WSClient.instance(getActivity(), true, true)
                .run(WSManager.resetPassword(data, AppUtils.getCurrentSecond(), jsonObject.toString(),
                        verificationCode, username, credentialType, password, "False",
                        new WSManager.Callback<PBBaseObj>() {
                            @Override
                            public void doInMainThread(PBBaseObj data) {
                                super.doInMainThread(data);
                                if (data != null) {
                                    // Unlike the other requests, success here is status "1001". It
                                    // shows the server's message and then logs in with the same
                                    // username and new password.
                                    if ("1001".equals(data.status_code)) {
                                        AppUtils.showToast(getActivity(), data.message);
                                        login();
                                    } else {
                                        AppUtils.showToast(getActivity(), data.error_message);
                                    }
                                }
                            }
                        }));
    }

    private boolean checkValid() {
        // Trimmed, so spaces around the password are neither checked nor sent.
        password = etPassword.getText().toString().trim();
        if (password.isEmpty()) {
            AppUtils.showMessageSimple(this, R.string.password_empty);
            etPassword.requestFocus();
            return false;
        }

        boolean isContainChinese;
        // Rejects a password containing any character in the CJK unified ideograph range U+4E00 to
        // U+9FA5; find() matches anywhere in the string.
        String regex = "[\\u4e00-\\u9fa5]+";
        Pattern pat = Pattern.compile(regex);
        Matcher matcher = pat.matcher(password);
        isContainChinese = matcher.find();

        if (isContainChinese) {
            AppUtils.showMessageSimple(this, R.string.account_psw_wrong);
            etPassword.requestFocus();
            return false;
        }

        String confirmPassword = etConfirmPassword.getText().toString().trim();
        // Both values are compared after trimming, so "abc " and "abc" count as equal.
        if (!password.equals(confirmPassword)) {
            AppUtils.showMessageSimple(this, R.string.password_confirm_invalid);
            etConfirmPassword.requestFocus();
            return false;
        }
        return true;
    }

    private void validate() {
        if (!TextUtils.isEmpty(etPassword.getText()) && !TextUtils.isEmpty(etConfirmPassword.getText())) {
            NMUtils.setBackground(tvReset, R.drawable.shape_pb_button);
            tvReset.setEnabled(true);
        } else {
            NMUtils.setBackground(tvReset, R.drawable.button_login);
            tvReset.setEnabled(false);
        }
    }

    private void login() {
        // loginSuccess runs only when the login request succeeds. On failure the user stays on
        // this screen.
        WSClient.instance(this, true, true).setOnSuccessMainThreadListener(new WSClient.OnSuccessListener() {
            @Override
            public void onSuccess() {
                loginSuccess();
            }
        }).run(WSManager.loginUser(username, password));
    }

    private void loginSuccess() {
        // Registers the device token for this user and saves the logged-in state before leaving
        // the screen.
        AppUtils.actionDeviceToken(this, "LOGIN",username);
        SPManager.getInstance().setHasLogin(true);
        SPManager.getInstance().saveUserName(username);
        Intent intent = new Intent(ForgetPassword2Activity.this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK starts MainActivity in a fresh task, so Back cannot return to
        // the reset screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
