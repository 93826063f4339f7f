/*
 * Exercises the More tab's links and notifications, the sign-up terms page and the account tab's
 * news marquee. setUp resets the backend and clears SPManager, so each test starts logged out. The
 * tab, dot, web and openNotifications helpers navigate through Robolectric's shadows, and
 * readState asks the server through the app's own client. The tests check the URLs and headers the
 * web screens load, the file chooser's answers, how reading a notice hides the badge, time
 * parsing, and refreshing an empty list.
 */
package com.fenberen.piggiebank;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;
import com.fenberen.piggiebank.push.FCMService;
import com.fenberen.piggiebank.utils.shortcut.BadgeCount;
import com.google.firebase.messaging.RemoteMessage;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.objects.NotificationDataObj;
import com.valranor.android.core.objects.NotificationObj;
import com.valranor.android.core.objects.PBUpdateObj;
import com.valranor.android.core.views.MarqueeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import standin.backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the More tab's web pages and notifications, the sign-up terms and the news marquee. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
    /**
     * Every More-tab and terms page URL is expected to be this prefix followed by the page's path.
     */
    private static final String HOST = "http://127.0.0.1:8765/";

    @Before
    public void setUp() {
        BackendServer.reset();
        // the app's SPManager outlives a test: log out the session an earlier test left
        SPManager.getInstance().clear();
    }

    static Activity logIn() {
        return AppStart.logIn("65", "91234567", "Passw0rd!");
    }

    /** Robolectric's TabHost keeps the tabs' indicators out of the window: tabs are picked and read through it. */
    static void tab(Activity main, int index) {
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(index);
        // Idling runs the fragment transaction that the tab switch queued, so the tab's views
        // exist before they are found.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The unread dot on the More tab's indicator. */
    static View dot(Activity main) {
        // The indicator is looked up through the spec registered under the More label, so the
        // tab's label text must stay the same.
        TabHost.TabSpec more = shadowOf((TabHost) main.findViewById(R.id.tabhost)).getSpecByTag(main.getString(R.string.more));
        return shadowOf(more).getIndicatorAsView().findViewById(R.id.unread_point);
    }

    /** Opens what the screen started last and returns the WebView it is asked to load. */
    static ShadowWebView web(Activity from) {
        // The next started intent is consumed, and the activity it starts must hold a WebView with
        // the webview id.
        Activity page = AppStart.start(shadowOf(from).getNextStartedActivity());
        return shadowOf((WebView) page.findViewById(R.id.webview));
    }

    @Test
    public void webPagesLoadOnTheHostWithTheWebViewHeaders() {
        final Activity main = logIn();
        // the account tab's news marquee shows the "caupdate" notices; a tap opens the notice's link
        AppStart.await(() -> ((MarqueeView) main.findViewById(R.id.mv_news)).getChildCount() == 2);
        ((MarqueeView) main.findViewById(R.id.mv_news)).getCurrentView().performClick();
        assertEquals("https://www.example.com/news/flexi-growth", web(main).getLastLoadedUrl());

        tab(main, 2);
        int[] links = {R.id.tv_faq, R.id.tv_contact, R.id.tv_about_us, R.id.tv_security};
        String[] pages = {"pb_faq", "pb_contact_us", "pb_about_us", "pb_corporate_governance"};
        ShadowWebView page = null;
        // links and pages are paired by index, so the two arrays must keep the same length and
        // order.
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            page = web(main);
            assertEquals(HOST + pages[i], page.getLastLoadedUrl());
            Map<String, String> headers = page.getLastAdditionalHttpHeaders();
            assertEquals("true", headers.get("appview"));
            // The token must be longer than ten characters, and Authorization must carry that same
            // token after "Bearer ".
            assertTrue(headers.get("ACCESSTOKEN").length() > 10);
            assertEquals("Bearer " + headers.get("ACCESSTOKEN"), headers.get("Authorization"));
        }
        // a download that no installed app can view leaves the page as it is
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        page.getDownloadListener().onDownloadStart("blob:https://www.example.com/1", "", "", "application/pdf", 10);
    }

    @Test
    public void signUpTermsOpenWithoutASessionAndTheFileChooserHandsBackTheCameraPicture() throws Exception {
        // No login happens here, so the terms page is loaded without a session.
        Activity login = AppStart.launch();
        login.findViewById(R.id.tv_sign_up).performClick();
        Activity signUp = AppStart.follow(login);
        signUp.findViewById(R.id.tv_user_agreements).performClick();
        Activity page = AppStart.start(shadowOf(signUp).getNextStartedActivity());
        WebView webView = page.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(HOST + "pb-terms-and-condition", shadow.getLastLoadedUrl());
        // Without a session no Authorization header is sent, but the appview header still is.
        assertFalse(shadow.getLastAdditionalHttpHeaders().containsKey("Authorization"));
        assertEquals("true", shadow.getLastAdditionalHttpHeaders().get("appview"));

        // a page's file input: the chooser offers the camera, which writes through the FileProvider
        final Uri[][] chosen = new Uri[1][];
        // A one-element array holds the answer because a lambda can only assign into an
        // effectively final holder.
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;
        shadow.getWebChromeClient().onShowFileChooser(webView, callback, null);
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        // The chooser wraps the page's file request in EXTRA_INTENT and puts the camera first
        // among its extra choices.
        Intent offer = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Intent camera = (Intent) offer.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri picture = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(picture.toString(), picture.toString().matches(
                "content://com\\.valranor\\.android\\.fileprovider/external/piggiebank/image/\\d+\\.png"));
        // The part of the URI path after /external/ maps onto external storage, and creating the
        // file there takes the place of the camera writing the picture; createNewFile fails if the
        // file already exists.
        File file = new File(Environment.getExternalStorageDirectory(), picture.getPath().substring("/external/".length()));
        assertTrue(file.createNewFile());
        // The result carries no data, so the page gets back the URI that was prepared for the
        // camera.
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{picture}, chosen[0]);

        // backing out of the chooser still answers the page, with nothing
        chosen[0] = new Uri[0];
        shadow.getWebChromeClient().onShowFileChooser(webView, callback, null);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);
    }

    /** Opens the list from the More tab as the user does; returns the request MainActivity made. */
    static ShadowActivity.IntentForResult openNotifications(Activity main) {
        tab(main, 2);
        main.findViewById(R.id.tv_notification).performClick();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void theListMarksATappedNoticeReadOpensItsLinkAndTheDotHidesOnReturn() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> data = new HashMap<>();
        data.put("message", "Welcome back");
        // A push received before login is counted as unread, so the dot shows as soon as the main
        // screen starts.
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage("sender", data));

        Activity main = logIn();
        View dot = dot(main);
        assertEquals(View.VISIBLE, dot.getVisibility());
        tab(main, 2);
        TextView unread = main.findViewById(R.id.tv_unread_num);
        assertEquals("1", unread.getText().toString());
        assertTrue(unread.isShown());

        ShadowActivity.IntentForResult request = openNotifications(main);
        // Opening the list hides the unread count straight away, before any result comes back.
        assertFalse(unread.isShown());
        assertEquals(17, request.requestCode);
        Activity list = AppStart.start(request.intent);
        RecyclerView rows = list.findViewById(R.id.rv_notification);
        // The adapter count is polled rather than the laid-out children, since the rows are laid
        // out only on the next line.
        AppStart.await(() -> rows.getAdapter().getItemCount() == 4);
        layOut(rows);
        View first = rows.getChildAt(0);
        assertEquals("New offer: Flexi Growth", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());

        // a tap on the title marks it read on the server and shows its text; a tap on the text opens the link
        first.findViewById(R.id.layout_title).performClick();
        // The title tap's read request goes to the server, so the test polls the server's state
        // until it shows as read; the other notice stays unread.
        AppStart.await(() -> "READ".equals(readState().get("N4")));
        assertEquals("UNREAD", readState().get("N2"));
        layOut(rows);
        TextView text = rows.getChildAt(0).findViewById(R.id.tv_content);
        assertTrue(text.isShown());
        text.performClick();
        assertEquals("https://www.example.com/news/flexi-growth", web(list).getLastLoadedUrl());

        // back on the tabs: the list cleared the count and answers RESULT_OK, so the dot hides
        assertEquals(0, BadgeCount.getCount(app));
        // The list's own result code is handed back to the main screen, and RESULT_OK is what
        // makes it hide the dot.
        shadowOf(main).receiveResult(request.intent, shadowOf(list).getResultCode(), null);
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void noticeTimesWithSecondFractionsReadInAnyZone() {
        NotificationDataObj utc = new NotificationDataObj(), fraction = new NotificationDataObj();
        utc.date_time_created = "2026-12-01 10:00:00+0000";
        fraction.date_time_created = "2026-12-01 10:00:00.123Z";
        Application app = RuntimeEnvironment.getApplication();
        // The two times differ only by 123 milliseconds and by how the zone is written, so equal
        // results show that the fraction neither breaks parsing nor changes the output.
        assertEquals(utc.getCreated(app), fraction.getCreated(app));
    }

    static void layOut(View view) {
        // Unlike MoneyJobsTest's layOut, this gives the view a fixed 1000 × 2000 px, so only rows
        // within that height become children.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 2000);
    }

    /** Each notice's read state on the server, asked through the app's own call for this device. */
    static Map<String, String> readState() {
        final Map<String, String> status = new HashMap<>();
        // The callback fills the map on the main thread, and the wait below ends only when at
        // least one notice is present, so an empty notice list would never meet it.
        WSClient.instance(null, false, false).run(WSManager.getPGUpdate(new WSManager.Callback<PBUpdateObj>() {
            @Override
            public void doInMainThread(PBUpdateObj obj) {
                for (NotificationObj n : obj.data) {
                    status.put(n.data.unique_id, n.data.status);
                }
            }
        }));
        AppStart.await(() -> !status.isEmpty());
        return status;
    }

    @Test
    public void anEmptyListStillPullsToRefresh() throws Exception {
        // With every notice withdrawn, the list loads empty and shows the empty-state text.
        BackendServer.withdrawNotices();
        Activity list = AppStart.start(openNotifications(logIn()).intent);
        TextView empty = list.findViewById(R.id.tv_notification_empty);
        AppStart.await(empty::isShown);
        assertEquals(list.getString(R.string.no_notification), empty.getText().toString());
        SwipeRefreshLayout refresh = list.findViewById(R.id.refresh_layout);
        // The refresh layout stays shown alongside the empty text, so a pull can still reach it.
        assertTrue(refresh.isShown());

        // Restoring the notices first means the refresh has four to load.
        BackendServer.reset();
        // SwipeRefreshLayout offers no public way to start a refresh, so its private listener
        // field is read by reflection and called as a pull would call it; renaming that field in
        // the library breaks this test.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        RecyclerView rows = list.findViewById(R.id.rv_notification);
        AppStart.await(() -> rows.getAdapter().getItemCount() == 4);
        assertFalse(empty.isShown());
        // Once the rows arrive, the empty text hides and the refresh spinner is stopped.
        assertFalse(refresh.isRefreshing());
    }
}
