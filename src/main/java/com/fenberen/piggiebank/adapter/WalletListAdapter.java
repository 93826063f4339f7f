/*
 * Backs a RecyclerView of the user's wallets that always ends with one extra "add" row. setData
 * swaps in a new list and redraws. getItemCount reports one more item than the list holds, and
 * onBindViewHolder fills wallet rows with their names and turns the last position into the add
 * row, whose click opens WalletListActivity.
 */
package com.fenberen.piggiebank.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valranor.android.core.abstracts.NMAdapter;
import com.valranor.android.core.abstracts.NMViewHolder;
import com.valranor.android.core.objects.WalletListObj;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.WalletListActivity;

import java.util.ArrayList;

public class WalletListAdapter extends NMAdapter<NMViewHolder> {

    /**
     * Held by reference exactly as passed to setData, so changes made to that list show only after
     * the next redraw; it may be null.
     */
    private ArrayList<WalletListObj.WalletObj> walletList;
    private Context mContext;

    public WalletListAdapter(Context context) {
        this.walletList = new ArrayList<>();
        this.mContext = context;
    }

    /**
     * Replaces the whole list and redraws every row; with null, getItemCount still reports one
     * row.
     */
    public void setData(ArrayList<WalletListObj.WalletObj> data) {
        this.walletList = data;
        this.notifyDataSetChanged();
    }

    @Override
    public NMViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(this, parent, R.layout.item_wallet_list);
    }

    @Override
    public void onBindViewHolder(NMViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this adapter's own
        // ViewHolder.
        ViewHolder h = (ViewHolder) holder;
        
        if (walletList != null) {

            // The "add" row shows the name field's hint, so a name left by a recycled row is cleared.
            h.tvWalletName.setText("");
            if (position < walletList.size()) {
                WalletListObj.WalletObj data = walletList.get(position);
                if (data != null) {
                    h.tvWalletName.setText(data.wallet_name);
                }
            }
            // the extra last item is the "add" entry
            h.ivAdd.setVisibility(position == walletList.size()?View.VISIBLE:View.GONE);
            h.tvWalletName.setVisibility(position <= walletList.size()?View.VISIBLE:View.GONE);
            // Only the "add" row gets a click listener, which opens WalletListActivity with the
            // adapter's context; a wallet row drops one left by a recycled "add" row.
            if (h.ivAdd.getVisibility() == View.VISIBLE) {
                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, WalletListActivity.class);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                h.itemView.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        // With three wallets this returns 4: positions 0 to 2 are wallets and position 3 is the
        // add row; a null list still yields 1.
        return walletList != null? walletList.size()+1 : 1;
    }

    class ViewHolder extends NMViewHolder {

        private TextView tvWalletName;

        private ImageView ivAdd;

        public ViewHolder(RecyclerView.Adapter<? extends NMViewHolder> adapter, ViewGroup parent,
                             int resource) {
            super(adapter, parent, resource);
        }

        @Override
        protected void initUI() {
            // Caches the row's name text and add icon so that binding does not search the view
            // tree each time.
            tvWalletName = itemView.findViewById(R.id.tv_wallet_name);
            ivAdd = itemView.findViewById(R.id.iv_add);
        }
    }
}
