/*
 * Connects the five TextView fields of EWalletRecordsAdapter.ViewHolder to views in a row's
 * layout, and later clears them. The constructor looks up each view by id in the source view and
 * fails with an error naming the field if the view is missing or of another type. unbind releases
 * every reference and may run only once per binding.
 */
package com.fenberen.piggiebank.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenberen.piggiebank.R;

public class EWalletRecordsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private EWalletRecordsAdapter.ViewHolder target;

  @UiThread
  public EWalletRecordsAdapter$ViewHolder_ViewBinding(EWalletRecordsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvMonth = Utils.findRequiredViewAsType(source, R.id.tv_month, "field 'tvMonth'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvProductName = Utils.findRequiredViewAsType(source, R.id.tv_product_name, "field 'tvProductName'", TextView.class);
    target.tvSmartContract = Utils.findRequiredViewAsType(source, R.id.tv_smart_contract, "field 'tvSmartContract'", TextView.class);
    target.tvInvestment = Utils.findRequiredViewAsType(source, R.id.tv_investment, "field 'tvInvestment'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EWalletRecordsAdapter.ViewHolder target = this.target;
    // A second unbind call throws, because the first call already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding stops holding the holder even though the fields
    // are still being reset.
    this.target = null;

    target.tvMonth = null;
    target.tvTime = null;
    target.tvProductName = null;
    target.tvSmartContract = null;
    target.tvInvestment = null;
  }
}
