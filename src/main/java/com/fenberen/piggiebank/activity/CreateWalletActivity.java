/*
 * Collects a password, its confirmation and an acceptance tick, then asks the web service to
 * create a wallet. Every text change in either field and every checkbox change re-runs isValid,
 * which turns the create button on or off. A reply with status code "0000" shows the server
 * message, opens the ICO list and closes this screen; any other reply shows its error message.
 */
package com.fenberen.piggiebank.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.helpers.NMUtils;
import com.valranor.android.core.objects.PBBaseObj;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;

public class CreateWalletActivity extends NMActivity implements View.OnClickListener, TextWatcher {

    private TextView tvCreate;
    private TextView tvAcknowledge;
    private CheckBox mCheckBox;

    private EditText etPsw;
    private EditText etConfirmPsw;

    @Override
    protected void initData() {

    }

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_create_wallet);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initUIComponents() {
        tvCreate = findViewById(R.id.tv_create);
        tvAcknowledge = findViewById(R.id.tv_acknowledge);
        mCheckBox = findViewById(R.id.cb_accept);
        etPsw = findViewById(R.id.et_psw);
        etConfirmPsw = findViewById(R.id.et_confirm_psw);
    }

    @Override
    protected void setListeners() {
        tvCreate.setOnClickListener(this);
        tvAcknowledge.setOnClickListener(this);
        etPsw.addTextChangedListener(this);
        etConfirmPsw.addTextChangedListener(this);
        // Ticking or unticking re-checks the form, so the button reacts to the box as well as to
        // typing.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isValid();
            }
        });
    }

    private void createWallet() {
        // Sends a "create" request whose reply is handled in doInMainThread; the four string
        // arguments after "create" are passed empty.
        WSClient.instance(this, false, true).run(WSManager.createVerifyWallet("create", "", "", "", "", new WSManager.Callback<PBBaseObj>() {
            @Override
            public void doInMainThread(PBBaseObj baseObj) {
                super.doInMainThread(baseObj);
                // A null reply does nothing: no toast, no navigation, and the screen stays open.
                if (baseObj != null) {
                    if ("0000".equals(baseObj.status_code)) {
                        AppUtils.showToast(CreateWalletActivity.this.getActivity(), baseObj.message);
                        Intent intent = new Intent(CreateWalletActivity.this.getActivity(), ICOListActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        AppUtils.showToast(CreateWalletActivity.this.getActivity(), baseObj.error_message);
                    }
                }
            }
        }));
    }

    @Override
    protected int setTitle() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create:
                createWallet();
                break;
            case R.id.tv_acknowledge:
                // Tapping the acknowledge text flips the box, and the checked-change listener then
                // re-runs isValid.
                mCheckBox.setChecked(!mCheckBox.isChecked());
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The same watcher is added to both fields, so a change in either one re-checks the form.
        isValid();
    }

    /**
     * Create is enabled and styled as active only while both fields are non-empty and match, and
     * the box is ticked.
     */
    private void isValid() {
        // "abc" and "abc" with the box ticked gives true; "abc" and "abd" gives false; two empty
        // fields fail the first check. Until the first change, the button keeps whatever state the
        // layout gives it.
        boolean isValid = !TextUtils.isEmpty(etPsw.getText()) && etPsw.getText().toString().equals(etConfirmPsw.getText().toString()) && mCheckBox.isChecked();
        NMUtils.setBackground(tvCreate, isValid ? R.drawable.shape_pb_button : R.drawable.button_login);
        tvCreate.setEnabled(isValid);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
