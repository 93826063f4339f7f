/*
 * Shows a list of strings, one per row in the spinner_down layout, and reports taps through the
 * ICountryCode callback given to the constructor. setData swaps in a new list and redraws.
 * onBindViewHolder sets each row's text and attaches a listener that passes the tapped row's
 * adapter position to the callback. A null list makes the adapter report zero rows.
 */
package com.fenberen.piggiebank.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valranor.android.core.abstracts.NMViewHolder;
import com.fenberen.piggiebank.R;

import java.util.ArrayList;

public class CountryCodeAdapter extends com.valranor.android.core.abstracts.NMAdapter<NMViewHolder> {

    /**
     * Starts empty rather than null, so the adapter shows zero rows before setData is first
     * called.
     */
    private ArrayList<String> countryCodeList = new ArrayList<>();

    /**
     * Holds the given list by reference and calls notifyDataSetChanged so every row is rebound.
     * Passing null empties the view through getItemCount.
     */
    public void setData(ArrayList<String> countryCodeList) {
        this.countryCodeList = countryCodeList;
        notifyDataSetChanged();
    }

    /**
     * Callback for row taps; setPosition receives the row's adapter position.
     */
    public interface ICountryCode {
        void setPosition(int position);
    }

    @Override
    public NMViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(this, viewGroup, R.layout.spinner_down);
    }

    @Override
    public void onBindViewHolder(NMViewHolder nmViewHolder, int position) {

        final ViewHolder viewHolder = (ViewHolder) nmViewHolder;

        if (countryCodeList != null) {
            String countryCode = countryCodeList.get(position);
            viewHolder.tvCountryCode.setText(countryCode);
        }

        // The position is read when the tap happens, not captured at bind time, so it stays
        // right after rows shift; it can be RecyclerView.NO_POSITION during a pending layout.
        viewHolder.tvCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mICountryCode != null) {
                    mICountryCode.setPosition(viewHolder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return countryCodeList != null ? countryCodeList.size() : 0;
    }

    class ViewHolder extends NMViewHolder {

        private TextView tvCountryCode;

        public ViewHolder(RecyclerView.Adapter<? extends NMViewHolder> adapter, ViewGroup parent, int layoutId) {
            super(adapter, parent, layoutId);
        }

        @Override
        protected void initUI() {
            tvCountryCode = itemView.findViewById(R.id.tv_currency_down);
        }
    }

    /**
     * May be null, in which case onClick does nothing and taps are ignored.
     */
    private ICountryCode mICountryCode;

    public CountryCodeAdapter(ICountryCode mICountryCode) {
        this.mICountryCode = mICountryCode;
    }
}
