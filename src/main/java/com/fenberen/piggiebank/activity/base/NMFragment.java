/*
 * Base fragment that splits the lifecycle into abstract hooks. initData runs in onCreate before
 * super, initRootView and view binding run in onCreateView, initUIComponents and setListeners run
 * in onViewCreated, and loadData runs in onActivityCreated. The Unbinder from binding is kept so
 * the bound view fields are released in onDestroy.
 */
package com.fenberen.piggiebank.activity.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base class for the app's fragments.
 */
public abstract class NMFragment extends Fragment {

    protected final String TAG = getClass().getSimpleName();

    /**
     * Set in onCreateView and used in onDestroy to clear the bound fields.
     */
    protected Unbinder unbinder;
    protected boolean isChina;

    /**
     * Initialization data
     */
    protected abstract void initData(Bundle savedInstanceState);

    /**
     * Initialize view
     */
    protected abstract View initRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Initialize UI components
     */
    protected abstract void initUIComponents(View rootView, Bundle savedInstanceState);

    /**
     * Data request
     */
    protected abstract void loadData(Bundle savedInstanceState);

    /**
     * Set listeners
     */
    protected abstract void setListeners(View rootView);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes the fragment take part in building the options menu.
        setHasOptionsMenu(true);
        // Runs before super.onCreate, so no view exists yet.
        initData(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = initRootView(inflater, container, savedInstanceState);
        // initRootView must return the inflated root that contains every bound view, or binding
        // throws.
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initUIComponents(view, savedInstanceState);
        setListeners(view);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after the views are set up, so loaded data can be written to them.
        loadData(savedInstanceState);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

}
