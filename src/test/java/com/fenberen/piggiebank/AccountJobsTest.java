package com.fenberen.piggiebank;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.fenberen.piggiebank.activity.ChooseCountryActivity;
import com.fenberen.piggiebank.activity.ForgetPasswordActivity;
import com.fenberen.piggiebank.activity.MainActivity;
import com.fenberen.piggiebank.activity.ShareActivity;
import com.fenberen.piggiebank.activity.SignUp2Activity;
import com.fenberen.piggiebank.activity.SignUpActivity;
import com.fenberen.piggiebank.activity.UserInfoActivity;
import com.fenberen.piggiebank.manager.WSClient;
import com.fenberen.piggiebank.manager.WSManager;
import com.valranor.android.core.activities.WebViewActivity;
import com.valranor.android.core.managers.SPManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import standin.backend.BackendServer;

import static com.fenberen.piggiebank.SessionJobsTest.click;
import static com.fenberen.piggiebank.SessionJobsTest.confirmDialog;
import static com.fenberen.piggiebank.SessionJobsTest.dialogMessage;
import static com.fenberen.piggiebank.SessionJobsTest.find;
import static com.fenberen.piggiebank.SessionJobsTest.loggedIn;
import static com.fenberen.piggiebank.SessionJobsTest.screen;
import static com.fenberen.piggiebank.SessionJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric supplies the Android framework on the JVM, and its shadows let the tests read
 * started intents, toasts and activity results.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test can assume the same seeded accounts and stored
        // session state, such as the already registered mobile number used below.
        SessionJobsTest.freshStart();
    }

    /** The next activity this one starts, once it has started one. */
    static Intent started(Activity activity) {
        // A one-element array, because the lambda can only capture an effectively final variable,
        // carries the found intent out of the poll.
        Intent[] next = new Intent[1];
        // Robolectric's getNextStartedActivity removes the intent it returns, so it is kept by the
        // assignment inside the condition; polling covers activities started only after a server
        // answer arrives.
        AppStart.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Not null here: await returns only once the condition holds and otherwise fails with an
        // AssertionError after its 60-second limit.
        return next[0];
    }

    /** Opens a screen from the login screen's link with this id. */
    static Activity fromLogin(int link) {
        Activity login = AppStart.launch();
        // The click on the login screen's link only records the started intent; started then picks
        // it up and AppStart.start creates that activity.
        login.findViewById(link).performClick();
        return AppStart.start(started(login));
    }

    static void awaitToast(String text) {
        // Only the latest toast is compared, so a later toast with other text replacing the
        // expected one makes this wait time out.
        AppStart.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks a country in ChooseCountryActivity, opened by the click, and hands its result back to the caller. */
    static void chooseCountry(Activity caller, Runnable open, String name) {
        open.run();
        // The request is taken from the caller's started-for-result queue, and its intent is
        // reused below as the key for receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(ChooseCountryActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity chooser = AppStart.start(request.intent);
        // click selects the chooser row showing the country name; the chooser must finish on that
        // click, which the next assertion checks.
        click(chooser, name);
        assertTrue(chooser.isFinishing());
        // Delivers the chooser's result code and intent to the caller's onActivityResult, so the
        // caller's country fields update.
        shadowOf(caller).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** Step 1 of sign-up up to the code check; returns SignUp2Activity. */
    static Activity signUpStep1(Activity signUp, String input, String credential) {
        type(signUp, R.id.et_mobile, input);
        signUp.findViewById(R.id.tv_get_code).performClick();
        AppStart.await(() -> BackendServer.lastCode(credential) != null);
        type(signUp, R.id.et_verify_code, BackendServer.lastCode(credential));
        // The acknowledgement is ticked before Next is tapped.
        signUp.findViewById(R.id.tv_acknowledge).performClick();
        signUp.findViewById(R.id.tv_next).performClick();
        return AppStart.start(started(signUp));
    }

    /** Step 2 of sign-up; returns the screen opened after it. */
    static Activity signUpStep2(Activity signUp2, String password, String confirm) {
        type(signUp2, R.id.et_password, password);
        type(signUp2, R.id.et_confirm_password, confirm);
        signUp2.findViewById(R.id.tv_sign_up).performClick();
        // The screen finishes once the server accepts the sign-up; follow then starts each
        // activity it launched in turn and returns the last one.
        AppStart.await(signUp2::isFinishing);
        return AppStart.follow(signUp2);
    }

    @Test
    public void signUpByEmail() {
        Activity signUp = fromLogin(R.id.tv_sign_up);
        signUp.findViewById(R.id.tv_user_agreements).performClick();
        Intent terms = started(signUp);
        // The terms link must open WebViewActivity with the terms-and-conditions URL as its extra;
        // starting it checks that the screen can be created.
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(WSManager.PB_TERM_AND_CONDITION, terms.getStringExtra(WebViewActivity.KEY_URL));
        AppStart.start(terms);

        // Switches the first field from mobile number to e-mail address input.
        signUp.findViewById(R.id.tv_email).performClick();
        // the code goes to the address in lower case, and is checked for it in lower case too
        Activity signUp2 = signUpStep1(signUp, "New.User@Example.com", "new.user@example.com");
        assertEquals(SignUp2Activity.class, signUp2.getClass());
        final Activity main = signUpStep2(signUp2, "Secret99", "Secret99");
        assertEquals(MainActivity.class, main.getClass());
        // The welcome line shows the lower-cased address, and the stored token must map to that
        // user on the server.
        AppStart.await(() -> screen(main).contains("Welcome, new.user@example.com"));
        assertEquals("new.user@example.com", BackendServer.session(SPManager.getInstance().getToken()));
        String device = SPManager.getInstance().getDeviceToken();
        // Device registration reaches the server separately from sign-up, hence the wait for the
        // REG entry in that device's log.
        AppStart.await(() -> BackendServer.device(device).contains("REG new.user@example.com"));
    }

    @Test
    public void signUpByPhone() {
        Activity signUp = fromLogin(R.id.tv_sign_up);
        type(signUp, R.id.et_country_code, "65");
        Activity signUp2 = signUpStep1(signUp, "81234567", "6581234567");
        // a trailing space in the confirmation is trimmed like the password
        Activity main = signUpStep2(signUp2, "Secret99", "Secret99 ");
        assertEquals(MainActivity.class, main.getClass());
        // The stored user name is the full number with its country code, not the eight digits that
        // were typed.
        assertEquals("6581234567", SPManager.getInstance().getUserName());
        assertEquals("6581234567", BackendServer.session(SPManager.getInstance().getToken()));
    }

    @Test
    public void signUpShowsTheAppsAndTheServersMessages() {
        Activity signUp = fromLogin(R.id.tv_sign_up);
        signUp.findViewById(R.id.tv_get_code).performClick();
        // Checked without waiting: with empty fields the app refuses at once and sends no request.
        assertEquals(signUp.getString(R.string.user_name_empty), ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.et_country_code, "65");
        type(signUp, R.id.et_mobile, "91234567");
        signUp.findViewById(R.id.tv_get_code).performClick();
        // This number already belongs to a seeded account, so the server's own refusal text is
        // shown, and Get Code is usable again afterwards.
        awaitToast("This account is already registered.");
        assertTrue(signUp.findViewById(R.id.tv_get_code).isEnabled());

        type(signUp, R.id.et_mobile, "81234567");
        signUp.findViewById(R.id.tv_get_code).performClick();
        AppStart.await(() -> BackendServer.lastCode("6581234567") != null);
        signUp.findViewById(R.id.tv_acknowledge).performClick();
        type(signUp, R.id.et_verify_code, "12a");
        signUp.findViewById(R.id.tv_next).performClick();
        // The three-character code is refused by the app itself, again without any wait.
        assertEquals(signUp.getString(R.string.verify_code_is_incorrectly), ShadowToast.getTextOfLatestToast());
        // Picks a code sure to differ from the real one: if the server issued 000000 it types
        // 111111, otherwise 000000.
        type(signUp, R.id.et_verify_code, "000000".equals(BackendServer.lastCode("6581234567")) ? "111111" : "000000");
        signUp.findViewById(R.id.tv_next).performClick();
        awaitToast("The verification code is incorrect or has expired.");

        type(signUp, R.id.et_verify_code, BackendServer.lastCode("6581234567"));
        signUp.findViewById(R.id.tv_next).performClick();
        Activity signUp2 = AppStart.start(started(signUp));
        type(signUp2, R.id.et_password, "Secret99");
        type(signUp2, R.id.et_confirm_password, "Secret98");
        signUp2.findViewById(R.id.tv_sign_up).performClick();
        // Mismatched passwords are caught on the screen, as a dialog, before any request is sent.
        assertEquals(signUp2.getString(R.string.password_confirm_invalid), dialogMessage());
    }

    @Test
    public void forgottenPasswordByEmail() {
        Activity forget = fromLogin(R.id.tv_forgot_psw);
        forget.findViewById(R.id.tv_email).performClick();
        type(forget, R.id.et_mobile, "Alice@Example.com");
        forget.findViewById(R.id.tv_get_code).performClick();
        // Even though the address was typed in mixed case, the code is filed under its lower-case
        // form.
        AppStart.await(() -> BackendServer.lastCode("alice@example.com") != null);
        type(forget, R.id.et_verify_code, BackendServer.lastCode("alice@example.com"));
        forget.findViewById(R.id.tv_next).performClick();
        Activity forget2 = AppStart.start(started(forget));
        type(forget2, R.id.et_password, "NewPass1");
        // The trailing space in the confirmation must not count as a mismatch.
        type(forget2, R.id.et_confirm_password, "NewPass1 ");
        forget2.findViewById(R.id.tv_confirm).performClick();
        AppStart.await(forget2::isFinishing);
        assertEquals(MainActivity.class, AppStart.follow(forget2).getClass());
        assertEquals("alice@example.com", SPManager.getInstance().getUserName());
        // The user name is kept as the lower-cased e-mail while the server session belongs to the
        // phone-number account, so both identify one account.
        assertEquals("6591234567", BackendServer.session(SPManager.getInstance().getToken()));
    }

    @Test
    public void forgottenPasswordShowsTheServersMessagesAndKeepsGetUsable() {
        Activity forget = fromLogin(R.id.tv_forgot_psw);
        type(forget, R.id.et_country_code, "65");
        type(forget, R.id.et_mobile, "99999999");
        forget.findViewById(R.id.tv_get_code).performClick();
        // The refusal names the full number, country code first, and Get Code is usable again
        // afterwards.
        awaitToast("No account is registered under 6599999999.");
        assertTrue(forget.findViewById(R.id.tv_get_code).isEnabled());
        type(forget, R.id.et_mobile, "91234567");
        type(forget, R.id.et_verify_code, "123");
        // Next is tapped without a code having been requested for this number, so the server
        // refuses the made-up code.
        forget.findViewById(R.id.tv_next).performClick();
        awaitToast("The verification code is incorrect or has expired.");
    }

    @Test
    public void changePassword() {
        Activity main = loggedIn();
        click(main, main.getString(R.string.password));
        Activity reset = AppStart.start(started(main));
        EditText old = reset.findViewById(R.id.et_old_code);
        // Each tap of the eye toggles the old-password field between plain and masked text,
        // checked in both directions.
        reset.findViewById(R.id.iv_eye).performClick();
        assertFalse(old.getTransformationMethod() instanceof PasswordTransformationMethod);
        reset.findViewById(R.id.iv_eye).performClick();
        assertTrue(old.getTransformationMethod() instanceof PasswordTransformationMethod);

        type(reset, R.id.et_old_code, "wrong");
        type(reset, R.id.et_new_code, "NewPass1");
        type(reset, R.id.et_confirm_code, "NewPass2");
        reset.findViewById(R.id.tv_confirm).performClick();
        // The mismatch between new and confirmed password is caught locally as a dialog, before
        // the old password is checked.
        assertEquals(reset.getString(R.string.password_confirm_invalid), dialogMessage());
        type(reset, R.id.et_confirm_code, "NewPass1");
        reset.findViewById(R.id.tv_confirm).performClick();
        // With matching new passwords, the wrong old password now reaches the server and is
        // refused there.
        awaitToast("The current password is incorrect.");
        type(reset, R.id.et_old_code, "Passw0rd!");
        reset.findViewById(R.id.tv_confirm).performClick();
        awaitToast("Your password has been changed.");
        assertTrue(reset.isFinishing());

        boolean[] loggedIn = new boolean[1];
        // Logging in straight through WSClient, with no screens involved, proves the server took
        // the new password; the flag is set only on success.
        WSClient.newInstance().setOnSuccessListener(() -> loggedIn[0] = true).run(WSManager.loginUser("6591234567", "NewPass1"));
        AppStart.await(() -> loggedIn[0]);
    }

    @Test
    public void userInfoIsShownAndSavedWithTheChosenCountry() {
        final Activity main = loggedIn();
        main.findViewById(R.id.iv_user_info).performClick();
        Activity info = AppStart.start(started(main));
        assertEquals(UserInfoActivity.class, info.getClass());
        // The profile screen must show name, user name, code, both name parts, country with
        // prefix, mobile, e-mail and address line.
        assertTrue(screen(info).containsAll(Arrays.asList("Alice Tan", "6591234567", "ALICE8", "Tan", "Alice",
                "+65  Singapore", "91234567", "alice@example.com", "1 Raffles Place")));
        find(info, "Tan").setText("Tang");
        find(info, "1 Raffles Place").setText("2 Raffles Place");
        // Fields are edited both before and after the chooser round trip, so the save must carry
        // edits from both sides of it.
        chooseCountry(info, () -> click(info, "+65  Singapore"), "Malaysia");
        find(info, "+60  Malaysia");
        find(info, "Alice").setText("Alicia");
        info.findViewById(R.id.tv_save).performClick();
        awaitToast("Your profile has been updated.");

        SessionJobsTest.refresh(main);
        AppStart.await(() -> screen(main).contains("Welcome, Alicia Tang"));
        // After the refresh, the stored profile holds the new prefix and country while e-mail and
        // mobile stay as they were.
        assertEquals("60", SPManager.getInstance().getUserInfo().country_prefix);
        assertEquals("Malaysia", SPManager.getInstance().getUserInfo().country);
        assertEquals("alice@example.com", SPManager.getInstance().getUserInfo().email);
        assertEquals("91234567", SPManager.getInstance().getUserInfo().cellphone);
        assertEquals("2 Raffles Place", SPManager.getInstance().getUserInfo().address_1);
    }

    @Test
    public void savingUserInfoWithNoCountryPrefixStored() {
        boolean[] loggedIn = new boolean[1];
        // Logs in by e-mail with no screens, then opens the profile directly over the launched
        // login screen and saves it unchanged, which must still succeed.
        WSClient.newInstance().setOnSuccessListener(() -> loggedIn[0] = true).run(WSManager.loginUser("bob@example.com", "Passw0rd!"));
        AppStart.await(() -> loggedIn[0]);
        Activity info = AppStart.start(new Intent(AppStart.launch(), UserInfoActivity.class));
        info.findViewById(R.id.tv_save).performClick();
        awaitToast("Your profile has been updated.");
    }

    @Test
    public void countryChooserAnswersEachCaller() {
        Activity login = AppStart.launch();
        // The login screen's chooser fills both the code field and the country name from one pick.
        chooseCountry(login, () -> login.findViewById(R.id.layout_choose_country_code).performClick(), "Malaysia");
        assertEquals("60", ((TextView) login.findViewById(R.id.et_country_code)).getText().toString());
        assertEquals("Malaysia", ((TextView) login.findViewById(R.id.tv_country_name)).getText().toString());
        // Sign-up and forgotten-password screens are started directly and must react to the
        // chooser's result in the same way.
        for (Class<?> caller : new Class<?>[]{SignUpActivity.class, ForgetPasswordActivity.class}) {
            Activity screen = AppStart.start(new Intent(login, caller));
            chooseCountry(screen, () -> screen.findViewById(R.id.layout_choose_country_code).performClick(), "Japan");
            assertEquals("81", ((TextView) screen.findViewById(R.id.et_country_code)).getText().toString());
            assertEquals("Japan", ((TextView) screen.findViewById(R.id.tv_country_name)).getText().toString());
        }
    }

    @Test
    public void settingsClearsTheCacheAndOpensSharing() throws Exception {
        Activity main = loggedIn();
        try (FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "page.tmp"))) {
            // 3072 zero bytes are 3 × 1024, so the cache size reads 3.00K.
            out.write(new byte[3072]);
        }
        click(main, main.getString(R.string.settings));
        // Settings is started for a result, so its intent is taken from the for-result queue
        // rather than through started.
        Activity settings = AppStart.start(shadowOf(main).getNextStartedActivityForResult().intent);
        assertEquals("3.00K", ((TextView) settings.findViewById(R.id.tv_cache)).getText().toString());
        settings.findViewById(R.id.layout_clear_cache).performClick();
        assertEquals(settings.getString(R.string.clear_cache), dialogMessage());
        confirmDialog();
        // After the dialog is confirmed, the size reads 0K and the file is gone from the cache
        // directory.
        assertEquals("0K", ((TextView) settings.findViewById(R.id.tv_cache)).getText().toString());
        assertFalse(new File(main.getCacheDir(), "page.tmp").exists());

        settings.findViewById(R.id.tv_share_app).performClick();
        // Sharing opens ShareActivity, which shows the share text.
        Activity share = AppStart.start(started(settings));
        assertEquals(ShareActivity.class, share.getClass());
        assertTrue(screen(share).contains(share.getString(R.string.share_app)));
    }
}
