/*
 * Lists the user's investment records in a RecyclerView with a "no data" view for an empty result.
 * Loading sends one investment request, and a successful response hands its CTKN list to
 * EWalletRecordsAdapter, then shows either the list or the empty view.
 */
package com.fenberen.piggiebank.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.objects.LockedUpObj;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.adapter.EWalletRecordsAdapter;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;

import java.util.ArrayList;

public class EWalletRecordsActivity extends NMActivity {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_no_data)
    TextView tvNoData;
    private EWalletRecordsAdapter mAdapter;

    @Override
    protected int setTitle() {
        return R.string.records;
    }

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_e_wallet_records);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initUIComponents() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(EWalletRecordsActivity.this));
        mAdapter = new EWalletRecordsAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {
        getList();
    }

    private void getList() {
        WSClient.instance(this, true, true).run(WSManager.getInvestment(new WSManager.Callback<LockedUpObj>() {
            @Override
            public void doInMainThread(LockedUpObj lockedUpObj) {
                super.doInMainThread(lockedUpObj);
                if (lockedUpObj == null) {
                    return;
                }
                if ("0000".equals(lockedUpObj.status_code)) {
                    LockedUpObj.Data data = lockedUpObj.data;
                    if (data == null) {
                        return;
                    }
                    // Only the CTKN list in the response data is shown; any other fields of the
                    // data are ignored.
                    ArrayList<LockedUpObj.LockDetails> list = data.CTKN;
                    if (list == null) {
                        // A null data object or list returns early and leaves both views as they
                        // were, unlike an empty list.
                        return;
                    }
                    if (mAdapter == null) {
                        return;
                    }
                    mAdapter.setData(list);
                    // An empty list hides the RecyclerView and shows tvNoData; three records would
                    // show the list and hide the empty view.
                    tvNoData.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                    mRecyclerView.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
                } else {
                    AppUtils.showToast(getActivity(), lockedUpObj.error_message);
                }
            }
        }));
    }
}
