/*
 * Lists offerings from ICOListObj.ICOObj, one item_ico_list row each. A row shows the name and
 * code, sales progress, minimum amount, lock-up state and a help text that can be toggled. setData
 * replaces the list and redraws. onBindViewHolder fills the row and attaches three tap listeners:
 * two swap the help icon and the help text, and one opens EWalletActivity for the item. The
 * Context from the constructor supplies resource strings and starts that activity.
 */
package com.fenberen.piggiebank.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valranor.android.core.abstracts.NMViewHolder;
import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.objects.ICOListObj;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.EWalletActivity;

import java.util.ArrayList;

public class ICOListAdapter extends com.valranor.android.core.abstracts.NMAdapter<NMViewHolder> {

    private Context mContext;
    private ArrayList<ICOListObj.ICOObj> mICOObjs;

    public void setData(ArrayList<ICOListObj.ICOObj> mICOObjs) {
        this.mICOObjs = mICOObjs;
        notifyDataSetChanged();
    }

    @Override
    public NMViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(this, viewGroup, R.layout.item_ico_list);
    }

    @Override
    public void onBindViewHolder(NMViewHolder nmViewHolder, int position) {

        final ViewHolder viewHolder = (ViewHolder) nmViewHolder;

        if (mICOObjs != null) {
            // Declared final so the item-click listener created below can capture it.
            final ICOListObj.ICOObj icoObj = mICOObjs.get(position);

            if (icoObj != null) {

                viewHolder.tvProjectName.setText(icoObj.product_name + "-" + icoObj.product_code);

                // The percent, target, sold and progress bar are set only when qty_status is
                // present. When total_paid is zero, the ternary yields "0%" without dividing,
                // which also avoids computing 0/0 when both totals are zero.
                if (icoObj.qty_status != null) {
                    // Share of the target already sold, or "0%" when nothing is sold
                    final String percent = AppUtils.getDoubleNullIsZero(String.valueOf(icoObj.qty_status.total_paid)) != 0 ? AppUtils.getNumberDecimalFormatValue(
                            (AppUtils.getDoubleNullIsZero(String.valueOf(icoObj.qty_status.total_paid))) / (AppUtils.getDoubleNullIsZero(String.valueOf(icoObj.qty_status.total_paid)) + AppUtils.getDoubleNullIsZero(String.valueOf(icoObj.qty_status.total_remaining)))
                    ) + "%" : "0%";

                    // With total_paid 25 and total_remaining 75 the value formatted here is 25 /
                    // (25 + 75) = 0.25, which getNumberDecimalFormatValue shows as "25.00" before
                    // "%" is appended.
                    viewHolder.tvProjectPercent.setText(percent);

                    // Numeric addition runs before the concatenation with "", so paid 25 and
                    // remaining 75 show "100", not "2575".
                    viewHolder.tvTarget.setText(icoObj.qty_status.total_paid + icoObj.qty_status.total_remaining + "");
                    // Only the sold amount goes through getNumberDecimalFormat; the target is
                    // shown as the raw sum.
                    viewHolder.tvSold.setText(AppUtils.getNumberDecimalFormat(icoObj.qty_status.total_paid));

                    // The bar's maximum is the whole target and its progress is the sold part, so
                    // 25 sold of 100 fills a quarter of the bar.
                    viewHolder.mProgressBar.setMax(icoObj.qty_status.total_paid + icoObj.qty_status.total_remaining);
                    viewHolder.mProgressBar.setProgress(icoObj.qty_status.total_paid);
                }

                // The same asset symbol labels all three amounts: target, sold and minimum.
                viewHolder.tvTargetUnit.setText(icoObj.asset_symbol);
                viewHolder.tvSoldUnit.setText(icoObj.asset_symbol);
                viewHolder.tvMinAmt.setText(AppUtils.getNumberDecimalFormat(icoObj.min_qty));
                viewHolder.tvAmtUnit.setText(icoObj.asset_symbol);

                // Lock-up views change only when lockup_status is present.
                if (icoObj.lockup_status != null) {

                    // The two visibilities are always opposite. Under lock-up, the layout with the
                    // day count shows and the no-lock-up text hides; otherwise the reverse.
                    viewHolder.lyLockUp.setVisibility(icoObj.lockup_status.is_under_lockup ? View.VISIBLE : View.GONE);
                    viewHolder.tvNoLockUp.setVisibility(!icoObj.lockup_status.is_under_lockup ? View.VISIBLE : View.GONE);

                    if (icoObj.lockup_status.is_under_lockup) {
                        // current_lockup_days fills the format argument of the lock_up string.
                        viewHolder.tvLockUp.setText(mContext.getResources().getString(R.string.lock_up, icoObj.lockup_status.current_lockup_days));
                    }
                }

                // Tapping the help icon shows the description and hides the icon; tapping the
                // description reverses this, so after any tap only one of the two is visible. Both
                // listeners are set again on every bind, because a holder is reused for other
                // items.
                viewHolder.ivPopupHelp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewHolder.tvHelpDesc.setVisibility(View.VISIBLE);
                        v.setVisibility(View.GONE);
                    }
                });

                viewHolder.tvHelpDesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewHolder.ivPopupHelp.setVisibility(View.VISIBLE);
                        v.setVisibility(View.GONE);
                    }
                });

                // Tapping anywhere on the row opens EWalletActivity, passing the item's
                // product_unique_code under the "unique_code" extra.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, EWalletActivity.class);
                        intent.putExtra("unique_code", icoObj.product_unique_code);
                        mContext.startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mICOObjs != null ? mICOObjs.size() : 0;
    }

    /**
     * initUI looks up every row view by id, and onBindViewHolder then uses these fields directly.
     */
    class ViewHolder extends NMViewHolder {

        private TextView tvProjectName;
        private TextView tvProjectPercent;
        private ProgressBar mProgressBar;
        private TextView tvTarget;
        private TextView tvTargetUnit;
        private TextView tvSold;
        private TextView tvSoldUnit;
        private TextView tvMinAmt;
        private TextView tvAmtUnit;
        private View lyLockUp;
        private TextView tvLockUp;
        private TextView tvNoLockUp;
        private TextView tvHelpDesc;
        private ImageView ivPopupHelp;

        public ViewHolder(RecyclerView.Adapter<? extends NMViewHolder> adapter, ViewGroup parent, int layoutId) {
            super(adapter, parent, layoutId);
        }

        @Override
        protected void initUI() {
            tvProjectName = itemView.findViewById(R.id.tv_project_name);
            tvProjectPercent = itemView.findViewById(R.id.tv_project_percent);
            mProgressBar = itemView.findViewById(R.id.progress_bar);
            tvTarget = itemView.findViewById(R.id.tv_target);
            tvTargetUnit = itemView.findViewById(R.id.tv_target_unit);
            tvSold = itemView.findViewById(R.id.tv_sold);
            tvSoldUnit = itemView.findViewById(R.id.tv_sold_unit);
            tvMinAmt = itemView.findViewById(R.id.tv_min_amt);
            tvAmtUnit = itemView.findViewById(R.id.tv_amt_unit);
            lyLockUp = itemView.findViewById(R.id.layout_lock_up);
            tvLockUp = itemView.findViewById(R.id.tv_lock_up);
            tvNoLockUp = itemView.findViewById(R.id.tv_no_lock_up);
            tvHelpDesc = itemView.findViewById(R.id.tv_help_desc);
            ivPopupHelp = itemView.findViewById(R.id.iv_popup_help);
        }
    }

    public ICOListAdapter(Context mContext) {
        this.mContext = mContext;
    }
}
