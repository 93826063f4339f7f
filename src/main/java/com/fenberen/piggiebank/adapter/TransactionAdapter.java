/*
 * Lists transactions, with a status label only on row 0 when it is "In Process" and on the first
 * "Completed" row, so the labels act as section headers. When isShowDetail is set, rows with a
 * non-blank remark get an expand icon and open or close a detail area on tap. isShowed holds one
 * expanded flag per row; setData rebuilds it along with firstCompleted, and the holder's onClick
 * flips a flag and rebinds that row.
 */
package com.fenberen.piggiebank.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valranor.android.core.abstracts.NMAdapter;
import com.valranor.android.core.abstracts.NMViewHolder;
import com.valranor.android.core.objects.TransactionObj;
import com.fenberen.piggiebank.R;

import java.util.ArrayList;
import java.util.List;

public class TransactionAdapter extends NMAdapter<NMViewHolder> {
    private ArrayList<TransactionObj.Transaction> mList;
    private Context mContext;
    /**
     * Read during bind, so a change shows only after the rows are bound again.
     */
    public boolean isShowDetail = false;
    /**
     * Index of the first "Completed" transaction, or -1 when there is none.
     */
    private int firstCompleted;
    /**
     * Expanded flag per position, kept the same length as mList by setData.
     */
    private List<Boolean> isShowed = new ArrayList<>();

    public TransactionAdapter(Context context) {
        mContext = context;
    }

    /**
     * Each call starts isShowed over with one false entry per transaction.
     */
    public void setData(ArrayList<TransactionObj.Transaction> list) {
        mList = list;
        isShowed.clear();
        firstCompleted = -1;
        // A null or empty list leaves isShowed empty and firstCompleted at -1.
        if (this.mList != null && this.mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                isShowed.add(false);
            }
            // firstCompleted becomes the index of the first transaction with status "Completed";
            // when none matches, it stays -1 and no row shows the Completed label.
            for (int i = 0; i < mList.size(); i++) {
                TransactionObj.Transaction transaction = mList.get(i);
                if (transaction != null && "Completed".equals(transaction.status)) {
                    firstCompleted = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public NMViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(this, parent, R.layout.item_transactions);
    }

    @Override
    public void onBindViewHolder(NMViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // getItemCount is 0 when mList is null, so RecyclerView binds no rows then.
        TransactionObj.Transaction transaction = mList.get(position);
        if (transaction != null) {
            // E.g. statuses [In Process, In Process, Completed, Completed] give firstCompleted 2:
            // row 0 shows in process, row 2 completed, rows 1 and 3 no label.
            if ((position == 0 && "In Process".equals(transaction.status)) || position == firstCompleted) {
                // The label text follows the status, so any row labeled here that is not "In
                // Process" gets the completed text.
                viewHolder.tvStatus.setText("In Process".equals(transaction.status) ? mContext.getString(R.string.in_process) : mContext.getString(R.string.completed));
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
            } else
                viewHolder.tvStatus.setVisibility(View.GONE);
            viewHolder.tvCurrency.setText(transaction.currency);
            viewHolder.tvAmount.setText(transaction.amount);
            viewHolder.tvUser.setText(transaction.main_detail);
            // Sub detail and date go on two lines of one view.
            viewHolder.tvTime.setText(transaction.sub_detail + "\n" + transaction.date);
            if (isShowDetail) {
                if (transaction.remark == null || transaction.remark.trim().isEmpty()) {
                    viewHolder.ivExpandIcon.setVisibility(View.GONE);
                    // Clearing the listener keeps a recycled holder from toggling a row that has
                    // no remark.
                    viewHolder.itemView.setOnClickListener(null);
                } else {
                    viewHolder.ivExpandIcon.setVisibility(View.VISIBLE);
                    viewHolder.tvDetail.setText(transaction.remark);
                    // The holder is its own listener; its onClick flips this row's flag.
                    viewHolder.itemView.setOnClickListener(viewHolder);
                }
                // Applies this row's expanded flag to the detail area and icon.
                viewHolder.showDetail(position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    class ViewHolder extends NMViewHolder implements View.OnClickListener {
        private TextView tvUser, tvTime, tvAmount, tvCurrency, tvStatus, tvDetail;
        private ImageView ivExpandIcon;
        private LinearLayout layDetail;

        public ViewHolder(RecyclerView.Adapter<? extends NMViewHolder> mAdapter, ViewGroup parent, int layoutId) {
            super(mAdapter, parent, layoutId);
        }

        @Override
        protected void initUI() {
            tvUser = itemView.findViewById(R.id.tv_transfer_user);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvAmount = itemView.findViewById(R.id.tv_amount);
            tvCurrency = itemView.findViewById(R.id.tv_currency);
            tvStatus = itemView.findViewById(R.id.tv_month);
            ivExpandIcon = itemView.findViewById(R.id.im_expand_icon);
            layDetail = itemView.findViewById(R.id.lay_detail);
            tvDetail = itemView.findViewById(R.id.tv_detail);
        }

        /**
         * Expanded shows layDetail with the expand-more icon; collapsed hides it with the
         * chevron-right icon.
         */
        private void showDetail(int position) {
            if (isShowed.get(position)) {
                layDetail.setVisibility(View.VISIBLE);
                ivExpandIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
            } else {
                layDetail.setVisibility(View.GONE);
                ivExpandIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_chevron_right_black_24dp));
            }
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time; remove then add at the same index flips the flag
            // and keeps the list length.
            int position = getAdapterPosition();
            if (isShowed.get(position)) {
                isShowed.remove(position);
                isShowed.add(position, false);
            } else {
                isShowed.remove(position);
                isShowed.add(position, true);
            }
            // Rebinds only this row, which runs showDetail with the new flag.
            notifyItemChanged(position);
        }
    }
}
