/*
 * Lists transfer entries by account number and detail; tapping a row opens TransferDetailsActivity
 * with that entry's to_user as "toUsername", started for a result with request code 16, so the
 * context must be an Activity.
 */
package com.fenberen.piggiebank.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valranor.android.core.abstracts.NMAdapter;
import com.valranor.android.core.abstracts.NMViewHolder;
import com.valranor.android.core.objects.ExchangeTransferListObj;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.TransferDetailsActivity;

import java.util.ArrayList;

public class TransferAdapter extends NMAdapter<NMViewHolder> {

    private ArrayList<ExchangeTransferListObj.Transfer> mList;
    /**
     * Last bound entry, only used within onBindViewHolder.
     */
    private ExchangeTransferListObj.Transfer data;
    private Context mContext;

    public TransferAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list is stored as given; null shows no rows.
     */
    public void setData(ArrayList<ExchangeTransferListObj.Transfer> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public NMViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(this, parent, R.layout.item_transfer);
    }

    @Override
    public void onBindViewHolder(NMViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        if(mList != null) {
            data = mList.get(position);
            if(data != null) {
                viewHolder.tvNum.setText(data.acc_no);
                viewHolder.tvName.setText(data.detail);
            }
            // The listener sits on the child view with id layout, not on itemView.
            viewHolder.itemView.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext,TransferDetailsActivity.class);
                    // The entry is read at click time through getAdapterPosition, so it matches
                    // the row now in that place.
                    intent.putExtra("toUsername", mList.get(viewHolder.getAdapterPosition()).to_user);
                    ((Activity) mContext).startActivityForResult(intent, 16);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList!=null?mList.size():0;
    }

    class ViewHolder extends NMViewHolder {
        private TextView tvName;
        private TextView tvNum;

        ViewHolder(RecyclerView.Adapter<? extends NMViewHolder> mAdapter, ViewGroup parent, int layoutId) {
            super(mAdapter, parent, layoutId);
        }

        @Override
        protected void initUI() {
            tvName = itemView.findViewById(R.id.tv_name);
            tvNum = itemView.findViewById(R.id.tv_num);
        }
    }
}
