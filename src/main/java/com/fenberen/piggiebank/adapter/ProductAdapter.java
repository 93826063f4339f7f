/*
 * Lists investment offers, with one extra row at position 0 for the fund account that shows three
 * interest rates instead of an offer. setData takes the offers from the response data and the
 * rates from the user info stored in SPManager, then refreshes every row. onBindViewHolder maps
 * row 0 to the fund account and row n to offer n-1. Tapping a row opens InvestActivity with that
 * row's extras, or LoginActivity when no one is logged in. The offerList field is shared between
 * binds: the tenure unit near the end of a bind reads whatever offer it holds.
 */
package com.fenberen.piggiebank.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valranor.android.core.abstracts.NMAdapter;
import com.valranor.android.core.abstracts.NMViewHolder;
import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.objects.OfferListObj;
import com.valranor.android.core.objects.UserInfoObj;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.InvestActivity;
import com.fenberen.piggiebank.activity.LoginActivity;

import java.util.ArrayList;

public class ProductAdapter extends NMAdapter<NMViewHolder> {
    private Context mContext;
    /**
     * Offers from setData; row n shows list.get(n-1) because row 0 is the fund account.
     */
    private ArrayList<OfferListObj.OfferList> list;
    /**
     * Rates from the stored user info; row 0 reads the first three entries.
     */
    private ArrayList<UserInfoObj.InterestData> interests;
    /**
     * Offer set by the latest bind of an offer row, read again when the tenure unit is chosen.
     */
    private OfferListObj.OfferList offerList;

    public ProductAdapter(Context context) {
        mContext = context;
    }

    public void setData(OfferListObj.Data data) {
        // A null data makes data.offer_list throw; the exception is caught and printed, and list
        // keeps its earlier value.
        try {
            list = data.offer_list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // interests changes only when user info is stored; otherwise it keeps its earlier value.
        UserInfoObj.UserInfo userInfo = SPManager.getInstance().getUserInfo();
        if (userInfo != null)
            interests = userInfo.interest_rates;
        notifyDataSetChanged();
    }

    @Override
    public NMViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(this, parent, R.layout.item_product);
    }

    @Override
    public void onBindViewHolder(final NMViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        if (position == 0) {
            viewHolder.tvProjectName.setText(mContext.getString(R.string.fund_account));
            viewHolder.tvTag.setText("");
            // Indexes 0 to 2 are read, so at least three rates are needed; with fewer, these six
            // views are not written in this bind.
            if (interests != null && interests.size() > 2) {
                // The annual, minimum and tenure views are reused for the three rates; the int
                // cast drops the fraction, so 2.75 shows as "2".
                viewHolder.tvAnnual.setText((int) AppUtils.getDoubleNullIsZero(interests.get(0).percent).doubleValue() + "");
                viewHolder.tvMinAmt.setText((int) AppUtils.getDoubleNullIsZero(interests.get(1).percent).doubleValue() + "");
                viewHolder.tvTenure.setText((int) AppUtils.getDoubleNullIsZero(interests.get(2).percent).doubleValue() + "");
                // Each title is the yield label, a dash and that rate's currency, e.g. label-HKD.
                viewHolder.tvAnnualTitle.setText(mContext.getString(R.string.offer_annualized_yield) + "-" + interests.get(0).currency);
                viewHolder.tvMinAmtTitle.setText(mContext.getString(R.string.offer_annualized_yield) + "-" + interests.get(1).currency);
                viewHolder.tvTenureTitle.setText(mContext.getString(R.string.offer_annualized_yield) + "-" + interests.get(2).currency);
            }
        } else {
            if (list != null) {
                offerList = list.get(position - 1);
                if (offerList != null) {
                    viewHolder.tvAnnual.setText((int) AppUtils.getDoubleNullIsZero(offerList.interest_percent).doubleValue() + "");
                    if (offerList.min_lock_up_months != null) {
                        // A lock-up of "0" shows the text "No Lock Up" with an empty unit (set with
                        // the other units below) and a different text size; any other value shows
                        // as a number of months.
                        viewHolder.tvTenure.setText("0".equals(offerList.min_lock_up_months) ? "No Lock Up" : offerList.min_lock_up_months);
                        // The "0" case uses a different dimension from other lock-ups, set as
                        // pixels.
                        viewHolder.tvTenure.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize("0".equals(offerList.min_lock_up_months) ? R.dimen.phone_number_hint_size
                                : R.dimen.pickerview_textsize));
                    }
                    viewHolder.tvProjectName.setText(offerList.offer_title);
                    viewHolder.tvTag.setText(offerList.product_tag);
                    viewHolder.tvLeftAmt.setText(AppUtils.getNumberDecimalFormat(AppUtils.getDoubleNullIsZero(offerList.left_amount)));
                    viewHolder.tvMinAmt.setText(AppUtils.getNumberDecimalFormat(AppUtils.getDoubleNullIsZero(offerList.min_amount)));
                    // Integer.parseInt throws NumberFormatException for a null or non-integer
                    // progress_percent, such as "12.5".
                    viewHolder.progressBar.setProgress(Integer.parseInt(offerList.progress_percent));
                }
            }

            // Offer titles are set on every bind because row 0 writes rate titles into the same
            // views of a recycled holder.
            viewHolder.tvAnnualTitle.setText(mContext.getString(R.string.offer_annualized_yield));
            viewHolder.tvMinAmtTitle.setText(mContext.getString(R.string.min_amt));
            viewHolder.tvTenureTitle.setText(mContext.getString(R.string.offer_project_tenure));
        }
        // On row 0 the left-amount title, value, unit and progress bar are INVISIBLE, so they keep
        // their space; offer rows set them VISIBLE again after recycling.
        viewHolder.tvMaxAmtTitle.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        viewHolder.tvLeftAmt.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        viewHolder.tvMaxAmtUnit.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        viewHolder.progressBar.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);

        // Row 0 shows "%" for both rates; offer rows show " HKD" for the minimum amount.
        viewHolder.tvMinAmtUnit.setText(position == 0 ? "%" : " HKD");
        // For offer rows, a "0" lock-up gets an empty unit to match "No Lock Up"; other lock-ups
        // get the months text.
        viewHolder.tvTenureUnit.setText(position == 0 ? "%" : offerList != null && "0".equals(offerList.min_lock_up_months) ? "" : mContext.getString(R.string.mths));

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, InvestActivity.class);
                // The fund account row sends an empty offer_id, lock_up "false" and acc_fund "yes"
                // instead of offer data.
                if (position == 0) {
                    intent.putExtra("offer_id", "");
                    intent.putExtra("lock_up", "false");
                    intent.putExtra("offer_title", "Fund Account");
                    intent.putExtra("acc_fund", "yes");
                } else if (list != null){
                    // The position is read at click time, less one for the fund account row, so
                    // the click takes the offer now shown there.
                    OfferListObj.OfferList offerList = list.get(viewHolder.getAdapterPosition() - 1);
                    if (offerList != null) {
                        intent.putExtra("offer_id", offerList.offer_id);
                        intent.putExtra("lock_up", offerList.lock_up);
                        intent.putExtra("offer_title", offerList.offer_title);
                        intent.putExtra("interest_percent", offerList.interest_percent);
                    }
                }
                // Logged out, login gets the same extras with from "product" and hands them on
                // to InvestActivity.
                if (!SPManager.getInstance().hasLogin()) {
                    intent.setClass(mContext, LoginActivity.class);
                    intent.putExtra("from", "product");
                }
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row more than the offers, so the fund account row shows even when there is no list.
        return list != null ? list.size() + 1 : 1;
    }

    public class ViewHolder extends NMViewHolder {
        private TextView tvMaxAmtTitle, tvMaxAmtUnit;
        private TextView tvAnnual, tvMinAmt, tvTenure, tvLeftAmt, tvTag;
        private TextView tvMinAmtUnit, tvTenureUnit;
        private TextView tvAnnualTitle, tvMinAmtTitle, tvTenureTitle;
        private ProgressBar progressBar;
        private TextView tvProjectName;

        public ViewHolder(RecyclerView.Adapter<? extends NMViewHolder> mAdapter, ViewGroup parent, int layoutId) {
            super(mAdapter, parent, layoutId);
        }

        @Override
        protected void initUI() {
            tvAnnual = itemView.findViewById(R.id.tv_annualized_rate);
            tvTenure = itemView.findViewById(R.id.tv_invest_tenure);
            tvProjectName = itemView.findViewById(R.id.tv_project_name);
            tvTag = itemView.findViewById(R.id.tv_tag);
            tvLeftAmt = itemView.findViewById(R.id.tv_left_amt);
            tvMinAmt = itemView.findViewById(R.id.tv_min_investment);
            tvMinAmtUnit = itemView.findViewById(R.id.tv_min_investment_unit);
            progressBar = itemView.findViewById(R.id.progress_bar);
            tvTenureUnit = itemView.findViewById(R.id.tv_invest_tenure_unit);

            tvAnnualTitle = itemView.findViewById(R.id.tv_annualized);
            tvMinAmtTitle = itemView.findViewById(R.id.tv_min_investment_title);
            tvTenureTitle = itemView.findViewById(R.id.tv_invest_tenure_title);
            // The max-amount title and unit are only shown or hidden, never written.
            tvMaxAmtTitle = itemView.findViewById(R.id.tv_max_investment_title);
            tvMaxAmtUnit = itemView.findViewById(R.id.tv_max_investment_unit);
        }
    }
}
