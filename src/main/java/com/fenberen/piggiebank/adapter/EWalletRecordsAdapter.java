/*
 * Lists lock-up records, one item_records row per LockedUpObj.LockDetails entry, once setData
 * supplies the list. Each row shows the product name and code, the investment date, the asset
 * symbol with its quantity, and the currency with its amount. The Context passed to the
 * constructor is used to read the fallback text for a missing date.
 */
package com.fenberen.piggiebank.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.valranor.android.core.abstracts.NMViewHolder;
import com.valranor.android.core.objects.LockedUpObj;
import com.fenberen.piggiebank.R;

import java.util.ArrayList;

public class EWalletRecordsAdapter extends com.valranor.android.core.abstracts.NMAdapter<NMViewHolder> {

    private Context mContext;
    private ArrayList<LockedUpObj.LockDetails> mList;

    @Override
    public NMViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(this, viewGroup, R.layout.item_records);
    }

    /**
     * Stores the list reference and redraws all rows. A null list makes getItemCount return zero.
     */
    public void setData(ArrayList<LockedUpObj.LockDetails> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(NMViewHolder nmViewHolder, int position) {

        final ViewHolder viewHolder = (ViewHolder) nmViewHolder;

        if (mList != null) {
            LockedUpObj.LockDetails lockDetails = mList.get(position);

            // A null entry skips every setText call for that row.
            if (lockDetails != null) {
                // A product named "Gold" with code "G1" shows "Gold-G1". A null field appears as
                // "null", because string concatenation renders null that way.
                viewHolder.tvProductName.setText(lockDetails.product_name + "-" + lockDetails.product_product_code);
                // Only the date has a fallback: a null investment_date shows the date_unknown
                // string instead.
                viewHolder.tvTime.setText(lockDetails.investment_date != null ? lockDetails.investment_date : mContext.getString(R.string.date_unknown));
                viewHolder.tvSmartContract.setText(lockDetails.asset_symbol + " " + lockDetails.investment_qty);
                viewHolder.tvInvestment.setText(lockDetails.investment_currency + " " + lockDetails.investment_amt);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    public class ViewHolder extends NMViewHolder {

        @BindView(R.id.tv_month)
        TextView tvMonth;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_product_name)
        TextView tvProductName;
        @BindView(R.id.tv_smart_contract)
        TextView tvSmartContract;
        @BindView(R.id.tv_investment)
        TextView tvInvestment;

        private ViewHolder(RecyclerView.Adapter<? extends NMViewHolder> adapter, ViewGroup parent, int layoutId) {
            super(adapter, parent, layoutId);
        }

        @Override
        protected void initUI() {
        }
    }

    public EWalletRecordsAdapter(Context mContext) {
        this.mContext = mContext;
    }
}
