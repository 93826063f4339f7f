/*
 * Shows the signed-in user's investments. When the UI is set up, it reads the cached user info
 * from SPManager and turns each of four amount groups (balances, invested amounts, pending
 * deposits, pending withdrawals) into a pair of parallel currency and amount lists, each feeding
 * one marquee view. loadData then asks the web service for the investment list and hands a
 * successful result to the RecyclerView adapter. setListeners uses views looked up in
 * initUIComponents, so it depends on running after that method. A one-time pre-draw listener
 * stretches the header so it ends at the bottom of the balance/invest block.
 */
package com.fenberen.piggiebank.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.objects.PBInvestmentsObj;
import com.valranor.android.core.objects.UserInfoObj;
import com.valranor.android.core.views.MarqueeView;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.adapter.InvestmentAdapter;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;

import java.util.ArrayList;

/**
 * A class to get all the investment.
 **/
public class InvestmentsActivity extends NMActivity {

    private MarqueeView mvBalance;
    private MarqueeView mvInvest;
    private MarqueeView mvDeposit;
    private MarqueeView mvWithdrawal;
    private View vLayoutHead;
    private View vLayoutBalanceInvest;
    private ImageView ivBack;
    private InvestmentAdapter mAdapter;
    /**
     * Paired with balanceString by index: entry i is the currency for amount i. Each pair below
     * (invest, fund, out) follows the same rule, and every loop and placeholder adds to both lists
     * of a pair so their lengths stay equal for the marquee.
     */
    private ArrayList<String> currencyString = new ArrayList<>();
    private ArrayList<String> balanceString = new ArrayList<>();
    private ArrayList<String> investString = new ArrayList<>();
    private ArrayList<String> investCurrency = new ArrayList<>();
    private ArrayList<String> fundString = new ArrayList<>();
    private ArrayList<String> fundCurrency = new ArrayList<>();
    private ArrayList<String> outString = new ArrayList<>();
    private ArrayList<String> outCurrency = new ArrayList<>();

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_investments);
    }

    @Override
    protected int setTitle() {
        return R.string.my_invest;
    }


    @Override
    protected void initUIComponents() {
        //marquee view loop display text
        mvBalance = findViewById(R.id.mv_balance);
        mvInvest = findViewById(R.id.mv_invest);
        mvDeposit = findViewById(R.id.mv_deposit);
        mvWithdrawal = findViewById(R.id.mv_withdrawal);

        vLayoutHead = findViewById(R.id.layout_head);
        vLayoutBalanceInvest = findViewById(R.id.layout_invest_and_balance);
        ivBack = findViewById(R.id.iv_back);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new InvestmentAdapter(this);
        recyclerView.setAdapter(mAdapter);

        setData();
    }

    /**
     * Does nothing if no user info is cached. A group whose source list is null keeps its previous
     * contents; a non-null source replaces them. A null amount is treated as 0 before it is
     * formatted, so the entry still appears rather than being dropped.
     */
    private void setData() {
        UserInfoObj.UserInfo userInfo = SPManager.getInstance().getUserInfo();
        if (userInfo != null) {
            ArrayList<UserInfoObj.Datas> processingFundIn = userInfo.processing_fund_in;
            ArrayList<UserInfoObj.Datas> processingFundOut = userInfo.processing_fund_out;
            ArrayList<UserInfoObj.Datas> balances = userInfo.balances;
            ArrayList<UserInfoObj.Datas> investedAmt = userInfo.invested_amt;

            if (processingFundIn != null) {
                fundCurrency.clear();
                fundString.clear();
                for (UserInfoObj.Datas processingFundIns : processingFundIn) {
                    fundCurrency.add(processingFundIns.currency);
                    fundString.add(AppUtils.getNumberDouble(AppUtils.getDoubleNullIsZero(processingFundIns.amount)));
                }
            }

            if (balances != null) {
                balanceString.clear();
                currencyString.clear();
                for (UserInfoObj.Datas balancez : balances) {
                    currencyString.add(balancez.currency);
                    balanceString.add(AppUtils.getNumberDouble(AppUtils.getDoubleNullIsZero(balancez.amount)));
                }
            }

            if (investedAmt != null) {
                investString.clear();
                investCurrency.clear();
                for (UserInfoObj.Datas investeds : investedAmt) {
                    investString.add(AppUtils.getNumberDouble(AppUtils.getDoubleNullIsZero(investeds.amount)));
                    investCurrency.add(investeds.currency);
                }
            }

            if (processingFundOut != null) {
                outString.clear();
                outCurrency.clear();
                for (UserInfoObj.Datas processingFundOuts : processingFundOut) {
                    outCurrency.add(processingFundOuts.currency);
                    outString.add(AppUtils.getNumberDouble(AppUtils.getDoubleNullIsZero(processingFundOuts.amount)));
                }
            }

            //show a placeholder for an empty list
            if (investString != null && investCurrency.size() == 0) {
                investCurrency.add("");
                investString.add("-");
            }

            if (fundString != null && fundString.size() == 0) {
                fundCurrency.add("");
                fundString.add("-");
            }

            if (balanceString != null && balanceString.size() == 0) {
                currencyString.add("");
                balanceString.add("-");
            }

            if (outString != null && outString.size() == 0) {
                outCurrency.add("");
                outString.add("-");
            }

            // Stops before any marquee starts if a list is missing or empty, so no marquee is
            // given an unusable pair.
            if (currencyString == null || currencyString.size() <= 0 || balanceString == null || balanceString.size() <= 0
                    || investString == null || investString.size() <= 0 || investCurrency == null || investCurrency.size() <= 0
                    || fundString == null || fundString.size() <= 0 || fundCurrency == null || fundCurrency.size() <= 0
                    || outString == null || outString.size() <= 0 || outCurrency == null || outCurrency.size() <= 0
                    )
                return;

            //start display four rows list
            mvBalance.startWithLists(currencyString, balanceString, false, true, false);
            mvInvest.startPbLists(investCurrency, investString, true, false, false);
            mvWithdrawal.startPbLists(outCurrency, outString, false, false, true);
            mvDeposit.startPbLists(fundCurrency, fundString, false, true, false);


        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs just before the first draw, when the block's position and size are known. For
        // example, a block at y=120 with a measured height of 300 sets the header height to 420
        // px. The listener then removes itself so the resize happens only once, and returning true
        // lets that frame draw.
        vLayoutBalanceInvest.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vLayoutHead.getLayoutParams();
                layoutParams.height = (int) (vLayoutBalanceInvest.getY() + vLayoutBalanceInvest.getMeasuredHeight());
                vLayoutHead.setLayoutParams(layoutParams);
                vLayoutBalanceInvest.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    @Override
    protected void loadData() {
        getInvestmentList();
    }

    private void getInvestmentList() {
        // The request body is the literal "{}". Its MD5 and the current time in seconds are passed
        // along with it to build the request.
        String requestsEnc = AppUtils.getMd5("{}");
        String timeStamp = AppUtils.getCurrentSecond();
        String postData = "{}";
        WSClient.instance(getActivity(), true, true)
                .run(WSManager.getPBInvestmentList(requestsEnc, timeStamp, postData, new WSManager.Callback<PBInvestmentsObj>() {
                    @Override
                    public void doInMainThread(PBInvestmentsObj pbInvestmentsObj) {
                        super.doInMainThread(pbInvestmentsObj);
                        // A null result is ignored. Status "0000" fills the list. Any other status
                        // shows the server's error_message as a toast, and the adapter keeps
                        // whatever it had.
                        if (pbInvestmentsObj != null) {
                            String statusCode = pbInvestmentsObj.status_code;
                            if ("0000".equals(statusCode)) {
                                if (mAdapter != null) {
                                    mAdapter.setData(pbInvestmentsObj.data);
                                }
                            } else {
                                AppUtils.showToast(getActivity(), pbInvestmentsObj.error_message);
                            }

                        }
                    }
                }));
    }
}
