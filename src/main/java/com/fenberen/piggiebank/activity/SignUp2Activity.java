/*
 * Second sign-up step: takes email, cellphone, country code, verification code and credential type
 * from the launching intent, collects a password, its confirmation and an optional referral code,
 * and registers the account. The sign-up button stays disabled until both password fields contain
 * text, and a click re-validates before sending. The request carries a JSON body of all fields
 * together with its MD5 and the current second. On status "0000" it logs in with the derived user
 * name and the same password, then records the device token, marks the login in SPManager and
 * opens MainActivity.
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

public class SignUp2Activity extends NMActivity implements TextWatcher, View.OnClickListener {

    private EditText etPassword;
    private ImageView ivEye;
    private EditText etConfirmPassword;
    private EditText etReferral;
    private ImageView ivConfirmEye;
    private TextView tvSignUp;

    private String countryCode;
    private String cellphone;
    private String type;
    /**
     * Set only by checkValid to the trimmed password, then reused by signUp and by the follow-up
     * login, so both requests use the same value.
     */
    private String password;
    private String email;
    private String verifyCode;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        email = intent.getStringExtra("email");
        cellphone = intent.getStringExtra("cellphone");
        countryCode = intent.getStringExtra("countrycode");
        verifyCode = intent.getStringExtra("verifycode");
        type = intent.getStringExtra("type");
    }

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_sign_up2);
    }

    @Override
    protected void initUIComponents() {
        etPassword = findViewById(R.id.et_password);
        ivEye = findViewById(R.id.iv_eye);
        etConfirmPassword = findViewById(R.id.et_confirm_password);
        etReferral = findViewById(R.id.et_referral);
        ivConfirmEye = findViewById(R.id.iv_confirm_eye);
        tvSignUp = findViewById(R.id.tv_sign_up);
        // Starts disabled; validate enables it once both password fields have text.
        tvSignUp.setEnabled(false);
    }

    @Override
    protected void setListeners() {
        // Both password fields share this watcher, so typing in either reruns validate; the
        // referral field is not watched and never affects the button.
        etPassword.addTextChangedListener(this);
        etConfirmPassword.addTextChangedListener(this);
        ivEye.setOnClickListener(this);
        ivConfirmEye.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int setTitle() {
        return R.string.sign_up;
    }

    private void signUp(String email, String cellphone, String countryCode, String verifyCode, String type, String password, String referral) {
        // A JSONException is only printed, so the request is still sent with whatever keys were
        // put before it.
        JSONObject object = new JSONObject();
        try {
            object.put("email", email);
            object.put("cellphone", cellphone);
            object.put("country_code", countryCode);
            object.put("verification_code", verifyCode);
            object.put("credential_type", type);
            object.put("user_key", password);
            object.put("referral_code", referral);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON string is sent along with its MD5 and the current time in seconds, while the
        // same values are also passed as separate arguments; the callback runs on the main thread.
        WSClient.instance(getActivity(), true, true)
                .run(WSManager.signUp(false,
                        AppUtils.getMd5(object.toString()),
                        AppUtils.getCurrentSecond(),
                        object.toString(),
                        type,
                        email,
                        countryCode,
                        cellphone,
                        verifyCode,
                        password,
                        referral,
                        new WSManager.Callback<PBBaseObj>() {
                            @Override
                            public void doInMainThread(PBBaseObj obj) {
                                super.doInMainThread(obj);
                                if (obj != null) {
                                    // "0000" is treated as success: the server message is toasted
                                    // and login starts; any other status toasts error_message, and
                                    // a null response shows nothing.
                                    if ("0000".equals(obj.status_code)) {
                                        AppUtils.showToast(getActivity(), obj.message);
                                        login();
                                    } else {
                                        AppUtils.showToast(getActivity(), obj.error_message);
                                    }
                                }
                            }
                        }));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence str, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Only this callback does work; the other two watcher methods are empty, so validation
        // runs on every edit of either field.
        validate();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_eye) {
            AppUtils.setCodeShow(etPassword, ivEye);
        } else if (viewId == R.id.iv_confirm_eye) {
            AppUtils.setCodeShow(etConfirmPassword, ivConfirmEye);
        } else if (viewId == R.id.tv_sign_up) {
            if (checkValid()) {
                // The email is lowercased before sending, and the referral text is sent untrimmed,
                // possibly empty.
                signUp(email.toLowerCase(), cellphone, countryCode, this.verifyCode, type, password, etReferral.getText().toString());
            }
        }
    }

    private boolean checkValid() {
        // Trimming means a password of only spaces counts as empty here, even though validate
        // enabled the button for it.
        password = etPassword.getText().toString().trim();
        if (password.isEmpty()) {
            AppUtils.showMessageSimple(SignUp2Activity.this, R.string.password_empty);
            etPassword.requestFocus();
            return false;
        }

        // Reject passwords containing CJK characters
        String pattern = "[\\u4e00-\\u9fa5]+";
        // find() rejects the password if even one character in the range U+4E00 to U+9FA5 appears
        // anywhere, not only when the whole password consists of them.
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(password);
        if (m.find()) {
            AppUtils.showMessageSimple(SignUp2Activity.this, R.string.account_psw_wrong);
            etPassword.requestFocus();
            return false;
        }

        // Both are compared trimmed, as the password is sent trimmed.
        if (!password.equals(etConfirmPassword.getText().toString().trim())) {
            AppUtils.showMessageSimple(SignUp2Activity.this, R.string.password_confirm_invalid);
            etConfirmPassword.requestFocus();
            return false;
        }

        return true;
    }

    private void validate() {
        // Checks the raw, untrimmed text, so spaces alone enable the button; checkValid then
        // catches that case on click.
        if (TextUtils.isEmpty(etPassword.getText()) || TextUtils.isEmpty(etConfirmPassword.getText())) {
            NMUtils.setBackground(tvSignUp, R.drawable.button_login);
            tvSignUp.setEnabled(false);
        } else {
            NMUtils.setBackground(tvSignUp, R.drawable.shape_pb_button);
            tvSignUp.setEnabled(true);
        }
    }


    private void login() {
        // Only a success listener is attached here; on success loginSuccess runs on the main
        // thread, using the same user name that getUserName derives.
        WSClient.instance(this, true, true)
                .setOnSuccessMainThreadListener(new WSClient.OnSuccessListener() {
                    @Override
                    public void onSuccess() {
                        loginSuccess();
                    }
                }).run(WSManager.loginUser(getUserName(), password));
    }

    private void loginSuccess() {
        // Sends the device token twice, first with "LOGIN" then with "REG", both under the same
        // user name, before saving the login flag and the name.
        AppUtils.actionDeviceToken(this, "LOGIN", getUserName());
        AppUtils.actionDeviceToken(this, "REG", getUserName());
        SPManager.getInstance().setHasLogin(true);
        SPManager.getInstance().saveUserName(getUserName());

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // finish() closes this sign-up step once MainActivity is started.
        finish();
    }

    // Phone sign-ups use the country code digits followed by the cellphone number as user name
    private String getUserName() {
        String username;
        if (!email.contains("@")) {
            username = countryCode.replace("+", "") + cellphone;
        } else {
            username = email.toLowerCase();
        }

        return username;
    }
}
