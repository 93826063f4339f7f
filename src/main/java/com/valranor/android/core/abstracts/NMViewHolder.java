/*
 * RecyclerView holder base that binds ButterKnife fields on the item view, keeps the owning
 * adapter and the item's context, and then calls initUI. One constructor inflates the layout from
 * a resource id into the parent; the other takes a ready view.
 */
package com.valranor.android.core.abstracts;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

abstract public class NMViewHolder extends RecyclerView.ViewHolder {

    private final Context context;
    private final RecyclerView.Adapter<? extends NMViewHolder> adapter;

    public NMViewHolder(RecyclerView.Adapter<? extends NMViewHolder> adapter, ViewGroup container, @LayoutRes int resId) {
        // The view is inflated with attachToRoot false: the parent only supplies layout params,
        // and RecyclerView attaches the item itself.
        this(adapter, LayoutInflater.from(container.getContext()).inflate(resId, container, false));
    }

    public NMViewHolder(RecyclerView.Adapter<? extends NMViewHolder> adapter, View itemView) {
        super(itemView);
        // Binding runs before initUI, so the bound fields can be used there.
        ButterKnife.bind(this, itemView);
        this.adapter = adapter;
        this.context = itemView.getContext();
        // initUI runs inside this constructor, before the subclass's own field initializers and
        // constructor body, so it must not depend on them.
        initUI();
    }

    protected abstract void initUI();

    public RecyclerView.Adapter<? extends NMViewHolder> getAdapter() {
        return adapter;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Unwraps ContextWrapper layers, such as a Calligraphy wrapper, until it reaches an Activity.
     * It returns null when the chain ends in a context that is neither an Activity nor a wrapper,
     * for example an application context.
     */
    public Activity getActivity() {
        Context c = context;
        while (c != null) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            if (c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            } else {
                return null;
            }
        }
        return null;
    }
}
