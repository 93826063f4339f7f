/*
 * Connects CompletePayActivity to its layout. The constructor looks up ten required TextViews by
 * id and routes clicks on the go-back button to goMainActivity; unbind clears them and removes the
 * listener.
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

public class CompletePayActivity_ViewBinding implements Unbinder {
  private CompletePayActivity target;

  private View btGoBackView;

  @UiThread
  public CompletePayActivity_ViewBinding(CompletePayActivity target) {
    // Without an explicit root view, lookups search the activity's window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CompletePayActivity_ViewBinding(final CompletePayActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing from the layout or the
    // view is not a TextView.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_pay_complete_info_title, "field 'tvTitle'", TextView.class);
    target.tvAliasTitle = Utils.findRequiredViewAsType(source, R.id.tv_alias_title, "field 'tvAliasTitle'", TextView.class);
    target.tvAlias = Utils.findRequiredViewAsType(source, R.id.tv_alias, "field 'tvAlias'", TextView.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvPayeeRemarkTitle = Utils.findRequiredViewAsType(source, R.id.tv_payee_remarks_title, "field 'tvPayeeRemarkTitle'", TextView.class);
    target.tvPayeeRemark = Utils.findRequiredViewAsType(source, R.id.tv_payee_remarks, "field 'tvPayeeRemark'", TextView.class);
    target.tvPayerRemarkTitle = Utils.findRequiredViewAsType(source, R.id.tv_payer_remarks_title, "field 'tvPayerRemarkTitle'", TextView.class);
    target.tvPayerRemark = Utils.findRequiredViewAsType(source, R.id.tv_payer_remarks, "field 'tvPayerRemark'", TextView.class);
    View view;
    // The go-back button has no field; only its click is bound. The view is kept so that unbind
    // can remove the listener.
    view = Utils.findRequiredView(source, R.id.bt_go_back, "method 'goMainActivity'");
    btGoBackView = view;
    // Rapid repeat clicks are debounced before they reach goMainActivity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goMainActivity();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CompletePayActivity target = this.target;
    // The target is cleared first, so a second unbind throws rather than running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvAliasTitle = null;
    target.tvAlias = null;
    target.tvAccount = null;
    target.tvAmount = null;
    target.tvDate = null;
    target.tvPayeeRemarkTitle = null;
    target.tvPayeeRemark = null;
    target.tvPayerRemarkTitle = null;
    target.tvPayerRemark = null;

    // Removing the listener drops the reference its anonymous class holds to the activity.
    btGoBackView.setOnClickListener(null);
    btGoBackView = null;
  }
}
