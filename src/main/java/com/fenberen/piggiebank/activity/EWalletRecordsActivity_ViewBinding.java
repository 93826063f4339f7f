/*
 * Finds the activity's list view and empty-state text by id in a source view and stores them in
 * the activity's fields; ButterKnife's Utils throws if an id is missing or has the wrong type.
 */
package com.fenberen.piggiebank.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenberen.piggiebank.R;

/**
 * Binds mRecyclerView and tvNoData for EWalletRecordsActivity. unbind clears them.
 */
public class EWalletRecordsActivity_ViewBinding implements Unbinder {
  private EWalletRecordsActivity target;

  @UiThread
  public EWalletRecordsActivity_ViewBinding(EWalletRecordsActivity target) {
    // The window's decor view holds the whole content view, so both ids are searched for there.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EWalletRecordsActivity_ViewBinding(EWalletRecordsActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EWalletRecordsActivity target = this.target;
    // Because target is cleared first, a second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.tvNoData = null;
  }
}
