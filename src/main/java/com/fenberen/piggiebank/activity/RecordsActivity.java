/*
 * Lists transaction records of one kind, chosen by an int extra under TYPE that show() puts into
 * the launch Intent. initArg reads the type, and loadData maps it to the trans_set and daterange
 * values of one request. The callback merges pending and completed transactions into
 * TransactionAdapter and shows the no-data text when the result is empty. For PAYMENT_COLLECT,
 * only transactions whose payment method is CAP are kept.
 */
package com.fenberen.piggiebank.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.objects.TransactionObj;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.adapter.TransactionAdapter;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordsActivity extends NMActivity {
	/**
	 * Intent extra key; its value must be one of the three nonzero constants below.
	 */
	public static final String TYPE = "TYPE";
	public static final int WITHDRAW = 100;
	public static final int PAYMENT_ALL = 101;
	public static final int PAYMENT_COLLECT = 102;

	private RecyclerView mRecyclerView;
	private TransactionAdapter mAdapter;
	private TextView tvNoData;

	private int type;

	@Override
	protected int setTitle() {
		return R.string.records;
	}

	public static void show(Context context, int type) {
		Intent intent = new Intent(context, RecordsActivity.class);
		intent.putExtra(TYPE, type);
		context.startActivity(intent);
	}

	@Override
	protected boolean initArg(Bundle bundle) {
		// Bundle.getInt returns 0 for a missing key, so 0 means no type was passed, and false is
		// returned to NMActivity.
		type = bundle.getInt(TYPE);
		if (type != 0) {
			return true;
		}
		return false;
	}

	@Override
	protected void initRootView() {
		setContentView(R.layout.activity_records);
	}

	@Override
	protected void initUIComponents() {
		tvNoData = findViewById(R.id.tv_no_data);
		mRecyclerView = findViewById(R.id.recyclerView);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mAdapter = new TransactionAdapter(this);
		mRecyclerView.setAdapter(mAdapter);
		// Both payment types share the collect_no_records empty text; WITHDRAW keeps the layout's
		// own text.
		if (type == PAYMENT_ALL || type == PAYMENT_COLLECT) {
			tvNoData.setText(R.string.collect_no_records);
		}

	}

	@Override
	protected void loadData() {
		// WITHDRAW requests trans_set ex with daterange 30. Both payment types request tr with 60,
		// and only the callback tells them apart. Any other type sends no request.
		if (type == WITHDRAW) {
			getList("1", "ex", "30", "", "");
		} else if (type == PAYMENT_ALL || type == PAYMENT_COLLECT) {
			getList("1", "tr", "60", "", "");
		}

	}

	private void getList(String pageNumber, String transSet, String dateRange, String transType, String paymentMethod) {

		// Only page_number, trans_set and daterange go into the JSON body; its string form is
		// MD5-hashed and sent with the current second. transType and paymentMethod are passed
		// separately and are empty from loadData.
		JSONObject params = new JSONObject();
		try {
			params.put("page_number", pageNumber);
			params.put("trans_set", transSet);
			params.put("daterange", dateRange);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		WSClient.instance(getActivity(), true, true)
				.run(WSManager.getTransactionList(
						AppUtils.getMd5(params.toString()), AppUtils.getCurrentSecond(), params.toString(),
						pageNumber, transSet, dateRange, transType, paymentMethod, new WSManager.Callback<TransactionObj>() {

							@Override
							public void doInMainThread(TransactionObj obj) {
								super.doInMainThread(obj);
								if (obj != null) {
									if ("0000".equals(obj.status_code)) {
										TransactionObj.Data data = obj.data;
										if (data != null && mAdapter != null) {
											ArrayList<TransactionObj.Transaction> items = new ArrayList<>();
											// Pending transactions come before completed ones in
											// the merged list. Example: with two pending and one
											// completed, and only one pending using CAP, WITHDRAW
											// or PAYMENT_ALL shows three rows and PAYMENT_COLLECT
											// shows one.
											if (type == RecordsActivity.WITHDRAW || type == RecordsActivity.PAYMENT_ALL) {
												items.addAll(data.pending_transaction_list);
												items.addAll(data.completed_transaction_list);
											} else {
												for (TransactionObj.Transaction pending : data.pending_transaction_list) {
													if ("CAP".equals(pending.payment_method)) {
														items.add(pending);
													}
												}
												for (TransactionObj.Transaction complete : data.completed_transaction_list) {
													if ("CAP".equals(complete.payment_method)) {
														items.add(complete);
													}
												}
											}
											mAdapter.setData(items);
											// The list and the no-data text are shown in turn, so
											// an empty filtered result displays the empty message.
											mRecyclerView.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);
											tvNoData.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
										}

									} else {
										AppUtils.showToast(getActivity(), obj.error_message);
									}
								}
							}
						}));
	}
}
