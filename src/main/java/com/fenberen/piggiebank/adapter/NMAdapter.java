/*
 * Abstract base RecyclerView adapter whose onCreateViewHolder returns null, so subclasses must
 * create their own holders.
 */
package com.fenberen.piggiebank.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.valranor.android.core.abstracts.NMViewHolder;

public abstract class NMAdapter<T extends NMViewHolder> extends RecyclerView.Adapter<T> {

    @Override
    public T onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return null;
    }
}
