/*
 * Shows one project's wallet as two swipeable pages in a PullToNextLayout, with the project chosen
 * by the "unique_code" intent extra. Loading starts the wallet-list and project-details requests
 * independently. A successful details response fills both pages and then starts the asset-balance
 * request, and a successful balance response starts the user-info request, so the balance and
 * available amount appear only after the project is known. Buying needs a non-empty quantity,
 * opens a confirmation dialog that copies the wallet page's current values, and posts an
 * investment. A successful investment, or any RESULT_OK returned to this activity, reruns both
 * initial loads.
 */
package com.fenberen.piggiebank.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.objects.AssetBalanceObj;
import com.valranor.android.core.objects.ICODetailsObj;
import com.valranor.android.core.objects.PBBaseObj;
import com.valranor.android.core.objects.PBContactObj;
import com.valranor.android.core.objects.UserInfoObj;
import com.valranor.android.core.objects.WalletListObj;
import com.valranor.android.core.views.pulltonext.PullToNextLayout;
import com.valranor.android.core.views.pulltonext.PullToNextModel;
import com.valranor.android.core.views.pulltonext.PullToNextModelAdapter;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;

import java.util.ArrayList;

public class EWalletActivity extends NMActivity implements View.OnClickListener {
    private TextView tvChat, tvBuy, tvShare;
    private PullToNextLayout pullToNextLayout;
    /**
     * The other methods read the wallet page's views (etQuantityAmt, tvPriceAmt and the unit
     * views) and its state (mICODetailsObj, currencyList) directly, so it must exist before any
     * click or callback arrives.
     */
    private ViewModelEWallet mViewModelEWallet;
    private ViewModelDetails mViewModelDetails;
    /**
     * Passed to both the details and the investment requests; it is null when the extra is absent.
     */
    private String uniqueCode;
    /**
     * The buy dialog is kept in a field so the investment callback can dismiss it, and each
     * showBuyDialog call replaces it.
     */
    private Dialog dialog;

    @Override
    protected void initData() {
        uniqueCode = getIntent().getStringExtra("unique_code");
    }

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_ewallet);
    }

    @Override
    protected int setTitle() {
        return 0;
    }

    @Override
    protected void initUIComponents() {
        tvChat = findViewById(R.id.tv_chat);
        tvBuy = findViewById(R.id.tv_buy);
        pullToNextLayout = findViewById(R.id.layout_pull_to_next);
        // The order in which pages are added sets the page order: the wallet page first, the
        // details page second.
        ArrayList<PullToNextModel> list = new ArrayList<>();
        mViewModelEWallet = new ViewModelEWallet();
        list.add(mViewModelEWallet);
        mViewModelDetails = new ViewModelDetails();
        list.add(mViewModelDetails);
        PullToNextModelAdapter adapter = new PullToNextModelAdapter(EWalletActivity.this, list);
        pullToNextLayout.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        tvBuy.setOnClickListener(EWalletActivity.this);
        tvChat.setOnClickListener(EWalletActivity.this);
    }

    @Override
    protected void loadData() {
        // Neither call waits for the other; the balance and user-info requests are not started
        // here but are chained from the details callback.
        getWalletList();
        getICODetails();
    }

    /**
     * Shows the balance of the first entry whose symbol matches the project's. A list with no match
     * shows "0.00" in the project's symbol.
     */
    private void getAssetBalance(ICODetailsObj icoDetailsObj) {
        WSClient.instance(this, false, true).run(WSManager.getAssetBalance(new WSManager.Callback<AssetBalanceObj>() {
            @Override
            public void doInMainThread(AssetBalanceObj assetBalanceObj) {
                super.doInMainThread(assetBalanceObj);
                if (assetBalanceObj == null) {
                    return;
                }
                // Status "0000" marks success in every response handled in this file; any other
                // status shows the server's error_message.
                if ("0000".equals(assetBalanceObj.status_code) && mViewModelEWallet != null) {
                    ArrayList<AssetBalanceObj.AssetData> list = assetBalanceObj.data;
                    // When called from getICODetails, data has already been checked as non-null,
                    // so the null check inside the loop only matters for other callers.
                    ICODetailsObj.Details detailsICO = icoDetailsObj.data;
                    boolean found = false;
                    for (AssetBalanceObj.AssetData assetData : list) {
                        if (assetData == null || assetData.asset_symbol == null) {
                            continue;
                        }
                        if (detailsICO == null) {
                            continue;
                        }
                        // The first entry with a matching symbol wins and later ones are ignored;
                        // for example, with entries [ABC, XYZ] and project symbol XYZ, the second
                        // entry is shown.
                        if (assetData.asset_symbol.equals(detailsICO.asset_symbol)) {
                            mViewModelEWallet.updateAssetBalance(assetData, "", "");
                            found = true;
                            break;
                        }
                    }
                    if (!found && mViewModelEWallet != null && detailsICO != null) {
                        mViewModelEWallet.updateAssetBalance(null, "0.00", detailsICO.asset_symbol);
                    }
                    // The user-info request runs only after a successful balance response, so a
                    // failed balance lookup leaves the available amount unchanged.
                    getUserInfo();
                } else {
                    AppUtils.showToast(getActivity(), assetBalanceObj.error_message);
                }
            }
        }));
    }

    private void getICODetails() {
        WSClient.instance(this, false, true).run(WSManager.getICODetails(uniqueCode, new WSManager.Callback<ICODetailsObj>() {
            @Override
            public void doInMainThread(ICODetailsObj icoDetailsObj) {
                super.doInMainThread(icoDetailsObj);
                if (icoDetailsObj == null) {
                    return;
                }
                if ("0000".equals(icoDetailsObj.status_code) && icoDetailsObj.data != null && mViewModelEWallet != null) {
                    // The details page gets the background and description text, and the same
                    // response is then handed to getAssetBalance for symbol matching.
                    mViewModelEWallet.updateProject(icoDetailsObj);
                    mViewModelDetails.loadData(icoDetailsObj.data.product_background, icoDetailsObj.data.product_description);
                    getAssetBalance(icoDetailsObj);
                } else {
                    AppUtils.showToast(getActivity(), icoDetailsObj.error_message);
                }
            }
        }));
    }

    private void getUserInfo() {
        WSClient.instance(getActivity(), false, false).run(WSManager.getUserInfo(AppUtils.getMd5("{}"), AppUtils.getCurrentSecond(), new WSManager.Callback<UserInfoObj>() {
            @Override
            public void doInMainThread(UserInfoObj userInfoObj) {
                super.doInMainThread(userInfoObj);
                if (userInfoObj == null) {
                    return;
                }
                if ("0000".equals(userInfoObj.status_code)) {
                    if (mViewModelEWallet != null) {
                        // The amount comes from the user info stored in SPManager, not from the
                        // response object passed to this callback.
                        mViewModelEWallet.updateAvailableAmt(SPManager.getInstance().getUserInfo());
                    }
                } else {
                    AppUtils.showToast(getActivity(), userInfoObj.error_message);
                }
            }
        }));
    }

    private void getWalletList() {
        WSClient.instance(this, false, true).run(WSManager.getWalletList(new WSManager.Callback<WalletListObj>() {
            @Override
            public void doInMainThread(WalletListObj walletListObj) {
                super.doInMainThread(walletListObj);
                if (walletListObj == null) return;
                if ("0000".equals(walletListObj.status_code) && mViewModelEWallet != null) {
                    mViewModelEWallet.updateWalletList(walletListObj.data);
                } else {
                    AppUtils.showToast(getActivity(), walletListObj.error_message);
                }
            }
        }));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_chat:
                getContactInfo();
                break;

            case R.id.tv_buy:
                // Only an exact empty string is blocked; text made of spaces, or "0", still opens
                // the buy dialog.
                if (mViewModelEWallet.etQuantityAmt.getText().toString().equals("")) {
                    AppUtils.showToast(EWalletActivity.this, getString(R.string.pls_enter_quantity));
                } else {
                    showBuyDialog();
                }

                break;
        }
    }

    private void getContactInfo() {
        WSClient.instance(this, false, true).run(WSManager.getContactInfo(new WSManager.Callback<PBContactObj>() {
            @Override
            public void doInMainThread(PBContactObj pbContactObj) {
                super.doInMainThread(pbContactObj);
                if (pbContactObj == null) {
                    return;
                }
                if ("0000".equals(pbContactObj.status_code)) {
                    // data may be null here; showContactDialog then shows the dialog with its
                    // texts unfilled.
                    showContactDialog(pbContactObj.data);
                } else {
                    AppUtils.showToast(getActivity(), pbContactObj.error_message);
                }
            }
        }));
    }

    // Contact Dialog
    private void showContactDialog(PBContactObj.Data data) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_contact, null);

        ImageView ivWechat = contentView.findViewById(R.id.iv_wechat);
        ImageView ivEmail = contentView.findViewById(R.id.iv_email);
        ImageView ivFacebook = contentView.findViewById(R.id.iv_facebook);
        TextView tvWechat = contentView.findViewById(R.id.tv_wechat);
        TextView tvEmail = contentView.findViewById(R.id.tv_email);
        TextView tvFBBook = contentView.findViewById(R.id.tv_facebook);

        // This local dialog shadows the field, so opening the contact sheet never replaces the buy
        // dialog that makeInvestment dismisses.
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        // The dialog is shown before its texts are set; the setText calls below act on the same
        // inflated views, so the values still appear.
        dialog.show();

        if (data != null) {
            ArrayList<PBContactObj.Contact> list = data.contact_list;
            // Entries are matched by exact name and unknown names are skipped; if a name repeats,
            // the last entry's value stays on screen.
            for (PBContactObj.Contact contact : list) {
                if (contact != null) {
                    if ("WeChat".equals(contact.name)) {
                        tvWechat.setText(contact.contact);
                    } else if ("Email".equals(contact.name)) {
                        tvEmail.setText(contact.contact);
                    } else if ("Phone".equals(contact.name)) {
                        tvFBBook.setText(contact.contact);
                    }
                }
            }
        }

        // Runs once after layout so that measured widths exist. The margin lines the email text up
        // with the WeChat text: for example, a 60 px WeChat icon plus a 20 px offset minus a 48 px
        // email icon gives 32 px. The listener then removes itself so the margin is not
        // recalculated on every frame.
        tvEmail.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvEmail.getLayoutParams();
                lp.leftMargin = ivWechat.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.corners_detail_offer) - ivEmail.getMeasuredWidth();
                tvEmail.setLayoutParams(lp);
                tvEmail.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        // Uses the same alignment rule as the email row, with the Facebook icon's width subtracted
        // instead.
        tvFBBook.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvFBBook.getLayoutParams();
                lp.leftMargin = ivWechat.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.corners_detail_offer) - ivFacebook.getMeasuredWidth();
                tvFBBook.setLayoutParams(lp);
                tvFBBook.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    // Buy Dialog
    private void showBuyDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_buy, null);
        TextView tvCancel = contentView.findViewById(R.id.tv_cancel);
        TextView tvConfirm = contentView.findViewById(R.id.tv_confirm);
        TextView tvPrice = contentView.findViewById(R.id.tv_price);
        TextView tvPriceUnit = contentView.findViewById(R.id.tv_price_unit);
        TextView tvQuantity = contentView.findViewById(R.id.tv_quantity);
        TextView tvQuantityUnit = contentView.findViewById(R.id.tv_quantity_unit);
        TextView tvPriceTitle = contentView.findViewById(R.id.tv_price_title);
        TextView tvQuanTitle = contentView.findViewById(R.id.tv_quantity_title);

        // These are copied as snapshots, so edits made on the wallet page after the dialog opens
        // do not change the texts in the dialog.
        tvPrice.setText(mViewModelEWallet.tvPriceAmt.getText().toString());
        tvPriceUnit.setText(mViewModelEWallet.tvPriceUnit.getText().toString());
        tvQuantity.setText(mViewModelEWallet.etQuantityAmt.getText().toString());
        tvQuantityUnit.setText(mViewModelEWallet.tvQuantityUnit.getText().toString());

        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        // Touching outside the dialog does not close it; it closes through Cancel or when an
        // investment response with a body arrives.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(contentView);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        dialog.show();

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm does not dismiss the dialog itself; the dialog stays open until
                // makeInvestment's callback runs.
                makeInvestment();
            }
        });

        // This lines up the quantity value with the price value: the price title's width plus the
        // login_button dimension, minus the quantity title's width.
        tvQuantity.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvQuantity.getLayoutParams();
                lp.leftMargin = tvPriceTitle.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.login_button) - tvQuanTitle.getMeasuredWidth();
                tvQuantity.setLayoutParams(lp);
                tvQuantity.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    private void makeInvestment() {
        // Each guard below returns silently and leaves the buy dialog open, for example when the
        // project details have not loaded or the currency list is empty.
        if (mViewModelEWallet.mICODetailsObj == null) {
            return;
        }
        ICODetailsObj.Details data = mViewModelEWallet.mICODetailsObj.data;
        if (data == null) {
            return;
        }
        if (mViewModelEWallet.currencyList == null) {
            return;
        }
        if (mViewModelEWallet.currencyList.size() <= 0) {
            return;
        }

        // The quantity, price and price unit are sent as the on-screen text strings, not as parsed
        // numbers.
        WSClient.instance(this, true, true).run(WSManager.makeInvestment(uniqueCode, data.asset_symbol, mViewModelEWallet.etQuantityAmt.getText().toString(), mViewModelEWallet.tvPriceAmt.getText().toString(), mViewModelEWallet.tvPriceUnit.getText().toString(), new WSManager.Callback<PBBaseObj>() {
            @Override
            public void doInMainThread(PBBaseObj pbBaseObj) {
                super.doInMainThread(pbBaseObj);
                if (pbBaseObj == null) return;
                if ("0000".equals(pbBaseObj.status_code)) {
                    AppUtils.showToast(getActivity(), pbBaseObj.message);
                    // Rerunning both loads also chains the balance and user-info requests again
                    // through the details callback.
                    getWalletList();
                    getICODetails();
                } else {
                    AppUtils.showToast(getActivity(), pbBaseObj.error_message);
                }
                // The dialog is dismissed after both success and failure, but a null response
                // returns early and leaves it open.
                dialog.dismiss();
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK triggers the same reload as an investment made on this
        // screen.
        if (resultCode == Activity.RESULT_OK) {
            getWalletList();
            getICODetails();
        }
    }
}
