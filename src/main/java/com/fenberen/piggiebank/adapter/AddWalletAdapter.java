package com.fenberen.piggiebank.adapter;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valranor.android.core.abstracts.NMAdapter;
import com.valranor.android.core.abstracts.NMViewHolder;
import com.fenberen.piggiebank.R;

/**
 * Fixed list of two wallet rows followed by a footer row with the add button. onBindViewHolder
 * binds nothing, so the rows show their layout contents.
 */
public class AddWalletAdapter extends NMAdapter<NMViewHolder> {

    private static final int ITEM_BODY = 0;
    private static final int ITEM_FOOT = 1;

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
            // Any other view type falls back to a wallet row.
            default:
                holder = new ViewHolder(this, parent, R.layout.item_wallet);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(NMViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // Must stay in step with the footer check in getItemViewType: the footer is the last row,
        // at position 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 2) {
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
            tvWalletName = (TextView) itemView.findViewById(R.id.tv_wallet_name);
            tvMoney = (TextView) itemView.findViewById(R.id.tv_money);
        }
    }

    class FootHolder extends NMViewHolder {
        private FloatingActionButton mButton;

        public FootHolder(RecyclerView.Adapter<? extends NMViewHolder> adapter, ViewGroup parent, int layoutId) {
            super(adapter, parent, layoutId);
        }

        @Override
        protected void initUI() {
            mButton = (FloatingActionButton) itemView.findViewById(R.id.fab_add);
        }
    }
}
