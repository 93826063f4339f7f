/*
 * Base fragment that maps the lifecycle onto abstract hooks in order: initData, initRootView,
 * initUIComponents followed by setListeners, then loadData. Each hook runs before its matching
 * superclass call, and every subclass is registered for options-menu callbacks.
 */
package com.valranor.android.core.abstracts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class NMFragment extends Fragment {
    protected boolean isChina;
    protected final String TAG = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every subclass receives options-menu callbacks, whether or not it adds items.
        setHasOptionsMenu(true);
        // Runs before super.onCreate, so saved-state handling in the superclass has not happened
        // yet.
        initData(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initRootView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initUIComponents(view, savedInstanceState);
        setListeners(view);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Called before super.onActivityCreated, so the host activity's onCreate has finished but
        // the superclass work here has not.
        loadData(savedInstanceState);
        super.onActivityCreated(savedInstanceState);
    }

    protected abstract View initRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initUIComponents(View view, Bundle savedInstanceState);

    protected abstract void setListeners(View view);

    protected abstract void loadData(Bundle savedInstanceState);
}
