/*
 * Shows a list of ICO entries fetched from the server in a RecyclerView, with pull-to-refresh.
 * loadData fetches with a loading indicator; a swipe fetches again without one, and the finish
 * listener stops the refresh spinner. refreshLay is filled in by ICOListActivity_ViewBinding.
 */
package com.fenberen.piggiebank.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.objects.ICOListObj;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.adapter.ICOListAdapter;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;

public class ICOListActivity extends NMActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ICOListAdapter mAdapter;

    @BindView(R.id.swipeRefresh)
    SwipeRefreshLayout refreshLay;

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_icolist);
    }

    @Override
    protected void initUIComponents() {
        RecyclerView rv = findViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ICOListAdapter(this);
        rv.setAdapter(mAdapter);
        // refreshLay has to be bound before this runs, otherwise the listener call fails on null.
        refreshLay.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void loadData() {
        getICOList(true);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected int setTitle() {
        return R.string.ico_list;
    }

    /**
     * showLoading is true for the first load and false on swipe, where the SwipeRefreshLayout
     * spinner already shows progress.
     */
    private void getICOList(Boolean showLoading){
        WSClient.instance(this, false, showLoading)
                .setOnFinishMainThreadListener(new WSClient.OnFinishListener()
                {
                    @Override
                    public void onFinish()
                    {
                        //refresh complete
                        if(refreshLay != null){
                            refreshLay.setRefreshing(false);
                        }
                    }
                })
                .run(WSManager.getICOList(new WSManager.Callback<ICOListObj>(){
                    @Override
                    public void doInMainThread(ICOListObj bean) {
                        super.doInMainThread(bean);
                        if (bean != null) {
                            // On "0000" the adapter gets the ico_list; any other status, including
                            // a missing adapter, shows the server's error message.
                            if ("0000".equals(bean.status_code) && mAdapter != null){
                                mAdapter.setData(bean.data.ico_list);
                            }else{
                                AppUtils.showToast(getActivity(), bean.error_message);
                            }
                        }
                    }
                }));
    }

    @Override
    public void onRefresh() {
        getICOList(false);
    }
}
