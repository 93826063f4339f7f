/*
 * Hosts the three-tab home screen for a logged-in user and routes results that come back from
 * other screens. NMActivity's lifecycle hooks drive it. initArg sends users with no login to
 * LoginActivity, and initUIComponents builds a FragmentTabHost whose tab order is shared by
 * titles, fragmentArray and getView. initData registers the Firebase instance token with the
 * server once, and loadData picks a starting tab from the launch Intent's data URI. onStart and
 * onActivityResult show or hide an unread dot on the third tab, and a back press must be repeated
 * within two seconds to close the screen.
 */
package com.fenberen.piggiebank.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.helpers.Logger;
import com.valranor.android.core.helpers.NMUtils;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.objects.RequestCode;
import com.valranor.android.core.objects.ResultCode;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.base.NMActivity;
import com.fenberen.piggiebank.activity.base.WebViewActivity;
import com.fenberen.piggiebank.activity.payment.pay.PayInfoActivity;
import com.fenberen.piggiebank.fragment.AccountFragment;
import com.fenberen.piggiebank.fragment.MoreFragment;
import com.fenberen.piggiebank.fragment.ProductFragment;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;
import com.fenberen.piggiebank.utils.shortcut.BadgeCount;

public class MainActivity extends NMActivity {

    private FragmentTabHost mTabHost;
    /**
     * Indexed by tab position: entry i is the fragment for titles key i and getView case i, so
     * these three must stay in the same order and length.
     */
    private Class fragmentArray[] = {AccountFragment.class,
            ProductFragment.class,
            MoreFragment.class};
    private SparseArray<String> titles;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always show the toast, since the current time is far more than 2000 ms past zero.
     */
    private long lastPressTime = 0;
    /**
     * Unread dot inside the third tab's indicator. It is assigned only when getView builds index
     * 2, so it stays null until initUIComponents has run.
     */
    private TextView tvUnread;


    @Override
    protected int setTitle() {
        return 0;
    }

    @Override
    protected boolean initArg(Bundle bundle) {
        // Returns false after starting LoginActivity, handing NMActivity a refusal instead of
        // building tabs for a logged-out user.
        if (!SPManager.getInstance().hasLogin()) {
            LoginActivity.goTo(getActivity(), null);
            return false;
        }
        return true;
    }

    @Override
    protected void initUIComponents() {
        titles = new SparseArray<>();
        titles.put(0, getResources().getString(R.string.account));
        titles.put(1, getResources().getString(R.string.investment));
        titles.put(2, getResources().getString(R.string.more));


        mTabHost = findViewById(R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.main_container);
        mTabHost.getTabWidget().setDividerDrawable(null);
        // Each title is also the tab's tag. The loop bound comes from titles, so adding a title
        // without a matching fragmentArray entry would index past the array.
        for (int i = 0; i < titles.size(); i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titles.get(i)).setIndicator(getView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
        }
    }

    public void setCurrentTab(int i) {
        mTabHost.setCurrentTab(i);
    }


    /**
     * Builds the indicator for tab i from item_bottom. It picks the icon and accessibility
     * description by index and uses titles.get(i) as the label; an index outside 0 to 2 leaves
     * imageIds at 0.
     */
    private View getView(int i) {
        int imageIds = 0;
        View view = View.inflate(this, R.layout.item_bottom, null);
        ImageView image = view.findViewById(R.id.image);
        TextView text = view.findViewById(R.id.text);
        switch (i) {
            case 0:
                imageIds = R.drawable.main_tab_1;
                image.setContentDescription(getResources().getString(R.string.account));
                break;
            case 1:
                imageIds = R.drawable.main_tab_2;
                image.setContentDescription(getResources().getString(R.string.investment));
                break;
            case 2:
                imageIds = R.drawable.main_tab_4;
                image.setContentDescription(getResources().getString(R.string.more));
                // Only the third tab's unread dot is kept, so unread state is shown on that tab
                // alone.
                tvUnread = view.findViewById(R.id.unread_point);
                break;
        }
        image.setImageResource(imageIds);
        text.setText(titles.get(i));
        return view;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-read on every start so the dot reflects badge changes made while another screen was
        // in front, such as NotificationActivity clearing the count.
        int count = BadgeCount.getCount(this);
        if (count > 0) {
            tvUnread.setVisibility(View.VISIBLE);
        } else {
            tvUnread.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long thisTime = System.currentTimeMillis();
            // Example: a press at 10000 ms stores 10000 and shows the toast. A press at 11500 is
            // 1500 ms later and finishes; a press at 12500 would be 2500 ms later and show the
            // toast again. Returning true consumes the back key so the default handling does not
            // also close the screen.
            if (thisTime - lastPressTime < 2000) {
                finish();
            } else {
                AppUtils.showToast(this, R.string.press_agin_to_exit);
                lastPressTime = thisTime;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initData() {
        getFCMToken();
    }

    @Override
    protected void loadData() {
        onNotificationClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RequestCode.RQ_SETTING:
                // Coming back from settings with the logout result switches to the first tab.
                if (resultCode == ResultCode.RS_SETTING_LOGOUT) {
                    setCurrentTab(0);
                }
                break;
            case RequestCode.RQ_QR_CODE:
                if (resultCode == RESULT_OK && data != null) {
                    String extra = data.getStringExtra("result");
                    // The branch depends only on substrings of the scanned text. Text with the
                    // ca-pay-action marker opens PayInfoActivity only when it also contains ico
                    // and does not contain capay. Any other marked text gets the
                    // quick_pay_no_person toast, and unmarked text opens as a URL in
                    // WebViewActivity.
                    if (extra.contains("ca-pay-action")) {
                        if (!extra.contains("capay") && extra.contains("ico")) {
                            PayInfoActivity.show(this, extra);
                        } else {
                            AppUtils.showToastLong(this, getString(R.string.quick_pay_no_person));
                        }
                    } else {
                        WebViewActivity.goTo(this, WebViewActivity.createUrlBundle(extra), "");
                    }
                }
                break;
            case RequestCode.RQ_NOTIFICATION_CODE:
                // NotificationActivity sets RESULT_OK as soon as it clears the badge count, so an
                // OK result here hides the dot without waiting for onStart.
                if (resultCode == RESULT_OK && tvUnread != null) {
                    tvUnread.setVisibility(View.GONE);
                }
                break;

        }
    }

    /**
     * Chooses the starting tab from the tab query parameter of the launch Intent's data URI:
     * account, projects and more map to 0, 1 and 2, and any other value falls back to 0. With no
     * URI or no tab parameter, the tab host keeps its current tab.
     */
    private void onNotificationClick() {
        if (getIntent() != null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String tab = uri.getQueryParameter("tab");
                if (tab != null) {
                    switch (tab) {
                        case "account":
                            setCurrentTab(0);
                            break;
                        case "projects":
                            setCurrentTab(1);
                            break;
                        case "more":
                            setCurrentTab(2);
                            break;
                        default:
                            setCurrentTab(0);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Fetches the Firebase instance token asynchronously. All the work happens in the success
     * listener; no failure listener is registered.
     */
    private void getFCMToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        Logger.d("FCMService", instanceIdResult.getToken());
                        // A missing stored token resets the created flag, so a fresh token is
                        // registered again even if the flag was left true.
                        if (SPManager.getInstance().getDeviceToken() == null) {
                            SPManager.getInstance().setCreateDeviceToken(false);
                        }
                        // The token is saved locally before the server call, and registration runs
                        // only while the created flag is false.
                        if (!SPManager.getInstance().isCreatedDeviceToken()) {
                            SPManager.getInstance().setDeviceToken(instanceIdResult.getToken());
                            createDeviceTokenServer(instanceIdResult.getToken());
                        }
                    }
                });
    }

    private void createDeviceTokenServer(String deviceToken) {

        // Sends the token with INSTALL, an empty string, the app version name and the
        // google_sender_id string; a null token sends nothing.
        if (deviceToken != null) {
            WSClient.instance(this, false, false)
                    .setOnErrorListener(new WSClient.OnErrorListener() {
                        @Override
                        public void onError(String statusCode, String errorMessage) {
                            // An error whose message equals the localized device_already_exist
                            // string counts as registered and sets the flag, so later starts skip
                            // registration. The text must match exactly.
                            if (getString(R.string.device_already_exist).equals(errorMessage)) {
                                SPManager.getInstance().setCreateDeviceToken(true);
                            }
                        }
                    })
                    .run(WSManager.createNotificationDevice(deviceToken, "INSTALL", "", NMUtils.getAppVersionName(this), getString(R.string.google_sender_id)));
        }
    }

}
