/*
 * RecyclerView holder base that inflates or takes an item view, keeps its context, and hands the
 * view to initUIComponents. It does no view binding and holds no adapter reference.
 */
package com.valranor.android.core.abstracts;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

abstract public class NMViewHolderOld extends RecyclerView.ViewHolder {
    private Context context;

    public NMViewHolderOld(int resId, ViewGroup container) {
        this(LayoutInflater.from(container.getContext()).inflate(resId, container, false));
    }

    public NMViewHolderOld(View view) {
        super(view);
        context = view.getContext();
        // Called from the constructor, so subclass fields have not been initialized yet when it
        // runs.
        initUIComponents(view);
    }

    protected abstract void initUIComponents(View view);

    public Context getContext() {
        return context;
    }

    /**
     * Walks the ContextWrapper chain until it finds an Activity, and returns null if the chain
     * ends elsewhere.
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
