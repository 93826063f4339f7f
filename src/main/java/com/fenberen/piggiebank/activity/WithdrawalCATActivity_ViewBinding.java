/*
 * Connects WithdrawalCATActivity's annotated fields to views by id and clears them again on
 * unbind. The one-argument constructor searches from the window's decor view, so it must run after
 * the content view is set. Each lookup throws if the id is missing or the view has the wrong type,
 * and the exception message names the field.
 */
package com.fenberen.piggiebank.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenberen.piggiebank.R;

public class WithdrawalCATActivity_ViewBinding implements Unbinder {
  private WithdrawalCATActivity target;

  @UiThread
  public WithdrawalCATActivity_ViewBinding(WithdrawalCATActivity target) {
    // Uses the whole window's view tree as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WithdrawalCATActivity_ViewBinding(WithdrawalCATActivity target, View source) {
    this.target = target;

    target.layRoot = Utils.findRequiredView(source, R.id.lay_root, "field 'layRoot'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.tvCurrency = Utils.findRequiredViewAsType(source, R.id.tv_currency, "field 'tvCurrency'", TextView.class);
    target.tvBuy = Utils.findRequiredViewAsType(source, R.id.tv_buy, "field 'tvBuy'", TextView.class);
    target.etAddress = Utils.findRequiredViewAsType(source, R.id.ev_ewall_add, "field 'etAddress'", EditText.class);
    target.etQuantity = Utils.findRequiredViewAsType(source, R.id.et_quantity, "field 'etQuantity'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WithdrawalCATActivity target = this.target;
    // unbind may succeed only once; a second call throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layRoot = null;
    target.mRecyclerView = null;
    target.tvCurrency = null;
    target.tvBuy = null;
    target.etAddress = null;
    target.etQuantity = null;
  }
}
