/*
 * Shows the signed-in user's account screen and refreshes it through a chain of three web
 * requests. getUserinfo runs first and, when it finishes, starts getCurrencyList, whose finish
 * starts getUpdate, whose finish stops the pull-to-refresh spinner. The same isShowLoading flag is
 * passed down the whole chain. Results land in AccountAdapter: first the user info read back from
 * SPManager, then the "caupdate" notices as parallel content and URL lists. Without a stored login
 * the hosting activity is finished instead.
 */
package com.fenberen.piggiebank.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.objects.NotificationDataObj;
import com.valranor.android.core.objects.NotificationObj;
import com.valranor.android.core.objects.PBUpdateObj;
import com.valranor.android.core.objects.UserInfoObj;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.LoginActivity;
import com.fenberen.piggiebank.activity.base.NMFragment;
import com.fenberen.piggiebank.adapter.AccountAdapter;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;

import java.util.ArrayList;

public class AccountFragment extends NMFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private AccountAdapter mAdapter;

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts; without a login the activity is closed, otherwise
        // the data is reloaded with no loading indicator.
        if (!SPManager.getInstance().hasLogin()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            getUserinfo(false);

        }
    }

    /**
     * Second link of the chain. It sends "{}", its MD5 hash and the current second, and no
     * callback reads the reply here; only the finish listener matters, and it moves on to
     * getUpdate.
     */
    private void getCurrencyList(final boolean isShowLoading) {
        WSClient.instance(getActivity(),true,isShowLoading)
                .setOnFinishMainThreadListener(new WSClient.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        getUpdate(isShowLoading);
                    }
                })
                .run(WSManager.getCurrencyList(AppUtils.getMd5("{}"), "{}", AppUtils.getCurrentSecond()));
    }

    @Override
    protected View initRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Unlike onStart, this path also sends the user to LoginActivity before closing the
        // activity, and the first load shows the loading indicator.
        if (!SPManager.getInstance().hasLogin()) {
            LoginActivity.goToClear(getActivity(), null);
            getActivity().finish();
        } else {
            getUserinfo(true);
        }
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {

    }

    @Override
    protected void initUIComponents(View rootView, Bundle savedInstanceState) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new AccountAdapter(getActivity());
        recyclerView.setAdapter(mAdapter);

        // Kept in a field because setListeners and getUpdate's finish listener both use it.
        refreshLayout = rootView.findViewById(R.id.swipeRefresh);
    }

    @Override
    protected void setListeners(View rootView) {
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // A swipe restarts the whole chain from getUserinfo without the loading indicator; the
        // spinner is cleared only when the last request, getUpdate, finishes.
        getUserinfo(false);
    }

    private void getUserinfo(final boolean isShowLoading) {
        // Head of the request chain; its finish listener starts getCurrencyList on the main
        // thread, so the currency request always follows the user info request.
        WSClient.instance(getActivity(), true, isShowLoading)
                .setOnFinishMainThreadListener(new WSClient.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        // 获取货币信息
                        getCurrencyList(isShowLoading);
                    }
                })
                .run(WSManager.getUserInfo(AppUtils.getMd5("{}"), AppUtils.getCurrentSecond(),
                        new WSManager.Callback<UserInfoObj>(){
                            @Override
                            public void doInMainThread(UserInfoObj obj) {
                                super.doInMainThread(obj);
                                if (obj != null) {
                                    if (!isDetached()) {
                                        // "0000" is the success status, and the adapter is then
                                        // fed from SPManager rather than from obj. Any other code
                                        // shows the server's error_message as a toast. The
                                        // isDetached check keeps the callback from touching a
                                        // fragment that has left its activity.
                                        if ("0000".equals(obj.status_code)) {
                                            if (mAdapter != null) {
                                                mAdapter.setData(SPManager.getInstance().getUserInfo());
                                            }
                                        } else {
                                            AppUtils.showToast(getActivity(), obj.error_message);
                                        }
                                    }
                                }
                            }
                        }));
    }

    private void getUpdate(final boolean isShowLoading) {
        WSClient.instance(getActivity(), false, isShowLoading)
                .setOnFinishMainThreadListener(new WSClient.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        if (!isDetached()) {
                            // Stopping the spinner here, at the end of the chain, keeps it showing
                            // until all three requests have finished.
                            refreshLayout.setRefreshing(false);
                        }
                    }
                })
                .run(WSManager.getPGUpdate(new WSManager.Callback<PBUpdateObj>(){
                    @Override
                    public void doInMainThread(PBUpdateObj obj) {
                        super.doInMainThread(obj);
                        if (obj != null) {
                            if (!isDetached()) {
                                if ("0000".equals(obj.status_code)) {
                                    ArrayList<NotificationObj> notiList = obj.data;
                                    ArrayList<String> contentList = new ArrayList<>();
                                    ArrayList<String> urlList = new ArrayList<>();
                                    if (notiList != null) {
                                        for (NotificationObj noti : notiList) {
                                            NotificationDataObj dataObj = noti.data;
                                            // Only notifications whose data type is "caupdate" are
                                            // kept. Content and URL are added together, so index i
                                            // of both lists describes the same notice. For
                                            // example, three notices of which one is "caupdate"
                                            // give two one-element lists.
                                            if (dataObj != null && dataObj.type != null
                                                    && "caupdate".equals(dataObj.type)) {
                                                urlList.add(dataObj.url);
                                                contentList.add(dataObj.content);
                                            }
                                        }
                                        // The adapter is updated only when the server sent a
                                        // notification list, even an empty one; a null list leaves
                                        // the previous notices shown.
                                        if (mAdapter != null) {
                                            mAdapter.setUpdate(contentList, urlList);
                                        }
                                    }
                                } else {
                                    AppUtils.showToast(getActivity(), obj.error_message);
                                }

                            }
                        }
                    }
                }));
    }
}
