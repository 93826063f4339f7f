package com.fenberen.piggiebank.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.objects.TransactionObj;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMFragment;
import com.fenberen.piggiebank.adapter.TransactionAdapter;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists all transactions, pending and completed, in the date range passed in through the
 * arguments. The unfiltered sibling of DailyInterestFragment, whose layout it shares.
 */
public class TransactionFragment extends NMFragment {

    private View mView;
    private RecyclerView mRecyclerView;
    private TransactionAdapter mAdapter;
    private final ArrayList<TransactionObj.Transaction> transactions = new ArrayList<>();
    private TextView tvNoData;
    public String errorMessage = "";

    @Override
    protected View initRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_daily_interest, container, false);
        return mView;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        String startTime = bundle.getString("startTime");
        String endTime = bundle.getString("endTime");
        getList("1","all","60", startTime, endTime);
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {

    }

    @Override
    protected void initUIComponents(View rootView, Bundle savedInstanceState) {
        tvNoData = (TextView) mView.findViewById(R.id.tv_no_data);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new TransactionAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void setListeners(View rootView) {

    }

    public void getList(final String pageNumber, final String orderStatus, final String history, final String startTime, final String endTime) {
        final JSONObject params = new JSONObject();
        try {
            params.put("page_number", pageNumber);
            params.put("trans_set",orderStatus);
            params.put("daterange",history);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WSClient.instance(getContext(),true,true).setOnErrorMainThreadListener(new WSClient.OnErrorListener() {
            @Override
            public void onError(String code, String message) {
                errorMessage = message;
            }
        }).run(WSManager.getTransactionList(AppUtils.getMd5(params.toString()), AppUtils.getCurrentSecond(), params.toString(),
                pageNumber, orderStatus, history, startTime, endTime, new WSManager.Callback<TransactionObj>(){
                    @Override
                    public void doInMainThread(TransactionObj obj) {
                        super.doInMainThread(obj);
                        if (obj != null) {
                            if ("0000".equals(obj.status_code)) {
                                TransactionObj.Data data = obj.data;
                                if (data != null) {
                                    if (mAdapter != null) {
                                        transactions.clear();

                                        // Pending rows first, then completed rows; null entries
                                        // are skipped.
                                        ArrayList<TransactionObj.Transaction> pendingTransactions = data.pending_transaction_list;
                                        if (pendingTransactions != null) {
                                            for (TransactionObj.Transaction tran : pendingTransactions) {
                                                if (tran != null) {
                                                    transactions.add(tran);
                                                }
                                            }
                                        }
                                        ArrayList<TransactionObj.Transaction> completedTransactions = data.completed_transaction_list;
                                        if (completedTransactions != null) {
                                            for (TransactionObj.Transaction tran : completedTransactions) {
                                                if (tran != null) {
                                                    transactions.add(tran);
                                                }
                                            }
                                        }
                                        mAdapter.setData(transactions);
                                        tvNoData.setVisibility(transactions.size() > 0 ? View.GONE:View.VISIBLE);
                                        mRecyclerView.setVisibility(transactions.size() > 0 ? View.VISIBLE:View.GONE);
                                    }
                                }
                                errorMessage = transactions.size() > 0? "":String.format(getString(R.string.u_dont_have_any_transaction_during_selected_period), "'");
                            } else {
                                AppUtils.showToastLong(getActivity(), obj.error_message);
                                errorMessage = obj.error_message;
                            }
                        }
                    }
                }));
    }
}
