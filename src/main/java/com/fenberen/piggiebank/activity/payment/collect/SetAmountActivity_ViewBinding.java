/*
 * Connects SetAmountActivity to its layout. The constructor looks up the title, the currency label
 * and two text fields, and routes clicks on the currency label and the set button to
 * onCurrencyClick and onSetAmountClick; unbind undoes all of it.
 */
package com.fenberen.piggiebank.activity.payment.collect;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenberen.piggiebank.R;

public class SetAmountActivity_ViewBinding implements Unbinder {
  private SetAmountActivity target;

  private View tvCurrencyView;

  private View btSetView;

  @UiThread
  public SetAmountActivity_ViewBinding(SetAmountActivity target) {
    // Without an explicit root view, lookups search the activity's window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetAmountActivity_ViewBinding(final SetAmountActivity target, View source) {
    this.target = target;

    target.tvSetAmountTitle = Utils.findRequiredViewAsType(source, R.id.tv_set_amount_title, "field 'tvSetAmountTitle'", TextView.class);
    View view;
    // tv_currency is both a field and a click target, so it is found once and then cast to
    // TextView.
    view = Utils.findRequiredView(source, R.id.tv_currency, "field 'tvCurrency' and method 'onCurrencyClick'");
    target.tvCurrency = Utils.castView(view, R.id.tv_currency, "field 'tvCurrency'", TextView.class);
    tvCurrencyView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before the previous one is
    // handled, so a quick double tap does not act twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCurrencyClick(p0);
      }
    });
    target.etAmount = Utils.findRequiredViewAsType(source, R.id.et_amount, "field 'etAmount'", EditText.class);
    target.etRemarks = Utils.findRequiredViewAsType(source, R.id.et_add_remarks, "field 'etRemarks'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bt_set, "method 'onSetAmountClick'");
    btSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetAmountClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SetAmountActivity target = this.target;
    // The target is cleared first, so a second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSetAmountTitle = null;
    target.tvCurrency = null;
    target.etAmount = null;
    target.etRemarks = null;

    tvCurrencyView.setOnClickListener(null);
    tvCurrencyView = null;
    btSetView.setOnClickListener(null);
    btSetView = null;
  }
}
