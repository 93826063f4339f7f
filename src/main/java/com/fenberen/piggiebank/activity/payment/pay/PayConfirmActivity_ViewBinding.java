/*
 * Connects PayConfirmActivity to its layout. The constructor finds four required TextViews and
 * routes debounced clicks on the submit button to submit; unbind clears the fields and the
 * listener and throws if called twice.
 */
package com.fenberen.piggiebank.activity.payment.pay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenberen.piggiebank.R;

public class PayConfirmActivity_ViewBinding implements Unbinder {
  private PayConfirmActivity target;

  private View btSubmitView;

  @UiThread
  public PayConfirmActivity_ViewBinding(PayConfirmActivity target) {
    // Without an explicit root view, lookups search the activity's window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PayConfirmActivity_ViewBinding(final PayConfirmActivity target, View source) {
    this.target = target;

    target.tvCurrency = Utils.findRequiredViewAsType(source, R.id.tv_symbol, "field 'tvCurrency'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.tvPayee = Utils.findRequiredViewAsType(source, R.id.tv_payee, "field 'tvPayee'", TextView.class);
    target.tvPayBy = Utils.findRequiredViewAsType(source, R.id.tv_payment_by, "field 'tvPayBy'", TextView.class);
    View view;
    // The submit button has no field; the view is kept only so that unbind can detach its
    // listener.
    view = Utils.findRequiredView(source, R.id.bt_pay_submit, "method 'submit'");
    btSubmitView = view;
    // Debouncing drops repeat clicks that arrive before the previous one is handled, which limits
    // duplicate submit calls from a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PayConfirmActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCurrency = null;
    target.tvAmount = null;
    target.tvPayee = null;
    target.tvPayBy = null;

    btSubmitView.setOnClickListener(null);
    btSubmitView = null;
  }
}
