/*
 * Binds the swipeRefresh view into ICOListActivity.refreshLay and clears it again on unbind. The
 * one-argument constructor searches the activity's whole window.
 */
package com.fenberen.piggiebank.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenberen.piggiebank.R;

public class ICOListActivity_ViewBinding implements Unbinder {
  private ICOListActivity target;

  @UiThread
  public ICOListActivity_ViewBinding(ICOListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ICOListActivity_ViewBinding(ICOListActivity target, View source) {
    this.target = target;

    // Throws if the layout has no swipeRefresh view of type SwipeRefreshLayout, naming the field
    // in the message.
    target.refreshLay = Utils.findRequiredViewAsType(source, R.id.swipeRefresh, "field 'refreshLay'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ICOListActivity target = this.target;
    // A second unbind throws, because target is already null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLay = null;
  }
}
