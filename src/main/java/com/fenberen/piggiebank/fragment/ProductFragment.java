/*
 * Shows the list of offers and, when the screen was opened from a notification, opens the offer
 * that the notification named. initData reads an offerId query parameter from the activity's
 * intent data, and loadData fetches the offers. On success the adapter gets the data first, then
 * onNotificationToOffer looks for the matching offer and clicks its row after a short delay.
 */
package com.fenberen.piggiebank.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.objects.OfferListObj;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMFragment;
import com.fenberen.piggiebank.adapter.ProductAdapter;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;
import com.fenberen.piggiebank.utils.shortcut.NotificationUtils;

/**
 * 产品列表
 */

public class ProductFragment extends NMFragment {

    private RecyclerView recyclerView;
    private ProductAdapter mAdapter;

    private String offerId;
    
    @Override
    protected void initData(Bundle savedInstanceState) {
        // Only intents carrying the NotificationUtils.TAG extra count as notification launches;
        // for any other launch offerId stays null and no row is clicked.
        if (getActivity() != null && getActivity().getIntent().getStringExtra(NotificationUtils.TAG) != null) {
            Uri data = getActivity().getIntent().getData();
            if (data != null) {
                // 获取后面的参数
                offerId = data.getQueryParameter("offerId");
            }
        }
    }

    @Override
    protected View initRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product, container, false);
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        getProductList();
    }

    @Override
    protected void initUIComponents(View rootView, Bundle savedInstanceState) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new ProductAdapter(getActivity());
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void setListeners(View rootView) {

    }

    // 获取产品列表
    private void getProductList() {
        // Sends the MD5 of "{}" with the current second; doInMainThread handles the reply.
        WSClient.instance(getActivity(), true, true)
                .run(WSManager.getOffer(
                        AppUtils.getMd5("{}"),AppUtils.getCurrentSecond(),
                        new WSManager.Callback<OfferListObj>() {
                            @Override
                            public void doInMainThread(OfferListObj obj) {
                                super.doInMainThread(obj);
                                if (obj != null) {
                                    if (!isDetached()) {
                                        if ("0000".equals(obj.status_code)) {
                                            OfferListObj.Data data = obj.data;
                                            // A successful reply without data leaves both the list
                                            // and any pending notification jump untouched.
                                            if (data == null) {
                                                return;
                                            }
                                            if (mAdapter != null) {
                                                mAdapter.setData(data);
                                                onNotificationToOffer(data);
                                            }
                                        } else {
                                            AppUtils.showToast(getActivity(), obj.error_message);
                                        }

                                    }
                                }
                            }
                        })
                );
    }


    // opens the offer named in the notification; child index is shifted by one
    private void onNotificationToOffer(OfferListObj.Data data){
        try {
            if (offerId != null) {
                // Stops at the first offer whose offer_id equals offerId. A match at index 2 sends
                // the click to child 3 after 500 ms, which leaves time for the adapter's new rows
                // to be laid out. Any exception, such as from a null offer_list or offer_id, is
                // printed and the jump is dropped.
                for (int i=0;i<data.offer_list.size();i++){
                    if (data.offer_list.get(i).offer_id.equals(offerId)) {
                        final int finalI = i + 1;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                View child = recyclerView.getChildAt(finalI);
                                // getChildAt returns only the views currently laid out, so a
                                // target outside them yields null and nothing is clicked.
                                if (child != null) {
                                    child.performClick();
                                }
                            }
                        }, 500);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
