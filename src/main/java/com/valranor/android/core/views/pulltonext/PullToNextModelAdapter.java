package com.valranor.android.core.views.pulltonext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

/**
 * Supplies the pages of a PullToNextLayout; list order is page order.
 */
public class PullToNextModelAdapter {

    private final Context mContext;
    private final List<PullToNextModel> mModels;

    public PullToNextModelAdapter(Context context, List<PullToNextModel> models) {
        this.mContext = context;
        this.mModels = models;
    }

    int getCount() {
        return mModels.size();
    }

    /**
     * Inflates the model's layout into the page and binds it.
     */
    void bindView(int position, PullToNextView page) {
        PullToNextModel model = mModels.get(position);
        View view = LayoutInflater.from(mContext).inflate(model.getLayoutViewId(), page, false);
        page.addView(view);
        model.view = view;
        model.mContext = mContext;
        model.onBindView(position, view, page);
    }
}
