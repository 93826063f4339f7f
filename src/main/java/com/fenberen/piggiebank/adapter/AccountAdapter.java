/*
 * Drives the account home screen list. Position 0 is a header with the user's name, a news ticker,
 * scrolling balance, interest, investment, deposit and withdrawal figures, and a referral code.
 * Positions 1 to 3 are grid rows of three shortcut tabs each. setData turns the user's money data
 * into parallel currency and amount string lists, and setUpdate supplies news titles with their
 * links; both then redraw. onBindViewHolder fills empty lists with dash placeholders before
 * handing them to the marquees, and tab clicks map the row position to an activity, some launched
 * for a result.
 */
package com.fenberen.piggiebank.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valranor.android.core.abstracts.NMAdapter;
import com.valranor.android.core.abstracts.NMViewHolder;
import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.objects.UserInfoObj;
import com.valranor.android.core.views.MarqueeView;
import com.valranor.android.core.views.zxing.CaptureActivity;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.ExchangeActivity;
import com.fenberen.piggiebank.activity.ICOListActivity;
import com.fenberen.piggiebank.activity.InvestmentsActivity;
import com.fenberen.piggiebank.activity.ResetPswActivity;
import com.fenberen.piggiebank.activity.SettingsActivity;
import com.fenberen.piggiebank.activity.TransactionsActivity;
import com.fenberen.piggiebank.activity.TransferActivity;
import com.fenberen.piggiebank.activity.UserInfoActivity;
import com.fenberen.piggiebank.activity.WithdrawalActivity;
import com.fenberen.piggiebank.activity.base.WebViewActivity;
import com.fenberen.piggiebank.activity.payment.PaymentActivity;

import java.util.ArrayList;

public class AccountAdapter extends NMAdapter<NMViewHolder> {

    /**
     * View types double as positions: getItemViewType returns HOME_HEAD only for position 0, and
     * every later row is a HOME_BODY grid row.
     */
    private static final int HOME_HEAD = 0;
    private static final int HOME_BODY = 1;
    /**
     * Each ITEMS array is one grid column and is indexed by row position minus 1, so row 2, column
     * 1 shows R.string.investments.
     */
    private static final int[] ITEMS1 = {R.string.transfer,
            R.string.investments, R.string.password};
    private static final int[] ITEMS2 = {R.string.payment,
            R.string.transactions, R.string.ico};
    private static final int[] ITEMS3 = {R.string.withdrawal,
            R.string.exchanges, R.string.settings};

    /**
     * Icon arrays line up index by index with the ITEMS arrays of the same column.
     */
    private static final int[] ICONS1 = {R.drawable.ic_transfer,
            R.drawable.ic_investment
            , R.drawable.change_psw};
    private static final int[] ICONS2 = {R.drawable.ic_payment,
            R.drawable.ic_transactions, R.drawable.ic_ico};
    private static final int[] ICONS3 = {R.drawable.ic_withdrawal,
            R.drawable.ic_exchanges, R.drawable.ic_settings};
    private Context mContext;
    /**
     * Parallel lists for the balances entries: index i of currencyString names the currency whose
     * formatted amount is balanceString[i].
     */
    private ArrayList<String> currencyString = new ArrayList<>();
    private ArrayList<String> balanceString = new ArrayList<>();
    /**
     * Parallel formatted amounts and currencies from invested_amt; their order also sets the order
     * of the balance and interest-rate marquees.
     */
    private ArrayList<String> investString = new ArrayList<>();
    private ArrayList<String> investCurrency = new ArrayList<>();
    /**
     * Parallel formatted amounts and currencies from processing_fund_in, shown in the deposit
     * marquee.
     */
    private ArrayList<String> fundString = new ArrayList<>();
    private ArrayList<String> fundCurrency = new ArrayList<>();
    /**
     * News titles and their links are read at the same index when a ticker item is clicked, so the
     * two lists must stay the same length.
     */
    private ArrayList<String> newsList = new ArrayList<>();
    private ArrayList<String> notificationUrl = new ArrayList<>();
    /**
     * Parallel formatted amounts and currencies from processing_fund_out, shown in the withdrawal
     * marquee.
     */
    private ArrayList<String> outString = new ArrayList<>();
    private ArrayList<String> outCurrency = new ArrayList<>();
    /**
     * One entry per invested currency: the balance held in that currency, or "0.00" if the
     * balances list has none.
     */
    private ArrayList<String> balanceAmount = new ArrayList<>();
    private ArrayList<String> balanceCurrency = new ArrayList<>();
    /**
     * Parallel currencies and whole-number percents from interest_rates, used only as a lookup
     * table when the invested list is built.
     */
    private ArrayList<String> interestCurrency = new ArrayList<>();
    private ArrayList<String> interestString = new ArrayList<>();
    /**
     * One entry per invested currency: its rate with a "%" suffix, or "0%" if no rate exists for
     * it.
     */
    private ArrayList<String> interestRateString = new ArrayList<>();
    private ArrayList<String> interestRateCurrency = new ArrayList<>();
    /**
     * Starts empty so the welcome line can be built before any user data arrives.
     */
    private String name = "";
    private String referralCode;
    private Dialog dialog;
    /**
     * The last non-null user info passed to setData; the grid reads ico_display from it to choose
     * between the ICO and scan tab.
     */
    private UserInfoObj.UserInfo mUserInfo;

    public AccountAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Rebuilds the display lists from one user info snapshot and redraws. Each source list is
     * handled on its own, so a null source list keeps the previous values of its display lists.
     */
    public void setData(UserInfoObj.UserInfo userInfo) {
        ArrayList<UserInfoObj.Datas> datasList1;
        ArrayList<UserInfoObj.Datas> datasList2;
        ArrayList<UserInfoObj.Datas> datasList3;
        ArrayList<UserInfoObj.InterestData> interestDatas;
        // A null userInfo changes nothing, but the list is still redrawn below.
        if (userInfo != null) {
            mUserInfo = userInfo;
            datasList1 = userInfo.processing_fund_in;
            datasList2 = userInfo.balances;
            datasList3 = userInfo.invested_amt;
            ArrayList<UserInfoObj.Datas> datas = userInfo.processing_fund_out;
            interestDatas = userInfo.interest_rates;
            this.name = userInfo.name;
            if (datasList1 != null) {
                fundCurrency.clear();
                fundString.clear();
                for (UserInfoObj.Datas data : datasList1) {
                    fundCurrency.add(data.currency);
                    // A null amount counts as zero before AppUtils.getNumberDouble formats it.
                    fundString.add(AppUtils.getNumberDouble(AppUtils.getDoubleNullIsZero(data.amount)));
                }
            }
            if (interestDatas != null) {
                interestCurrency.clear();
                interestString.clear();
                for (UserInfoObj.InterestData data : interestDatas) {
                    interestCurrency.add(data.currency);
                    // The percent is truncated to an int, so 5.75 becomes "5".
                    interestString.add((int) AppUtils.getDoubleNullIsZero(data.percent).doubleValue() + "");
                }
            }
            if (datasList2 != null) {
                balanceString.clear();
                currencyString.clear();
                for (UserInfoObj.Datas data : datasList2) {
                    currencyString.add(data.currency);
                    balanceString.add(AppUtils.getNumberDouble(AppUtils.getDoubleNullIsZero(data.amount)));
                }
            }
            // This block must run after the balances and interest blocks above, because it looks
            // up currencies in the lists they just rebuilt.
            if (datasList3 != null) {
                investString.clear();
                investCurrency.clear();
                balanceCurrency.clear();
                balanceAmount.clear();
                interestRateString.clear();
                interestRateCurrency.clear();
                for (UserInfoObj.Datas data : datasList3) {
                    investString.add(AppUtils.getNumberDouble(AppUtils.getDoubleNullIsZero(data.amount)));
                    investCurrency.add(data.currency);
                    // indexOf gives -1 for a missing currency; the contains checks below keep that
                    // -1 from being used as an index.
                    int index = currencyString.indexOf(data.currency);
                    int interestIndex = interestCurrency.indexOf(data.currency);
                    // Example: balances {USD: 100.00} and investments in BTC then USD give
                    // balanceCurrency [BTC, USD] and balanceAmount ["0.00", the formatted USD
                    // balance].
                    balanceCurrency.add(currencyString.contains(data.currency) ? currencyString.get(index) : data.currency);
                    balanceAmount.add(currencyString.contains(data.currency) ? balanceString.get(index) : "0.00");
                    interestRateCurrency.add(interestCurrency.contains(data.currency) ? interestCurrency.get(interestIndex) : data.currency);
                    interestRateString.add(interestCurrency.contains(data.currency) ? interestString.get(interestIndex) + "%" : "0%");
                }

            }
            if (datas != null) {
                outString.clear();
                outCurrency.clear();
                for (UserInfoObj.Datas data : datas) {
                    outCurrency.add(data.currency);
                    outString.add(AppUtils.getNumberDouble(AppUtils.getDoubleNullIsZero(data.amount)));
                }
            }
            // A null referral code leaves the previously shown code in place.
            if (userInfo.referral_code != null) {
                this.referralCode = userInfo.referral_code;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's lists themselves rather than copies.
     */
    public void setUpdate(ArrayList<String> newsName, ArrayList<String> notificationUrl) {
        this.notificationUrl = notificationUrl;
        this.newsList = newsName;
        notifyDataSetChanged();
    }

    @Override
    public NMViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two constants, which getItemViewType
        // never returns.
        NMViewHolder holder = null;
        switch (viewType) {
            case HOME_HEAD:
                holder = new HeadHolder(this, parent, R.layout.item_account_head);
                break;
            case HOME_BODY:
                holder = new ViewHolder(this, parent, R.layout.item_account_grid);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(NMViewHolder holder, int position) {
        if (getItemViewType(position) == HOME_HEAD) {
            HeadHolder headHolder = (HeadHolder) holder;
            headHolder.tvUserName.setText(mContext.getString(R.string.welcome) + name);
            // The ticker is started only when there are titles; otherwise it keeps whatever it
            // showed before.
            if (this.newsList != null && this.newsList.size() > 0) {
                headHolder.mvNews.startWithList(this.newsList);
            }
            // An empty list gets a blank currency and a "-" amount so its marquee shows a dash.
            // The placeholder stays in the list until the next setData with a non-null source
            // clears it.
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

            // The placeholder steps above give each of these lists at least one entry, so the
            // marquees are started here once data or dashes are in place.
            if (currencyString != null && currencyString.size() > 0 && balanceString != null && balanceString.size() > 0) {
                if (investString != null && investString.size() > 0 && investCurrency != null && investCurrency.size() > 0) {
                    if (fundString != null && fundString.size() > 0 && fundCurrency != null && fundCurrency.size() > 0) {
                        // Each marquee receives a currency list and a value list read as pairs at
                        // the same index.
                        headHolder.mvBalance.startPbLists(balanceCurrency, balanceAmount, true, false, false);
                        headHolder.mvInterestRate.startPbLists(interestRateCurrency, interestRateString, false, false, true);
                        headHolder.mvInvest.startPbLists(investCurrency, investString, true, false, false);
                        headHolder.mvDeposit.startPbLists(fundCurrency, fundString, false, true, false);
                        headHolder.mvWithdrawal.startPbLists(outCurrency, outString, false, false, true);
                    }
                }
            }

            // When no code came from setData, the text set from the stored user info in
            // HeadHolder.initUI stays.
            if (referralCode != null) {
                headHolder.tvReferral.setText(referralCode);
            }
        } else {
            // Body rows are positions 1 to 3, so position minus 1 picks the array entry for each
            // column.
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.tvTab1.setText(mContext.getString(ITEMS1[position - 1]));
            if (mUserInfo != null) {
                // This rewrites the third entry of the static ITEMS2 and ICONS2 arrays. The choice
                // therefore lasts for later binds and any other instance until user info with the
                // other flag arrives.
                ITEMS2[2] = mUserInfo.ico_display ? R.string.ico : R.string.scan;
                ICONS2[2] = mUserInfo.ico_display ? R.drawable.ic_ico : R.drawable.ic_scan;
            }
            viewHolder.tvTab2.setText(mContext.getString(ITEMS2[position - 1]));
            viewHolder.tvTab3.setText(mContext.getString(ITEMS3[position - 1]));
            viewHolder.tvTab1.setContentDescription(mContext.getString(ITEMS1[position - 1]));
            viewHolder.tvTab2.setContentDescription(mContext.getString(ITEMS2[position - 1]));
            viewHolder.tvTab3.setContentDescription(mContext.getString(ITEMS3[position - 1]));

            // Each tab's icon is taken from the same row index as its label.
            setIcon(ICONS1, position, viewHolder.tvTab1);
            setIcon(ICONS2, position, viewHolder.tvTab2);
            setIcon(ICONS3, position, viewHolder.tvTab3);

        }
    }

    /**
     * Places the drawable above the tab text. setCompoundDrawables draws nothing without bounds,
     * so they are set first from the drawable's minimum width and intrinsic height.
     */
    private void setIcon(int[] icons, int position, TextView textView) {
        Drawable drawable = ContextCompat.getDrawable(mContext, icons[position - 1]);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Starts the given activity with a plain intent and no extras, from the adapter's context.
     */
    private void jumpActivity(Class<?> cls) {
        Intent intent = new Intent(mContext, cls);
        mContext.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // One header plus three grid rows, giving nine tabs in all.
        return 1 + 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == HOME_HEAD) {
            return HOME_HEAD;
        } else {
            return HOME_BODY;
        }
    }

    /**
     * A grid row of three tabs. Each tab's click handler maps the row position to a destination
     * that matches the labels in the ITEMS arrays.
     */
    public class ViewHolder extends NMViewHolder {
        private TextView tvTab1;
        private TextView tvTab2;
        private TextView tvTab3;

        private ViewHolder(RecyclerView.Adapter<? extends NMViewHolder> adapter, ViewGroup parent, int layoutId) {
            super(adapter, parent, layoutId);
        }

        @Override
        protected void initUI() {
            tvTab1 = itemView.findViewById(R.id.tv_tab1);
            tvTab2 = itemView.findViewById(R.id.tv_tab2);
            tvTab3 = itemView.findViewById(R.id.tv_tab3);
            tvTab1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so any value outside 1 to 3, such as
                    // RecyclerView.NO_POSITION, does nothing.
                    switch (getAdapterPosition()) {
                        case 1:
                            //Transfer
                            jumpActivity(TransferActivity.class);
                            break;
                        case 2:
                            //Investment
                            jumpActivity(InvestmentsActivity.class);
                            break;
                        case 3:
                            //Reset Pwd
                            jumpActivity(ResetPswActivity.class);
                            break;
                    }
                }
            });
            tvTab2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (getAdapterPosition()) {
                        case 1:
                            // The payment screen is opened through PaymentActivity.show rather
                            // than jumpActivity.
                            PaymentActivity.show(mContext);
                            break;
                        case 2:
                            //Transaction
                            jumpActivity(TransactionsActivity.class);
                            break;
                        case 3:
                            // Follows the same ico_display flag as the label chosen in
                            // onBindViewHolder. Without user info, the tap does nothing.
                            if (mUserInfo != null) {
                                if (mUserInfo.ico_display) {
                                    jumpActivity(ICOListActivity.class);
                                } else {
                                    // Opens the scanner for a result with request code 11,
                                    // delivered to the hosting Activity's onActivityResult. The
                                    // context must be an Activity because it is cast.
                                    Intent intent = new Intent(mContext, CaptureActivity.class);
                                    ((Activity) mContext).startActivityForResult(intent, 11);
                                }
                            }
                            break;
                    }
                }
            });
            tvTab3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (getAdapterPosition()) {
                        case 1:
                            //Withdrawal
                            jumpActivity(WithdrawalActivity.class);
                            break;
                        case 2:
                            //Exchange
                            jumpActivity(ExchangeActivity.class);
                            break;
                        // Settings is opened for a result with request code 8, and it likewise
                        // needs the context to be an Activity.
                        case 3:
                            //Settings
                            Intent intent = new Intent(mContext, SettingsActivity.class);
                            ((Activity) mContext).startActivityForResult(intent, 8);
                            break;
                    }
                }
            });
        }
    }

    /**
     * The header row. Its views are looked up once and its click handlers are attached when the
     * holder is created.
     */
    public class HeadHolder extends NMViewHolder {

        private MarqueeView mvBalance;
        private TextView tvUserName;
        private ImageView ivUserInfo;
        private MarqueeView mvInvest;
        private MarqueeView mvDeposit;
        private MarqueeView mvWithdrawal;
        private TextView tvReferral;
        private View vBalance;
        private MarqueeView mvNews;
        private View vLayoutHead;
        private View vLayoutBalanceInvest;
        private MarqueeView mvInterestRate;
        private ImageView ivScan;

        private HeadHolder(RecyclerView.Adapter<? extends NMViewHolder> adapter, ViewGroup parent, int layoutId) {
            super(adapter, parent, layoutId);
        }

        @Override
        protected void initUI() {
            vLayoutBalanceInvest = itemView.findViewById(R.id.layout_invest_and_balance);
            vLayoutHead = itemView.findViewById(R.id.layout_head);
            mvBalance = itemView.findViewById(R.id.mv_balance);
            mvInvest = itemView.findViewById(R.id.mv_invest);
            mvNews = itemView.findViewById(R.id.mv_news);
            mvDeposit = itemView.findViewById(R.id.mv_deposit);
            mvWithdrawal = itemView.findViewById(R.id.mv_withdrawal);
            mvInterestRate = itemView.findViewById(R.id.mv_unkown);
            tvUserName = itemView.findViewById(R.id.tv_username);
            ivUserInfo = itemView.findViewById(R.id.iv_user_info);
            tvReferral = itemView.findViewById(R.id.tv_referral_code);
            vBalance = itemView.findViewById(R.id.layout_balance);
            ivScan = itemView.findViewById(R.id.iv_scan);

            // Shows the referral code from the stored user info as soon as the header exists;
            // onBindViewHolder later replaces it when setData supplied one.
            UserInfoObj.UserInfo userInfo = SPManager.getInstance().getUserInfo();
            if (userInfo != null) {
                tvReferral.setText(userInfo.referral_code);
            }
            mvNews.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
                @Override
                public void onItemClick(int position, TextView textView) {
                    // The clicked ticker index is used directly in notificationUrl, so that list
                    // needs at least as many entries as newsList.
                    if (notificationUrl != null) {
                        String url = notificationUrl.get(position);
                        // A null or empty link makes the ticker item do nothing.
                        if (url != null && !url.equals("")) {
                            WebViewActivity.goTo(mContext, WebViewActivity.createUrlBundle(notificationUrl.get(position)), "");
                        }
                    }
                }
            });

            ivUserInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserInfoActivity.class);
                    mContext.startActivity(intent);
                }
            });
            // Uses the same request code 11 as the scan tab in the grid, so the host handles both
            // scanner results alike.
            ivScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CaptureActivity.class);
                    ((Activity) mContext).startActivityForResult(intent, 11);
                }
            });
        }
    }

}
