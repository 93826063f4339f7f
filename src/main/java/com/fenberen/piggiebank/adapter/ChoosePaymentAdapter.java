/*
 * Shows a single-choice list of payment method names with a selected or unselected icon on each
 * row. setData fills a parallel list of flags with the first entry selected, and onBindViewHolder
 * draws each row's icon from its flag. A row click moves the selection to that row, reports its
 * position through ISelect and redraws the list.
 */
package com.fenberen.piggiebank.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valranor.android.core.abstracts.NMAdapter;
import com.valranor.android.core.abstracts.NMViewHolder;
import com.valranor.android.core.helpers.NMUtils;
import com.fenberen.piggiebank.R;

import java.util.ArrayList;

public class ChoosePaymentAdapter extends NMAdapter<NMViewHolder> {

    private Context mContext;
    private ArrayList<String> payments;
    /**
     * One boxed boolean per payment, aligned by index with payments; onBindViewHolder casts each
     * entry back to boolean.
     */
    private ArrayList<Object> isSelect = new ArrayList<>();
    private ISelect mISelect;

    public ChoosePaymentAdapter(Context context, ISelect iSelect) {
        this.mContext = context;
        this.mISelect = iSelect;
    }

    /**
     * pay must not be null, since its size is read. Three methods give the flags true, false,
     * false, so the first is preselected without any callback.
     */
    public void setData(ArrayList<String> pay) {
        this.payments = pay;
        isSelect.clear();
        for (int i = 0; i < payments.size(); i++) {
            isSelect.add(i == 0);
        }
    }

    @Override
    public NMViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(this, parent, R.layout.item_payments);
    }

    @Override
    public void onBindViewHolder(NMViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        if (payments != null) {
            viewHolder.tvPayment.setText(payments.get(position));
        }
        if(isSelect != null){
            boolean selected = (boolean) isSelect.get(position);
            NMUtils.setBackground(viewHolder.ivSelect,selected ? R.drawable.ic_selected : R.drawable.ic_not_selecte);
        }
    }

    @Override
    public int getItemCount() {
        return payments != null ? payments.size() : 0;
    }

    /**
     * Receives the adapter position of the row the user just tapped.
     */
    public interface ISelect {
        void selected(int pos);
    }

    class ViewHolder extends NMViewHolder {

        private TextView tvPayment;
        private ImageView ivSelect;

        ViewHolder(RecyclerView.Adapter<? extends NMViewHolder> adapter, ViewGroup parent, int layoutId) {
            super(adapter, parent, layoutId);
        }

        @Override
        protected void initUI() {
            tvPayment = itemView.findViewById(R.id.tv_payment_method);
            ivSelect = itemView.findViewById(R.id.iv_select);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exactly the clicked index becomes true. The callback fires once, for that
                    // index, and only when a listener was given.
                    for (int i = 0; i < isSelect.size(); i++) {
                        isSelect.set(i, getAdapterPosition() == i);
                        if (mISelect != null) {
                            if (getAdapterPosition() == i) {
                                mISelect.selected(getAdapterPosition());
                            }
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }
}
