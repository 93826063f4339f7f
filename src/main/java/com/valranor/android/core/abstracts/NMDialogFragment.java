/*
 * Base dialog fragment that maps the lifecycle onto four abstract hooks, each called after its
 * superclass call: initData from onCreate, initRootView from onCreateView to build the content
 * view, initUI from onViewCreated, and loadData from onActivityCreated. When it is shown as a
 * dialog, the window's title area is removed.
 */
package com.valranor.android.core.abstracts;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

abstract public class NMDialogFragment extends DialogFragment {
    protected String TAG = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initRootView(inflater, container, savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before content is added to the window, and DialogFragment adds
        // the view only after onCreateDialog returns, so this is the point where it works.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    abstract protected void initData(Bundle savedInstanceState);

    abstract protected View initRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    abstract protected void initUI(View view, Bundle savedInstanceState);

    abstract protected void loadData(Bundle savedInstanceState);


}
