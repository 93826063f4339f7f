/*
 * Lists the user's transactions for a period, kept to one item code, in a RecyclerView, with a
 * no-data message when nothing matches. loadData reads the period from the arguments and calls
 * getList. getList posts the page, set and range as JSON along with the times, and on success
 * merges and filters the pending and completed lists into dailyInterest, which it hands to
 * TransactionAdapter. errorMessage is public and records the last failure or empty result, and
 * subclasses change itemCode to filter differently.
 */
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
import com.valranor.android.core.views.SmartPullableLayout;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMFragment;
import com.fenberen.piggiebank.adapter.TransactionAdapter;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyInterestFragment extends NMFragment {

    private View mView;
    private RecyclerView mRecyclerView;
    private SmartPullableLayout mSmartPullableLayout;
    private TransactionAdapter mAdapter;
    /**
     * Reused across requests: each successful response clears and refills this same list before
     * passing it to the adapter.
     */
    private ArrayList<TransactionObj.Transaction> dailyInterest = new ArrayList<>();
    public static final String DAILY_INTEREST = "IONLY";
    /**
     * The item code the list keeps; null keeps every transaction (TransactionFragment).
     */
    protected String itemCode = DAILY_INTEREST;
    private TextView tvNoData;
    /**
     * Empty after a load that found rows; otherwise it holds the server's error, the message from
     * the error listener, or the localized no-transactions text.
     */
    public String errorMessage = "";

    @Override
    protected View initRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_daily_interest, container, false);
        return mView;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        // The arguments must carry "startTime" and "endTime". The first page is requested with set
        // "all" and range "60", once the views exist.
        Bundle bundle = getArguments();
        String startTime = bundle.getString("startTime");
        String endTime = bundle.getString("endTime");
        getList("1","all","60", startTime, endTime);
    }

    @Override
    protected void initUIComponents(View rootView, Bundle savedInstanceState) {
        tvNoData = mView.findViewById(R.id.tv_no_data);
        mRecyclerView = mView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new TransactionAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void setListeners(View rootView) {

    }

    /**
     * The same three values go into the JSON params, whose string is hashed with MD5, and also as
     * separate arguments to getTransactionList together with the start and end times. A
     * JSONException while building params is only printed, and params keeps whichever keys were
     * already put.
     */
    public void getList(final String pageNumber, final String transSet, final String dateRange, final String startTime, final String endTime) {
        final JSONObject params = new JSONObject();
        try {
            params.put("page_number", pageNumber);
            params.put("trans_set",transSet);
            params.put("daterange",dateRange);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WSClient.instance(getContext(),true,true).setOnErrorMainThreadListener(new WSClient.OnErrorListener() {
            @Override
            public void onError(String code, String message) {
                // This listener only records the message; it does not touch the list or the views.
                errorMessage = message;
            }
        }).run(WSManager.getTransactionList(AppUtils.getMd5(params.toString()), AppUtils.getCurrentSecond(), params.toString(),
                pageNumber, transSet, dateRange, startTime, endTime, new WSManager.Callback<TransactionObj>(){
                    @Override
                    public void doInMainThread(TransactionObj obj) {
                        super.doInMainThread(obj);
                        // A fragment the user has left has no context for getString or the toast.
                        if (obj != null && isAdded()) {
                            if ("0000".equals(obj.status_code)) {
                                TransactionObj.Data data = obj.data;
                                if (data != null) {
                                    if (mAdapter != null) {
                                        if (dailyInterest == null) {
                                            dailyInterest = new ArrayList<>();
                                        }
                                        // Clearing first means the view shows exactly this
                                        // response; nothing from an earlier page is kept.
                                        dailyInterest.clear();

                                        ArrayList<TransactionObj.Transaction> pendingTransactions = data.pending_transaction_list;
                                        if (pendingTransactions != null) {
                                            // Pending rows come first and completed rows after
                                            // them, each group in server order. Only itemCode
                                            // ("IONLY") is kept, and null entries are skipped.
                                            for (TransactionObj.Transaction tran : pendingTransactions) {
                                                // For example, pending [IONLY, other, null] and
                                                // completed [IONLY] leave two rows: the pending
                                                // IONLY row first, then the completed one.
                                                if (tran != null && (itemCode == null || itemCode.equals(tran.item_code))) {
                                                    dailyInterest.add(tran);
                                                }
                                            }
                                        }
                                        ArrayList<TransactionObj.Transaction> completedTransactions = data.completed_transaction_list;
                                        if (completedTransactions != null) {
                                            for (TransactionObj.Transaction tran : completedTransactions) {
                                                if (tran != null && (itemCode == null || itemCode.equals(tran.item_code))) {
                                                    dailyInterest.add(tran);
                                                }
                                            }
                                        }
                                        mAdapter.setData(dailyInterest);
                                        // The no-data text and the list swap visibility, so
                                        // exactly one of them shows.
                                        tvNoData.setVisibility(dailyInterest.size() > 0 ? View.GONE:View.VISIBLE);
                                        mRecyclerView.setVisibility(dailyInterest.size() > 0 ? View.VISIBLE:View.GONE);
                                    }
                                }
                                // The format call fills the resource string's placeholder with a
                                // single quote; a non-empty list clears any earlier message.
                                errorMessage = dailyInterest.size() > 0? "":String.format(getString(R.string.u_dont_have_any_transaction_during_selected_period), "'");
                            } else {
                                // Any status other than "0000" is shown as a long toast and kept
                                // as errorMessage, and the list stays as it was.
                                AppUtils.showToastLong(getActivity(), obj.error_message);
                                errorMessage = obj.error_message;
                            }
                        }
                    }
                }));
    }
}
