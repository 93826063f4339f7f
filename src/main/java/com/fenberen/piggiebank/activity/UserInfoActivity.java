/*
 * Shows the stored user profile in an editable list and saves the edited fields to the server.
 * initData loads the stored profile, and initUIComponents gives it to UserInfoAdapter, which holds
 * the edited values. A country code picked on another screen comes back through onActivityResult,
 * is kept in code and country, and is shown in the adapter. Save reads the adapter's fields, sends
 * them with the picked or stored country data, and reports the result in a toast.
 */
package com.fenberen.piggiebank.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.objects.PBBaseObj;
import com.valranor.android.core.objects.UserInfoObj;
import com.valranor.android.core.objects.RequestCode;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.adapter.UserInfoAdapter;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;

public class UserInfoActivity extends NMActivity {

    private ImageView ivBack;
    private TextView tvSave;
    private View vLayout;
    /**
     * Loaded from storage in initData and may be null, so each use below is guarded.
     */
    private UserInfoObj.UserInfo mUserInfo;
    /**
     * Both stay null until a country pick returns; saveUserInfo then falls back to the stored
     * values.
     */
    private String code, country;
    private UserInfoAdapter mAdapter;

    @Override
    protected void loadData() {

    }

    @Override
    protected void initData() {
        mUserInfo = SPManager.getInstance().getUserInfo();
    }

    @Override
    protected void initRootView() {
        // Pans the window so a focused field stays visible above the keyboard, instead of resizing
        // the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_user_info);
    }

    @Override
    protected void initUIComponents() {
        ivBack = findViewById(R.id.iv_back);
        vLayout = findViewById(R.id.layout);
        tvSave = findViewById(R.id.tv_save);
        TextView tvUsername = findViewById(R.id.tv_username);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the stored profile, possibly null, and keeps the edited values that
        // saveUserInfo reads.
        mAdapter = new UserInfoAdapter(this, mUserInfo);
        recyclerView.setAdapter(mAdapter);

        if (mUserInfo != null)
            tvUsername.setText(mUserInfo.name);

    }

    @Override
    protected void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideSoftInput(getActivity());
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUserInfo();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RQ_GET_COUNTRY_CODE_USER result with RESULT_OK and a "bundle" extra is used; the
        // bundle gives "code" and "name".
        if (requestCode == RequestCode.RQ_GET_COUNTRY_CODE_USER)
            if (resultCode == Activity.RESULT_OK)
                if (data != null) {
                    Bundle bundle = data.getBundleExtra("bundle");
                    if (bundle != null) {
                        code = bundle.getString("code");
                        country = bundle.getString("name");
                        if (mAdapter != null)
                            mAdapter.setCountryCode(code + "  " + country);
                    }
                }
    }

    /**
     * Field values are read from the adapter at save time. The prefix is the picked code, or the
     * stored country_prefix if none was picked (left out if none is stored either), with "+"
     * removed ("+65" becomes "65"). The country falls back to the stored one in the same way.
     */
    private void saveUserInfo() {
        // With no adapter nothing is sent.
        if (mAdapter != null)
            WSClient.instance(this, true, true)
                    .run(WSManager.saveUserInfo(
                            mAdapter.firstName,
                            mAdapter.lastName,
                            mAdapter.email,
                            code != null ? code.replace("+", "") : mUserInfo == null || mUserInfo.country_prefix == null ? null : mUserInfo.country_prefix.replace("+", ""),
                            mAdapter.telephone,
                            mAdapter.address,
                            country == null && mUserInfo != null ? mUserInfo.country : country,
                            new WSManager.Callback<PBBaseObj>() {

                                @Override
                                public void doInMainThread(
                                        PBBaseObj result) {
                                    super.doInMainThread(result);
                                    // Status "0000" shows message and any other status shows
                                    // error_message; the screen stays open either way, and a null
                                    // result shows nothing.
                                    if (result != null)
                                        if ("0000".equals(result.status_code))
                                            AppUtils.showToast(getActivity(), result.message);
                                        else
                                            AppUtils.showToast(getActivity(), result.error_message);
                                }
                            }));

    }

    @Override
    protected int setTitle() {
        return 0;
    }

}
