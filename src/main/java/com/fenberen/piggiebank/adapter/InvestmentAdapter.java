/*
 * Lists investments from PBInvestmentsObj.Data, one item_invest row each, once setData supplies
 * the list. The row's three text views hold the product name with an optional date, the currency
 * with the interest, and the status. Null entries leave the row untouched.
 */
package com.fenberen.piggiebank.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valranor.android.core.abstracts.NMViewHolder;
import com.valranor.android.core.objects.PBInvestmentsObj;
import com.fenberen.piggiebank.R;

import java.util.ArrayList;

public class InvestmentAdapter extends com.valranor.android.core.abstracts.NMAdapter<NMViewHolder> {

    private ArrayList<PBInvestmentsObj.Data> mData;
    private Context mContext;

    public void setData(ArrayList<PBInvestmentsObj.Data> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public NMViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(this, viewGroup, R.layout.item_invest);
    }

    @Override
    public void onBindViewHolder(NMViewHolder nmViewHolder, int position) {

        final ViewHolder viewHolder = (ViewHolder) nmViewHolder;

        if (mData != null) {
            PBInvestmentsObj.Data data = mData.get(position);

            if (data != null) {
                // The date goes on a second line only when it is non-empty. With a null or empty
                // date, TextUtils.isEmpty is true and the text is just the product name.
                viewHolder.tvTime.setText(data.product_name + (TextUtils.isEmpty(data.date) ? "" : "\n" + data.date));
                // Currency and interest_earne are joined by one space, for example "USD 5".
                viewHolder.tvDetail.setText(data.currency + " " + data.interest_earne);
                viewHolder.tvStatus.setText(data.status);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mData != null ? mData.size() : 0;
    }

    /**
     * Field names differ from the view ids: tvDetail reads tv_type and tvStatus reads tv_amount,
     * so the texts land in those views.
     */
    class ViewHolder extends NMViewHolder {

        private TextView tvTime;
        private TextView tvDetail;
        private TextView tvStatus;

        public ViewHolder(RecyclerView.Adapter<? extends NMViewHolder> adapter, ViewGroup parent, int layoutId) {
            super(adapter, parent, layoutId);
        }

        @Override
        protected void initUI() {
            tvTime = itemView.findViewById(R.id.tv_time);
            tvDetail = itemView.findViewById(R.id.tv_type);
            tvStatus = itemView.findViewById(R.id.tv_amount);
        }
    }

    public InvestmentAdapter(Context mContext) {
        this.mContext = mContext;
    }
}
