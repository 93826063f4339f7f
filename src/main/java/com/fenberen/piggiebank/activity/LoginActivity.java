/*
 * Lets the user log in with either a mobile number and country code or an email address, plus a
 * password. The login button is enabled only while both text fields are non-empty. checkInvalid
 * trims the fields into userName and password, login sends them, and on success the screen saves
 * the device token, login flag and user name. If the screen was opened with "from" set to
 * "discover" or "product", it then fetches user info and the currency list before opening the next
 * screen; otherwise it returns to MainActivity. Switching between email and mobile mode swaps the
 * field contents, using per-mode drafts that the text watchers keep up to date.
 */
package com.fenberen.piggiebank.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.helpers.NMUtils;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.objects.UserInfoObj;
import com.valranor.android.core.objects.RequestCode;
import com.valranor.android.core.objects.ResultCode;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class LoginActivity extends NMActivity implements View.OnClickListener {

    private TextView tvLogin;
    private TextView tvSignUp;
    private EditText etMobile;
    private EditText etPsw;
    private EditText etCountryCode;

    private TextView tvCountryName;
    private ArrayList<String> codeList;
    private ArrayList<String> nameList;
    private View vLayoutChooseCountry;

    private ImageView ivEye;
    private TextView tvForgotPsw;

    /**
     * Set to "first" by show and goToClear; in that case the back title is hidden.
     */
    private String tag;
    private String userName;
    private String password;
    /**
     * Read from the intent in loginSuccess and read again in the getCurrencyList callback to
     * choose the next screen.
     */
    private String from;

    private View vLayout;
    private TextView tvLogMode;
    /**
     * Starts false, so the screen opens in mobile mode. Only the log-mode toggle changes it.
     */
    private boolean isEmail;
    private TextView tvAdd;
    private TextView tvLine;
    /**
     * Per-mode drafts: MyTextWatcher writes into the pair for the current mode, and the mode
     * toggle writes them back into the fields.
     */
    private String email;
    private String telephone;
    private String emailPassword;
    private String telephonePassword;

    public static void goTo(Context context, Bundle bundle) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (bundle != null)
            intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void goTo(Context context) {
        goTo(context, null);
    }

    /**
     * NEW_TASK lets callers without an activity start this screen. SINGLE_TOP reuses an existing
     * login screen when it is already on top.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("tag", "first");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * CLEAR_TASK together with NEW_TASK removes the existing task's activities, so login becomes
     * the only screen.
     */
    public static void goToClear(Context context, Bundle bundle) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("tag", "first");
        if (bundle != null)
            intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        tag = getIntent().getStringExtra("tag");
    }

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initUIComponents() {

        tvLogin = findViewById(R.id.tv_login);
        etMobile = findViewById(R.id.et_mobile_code);
        etPsw = findViewById(R.id.et_password);
        ivEye = findViewById(R.id.iv_eye);
        tvSignUp = findViewById(R.id.tv_sign_up);
        tvForgotPsw = findViewById(R.id.tv_forgot_psw);
        tvLogMode = findViewById(R.id.tv_log_mode);
        tvAdd = findViewById(R.id.tv_country_code);
        tvLine = findViewById(R.id.line_phone);

        vLayoutChooseCountry = findViewById(R.id.layout_choose_country_code);
        vLayout = findViewById(R.id.layout);
        etCountryCode = findViewById(R.id.et_country_code);
        tvCountryName = findViewById(R.id.tv_country_name);

        // Stays disabled until validate sees text in both fields.
        tvLogin.setEnabled(false);

        if (tag != null && "first".equals(tag)) {
            findViewById(R.id.tv_back_title).setVisibility(View.INVISIBLE);
        }
        tvLogMode.setText(getString(R.string.log_in_email));
        tvLogMode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // codeList and nameList are read at the same index by the country-code watcher, so entry i
        // of one must match entry i of the other.
        codeList = AppUtils.getCode(getActivity());
        nameList = AppUtils.getCountryName(getActivity());
    }

    @Override
    protected void setListeners() {
        etMobile.addTextChangedListener(new MyTextWatcher(etMobile));
        etPsw.addTextChangedListener(new MyTextWatcher(etPsw));
        tvLogin.setOnClickListener(this);
        ivEye.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        tvForgotPsw.setOnClickListener(this);
        vLayout.setOnClickListener(this);
        tvLogMode.setOnClickListener(this);
        etCountryCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The field holds digits only, so "+" is added before the lookup. For example,
                // typing "65" looks up "+65" and shows the name at the same index; a code that is
                // not in the list shows "Invalid country code". If either list is null or empty,
                // the label is left unchanged.
                if (codeList != null && codeList.size() > 0) {
                    if (nameList != null && nameList.size() > 0) {
                        String code = "+" + etCountryCode.getText().toString();
                        String name = "Invalid country code";
                        if (codeList.contains(code)) {
                            name = nameList.get(codeList.indexOf(code));
                        }
                        tvCountryName.setText(name);

                    }
                }
            }
        });
        vLayoutChooseCountry.setOnClickListener(this);

        findViewById(R.id.tv_back_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(ResultCode.RS_LOG_IN);
                finish();
            }
        });
    }

    /**
     * Checks the untrimmed text, so a field holding only spaces still enables the button;
     * checkInvalid trims and rejects that case.
     */
    private void validate() {
        boolean enable = true;
        if ((etMobile.getText().toString().length() <= 0)
                || (etPsw.getText().toString().length() <= 0)) {
            enable = false;
        }
        NMUtils.setBackground(tvLogin, enable ? R.drawable.shape_pb_button : R.drawable.button_login);
        tvLogin.setEnabled(enable);
    }


    /**
     * Stores the trimmed field values in userName and password, which login and getUserName read,
     * so it must succeed before login is called. The CJK check runs on the untrimmed password
     * text.
     */
    private boolean checkInvalid() {
        userName = etMobile.getText().toString().trim();
        password = etPsw.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            AppUtils.showMessageSimple(LoginActivity.this, R.string.user_name_empty);
            etMobile.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(password)) {
            AppUtils.showMessageSimple(LoginActivity.this, R.string.password_empty);
            etPsw.requestFocus();
            return false;
            //password must not contain Chinese characters
        } else if(Pattern.compile("[\\u4e00-\\u9fa5]+").matcher(etPsw.getText().toString()).find()){
            AppUtils.showMessageSimple(LoginActivity.this, R.string.account_psw_wrong);
            etPsw.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                if (checkInvalid()) {
                    login();
                    AppUtils.hideSoftInput(this);
                }
                break;
            case R.id.iv_eye:
                AppUtils.setCodeShow(etPsw, ivEye);
                break;
            case R.id.tv_forgot_psw:
                startActivity(new Intent(getActivity(), ForgetPasswordActivity.class));
                break;
            case R.id.tv_sign_up:
                startActivity(new Intent(getActivity(), SignUpActivity.class));
                break;
            case R.id.layout:
                AppUtils.hideSoftInput(getActivity());
                break;
            case R.id.layout_choose_country_code:
                startActivityForResult(new Intent(getActivity(), ChooseCountryActivity.class), RequestCode.RQ_GET_COUNTRY_CODE_LOGIN);
                break;
            case R.id.tv_log_mode:
                // The mode is taken from the country-code prefix's visibility: if the prefix is
                // visible (mobile mode), the screen switches to email. isEmail is updated before
                // the setText calls below, so the watchers triggered by them write into the new
                // mode's drafts and the old mode's drafts are left intact.
                isEmail = tvAdd.getVisibility() != View.GONE;
                tvAdd.setVisibility(isEmail ? View.GONE : View.VISIBLE);
                etCountryCode.setVisibility(isEmail ? View.GONE : View.VISIBLE);
                tvLine.setVisibility(isEmail ? View.GONE : View.VISIBLE);
                tvLogMode.setText(getString(isEmail ? R.string.log_in_mobile : R.string.log_in_email));
                vLayoutChooseCountry.setVisibility(isEmail ? View.GONE : View.VISIBLE);
                SpannableString hint = new SpannableString(getString(isEmail ?
                        R.string.email : R.string.mobile_number));
                etMobile.setHint(hint);

                etMobile.setText(isEmail ? email : telephone);
                etMobile.setInputType(isEmail ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS : InputType.TYPE_CLASS_NUMBER);
                etPsw.setText(isEmail ? emailPassword : telephonePassword);
                break;
        }
    }

    /**
     * The success listener runs on the main thread. The request uses getUserName and the trimmed
     * password stored by checkInvalid.
     */
    private void login() {

        WSClient.instance(this, true, true)
                .setOnSuccessMainThreadListener(new WSClient.OnSuccessListener() {
                    @Override
                    public void onSuccess() {
                        loginSuccess();
                    }
                })
                .run(WSManager.loginUser(getUserName(), password));
    }

    /**
     * An "@" in the field means email, and the trimmed address is lowercased. Otherwise the
     * country-code digits are put in front, for example "65" and "91234567" give "6591234567".
     * Because it re-reads the fields on each call, loginSuccess gets the same value on each of its
     * calls only while the fields stay unchanged.
     */
    private String getUserName() {
        return etMobile.getText().toString().contains("@") ? userName.toLowerCase() :
                etCountryCode.getText().toString().replace("+", "") + userName;
    }

    private void loginSuccess() {
        AppUtils.actionDeviceToken(this, "LOGIN", getUserName());
        SPManager.getInstance().setHasLogin(true);
        SPManager.getInstance().saveUserName(getUserName());
        from = getIntent().getStringExtra("from");
        // With no "from", or any value other than "discover" and "product", MainActivity is
        // brought forward. CLEAR_TOP with SINGLE_TOP removes the activities above an existing
        // MainActivity and reuses it.
        if (from == null || (!"discover".equals(from) && !"product".equals(from))) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {
            getUserInfo();
        }
    }

    private void showErrorLoad(int message) {
        AppUtils.showMessageSimple(this, message);
    }

    /**
     * Runs only for "discover" or "product". A null result is ignored and the user stays on this
     * screen. A status other than "0000" shows the error as a toast and stops the chain; "0000"
     * goes on to the currency list.
     */
    private void getUserInfo() {

        String requestsEnc = AppUtils.getMd5("{}");
        String timeStamp = AppUtils.getCurrentSecond();
        WSClient.instance(getActivity(), true, true)
                .run(WSManager.getUserInfo(requestsEnc, timeStamp, new WSManager.Callback<UserInfoObj>() {

                    @Override
                    public void doInMainThread(UserInfoObj userInfoObj) {
                        super.doInMainThread(userInfoObj);
                        if (userInfoObj != null) {
                            String statusCode = userInfoObj.status_code;
                            if (!"0000".equals(statusCode)) {
                                AppUtils.showToast(getActivity(), userInfoObj.error_message);
                            } else {

                                getCurrencyList();
                            }
                        }
                    }
                }));
    }

    private void getCurrencyList() {
        WSClient.instance(getActivity(), true, true)
                .setOnSuccessMainThreadListener(new WSClient.OnSuccessListener() {
                    @Override
                    public void onSuccess() {
                        // "discover" opens NotificationActivity. Any other non-null "from" opens
                        // InvestActivity with the extras this screen was given.
                        if (from != null) {
                            if ("discover".equals(from)) {
                                Intent intent = new Intent(getActivity(), NotificationActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(getActivity(), InvestActivity.class);
                                // Copies every extra this screen received, including "from", into
                                // the InvestActivity intent.
                                intent.putExtras(getIntent());
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                })
                .run(WSManager.getCurrencyList(AppUtils.getMd5("{}"), "{}", AppUtils.getCurrentSecond()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the country picker's OK result is handled. The name is set first, but setting the
        // code text then fires the country-code watcher, which replaces the name with the one
        // found in nameList whenever both lists are present. The "+" is removed because the
        // watcher adds it back.
        if (requestCode == RequestCode.RQ_GET_COUNTRY_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getBundleExtra("bundle");
                if (bundle != null) {
                    tvCountryName.setText(bundle.getString("name"));
                    etCountryCode.setText(bundle.getString("code").replace("+", ""));
                }
            }
        }
    }

    @Override
    protected int setTitle() {
        return R.string.login;
    }


    /**
     * Shared by the mobile/email and password fields. Each text change re-runs validate. After a
     * change, the field's text is saved into the draft for the current mode, so toggling modes can
     * restore it.
     */
    class MyTextWatcher implements TextWatcher {
        EditText mEditText;

        MyTextWatcher(EditText editText) {
            this.mEditText = editText;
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
                if (isEmail) {
                    email = etMobile.getText().toString();
                } else
                    telephone = etMobile.getText().toString();
            }
            if (mEditText == etPsw) {
                if (isEmail) {
                    emailPassword = etPsw.getText().toString();
                } else {
                    telephonePassword = etPsw.getText().toString();
                }
            }
        }
    }
}
