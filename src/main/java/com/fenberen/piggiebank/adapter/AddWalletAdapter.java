/*
 * Feeds a RecyclerView of wallet names from a list handed in by setData, plus an add button.
 * getItemViewType compares the position with the wallet count to pick the footer,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder sets text only on wallet
 * rows. The footer button starts CreateWalletActivity from the holder's own context, so the
 * adapter keeps no Context itself.
 */
package com.fenberen.piggiebank.adapter;

import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valranor.android.core.abstracts.NMAdapter;
import com.valranor.android.core.abstracts.NMViewHolder;
import com.valranor.android.core.objects.WalletListObj;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.CreateWalletActivity;

import java.util.ArrayList;

/**
 * One row per wallet followed by a footer row whose add button opens wallet creation.
 */
public class AddWalletAdapter extends NMAdapter<NMViewHolder> {

    private static final int ITEM_BODY = 0;
    private static final int ITEM_FOOT = 1;

    private ArrayList<WalletListObj.WalletObj> walletList = new ArrayList<>();

    /**
     * Keeps the caller's list itself rather than a copy and redraws every row. The list must not
     * be null, because getItemCount and getItemViewType read its size.
     */
    public void setData(ArrayList<WalletListObj.WalletObj> data) {
        this.walletList = data;
        this.notifyDataSetChanged();
    }

    @Override
    public NMViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NMViewHolder holder = null;
        switch (viewType) {

            case ITEM_BODY:
                holder = new ViewHolder(this, parent, R.layout.item_wallet);
                break;
            case ITEM_FOOT:
                holder = new FootHolder(this, parent, R.layout.item_wallet_foot);
                break;
            // Any other view type falls back to a wallet row; getItemViewType only returns the two
            // constants.
            default:
                holder = new ViewHolder(this, parent, R.layout.item_wallet);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(NMViewHolder holder, int position) {
        // The footer holder has nothing to bind, so only wallet rows get a name, taken from the
        // wallet at the same position.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).tvWalletName.setText(walletList.get(position).wallet_name);
        }
    }

    @Override
    public int getItemCount() {
        // The footer is the last row, after the wallets.
        return walletList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With two wallets, positions 0 and 1 are wallet rows and position 2 equals the size, so
        // it becomes the footer.
        if (position == walletList.size()) {
            return ITEM_FOOT;
        } else {
            return ITEM_BODY;
        }
    }

    class ViewHolder extends NMViewHolder {
        private TextView tvWalletName;
        private TextView tvMoney;

        public ViewHolder(RecyclerView.Adapter<? extends NMViewHolder> adapter, ViewGroup parent, int layoutId) {
            super(adapter, parent, layoutId);
        }

        @Override
        protected void initUI() {
            tvWalletName = itemView.findViewById(R.id.tv_wallet_name);
            tvMoney = itemView.findViewById(R.id.tv_money);
        }
    }

    class FootHolder extends NMViewHolder {
        private FloatingActionButton mButton;

        public FootHolder(RecyclerView.Adapter<? extends NMViewHolder> adapter, ViewGroup parent, int layoutId) {
            super(adapter, parent, layoutId);
        }

        @Override
        protected void initUI() {
            mButton = itemView.findViewById(R.id.fab_add);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getContext().startActivity(new Intent(getContext(), CreateWalletActivity.class));
                }
            });
        }
    }
}
