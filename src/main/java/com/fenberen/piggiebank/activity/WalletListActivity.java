/*
 * Shows the user's wallets in a list. The base activity's hooks set the layout, attach an
 * AddWalletAdapter to a vertical RecyclerView, and stretch the header once its views are measured.
 * loadData asks the web service for the wallet list and puts a successful reply into the adapter.
 */
package com.fenberen.piggiebank.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.objects.WalletListObj;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.adapter.AddWalletAdapter;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;

public class WalletListActivity extends NMActivity{

    private View vLayout;
    private View vTokenBalance;
    /**
     * Created in initUIComponents and refilled by the wallet-list reply in loadData.
     */
    private AddWalletAdapter mAdapter;

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_wallet_list);
    }

    @Override
    protected void initUIComponents() {
        vLayout = findViewById(R.id.layout_head);
        vTokenBalance = findViewById(R.id.layout_token_balance);
        // The RecyclerView is needed only here; afterwards it is reached through the adapter.
        RecyclerView mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AddWalletAdapter();
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    protected void setListeners() {
        // Stretches the header down to just below the token balance block
        vLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vLayout.getLayoutParams();
                // The header ends a login_button-sized gap below the token balance block. For
                // example, a block at y 120 and 200 px tall, with a 48 px dimension, gives a
                // height of 368.
                layoutParams.height = (int) (vTokenBalance.getY() + vTokenBalance.getMeasuredHeight() + getResources().getDimensionPixelSize(R.dimen.login_button));
                vLayout.setLayoutParams(layoutParams);
                // Runs only on the first draw after layout; returning true lets that draw
                // continue.
                vLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int setTitle() {
        return 0;
    }

    @Override
    protected void loadData() {
        WSClient.instance(this, false, true).run(WSManager.getWalletList(new WSManager.Callback<WalletListObj>() {
            @Override
            public void doInMainThread(WalletListObj walletListObj) {
                super.doInMainThread(walletListObj);
                // A null reply is ignored. Status "0000" counts as success and replaces the
                // adapter's data, and any other status shows the server's error_message as a
                // toast.
                if (walletListObj == null) return;
                if ("0000".equals(walletListObj.status_code)) {
                    mAdapter.setData(walletListObj.data);
                } else {
                    AppUtils.showToast(getActivity(), walletListObj.error_message);
                }
            }
        }));
    }

}
