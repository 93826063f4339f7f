/*
 * Fetches the pending withdrawals for the records screen, maps each one to a transaction row the
 * shared adapter can show, and switches between the list and the no-data text. initArg builds a
 * fresh argument bundle so the base class receives the withdrawal type. loadData's callback runs
 * on the main thread and writes straight into the views it finds by id.
 */
package com.fenberen.piggiebank.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.objects.PendingWithdraObj;
import com.valranor.android.core.objects.TransactionObj;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.adapter.TransactionAdapter;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;

import java.util.ArrayList;

/**
 * Withdrawal records: RecordsActivity's screen listing the pending withdrawals. It is opened
 * without extras, so the type is supplied here.
 */
public class WithdrawalRecordsActivity extends RecordsActivity {

	@Override
	protected boolean initArg(Bundle bundle) {
		// The incoming bundle is ignored; only the type key is set before the base class reads it.
		Bundle args = new Bundle();
		args.putInt(TYPE, WITHDRAW);
		return super.initArg(args);
	}

	@Override
	protected void loadData() {
		// The request sends an empty JSON body together with the MD5 of that same body and the
		// current second.
		WSClient.instance(getActivity(), true, true)
				.run(WSManager.getWithdrawalList(AppUtils.getMd5("{}"), AppUtils.getCurrentSecond(), "{}",
						new WSManager.Callback<PendingWithdraObj>() {
							@Override
							public void doInMainThread(PendingWithdraObj obj) {
								super.doInMainThread(obj);
								if (obj == null) {
									return;
								}
								// Any status other than "0000" is shown as a toast and leaves the
								// list as it was.
								if (!"0000".equals(obj.status_code)) {
									AppUtils.showToast(getActivity(), obj.error_message);
									return;
								}
								// Each pending withdrawal becomes an in-process row of the records list.
								ArrayList<TransactionObj.Transaction> items = new ArrayList<>();
								if (obj.data != null && obj.data.pending_withdrawal_list != null) {
									for (PendingWithdraObj.PendingWithdra withdra : obj.data.pending_withdrawal_list) {
										TransactionObj.Transaction item = new TransactionObj.Transaction();
										item.currency = withdra.currency;
										item.amount = withdra.amount;
										item.date = withdra.date;
										item.main_detail = getString(R.string.withdrawal);
										item.sub_detail = withdra.status;
										item.status = "In Process";
										items.add(item);
									}
								}
								// The cast below requires the list's adapter to be a
								// TransactionAdapter.
								RecyclerView recyclerView = findViewById(R.id.recyclerView);
								((TransactionAdapter) recyclerView.getAdapter()).setData(items);
								// An empty result, including a missing list, hides the list and
								// shows the no-data text.
								recyclerView.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);
								findViewById(R.id.tv_no_data).setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
							}
						}));
	}
}
