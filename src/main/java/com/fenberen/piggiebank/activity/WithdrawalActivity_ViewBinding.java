/*
 * Connects WithdrawalActivity's @BindView fields to the views with matching ids and clears them
 * again on unbind. Construction must happen after the activity's content view is set, because
 * lookups run immediately and ButterKnife's required-view helpers fail when an id is absent or of
 * the wrong type.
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

import com.valranor.android.core.views.MarqueeView;
import com.fenberen.piggiebank.R;

public class WithdrawalActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; a null value marks the bindings as already cleared.
   */
  private WithdrawalActivity target;

  @UiThread
  public WithdrawalActivity_ViewBinding(WithdrawalActivity target) {
    // Without an explicit source, views are looked up under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WithdrawalActivity_ViewBinding(WithdrawalActivity target, View source) {
    // Each description string names the target field, so a failed lookup reports which field it
    // was for.
    this.target = target;

    target.tvRecords = Utils.findRequiredViewAsType(source, R.id.toolbar_right, "field 'tvRecords'", TextView.class);
    target.mvBalance = Utils.findRequiredViewAsType(source, R.id.mv_balance, "field 'mvBalance'", MarqueeView.class);
    target.mvProcessing = Utils.findRequiredViewAsType(source, R.id.mv_processing, "field 'mvProcessing'", MarqueeView.class);
    target.tvCurrency = Utils.findRequiredViewAsType(source, R.id.tv_select_currency, "field 'tvCurrency'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // vLayout and vLayoutHead are plain View fields, so no type cast is needed.
    target.vLayout = Utils.findRequiredView(source, R.id.layout, "field 'vLayout'");
    target.vLayoutHead = Utils.findRequiredView(source, R.id.layout_head, "field 'vLayoutHead'");
    target.etAmount = Utils.findRequiredViewAsType(source, R.id.et_amount, "field 'etAmount'", EditText.class);
    target.etBankName = Utils.findRequiredViewAsType(source, R.id.et_bank_name, "field 'etBankName'", EditText.class);
    target.etBranchCode = Utils.findRequiredViewAsType(source, R.id.et_branch_code, "field 'etBranchCode'", EditText.class);
    target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'etAccount'", EditText.class);
    target.etNameHolder = Utils.findRequiredViewAsType(source, R.id.et_name_holder, "field 'etNameHolder'", EditText.class);
    target.etAdditional = Utils.findRequiredViewAsType(source, R.id.et_additional, "field 'etAdditional'", EditText.class);
    target.tvWithdrawal = Utils.findRequiredViewAsType(source, R.id.tv_withdrawal, "field 'tvWithdrawal'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WithdrawalActivity target = this.target;
    // A second unbind throws instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so the guard above trips on any later call.
    this.target = null;

    target.tvRecords = null;
    target.mvBalance = null;
    target.mvProcessing = null;
    target.tvCurrency = null;
    target.tvTitle = null;
    target.vLayout = null;
    target.vLayoutHead = null;
    target.etAmount = null;
    target.etBankName = null;
    target.etBranchCode = null;
    target.etAccount = null;
    target.etNameHolder = null;
    target.etAdditional = null;
    target.tvWithdrawal = null;
    target.mRecyclerView = null;
  }
}
