/*
 * Checks login by phone and by email, the app's and the server's login errors, device registration
 * on first start, logging out from Settings, a session the server has forgotten and the
 * maintenance redirect, each against the local BackendServer. freshStart() resets the server and
 * rebuilds the SPManager singleton before every test. The static helpers read and drive screens by
 * their visible text and are package-visible, so other test classes can call them too.
 */
package com.fenberen.piggiebank;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenberen.piggiebank.activity.LoginActivity;
import com.fenberen.piggiebank.activity.MainActivity;
import com.fenberen.piggiebank.activity.SettingsActivity;
import com.valranor.android.core.activities.SystemDefendActivity;
import com.valranor.android.core.managers.SPManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

import static com.fenberen.piggiebank.IcoJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    /**
     * The stand-in back at its seed, and SPManager on this test's preferences: its singleton
     * outlives a test and would keep the last test's login and device flags.
     */
    static void freshStart() throws Exception {
        BackendServer.reset();
        // Setting the static instance field to null through reflection drops the old singleton,
        // and initializeInstance builds a new one on this test's application.
        Field instance = SPManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SPManager.initializeInstance(RuntimeEnvironment.getApplication());
    }

    /** Every TextView under the view, shown or not (a marquee shows one line at a time). */
    static List<TextView> views(View view, List<TextView> out) {
        // Depth-first with the parent before its children, so texts come out in tree order;
        // EditText and Button count too, being TextViews.
        if (view instanceof TextView) {
            out.add((TextView) view);
        }
        // The ViewGroup test sits in the loop condition, so a leaf view runs no iterations and the
        // cast is reached only for groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /**
     * Every TextView's text in tree order, hidden ones included; callers check it with contains,
     * so position never matters.
     */
    static List<String> screen(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(activity.getWindow().getDecorView(), new ArrayList<>())) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /** The view showing this text, after laying the screen out tall enough to hold every row. */
    static TextView find(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        // Measuring exactly 1000 by 5000 and laying out at that size gives lists room to bind rows
        // that a phone-sized window would leave off-screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 5000);
        for (TextView view : views(root, new ArrayList<>())) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        // No TextView with exactly this text, case and spaces included, fails the test with
        // AssertionError.
        throw new AssertionError("no " + text);
    }

    /** Clicks the view showing this text, or the row around it that takes the click. */
    static void click(Activity activity, String text) {
        View view = find(activity, text);
        // Walks up from the text to the nearest ancestor with a click listener, which is the row
        // when the label itself takes no clicks.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the latest dialog's message through android.R.id.message, the id an AlertDialog shows
     * its text in.
     */
    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The latest dialog must be an AlertDialog for this cast; its positive button is clicked.
     */
    static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The account tab of a freshly logged-in MainActivity, once the user's balances show. */
    static Activity loggedIn() {
        final Activity main = AppStart.logIn("65", "91234567", "Passw0rd!");
        // The HKD balance line appears only once the server's user info has arrived, so it marks
        // the account tab as loaded.
        AppStart.await(() -> screen(main).contains("HKD 20,030.76"));
        return main;
    }

    /** Pulls the account tab down to reload it. */
    static void refresh(Activity main) {
        ((SwipeRefreshLayout.OnRefreshListener) ((AppCompatActivity) main).getSupportFragmentManager()
                .findFragmentByTag(main.getString(R.string.account))).onRefresh();
    }

    @Test
    public void logInByPhoneOpensTheAccountTabAndRegistersTheDevice() {
        final Activity main = AppStart.logIn("65", "91234567", "Passw0rd!");
        assertEquals(MainActivity.class, main.getClass());
        AppStart.await(() -> screen(main).contains("HKD 20,030.76")
                && screen(main).contains("Flexi Growth pays 3.8% a year with no lock-up."));
        List<String> texts = screen(main);
        assertTrue(texts.contains("Welcome, Alice Tan"));
        assertTrue(texts.contains("USD 3,000.00") && texts.contains("SGD 5,000.00"));
        // The server records the session under 6591234567, the country code 65 joined to the
        // number 91234567.
        assertEquals("6591234567", BackendServer.session(SPManager.getInstance().getToken()));
        String device = SPManager.getInstance().getDeviceToken();
        // Device registration follows the login in the background, so the test polls until the
        // server's record for this device shows action LOGIN.
        AppStart.await(() -> BackendServer.device(device).contains("\"action\":\"LOGIN\""));
        assertTrue(BackendServer.device(device).contains("\"username\":\"6591234567\""));
    }

    @Test
    public void logInByEmail() {
        final Activity login = AppStart.launch();
        login.findViewById(R.id.tv_log_mode).performClick();
        type(login, R.id.et_mobile_code, "Bob@Example.com");
        type(login, R.id.et_password, "Passw0rd!");
        login.findViewById(R.id.tv_login).performClick();
        AppStart.await(login::isFinishing);
        final Activity main = AppStart.follow(login);
        AppStart.await(() -> screen(main).contains("Welcome, Bob Lee") && screen(main).contains("HKD 5,000.00"));
        assertEquals("bob@example.com", SPManager.getInstance().getUserName());
        assertEquals("bob@example.com", BackendServer.session(SPManager.getInstance().getToken()));
    }

    @Test
    public void logInShowsTheServersAndTheAppsMessages() {
        final Activity login = AppStart.launch();
        type(login, R.id.et_country_code, "65");
        type(login, R.id.et_mobile_code, "91234567");
        type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.tv_login).performClick();
        // A wrong password draws the server's refusal, shown as the invalid_grant toast; the
        // screen stays and no login is stored.
        AppStart.await(() -> login.getString(R.string.invalid_grant).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(SPManager.getInstance().hasLogin());

        // Spaces alone count as empty, and this error comes as a dialog, not a toast.
        type(login, R.id.et_mobile_code, "  ");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(login.getString(R.string.user_name_empty), dialogMessage());
        type(login, R.id.et_mobile_code, "91234567");
        type(login, R.id.et_password, "  ");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(login.getString(R.string.password_empty), dialogMessage());
    }

    @Test
    public void firstStartRegistersTheDeviceAndTakesAlreadyExistAsDone() {
        AppStart.launch();
        String device = SPManager.getInstance().getDeviceToken();
        // Launching registers the device in the background; the SPManager flag turns true once the
        // server has it.
        AppStart.await(() -> SPManager.getInstance().isCreatedDeviceToken());
        assertTrue(BackendServer.device(device).contains("\"action\":\"INSTALL\""));

        // the server already has this device: its "device already exist" answer sets the flag too
        SPManager.getInstance().setCreateDeviceToken(false);
        // With the flag cleared, the relaunch registers the same device token again, and the flag
        // still ends true.
        AppStart.launch();
        AppStart.await(() -> SPManager.getInstance().isCreatedDeviceToken());
    }

    @Test
    public void logOutFromSettings() {
        Activity main = loggedIn();
        String token = SPManager.getInstance().getToken(), device = SPManager.getInstance().getDeviceToken();
        click(main, main.getString(R.string.settings));
        // Settings is started for a result; this intent is kept to hand result 103 back to
        // MainActivity at the end.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        final Activity settings = AppStart.start(intent);
        assertEquals(SettingsActivity.class, settings.getClass());
        settings.findViewById(R.id.tv_log_out).performClick();
        assertEquals(settings.getString(R.string.logout_notify), dialogMessage());
        // Confirming makes Settings finish with result 103 and start LoginActivity with tag first.
        confirmDialog();
        AppStart.await(settings::isFinishing);

        assertEquals(103, shadowOf(settings).getResultCode());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("first", next.getStringExtra("tag"));
        // Logout ends the token's session on the server and re-registers the device as LOGOUT with
        // an empty username.
        assertNull(BackendServer.session(token));
        assertTrue(BackendServer.device(device).contains("\"action\":\"LOGOUT\",")
                && BackendServer.device(device).contains("\"username\":\"\""));
        // The local session is wiped too: login flag, token, user name and cached user info.
        assertFalse(SPManager.getInstance().hasLogin());
        assertNull(SPManager.getInstance().getToken());
        assertNull(SPManager.getInstance().getUserName());
        assertNull(SPManager.getInstance().getUserInfo().name);

        // Settings' result 103 puts MainActivity back on the account tab
        ((MainActivity) main).setCurrentTab(2);
        // Tab 2 was selected first, so the move to tab 0 on this result can be seen.
        shadowOf(main).receiveResult(intent, 103, null);
        assertEquals(0, ((FragmentTabHost) main.findViewById(R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void anExpiredSessionGoesBackToLogin() {
        Activity main = loggedIn();
        BackendServer.reset(); // the server forgets every session
        // Reloading the account tab sends the now unknown token; the refusal logs the app out and
        // starts LoginActivity.
        refresh(main);
        AppStart.await(() -> !SPManager.getInstance().hasLogin());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(SPManager.getInstance().getToken());
    }

    @Test
    public void maintenanceOpensTheSystemDefendScreen() {
        final Activity login = AppStart.launch();
        // Waits for the launch's device registration to finish before the server is put into
        // maintenance.
        AppStart.await(() -> SPManager.getInstance().isCreatedDeviceToken());
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // The window runs from one hour before to two hours after the current time at UTC+8,
        // formatted with the pattern above.
        LocalDateTime now = LocalDateTime.now(ZoneOffset.ofHours(8));
        String start = format.format(now.minusHours(1)), end = format.format(now.plusHours(2));
        BackendServer.setMaintenance(start, end);
        type(login, R.id.et_country_code, "65");
        type(login, R.id.et_mobile_code, "91234567");
        type(login, R.id.et_password, "Passw0rd!");
        login.findViewById(R.id.tv_login).performClick();
        final Intent[] next = new Intent[1];
        // The assignment inside the wait keeps the intent that getNextStartedActivity took off the
        // queue, since a second call would return null.
        AppStart.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(SystemDefendActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(start, next[0].getStringExtra("start"));
        assertEquals(end, next[0].getStringExtra("end"));
        // The maintenance screen shows the window built from the two extras exactly as sent.
        assertEquals("Maintenance from " + start + " to " + end, text(AppStart.start(next[0]), R.id.tv_time));
    }
}
