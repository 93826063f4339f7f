/*
 * Fetches the user's transactions for a date range and lists only the referral-interest ones.
 * initData reads startTime and endTime from the fragment arguments and calls getList. getList
 * sends a JSON payload through WSClient, with error toasts and a loading dialog turned on. The
 * main-thread callback keeps entries whose item_code equals REFERRAL_INTEREST, pending ones first,
 * then completed ones. It hands them to the adapter set up in initUIComponents and switches
 * between the list and the no-data text. errorMessage is public and keeps the outcome of the last
 * request.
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

public class ReferralInterestFragment extends NMFragment
{
    /**
     * Created on the first successful response and cleared on every later one, so the same list
     * instance is refilled and passed to the adapter each time.
     */
    private ArrayList<TransactionObj.Transaction> referralInterest;
    /**
     * Compared with equals on this constant, so a transaction whose item_code is null never
     * matches.
     */
    public static final String REFERRAL_INTEREST = "PRM";
    private RecyclerView mRecyclerView;
    private SmartPullableLayout mSmartPullableLayout;
    private TransactionAdapter mAdapter;
    /**
     * Set to the error listener's message, to the response's error_message when the status is not
     * "0000", to the formatted no-transactions text when nothing matches, and back to "" when at
     * least one match arrives.
     */
    public String errorMessage = "";
    private View mView;
    private TextView tvNoData;

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        // The creator must supply arguments holding startTime and endTime. A missing key reaches
        // getList as null.
        Bundle bundle = getArguments();
        String startTime = bundle.getString("startTime");
        String endTime = bundle.getString("endTime");
        // Always asks for page "1" of the "all" set with date range "60"; only the start and end
        // times vary.
        getList("1", "all", "60", startTime, endTime);
    }

    @Override
    protected View initRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_referral_interest, container, false);
        return mView;
    }

    @Override
    protected void initUIComponents(View view, Bundle savedInstanceState)
    {
        // Views are looked up on mView, which initRootView stores, so initRootView must run before
        // this.
        tvNoData = mView.findViewById(R.id.tv_no_data);
        mRecyclerView = mView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new TransactionAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void loadData(Bundle savedInstanceState)
    {

    }

    @Override
    protected void setListeners(View view)
    {
    }

    /**
     * Only page_number, trans_set and daterange go into the JSON. The MD5 of that JSON string, the
     * current second and the JSON itself are passed to getTransactionList together with all five
     * arguments, so startTime and endTime travel outside the hashed payload.
     */
    public void getList(String pages, String trans_set, String date_range, String startTime, String endTime)
    {
        JSONObject data = new JSONObject();
        try
        {
            data.put("page_number", pages);
            data.put("trans_set", trans_set);
            data.put("daterange", date_range);
        } catch (JSONException e)
        {
            // A failed put is only printed. The request is still sent with whichever keys were
            // added.
            e.printStackTrace();
        }


        // The two true flags make WSClient toast errors itself and show its loading dialog for the
        // length of the call.
        WSClient
            .instance(getContext(), true, true)
            .setOnErrorMainThreadListener(new WSClient.OnErrorListener()
            {
                @Override
                public void onError(String code, String message)
                {
                    // Only records the message. The toast comes from WSClient because showError is
                    // on.
                    errorMessage = message;
                }
            })
            .run(WSManager.getTransactionList(AppUtils.getMd5(data.toString()), AppUtils.getCurrentSecond(), data.toString(), pages, trans_set, date_range, startTime, endTime, new WSManager.Callback<TransactionObj>()
            {
                @Override
                public void doInMainThread(TransactionObj obj)
                {
                    super.doInMainThread(obj);

                    // A fragment the user has left has no context for getString or the toast.
                    if(obj != null && isAdded())
                    {
                        String code = obj.status_code;

                        // "0000" is the only status treated as success; any other code is toasted
                        // and stored as the error message.
                        if("0000".equals(code))
                        {
                            TransactionObj.Data data = obj.data;

                            // If initUIComponents has not created the adapter yet, the list is
                            // left untouched for this response.
                            if(data != null && mAdapter != null)
                            {
                                if(referralInterest == null)
                                {
                                    referralInterest = new ArrayList<>();
                                }

                                // Clearing first makes a repeated call replace the shown entries
                                // instead of appending to them.
                                referralInterest.clear();

                                ArrayList<TransactionObj.Transaction> pendingTranList = data.pending_transaction_list;

                                if(pendingTranList != null)
                                {
                                    // Pending entries are added before completed ones, so the
                                    // adapter receives them in that order.
                                    for(TransactionObj.Transaction pendingTransaction : pendingTranList)
                                    {
                                        // Null entries are skipped, as are entries with any other
                                        // item_code.
                                        if(pendingTransaction != null && REFERRAL_INTEREST.equals(pendingTransaction.item_code))
                                        {
                                            referralInterest.add(pendingTransaction);
                                        }
                                    }
                                }

                                ArrayList<TransactionObj.Transaction> completedTranList = data.completed_transaction_list;

                                if(completedTranList != null)
                                {
                                    for(TransactionObj.Transaction completedTransaction : completedTranList)
                                    {
                                        if(completedTransaction != null && REFERRAL_INTEREST.equals(completedTransaction.item_code))
                                        {
                                            referralInterest.add(completedTransaction);
                                        }
                                    }
                                }

                                mAdapter.setData(referralInterest);

                                // With 3 matches the no-data text is hidden and the list shown;
                                // with 0 the reverse.
                                tvNoData.setVisibility(referralInterest.size() > 0 ? View.GONE : View.VISIBLE);
                                mRecyclerView.setVisibility(referralInterest.size() > 0 ? View.VISIBLE : View.GONE);

                            }

                            // If data was null on the very first response, referralInterest is
                            // still null here and the empty-period text is set. On a later call
                            // the previous list's size decides.
                            errorMessage = referralInterest != null && referralInterest.size() > 0 ? "" : String.format(getString(R.string.u_dont_have_any_transaction_during_selected_period), "'");

                        }
                        else
                        {
                            // The server's error_message is shown as a long toast and also kept in
                            // errorMessage.
                            AppUtils.showToastLong(getActivity(), obj.error_message);
                            errorMessage = obj.error_message;
                        }
                    }
                }
            }));
    }
}
