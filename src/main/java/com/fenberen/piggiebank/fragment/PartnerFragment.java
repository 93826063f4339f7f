/*
 * Shows the fixed fragment_partner layout; every other lifecycle hook is empty, so nothing is
 * loaded or wired up.
 */
package com.fenberen.piggiebank.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMFragment;

public class PartnerFragment extends NMFragment {

    /**
     * Set in initRootView to the inflated layout, which is also returned as the fragment's root.
     */
    private View mView;

    @Override
    protected View initRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_partner, container, false);
        return mView;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData(Bundle savedInstanceState) {

    }

    @Override
    protected void initUIComponents(View rootView, Bundle savedInstanceState) {

    }

    @Override
    protected void setListeners(View rootView) {

    }
}
