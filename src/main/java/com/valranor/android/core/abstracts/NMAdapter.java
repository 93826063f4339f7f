/*
 * RecyclerView adapter base for NMViewHolder types; subclasses must override onCreateViewHolder,
 * which returns null here.
 */
package com.valranor.android.core.abstracts;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class NMAdapter<T extends NMViewHolder> extends RecyclerView.Adapter<T> {


    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }
}
