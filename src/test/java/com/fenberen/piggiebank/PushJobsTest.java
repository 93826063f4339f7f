package com.fenberen.piggiebank;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.fenberen.piggiebank.activity.InvestActivity;
import com.fenberen.piggiebank.activity.MainActivity;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;
import com.fenberen.piggiebank.push.FCMService;
import com.fenberen.piggiebank.utils.shortcut.BadgeCount;
import com.fenberen.piggiebank.utils.shortcut.NotificationUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.valranor.android.core.managers.SPManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: data messages from the push stand-in through FCMService, the badge and the device token. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        BackendServer.reset();
        // the app's SPManager outlives a test: log out the session an earlier test left
        SPManager.getInstance().clear();
    }

    /** A data message as the push stand-in delivers it: keys and values, in pairs. */
    static void push(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage("sender", data));
    }

    private List<Notification> shown() {
        return shadowOf(NotificationUtils.getInstance(app).getManager()).getAllNotifications();
    }

    /** Taps the notification with this title: the system starts the last intent of its stack. */
    private Activity tap(String title) {
        for (Notification n : shown()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
                Intent intent = stack[stack.length - 1];
                ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
                intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
                return AppStart.start(intent);
            }
        }
        throw new AssertionError("no notification " + title);
    }

    @Test
    public void eachNotificationOpensWhatItsLinkNamesWhileTheBadgeCountsThem() throws Exception {
        AppStart.logIn("65", "91234567", "Passw0rd!");
        push("message", "Flexi Growth is open", "content", "Invest from HKD 500",
                "url", "piggiebank://com.fenberen.piggiebank.activity.MainActivity?tab=projects&offerId=OF1002");
        push("message", "Coin Token news", "content", "Round 1", "url", " www.example.com/news/coin-token ");
        push("message", "Green Token news", "content", "Round 1", "url", "https://www.example.com/news/green-token");
        push("message", "Welcome", "content", "Hello");
        assertEquals(4, shown().size());
        assertEquals(4, BadgeCount.getCount(app));

        // the deep link opens the tabs on the named tab, and the named offer opens once the list is in
        Activity main = tap("Flexi Growth is open");
        assertEquals(3, BadgeCount.getCount(app));
        assertEquals(1, ((FragmentTabHost) main.findViewById(R.id.tabhost)).getCurrentTab());
        RecyclerView offers = main.findViewById(R.id.recyclerView);
        AppStart.await(() -> offers.getAdapter().getItemCount() == 4);
        MoreJobsTest.layOut(offers);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent invest = shadowOf(main).getNextStartedActivity();
        assertEquals(InvestActivity.class.getName(), invest.getComponent().getClassName());
        assertEquals("OF1002", invest.getStringExtra("offer_id"));

        // a web link opens the web view on its own page (over https when it names no scheme), not on a
        // later push's, and lowers the badge
        Activity page = tap("Coin Token news");
        assertEquals("https://www.example.com/news/coin-token",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(2, BadgeCount.getCount(app));

        // no link: the tabs, on the account tab, with the dot for the one still unread
        main = tap("Welcome");
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(0, ((FragmentTabHost) main.findViewById(R.id.tabhost)).getCurrentTab());
        assertEquals(1, BadgeCount.getCount(app));
        assertEquals(View.VISIBLE, MoreJobsTest.dot(main).getVisibility());

        // swiping a notification away takes one off the count (sent from this test's application:
        // NotificationUtils keeps the first test's context for the whole run)
        app.sendBroadcast(shadowOf(shown().get(0).deleteIntent).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, BadgeCount.getCount(app));
    }

    @Test
    public void silentTestServerAndMessagelessPushesShowNothing() {
        push("message", "Paid", "content-available", "1", "type", "quick_pay", "data", "{\"status_code\":\"0000\"}");
        push("message", "For the test server", "isTest", "true");
        push("content", "No message key");
        assertTrue(shown().isEmpty());
        assertEquals(0, BadgeCount.getCount(app));
    }

    @Test
    public void aNewTokenRegistersTheDeviceWithTheServer() {
        SPManager.getInstance().setCreateDeviceToken(false);
        Robolectric.setupService(FCMService.class).onNewToken("token-from-the-push-service");
        assertEquals("token-from-the-push-service", SPManager.getInstance().getDeviceToken());
        AppStart.await(SPManager.getInstance()::isCreatedDeviceToken);

        // the server now knows the device: registering it again is refused as already there
        final String[] error = new String[1];
        WSClient.instance(app, false, false)
                .setOnErrorListener((code, message) -> error[0] = message)
                .run(WSManager.createNotificationDevice("token-from-the-push-service", "INSTALL", "", "1.0",
                        app.getString(R.string.google_sender_id)));
        AppStart.await(() -> error[0] != null);
        assertEquals(app.getString(R.string.device_already_exist), error[0]);
    }
}
