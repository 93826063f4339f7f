/*
 * Runs the screen for putting money into an offer, paid either from the user's stored balance or
 * by bank deposit with one uploaded slip image. initData reads the intent extras and cached
 * interest rates, and initUIComponents builds the payment-option list, the currency dropdown and a
 * one-slot photo picker. loadData starts two requests whose callbacks refill the balance, interest
 * and deposit-bank rows. Choosing a payment option sets isBankCard and choosing a currency
 * refreshes the rows. The invest button checks the amount, then either requires an image or checks
 * the balance before invest() posts the request. balanceList, interests and mDepositBanks are all
 * matched against entries of currencyList by currency string.
 */
package com.fenberen.piggiebank.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.helpers.NMUtils;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.objects.DepositBanksObj;
import com.valranor.android.core.objects.PBBaseObj;
import com.valranor.android.core.objects.UserInfoObj;
import com.valranor.android.core.views.LoadingView;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.adapter.ChoosePaymentAdapter;
import com.fenberen.piggiebank.adapter.CountryCodeAdapter;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 投资activity
 */

public class InvestActivity extends NMActivity implements EasyPermissions.PermissionCallbacks, BGASortableNinePhotoLayout.Delegate, ChoosePaymentAdapter.ISelect, CountryCodeAdapter.ICountryCode, View.OnClickListener, TextWatcher {

    private String offerId;
    /**
     * Parsed from a string extra; true adds the balance payment option and starts with the bank
     * rows and photo picker hidden.
     */
    private boolean isLockUp;
    private String offerTitle;
    private String accFund;
    private EditText etInvest;
    private TextView tvCurrency;
    private TextView tvHolder;
    private TextView tvBankNo;
    private TextView tvBankName;
    private TextView tvBranchCode;
    private TextView tvSwiftCode;
    private TextView tvAddress;
    private TextView tvBalance;
    private TextView tvBalanceCurrency;
    private TextView tvInterestCurrency;
    private TextView tvInterestAmt;
    /**
     * Row whose position and height place the currency dropdown in the pre-draw listener.
     */
    private View vLayoutInvest;
    private LinearLayout vLayoutBank;
    private View vLayout;
    private TextView tvInvest;
    private TextView tvStatement;
    private RecyclerView mRvCurrency;
    /**
     * Cached balances per currency, reread from SPManager by setBalance and searched by currency
     * in setPosition and on invest.
     */
    private ArrayList<UserInfoObj.Datas> balanceList;
    /**
     * Filled only by the getDepositBanks callback; while null, setBankData leaves the bank rows
     * unchanged.
     */
    private ArrayList<DepositBanksObj.DepositBank> mDepositBanks;
    private ArrayList<UserInfoObj.InterestData> interests;
    /**
     * The permission code and the choose-photo code share the value 1, but they are delivered to
     * different callbacks (permission results and activity results), so they are told apart by
     * channel.
     */
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;
    /**
     * Payment-option labels in adapter order; selected(p) indexes into this list.
     */
    private ArrayList<String> strings;
    private BGASortableNinePhotoLayout mPhotosSnpl;
    /**
     * Replaced by AppUtils.getCurrencyList() in initUIComponents, and that result is null-checked
     * everywhere; index 0 is the default currency.
     */
    private ArrayList<String> currencyList = new ArrayList<>();
    /**
     * Tracks whether the currency dropdown is open, so taps on the label and on the background can
     * toggle it.
     */
    private boolean isCurrencyListShown;
    /**
     * True when the deposit-slip option is active; it makes invest require an image, send payment
     * option "0" and upload a File.
     */
    private boolean isBankCard;
    /**
     * Paths of the chosen slip images; only index 0 is uploaded.
     */
    private ArrayList<String> images;
    /**
     * Rate passed in by the caller; it is shown as the interest unless the offer title is "Fund
     * Account".
     */
    private String interestPersent;
    /**
     * Created fresh on each invest() call and dismissed in that request's callback.
     */
    private ProgressDialog loadingDialog;


    @Override
    protected void initData() {
        Intent intent = getIntent();
        offerId = intent.getStringExtra("offer_id");
        // Boolean.parseBoolean gives false for a missing extra or any text other than "true" (case
        // ignored), so such offers are treated as not lock-up.
        isLockUp = Boolean.parseBoolean(intent.getStringExtra("lock_up"));
        offerTitle = intent.getStringExtra("offer_title");
        accFund = intent.getStringExtra("acc_fund");
        interestPersent = intent.getStringExtra("interest_percent");
        // With no stored user, interests stays null and the interest rows are skipped by
        // setBalance and setPosition.
        UserInfoObj.UserInfo userInfo = SPManager.getInstance().getUserInfo();
        if (userInfo != null) {
            interests = userInfo.interest_rates;
        }

    }

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_invest);
    }

    @Override
    protected void initUIComponents() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        vLayoutBank = findViewById(R.id.layout_bank_info);
        vLayout = findViewById(R.id.layout);
        tvCurrency = findViewById(R.id.tv_currency);
        tvInvest = findViewById(R.id.tv_invest);
        tvHolder = findViewById(R.id.tv_holder_name);
        tvBankNo = findViewById(R.id.tv_account_no);
        tvBankName = findViewById(R.id.tv_bank_name);
        tvBranchCode = findViewById(R.id.tv_branch_code);
        tvSwiftCode = findViewById(R.id.tv_swift_code);
        tvAddress = findViewById(R.id.tv_address);
        tvBalance = findViewById(R.id.tv_balance);
        tvBalanceCurrency = findViewById(R.id.tv_balance_currency);
        tvInterestCurrency = findViewById(R.id.tv_interest_currency);
        tvInterestAmt = findViewById(R.id.tv_interest);
        vLayoutInvest = findViewById(R.id.layout_invest);
        etInvest = findViewById(R.id.et_invest_amount);
        tvStatement = findViewById(R.id.tv_statement);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ChoosePaymentAdapter adapter = new ChoosePaymentAdapter(this, this);
        strings = new ArrayList<>();
        // Lock-up offers list "balance" at index 0 and "deposit slips" at index 1; other offers
        // list only "deposit slips", so isBankCard starts true to match the only option.
        if (isLockUp) {
            strings.add(getString(R.string.pb_balance));
        } else {
            isBankCard = true;
        }
        strings.add(getString(R.string.deposit_slips));

        adapter.setData(strings);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);

        mRvCurrency = findViewById(R.id.rv_currency);
        mRvCurrency.setLayoutManager(new LinearLayoutManager(this));
        CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(this);
        currencyList = AppUtils.getCurrencyList();
        countryCodeAdapter.setData(currencyList);
        mRvCurrency.setAdapter(countryCodeAdapter);
        //默认
        if (currencyList != null) {
            tvCurrency.setText(currencyList.get(0));
        }


        mPhotosSnpl = findViewById(R.id.snpl_moment_add_photos);
        mPhotosSnpl.setDelegate(this);
        // One slot only, so images never needs more than its first entry.
        mPhotosSnpl.setMaxItemCount(1);
        ArrayList data = new ArrayList(1);
        mPhotosSnpl.setData(data);
        // The photo picker uses GONE and collapses, while the bank block uses INVISIBLE and keeps
        // its space in the layout.
        mPhotosSnpl.setVisibility(!isLockUp ? View.VISIBLE : View.GONE);
        vLayoutBank.setVisibility(!isLockUp ? View.VISIBLE : View.INVISIBLE);
        // Stays disabled until validate() sees text in the amount field.
        tvInvest.setEnabled(false);
        // Shows the cached figures right away; the getUserinfo callback calls this again once the
        // request returns.
        setBalance();
    }

    @Override
    protected void setListeners() {
        tvCurrency.setOnClickListener(this);
        vLayout.setOnClickListener(this);
        tvInvest.setOnClickListener(this);
        etInvest.addTextChangedListener(this);
        tvCurrency.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The cast requires the dropdown's parent to be a RelativeLayout; any other parent
                // throws ClassCastException here.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRvCurrency.getLayoutParams();
                // This runs before the first draw. It places the currency dropdown just below the
                // invest row and makes it as wide as the currency label plus the login margin.
                // Returning true lets the draw go ahead.
                layoutParams.topMargin = (int) (vLayoutInvest.getY() + vLayoutInvest.getMeasuredHeight());
                layoutParams.width = tvCurrency.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.login_margin);
                mRvCurrency.setLayoutParams(layoutParams);
                // Removing the listener makes the placement run once instead of resetting the
                // layout params before every draw.
                tvCurrency.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

    }

    @Override
    protected void loadData() {
        // The two requests run independently, so either callback may arrive first.
        getUserinfo();
        getDepositBanks();

    }

    /**
     * Shows the balance and interest for currencyList.get(0) only. The balance loop does not
     * break, so if two entries share the currency, the last one is shown.
     */
    private void setBalance() {
        balanceList = SPManager.getInstance().getHKBalance();
        // Stored user info may hold no balances or interest rates yet.
        if (balanceList != null) {
            for (UserInfoObj.Datas datas : balanceList) {
                if (datas != null) {
                    if (currencyList != null && currencyList.size() > 0 && currencyList.get(0).equals(datas.currency)) {
                        tvBalanceCurrency.setText(datas.currency);
                        tvBalance.setText(AppUtils.getNumberDouble(AppUtils.getDoubleNullIsZero(datas.amount)));
                    }
                }
            }
        }
        if (interests != null) {
            for (UserInfoObj.InterestData data : interests) {
                if (data != null) {
                    if (currencyList != null && currencyList.size() > 0 && currencyList.get(0).equals(data.currency)) {
                        // For "Fund Account" the rate comes from the currency's own percent,
                        // otherwise from the intent's interest_percent. The int cast truncates, so
                        // 5.75 shows as "5%", unlike setPosition, which formats with
                        // getNumberDouble.
                        tvInterestAmt.setText(((int) AppUtils.getDoubleNullIsZero(offerTitle.equals("Fund Account") ? data.percent : interestPersent).doubleValue()) + "%");
                        tvInterestCurrency.setText(data.currency);
                    }
                }
            }
        }
    }

    private void getUserinfo() {
        // The request carries the MD5 of its body "{}" and the current time in seconds, the same
        // pattern invest() uses with its own JSON body.
        WSClient.instance(getActivity(), false, false).run(WSManager.getUserInfo(AppUtils.getMd5("{}"), AppUtils.getCurrentSecond(), new WSManager.Callback<UserInfoObj>() {
            @Override
            public void doInMainThread(UserInfoObj userInfoObj) {
                super.doInMainThread(userInfoObj);
                // Rereads the balances from SPManager rather than from userInfoObj, so the new
                // figures show only if the response has been stored there.
                setBalance();

            }
        }));
    }

    private void getDepositBanks() {
        // Status "0000" counts as success; any other status shows the server's error_message as a
        // toast.
        WSClient.instance(getActivity(), true, true).run(WSManager.getDepositBanks(AppUtils.getMd5("{}"), AppUtils.getCurrentSecond(), "{}", new WSManager.Callback<DepositBanksObj>() {
            @Override
            public void doInMainThread(DepositBanksObj depositBanksObj) {
                super.doInMainThread(depositBanksObj);
                if (depositBanksObj != null) {
                    if ("0000".equals(depositBanksObj.status_code)) {
                        DepositBanksObj.Data data = depositBanksObj.data;
                        if (data != null) {
                            mDepositBanks = data.deposit_banks;
                            // Fills the bank rows for the first currency in currencyList.
                            setBankData(0);
                            tvStatement.setText(data.getStatement());
                        }
                    } else {
                        AppUtils.showToast(getActivity(), depositBanksObj.error_message);
                    }
                }

            }
        }));
    }

    @Override
    protected int setTitle() {
        // A string resource is returned only for "Fund Account" offers that have an offerId;
        // otherwise 0 is returned and the offer title from setTitleStr is what remains.
        return offerId != null && offerTitle.equals("Fund Account") ? R.string.ewallet_top_up : 0;
    }

    @Override
    protected String setTitleStr() {
        return offerTitle;
    }

    /**
     * A picker result appends the new images to the layout, and a preview result replaces the
     * layout's data, since the preview can drop images. Both branches reset images to the returned
     * selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            mPhotosSnpl.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
            images = BGAPhotoPickerActivity.getSelectedImages(data);
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            mPhotosSnpl.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
            images = BGAPhotoPickerActivity.getSelectedImages(data);
        }
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // images is reset to the list the layout passed to this callback.
        mPhotosSnpl.removeItem(position);
        images = models;
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Opens the preview with the current images as both the full and the selected list,
        // starting at the tapped one.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, mPhotosSnpl.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }

    @AfterPermissionGranted(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    private void choicePhotoWrapper() {
        // 拍照后照片的存放目录
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto");

        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // The count passed is the free slots (maximum minus current); with a maximum of 1 and
            // one image already chosen, that is 0.
            startActivityForResult(BGAPhotoPickerActivity.newIntent(this, takePhotoDir, mPhotosSnpl.getMaxItemCount() - mPhotosSnpl.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
        } else {
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", REQUEST_CODE_PERMISSION_PHOTO_PICKER, perms);
        }
    }

    /**
     * Left empty because the annotation on choicePhotoWrapper already reruns the picker after a
     * grant.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_CODE_PERMISSION_PHOTO_PICKER) {
            Toast.makeText(this, "您拒绝了「图片选择」所需要的相关权限!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions dispatch to onPermissionsGranted,
        // onPermissionsDenied and the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void selected(int p) {
        // Matches on the label rather than the index because the position of "deposit slips" is 0
        // or 1 depending on isLockUp. isBankCard is then read back from the photo layout
        // visibility set on the next line.
        vLayoutBank.setVisibility(strings.get(p).equals(getString(R.string.deposit_slips)) ? View.VISIBLE : View.INVISIBLE);
        mPhotosSnpl.setVisibility(strings.get(p).equals(getString(R.string.deposit_slips)) ? View.VISIBLE : View.GONE);
        isBankCard=mPhotosSnpl.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setPosition(int p) {
        // p indexes currencyList. The bank rows, balance and interest currency switch to that
        // currency, and the balance loop stops at the first match.
        if (currencyList != null) {
            tvCurrency.setText(currencyList.get(p));
            setBankData(p);
            if (balanceList != null) {
                for (UserInfoObj.Datas datas : balanceList) {
                    if (datas != null) {
                        if (currencyList.get(p).equals(datas.currency)) {
                            tvBalanceCurrency.setText(datas.currency);
                            tvBalance.setText(AppUtils.getNumberDouble(AppUtils.getDoubleNullIsZero(datas.amount)));
                            break;
                        }
                    }
                }
            }

            if (interests != null) {
                for (UserInfoObj.InterestData data : interests) {
                    if (data != null) {
                        if (currencyList != null && currencyList.get(p) != null && currencyList.get(p).equals(data.currency)) {
                            // Only "Fund Account" offers change the displayed rate per currency;
                            // other offers keep the rate that came with the intent.
                            if (offerTitle.equals("Fund Account")) {
                                tvInterestAmt.setText(AppUtils.getNumberDouble(AppUtils.getDoubleNullIsZero(data.percent)) + "%");
                            }
                            tvInterestCurrency.setText(data.currency);
                        }
                    }
                }
            }
            // isCurrencyListShown holds whether the currency list is open. Choosing an entry closes
            // the list, so the flag is flipped to keep the next tap on the currency label opening
            // it.
            isCurrencyListShown = !isCurrencyListShown;
            mRvCurrency.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_currency:
                // isCurrencyListShown true means the list is open, so this tap closes it.
                mRvCurrency.setVisibility(isCurrencyListShown ? View.GONE : View.VISIBLE);
                isCurrencyListShown = !isCurrencyListShown;
                break;
            case R.id.layout:
                AppUtils.hideSoftInput(getActivity());
                // The flag is flipped only when the list was actually open, so it still matches
                // the visibility after the list is hidden.
                if (mRvCurrency.getVisibility() == View.VISIBLE) {
                    isCurrencyListShown = !isCurrencyListShown;
                }
                mRvCurrency.setVisibility(View.GONE);
                break;
            case R.id.tv_invest:
                // getDoubleNullIsZero turns the text into a number, and the amount must be above
                // zero. Deposits need a chosen image and send option "0" with its path; balance
                // payments send option "1" with no path.
                if (AppUtils.getDoubleNullIsZero(etInvest.getText().toString()) > 0) {
                    if (isBankCard) {
                        if (images != null && images.size() > 0) {
                            invest(offerId, tvCurrency.getText().toString(), etInvest.getText().toString(), images.get(0), "0");
                        }else {
                            AppUtils.showToast(getActivity(),getString(R.string.file_required));
                        }
                    } else {
                        // Takes the balance for the currency on the label; for example, a balance
                        // of 100 with an amount of 150 shows the insufficient-balance toast
                        // instead of investing.
                        double balance = 0;
                        if (balanceList != null) {
                            for (UserInfoObj.Datas datas : balanceList) {
                                if (datas != null) {
                                    if (tvCurrency.getText().toString().equals(datas.currency)) {
                                        balance = AppUtils.getDoubleNullIsZero(datas.amount);

                                    }
                                }
                            }
                            if (AppUtils.getDoubleNullIsZero(etInvest.getText().toString()) > balance) {
                                AppUtils.showToast(getActivity(), getString(R.string.insufficient_balance));
                            } else {
                                invest(offerId, tvCurrency.getText().toString(), etInvest.getText().toString(), null, "1");
                            }
                        }
                    }
                } else {
                    AppUtils.showToast(getActivity(), getString(R.string.The_amount_of_investment_is_incorrect));
                }


                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A lone "." typed first is cleared. When more than two digits follow the dot, the last
        // character is cut: "12.345" has its dot at index 2 and length 6 > 5, so the text becomes
        // "12.34" and the cursor moves to the end.
        if (s.length() == 1 && s.toString().equals(".")) {
            etInvest.setText("");
        }
        int index = s.toString().indexOf(".");
        if (index > 0 && s.length() > index + 3) {
            String string = s.toString().substring(index + 1, s.length());
            if (string.length() > 2) {
                // setText fires onTextChanged again, and the shortened text passes these checks,
                // so the nesting stops after one extra call.
                etInvest.setText(s.toString().substring(0, s.length() - 1));
                etInvest.setSelection(etInvest.getText().toString().length());
            }
        }
        validate();
    }

    /**
     * Only checks for non-empty text; whether the amount is above zero and within the balance is
     * checked when the button is tapped.
     */
    private void validate() {
        if (!TextUtils.isEmpty(etInvest.getText())) {
            NMUtils.setBackground(tvInvest, R.drawable.shape_pb_button);
            tvInvest.setEnabled(true);
        } else {
            NMUtils.setBackground(tvInvest, R.drawable.button_login);
            tvInvest.setEnabled(false);
        }
    }

    /**
     * Shows a non-cancelable loading dialog with five money frames cycling every 700 ms. It then
     * posts the order as a JSON body together with its MD5 and the current time, and finishes the
     * screen on status "0000".
     */
    private void invest(String offerId, String currency, String amount, String path, String paymentOption) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.layout_loadingview, null);
        loadingDialog = new ProgressDialog(getActivity(), R.style.DialogTheme);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Skips showing a dialog window for an activity that is already closing.
        if (!getActivity().isFinishing()) {
            loadingDialog.show();
        }
        loadingDialog.setContentView(view);
        LoadingView loadingView = view.findViewById(R.id.loadingView);
        loadingView.addBitmap(R.drawable.money1);
        loadingView.addBitmap(R.drawable.money2);
        loadingView.addBitmap(R.drawable.money3);
        loadingView.addBitmap(R.drawable.money4);
        loadingView.addBitmap(R.drawable.money5);
        loadingView.setShadowColor(Color.LTGRAY);
        loadingView.setDuration(700);
        loadingView.start();


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("offer_id", offerId);
            jsonObject.put("currency", currency);
            jsonObject.put("amount", amount);
            jsonObject.put("payment_option", paymentOption);
            // The "acc-fund" key is added to the JSON only when the extra is exactly "yes";
            // accFund itself is still passed to makeInvestment separately.
            if ("yes".equals(accFund)) {
                jsonObject.put("acc-fund", accFund);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A File is built only for deposits, where onClick has already ensured that images holds a
        // path.
        WSManager.makeInvestment(getActivity(), AppUtils.getMd5(jsonObject.toString()), AppUtils.getCurrentSecond(), jsonObject.toString(), offerId, currency, amount, isBankCard ? new File(path) : null, paymentOption, accFund, new WSManager.Callback<PBBaseObj>() {
            @Override
            public void doInMainThread(PBBaseObj pbBaseObj) {
                super.doInMainThread(pbBaseObj);
                if (pbBaseObj != null) {
                    if ("0000".equals(pbBaseObj.status_code)) {
                        AppUtils.showToast(getActivity(), pbBaseObj.message);
                        finish();
                    } else {
                        AppUtils.showToast(getActivity(), pbBaseObj.error_message);
                    }
                }
                // Runs after every response, success or not, and also when pbBaseObj is null, so
                // the non-cancelable dialog never stays on screen after the callback.
                loadingDialog.dismiss();

            }
        });
    }

    /**
     * Shows the first deposit bank whose currency equals currencyList.get(index); if none matches,
     * the previous bank's details stay on screen.
     */
    private void setBankData(int index) {
        if (mDepositBanks != null) {
            for (DepositBanksObj.DepositBank depositBank : mDepositBanks) {
                if (depositBank != null) {
                    if (depositBank.currency.equals(currencyList.get(index))) {
                        tvHolder.setText(depositBank.bank_acc_holder_name);
                        tvBankNo.setText(depositBank.bank_acc_no);
                        tvBankName.setText(depositBank.bank_name);
                        tvBranchCode.setText(depositBank.bank_branch_code);
                        tvSwiftCode.setText(depositBank.swift);
                        tvAddress.setText(depositBank.bank_address);
                        break;
                    }
                }
            }
        }
    }
}
