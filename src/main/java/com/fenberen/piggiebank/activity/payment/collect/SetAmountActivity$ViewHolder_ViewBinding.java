/*
 * Binds one currency row of the SetAmountActivity popup: the constructor finds the required
 * tv_currency TextView inside the row view and stores it in the holder, and unbind releases it.
 */
package com.fenberen.piggiebank.activity.payment.collect;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenberen.piggiebank.R;

public class SetAmountActivity$ViewHolder_ViewBinding implements Unbinder {
  private SetAmountActivity.ViewHolder target;

  @UiThread
  public SetAmountActivity$ViewHolder_ViewBinding(SetAmountActivity.ViewHolder target,
      View source) {
    this.target = target;

    target.tvCurrency = Utils.findRequiredViewAsType(source, R.id.tv_currency, "field 'tvCurrency'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetAmountActivity.ViewHolder target = this.target;
    // The target is cleared on the first call, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCurrency = null;
  }
}
