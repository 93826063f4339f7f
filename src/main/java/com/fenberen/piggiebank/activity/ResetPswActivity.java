/*
 * Changes the logged-in user's password using old, new and confirm fields. Typing in any field
 * re-checks whether the confirm button is enabled. A tap on it runs isValid, which trims the
 * fields, stores the old and new values in oldPsw and newPsw, and reports the first problem found.
 * Only then does changePsw send both values to the server, closing the screen on success. Eye
 * icons toggle each field through AppUtils.setCodeShow, and a tap on the root layout hides the
 * keyboard.
 */
package com.fenberen.piggiebank.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.helpers.NMUtils;
import com.valranor.android.core.objects.PBBaseObj;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * @描述 重设密码
 */
public class ResetPswActivity extends NMActivity implements TextWatcher, View.OnClickListener {
	private EditText etOldCode;
	private EditText etNewCode;
	private EditText etConfirmCode;
	private TextView tvConfirm;
	private ImageView ivEye;
	private ImageView ivEyeNew;
	private ImageView ivEyeConfirm;

	/**
	 * Written by isValid just before changePsw reads them; they keep earlier values until the next
	 * confirm tap.
	 */
	private String oldPsw;
	private String newPsw;

	@Override
	protected int setTitle() {
		return R.string.reset_password;
	}

	@Override
	protected void initRootView() {
		setContentView(R.layout.activity_reset_psw);
	}

	@Override
	protected void initUIComponents() {
		etOldCode = findViewById(R.id.et_old_code);
		etNewCode = findViewById(R.id.et_new_code);
		etConfirmCode = findViewById(R.id.et_confirm_code);
		tvConfirm = findViewById(R.id.tv_confirm);
		ivEye = findViewById(R.id.iv_eye);
		ivEyeNew = findViewById(R.id.iv_eye_new);
		ivEyeConfirm = findViewById(R.id.iv_eye_confirm);
		// Starts disabled because all three fields are empty at launch.
		tvConfirm.setEnabled(false);

	}

	@Override
	protected void setListeners() {
		etOldCode.addTextChangedListener(this);
		etNewCode.addTextChangedListener(this);
		etConfirmCode.addTextChangedListener(this);
		ivEye.setOnClickListener(this);
		ivEyeNew.setOnClickListener(this);
		ivEyeConfirm.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
		findViewById(R.id.activity_change_psw).setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Uses untrimmed lengths, so whitespace-only input still enables the button, and isValid
		// then trims and rejects it. Example: a single space in the old field enables confirm, and
		// the tap shows pls_enter_old_password.
		boolean isSelected = etOldCode.getText().toString().length() > 0
				&& etNewCode.getText().toString().length() > 0
				&& etConfirmCode.getText().toString().length() > 0;
		NMUtils.setBackground(tvConfirm, isSelected ? R.drawable.shape_pb_button : R.drawable.button_login);
		tvConfirm.setEnabled(isSelected);
	}

	@Override
	protected void loadData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The root layout id is listened to so a tap outside the fields hides the keyboard.
			case R.id.activity_change_psw:
				AppUtils.hideSoftInput(this);
				break;
			case R.id.iv_eye:
				AppUtils.setCodeShow(etOldCode, ivEye);
				break;
			case R.id.iv_eye_new:
				AppUtils.setCodeShow(etNewCode, ivEyeNew);
				break;
			case R.id.iv_eye_confirm:
				AppUtils.setCodeShow(etConfirmCode, ivEyeConfirm);
				break;
			case R.id.tv_confirm:
				if (isValid()) {
					// changePsw runs only after isValid has refreshed oldPsw and newPsw.
					changePsw(oldPsw, newPsw);
				}
				break;
		}
	}

	private void changePsw(String oldPsw, String newPsw) {
		JSONObject params = new JSONObject();
		try {
			// The JSON body holds both passwords. Its MD5 and the current second are sent
			// alongside it and the raw values.
			params.put("new_password", newPsw);
			params.put("old_password", oldPsw);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		WSClient.instance(getActivity(), true, true)
				.run(WSManager.changePassword(AppUtils.getMd5(params.toString()), params.toString(), AppUtils.getCurrentSecond(), oldPsw, newPsw, new WSManager.Callback<PBBaseObj>() {
					@Override
					public void doInMainThread(PBBaseObj obj) {
						super.doInMainThread(obj);
						if (obj != null) {
							// Status 0000 shows the server's message and finishes the screen.
							// Other statuses toast error_message and leave the fields for another
							// try.
							if ("0000".equals(obj.status_code)) {
								AppUtils.showToast(getActivity(), obj.message);
								finish();
							} else {
								AppUtils.showToast(getActivity(), obj.error_message);
							}
						}
					}
				}));
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, showing its message and focusing
	 * that field: old empty, old with CJK ideographs, new empty, new with CJK ideographs, confirm
	 * empty, then new and confirm differing.
	 */
	private boolean isValid() {
		oldPsw = etOldCode.getText().toString().trim();
		if (oldPsw.isEmpty()) {
			AppUtils.showMessageSimple(this, R.string.pls_enter_old_password);
			etOldCode.requestFocus();
			return false;
		}
		// find() matches characters in the CJK unified ideograph range U+4E00 to U+9FA5 anywhere
		// in the string, so a single such character rejects the password. The confirm field is not
		// tested because it must equal the new one.
		Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]+");
		if (pattern.matcher(oldPsw).find()) {
			AppUtils.showMessageSimple(this, R.string.account_psw_wrong);
			etOldCode.requestFocus();
			return false;
		}

		newPsw = etNewCode.getText().toString().trim();
		if (newPsw.isEmpty()) {
			AppUtils.showMessageSimple(this, R.string.password_empty);
			etNewCode.requestFocus();
			return false;
		}
		if (pattern.matcher(newPsw).find()) {
			AppUtils.showMessageSimple(this, R.string.account_psw_wrong);
			etNewCode.requestFocus();
			return false;
		}

		String confirmPsw = etConfirmCode.getText().toString().trim();
		if (confirmPsw.isEmpty()) {
			AppUtils.showMessageSimple(this, R.string.password_confirm_empty);
			etConfirmCode.requestFocus();
			return false;
		}

		if (!newPsw.equals(confirmPsw)) {
			AppUtils.showMessageSimple(this, R.string.password_confirm_invalid);
			etConfirmCode.requestFocus();
			return false;
		}
		return true;


	}
}
