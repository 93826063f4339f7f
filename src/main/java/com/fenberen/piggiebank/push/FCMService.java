/*
 * Handles Firebase Cloud Messaging callbacks. Data messages that carry a "message" key become a
 * PushBean and are routed, and refreshed tokens are saved and then registered with the server. A
 * message is accepted only when its test flag matches the app's test mode. When content-available
 * is 0 it shows a notification through BadgeCount, and otherwise the bean goes to
 * MessageDispatcher. What a tap opens (web view, deep link or MainActivity) depends on the text of
 * the bean's url.
 */
package com.fenberen.piggiebank.push;

import android.content.Intent;
import android.net.Uri;

import com.valranor.android.core.helpers.Logger;
import com.valranor.android.core.helpers.NMUtils;
import com.valranor.android.core.managers.GlobalManager;
import com.valranor.android.core.managers.SPManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fenberen.piggiebank.R;
import com.fenberen.piggiebank.activity.MainActivity;
import com.fenberen.piggiebank.activity.base.WebViewActivity;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;
import com.fenberen.piggiebank.utils.shortcut.BadgeCount;

import java.util.Map;

/**
 * @brief 自己实现FCM Service，做了一些定制化
 */
public class FCMService extends FirebaseMessagingService {
    private final static String TAG = "FCMService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Logger.d(TAG, "From: " + remoteMessage.getFrom());

        // process push data
        if (remoteMessage.getData().size() > 0) {
            Logger.d(TAG, "Message data payload: " + remoteMessage.getData());

            // Payloads without a "message" key are logged but otherwise dropped. PushBean maps
            // "message" to its title, so this keeps untitled payloads out.
            if (remoteMessage.getData().get("message") != null)
                onPushReceived(remoteMessage.getData());
        }
    }

    @Override
    public void onNewToken(String token) {
        Logger.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    /**
     * Stores the token locally and registers it with the server
     */
    private void sendRegistrationToServer(String token) {

        // The token is stored locally before the network call, so it is kept even if registration
        // with the server fails.
        SPManager.getInstance().setDeviceToken(token);
        createDeviceTokenServer(token);
    }

    private void onPushReceived(Map map) {
        PushBean bean = new PushBean();
        try {
            Gson gson = new Gson();
            // The data map is serialized back to JSON so Gson can apply PushBean's field names.
            // Payload values arrive as strings, and Gson reads strings such as "1" or "true" into
            // the int and boolean fields.
            bean = gson.fromJson(gson.toJson(map), PushBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        // If parsing throws, the default-constructed bean from above is still used. This check
        // only stops a null result from Gson.
        if (bean == null) {
            return;
        }

        // A test push is handled only when GlobalManager is in test mode, and a live push only
        // when it is not. A mismatched message is ignored.
        if (bean.isTest()) {
            if (GlobalManager.getInstance().isTest()) {
                if (bean.getContentAvailable() == 0) {
                    showNotification(bean);
                } else {
                    onGetMessage(bean);
                }
            }
        } else {
            if (!GlobalManager.getInstance().isTest()) {
                if (bean.getContentAvailable() == 0) {
                    showNotification(bean);
                } else {
                    onGetMessage(bean);
                }
            }
        }
    }

    private void showNotification(PushBean bean) {

        Intent intent;
        // getUrl never returns null, so a missing url becomes "" and falls through to the
        // MainActivity branch.
        String url = bean.getUrl().trim();
        // The checks run in order, so a url containing both "http" and "activity" opens the web
        // view.
        if (url.contains("http") ||
                url.contains("www.")) {
            intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.putExtra("KEY_MODE", 1);
            intent.putExtra("KEY_URL", url);
            BadgeCount.addBadgeCountWithNotify(getApplicationContext(), bean.getTitle(), bean.getContent(), intent);

        } else if (url.contains("activity")) {
            Uri uri = Uri.parse(url);

            // A deep link without an authority produces no notification at all.
            if (uri != null && uri.getAuthority() != null) {
                intent = new Intent(Intent.ACTION_VIEW, uri);
                BadgeCount.addBadgeCountWithNotify(getApplicationContext(),
                        bean.getTitle(), bean.getContent(), intent);
            }
        } else {
            intent = new Intent(getApplicationContext(), MainActivity.class);
            BadgeCount.addBadgeCountWithNotify(getApplicationContext(),
                    bean.getTitle(), bean.getContent(), intent);
        }
    }

    private void onGetMessage(PushBean bean) {
        MessageDispatcher.getInstance().dispatch(bean);
    }


    /**
     * Update device token to server
     */
    private void createDeviceTokenServer(String token) {
        if (token != null) {
            WSClient.instance(getApplicationContext(), false, false)
                    .setOnErrorListener(new WSClient.OnErrorListener() {
                        @Override
                        public void onError(String errorCode, String message) {
                            // Only an error whose message equals the device_already_exist string
                            // is acted on: the device is already registered, so the flag is set.
                            // Other errors are ignored here.
                            if (getString(R.string.device_already_exist).equals(message)) {
                                SPManager.getInstance().setCreateDeviceToken(true);
                            }
                        }
                    })
                    .run(WSManager.createNotificationDevice(token, WSManager.ACTION_DEVICE_TOKEN_INSTALL, "",
                            NMUtils.getAppVersionName(this), getString(R.string.google_sender_id)));
        }
    }
}
