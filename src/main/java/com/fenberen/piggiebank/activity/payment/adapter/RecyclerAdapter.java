/*
 * A generic list adapter that keeps its own copy of the items and leaves layout choice and row
 * drawing to subclasses. getItemViewType returns a layout id, which onCreateViewHolder inflates
 * directly. The subclass then builds the holder, ButterKnife fills its fields, and one click
 * listener per row reports whichever item the holder was last bound to.
 */
package com.fenberen.piggiebank.activity.payment.adapter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter whose view type is the row's layout id. Holders are bound with ButterKnife, and a row
 * click reports the holder and its item to the listener.
 */
public abstract class RecyclerAdapter<Data> extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder<Data>> {

    /**
     * Only replaceAll fills this list, and it copies the given items, so later adds to or removals
     * from the caller's collection are not seen.
     */
    private final List<Data> mDataList = new ArrayList<>();
    private AdapterListener<Data> mListener;

    /**
     * Creates the holder for a row view already inflated from getItemViewId's layout.
     */
    protected abstract ViewHolder<Data> onCreateViewHolder(View root, int viewType);

    @LayoutRes
    protected abstract int getItemViewId(int position, Data data);

    @Override
    public int getItemViewType(int position) {
        // Using the layout id as the view type lets rows with different layouts share the adapter
        // without a separate type table.
        return getItemViewId(position, mDataList.get(position));
    }

    @Override
    public ViewHolder<Data> onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        final ViewHolder<Data> holder = onCreateViewHolder(root, viewType);
        ButterKnife.bind(holder, root);
        // The listener reads holder.mData at click time, so a recycled holder reports its current
        // item, not the one it was created for.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(holder, holder.mData);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder<Data> holder, int position) {
        // Storing the item before onBind keeps the click listener in step with what the row shows.
        holder.mData = mDataList.get(position);
        holder.onBind(holder.mData);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public void replaceAll(Collection<Data> dataList) {
        mDataList.clear();
        mDataList.addAll(dataList);
        // Every row is redrawn, so a replaced list needs no tracking of positions.
        notifyDataSetChanged();
    }

    public void setOnClickListener(AdapterListener<Data> listener) {
        mListener = listener;
    }

    public interface AdapterListener<Data> {
        void onItemClick(ViewHolder<Data> viewHolder, Data data);
    }

    public static abstract class AdapterOnClickListenerImpl<Data> implements AdapterListener<Data> {
    }

    public static abstract class ViewHolder<Data> extends RecyclerView.ViewHolder {

        private Data mData;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        protected abstract void onBind(Data data);
    }
}
