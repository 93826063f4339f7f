/*
 * Lists countries as name and code rows from two parallel lists and reports the tapped row's
 * position to an onClick listener. setData stores both lists without redrawing, and getItemCount
 * follows the name list. Each bind attaches a new click listener that captures the bound position.
 */
package com.fenberen.piggiebank.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valranor.android.core.abstracts.NMAdapter;
import com.valranor.android.core.abstracts.NMViewHolder;
import com.fenberen.piggiebank.R;

import java.util.ArrayList;

public class CountryChooseAdapter extends NMAdapter<NMViewHolder> {

    private ArrayList<String> code = new ArrayList<>();
    private ArrayList<String> name = new ArrayList<>();
    private onClick mOnClick;

    public CountryChooseAdapter(onClick onClick) {
        mOnClick = onClick;
    }


    /**
     * The lists are kept, not copied. code must be at least as long as country, because rows are
     * counted from names and both lists are read at the same index.
     */
    public void setData(ArrayList<String> country, ArrayList<String> code) {
        this.code = code;
        this.name = country;
    }

    @Override
    public NMViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(this, parent, R.layout.item_country_code);
    }

    @Override
    public void onBindViewHolder(NMViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // When the code list is empty, rows still exist but keep whatever text their views already
        // hold; the click listener is set either way.
        if (name != null && code != null && name.size() > 0 && code.size() > 0) {
            viewHolder.tvCountryName.setText(name.get(position));
            viewHolder.tvCountryCode.setText(code.get(position));
        }
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClick != null) {
                    // The position captured at bind time is the index into the name and code lists
                    // passed to setData.
                    mOnClick.click(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return name != null ? name.size() : 0;
    }

    class ViewHolder extends NMViewHolder {
        private TextView tvCountryCode;
        private TextView tvCountryName;
        private View layout;

        public ViewHolder(RecyclerView.Adapter<? extends NMViewHolder> adapter, ViewGroup parent, int layoutId) {
            super(adapter, parent, layoutId);
        }

        @Override
        protected void initUI() {
            tvCountryCode = itemView.findViewById(R.id.tv_country_code);
            tvCountryName = itemView.findViewById(R.id.tv_country_name);
            layout = itemView.findViewById(R.id.layout);
        }
    }

    public interface onClick {
        void click(int position);
    }
}
