/*
 * Drives the main screen's product tab against a backend that reset() restores before every test.
 * clickProduct switches to the tab, waits for the product list and clicks one row; the started
 * intent is then launched as the invest or top-up screen. The tests type amounts and read the
 * toasts shown for bad input, then wait for the screen to finish before checking the confirmation
 * toast. relaunchShowing starts the main screen again and polls its header row until the server's
 * new state appears. Typing, clicking and reading rows go through MoneyJobsTest's static helpers.
 */
package com.fenberen.piggiebank;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TabHost;

import com.fenberen.piggiebank.activity.InvestActivity;
import com.fenberen.piggiebank.activity.LoginActivity;
import com.fenberen.piggiebank.fragment.ProductFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import standin.backend.BackendServer;

import static com.fenberen.piggiebank.MoneyJobsTest.click;
import static com.fenberen.piggiebank.MoneyJobsTest.layOut;
import static com.fenberen.piggiebank.MoneyJobsTest.logIn;
import static com.fenberen.piggiebank.MoneyJobsTest.openFromGrid;
import static com.fenberen.piggiebank.MoneyJobsTest.rows;
import static com.fenberen.piggiebank.MoneyJobsTest.text;
import static com.fenberen.piggiebank.MoneyJobsTest.texts;
import static com.fenberen.piggiebank.MoneyJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Investing in an offer and topping up from the product tab, and the investments screen. */
@RunWith(RobolectricTestRunner.class)
public class InvestJobsTest {

    @Before
    public void reset() {
        // Every balance asserted below depends on this reset: for example, 20,030.76 HKD at the
        // start becomes 19,030.76 after investing 1,000.00.
        BackendServer.reset();
    }

    /** Shows the product tab and clicks its row (0: fund account, 1..: the offers); returns the started intent. */
    static Intent clickProduct(Activity main, int row) {
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
        // Switching tabs attaches the fragment later, so the wait first needs products() to stop
        // returning null and then needs four laid-out rows: the fund row plus three offers from
        // the reset backend.
        AppStart.await(() -> products(main) != null && layOut(products(main)).getChildCount() == 4);
        // The row index follows layout order, so row 1 is the first offer.
        products(main).getChildAt(row).performClick();
        // Robolectric removes this intent from its queue when it is read, and the value is null if
        // the click started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Returns the list only once a ProductFragment has created its view, and null before that,
     * which is why callers poll it.
     */
    static RecyclerView products(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof ProductFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.recyclerView);
            }
        }
        return null;
    }

    /** Starts the main screen anew (its account tab reloads the account) and waits for the header to show a part. */
    static Activity relaunchShowing(final String part) {
        // launch() makes the account tab load the account again, so the header reflects what the
        // server now holds.
        Activity main = AppStart.launch();
        AppStart.await(() -> {
            RecyclerView account = main.findViewById(R.id.recyclerView);
            // The list must exist, have at least one row, and its first row must contain the part;
            // each rows() call lays the list out again.
            return account != null && !rows(account).isEmpty() && rows(account).get(0).contains(part);
        });
        return main;
    }

    @Test
    public void investInAnOfferFromTheBalanceThenSeeTheInvestments() {
        Activity main = logIn();
        Activity invest = AppStart.start(clickProduct(main, 1));
        assertEquals("Piggie Saver 3M", text(invest, R.id.toolbar_title));
        assertEquals(Arrays.asList("PB Balance ", "Deposit Slips "), rows(invest.findViewById(R.id.recyclerView)));
        // A zero amount is refused on the screen before any request is sent.
        type(invest, R.id.et_invest_amount, "0");
        assertEquals(invest.getString(R.string.The_amount_of_investment_is_incorrect), click(invest, R.id.tv_invest));
        // This is one cent above the 20,030.76 HKD balance, so the balance check rejects it.
        type(invest, R.id.et_invest_amount, "20030.77");
        assertEquals(invest.getString(R.string.insufficient_balance), click(invest, R.id.tv_invest));
        type(invest, R.id.et_invest_amount, "1000");
        invest.findViewById(R.id.tv_invest).performClick();
        // The screen finishes only after the server accepts, so the toast can be read only once
        // this wait is over.
        AppStart.await(invest::isFinishing);
        assertEquals("Your investment in Piggie Saver 3M has been placed.", ShadowToast.getTextOfLatestToast());

        // Grid row 2, first cell, opens the investments screen once the header shows the invested
        // sum.
        Activity investments = openFromGrid(relaunchShowing("Invested HKD 1,000.00 "), 2, R.id.tv_tab1);
        // 20,030.76 − 1,000.00 leaves 19,030.76 HKD, and the other currencies are untouched.
        assertEquals("HKD 19,030.76 USD 3,000.00 SGD 5,000.00 ", texts(investments.findViewById(R.id.mv_balance)));
        assertEquals("HKD 1,000.00 USD 0.00 SGD 0.00 ", texts(investments.findViewById(R.id.mv_invest)));
        RecyclerView list = investments.findViewById(R.id.recyclerView);
        // The investment rows load separately from the balances, so the test waits for exactly one
        // row.
        AppStart.await(() -> rows(list).size() == 1);
        String row = rows(list).get(0);
        // The row text is passed as the message so that a failure shows what was actually
        // rendered.
        assertTrue(row, row.startsWith("Piggie Saver 3M\n") && row.contains("HKD 0.00") && row.contains("Active"));
    }

    @Test
    public void topUpWithADepositSlipPhoto() throws IOException {
        Activity main = logIn();
        // Row 0 is the fund-account row, and it opens the same screen in top-up form with only the
        // deposit-slip section.
        Activity invest = AppStart.start(clickProduct(main, 0));
        assertEquals(invest.getString(R.string.ewallet_top_up), text(invest, R.id.toolbar_title));
        assertEquals(Collections.singletonList("Deposit Slips "), rows(invest.findViewById(R.id.recyclerView)));
        // The bank details arrive in a later reply, so the account number is read only after the
        // bank name has filled in.
        AppStart.await(() -> "HSBC".equals(text(invest, R.id.tv_bank_name)));
        assertEquals("004-123456-001", text(invest, R.id.tv_account_no));
        type(invest, R.id.et_invest_amount, "500");
        // An amount without a photo is refused with the file_required toast.
        assertEquals(invest.getString(R.string.file_required), click(invest, R.id.tv_invest));

        // the photo picker, once the permissions it asks for are granted
        RecyclerView photos = invest.findViewById(R.id.snpl_moment_add_photos);
        // Clicking the first cell of the photo grid does not open the picker yet; it asks for
        // permissions first.
        layOut(photos).getChildAt(0).performClick();
        // Robolectric shows no system dialog, so the test grants every permission that was asked
        // for and hands the activity an all-granted result itself.
        ShadowActivity.PermissionsRequest asked = shadowOf(invest).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        invest.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        Intent picker = shadowOf(invest).getNextStartedActivity();
        assertEquals(BGAPhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        // resolveActivity succeeds only if the picker is declared in the app's manifest.
        assertNotNull(invest.getPackageManager().resolveActivity(picker, 0));
        // Writes four bytes into a temp file, whose path is then returned as the single selected
        // image.
        File slip = File.createTempFile("slip", ".jpg");
        try (FileOutputStream out = new FileOutputStream(slip)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        Intent chosen = new Intent().putStringArrayListExtra("EXTRA_SELECTED_IMAGES", new ArrayList<>(Collections.singletonList(slip.getPath())));
        // The result is matched to the picker's intent and delivered as a successful pick.
        shadowOf(invest).receiveResult(picker, Activity.RESULT_OK, chosen);

        invest.findViewById(R.id.tv_invest).performClick();
        AppStart.await(invest::isFinishing);
        assertEquals("Your deposit slip has been received and is being processed.", ShadowToast.getTextOfLatestToast());
        // The header shows the top-up as still being processed rather than as balance.
        relaunchShowing("Deposit in process HKD 500.00 ");
    }

    /** A session that ended before an offer is clicked: the login screen hands the offer on to InvestActivity. */
    @Test
    public void loggingInFromAnOfferOpensThatOffer() {
        Activity main = logIn();
        TabHost tabs = main.findViewById(R.id.tabhost);
        // This first click's intent is ignored, and it happens while the session is still valid.
        clickProduct(main, 1);
        // Resetting the backend ends the session.
        BackendServer.reset();
        tabs.setCurrentTab(0);
        // Returning to the account tab makes its reload get refused; the wait drains started
        // intents until one of them targets LoginActivity.
        AppStart.await(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // With the session gone, clicking the offer starts the login screen in place of the invest
        // screen.
        Activity login = AppStart.start(clickProduct(main, 1));
        assertEquals(LoginActivity.class, login.getClass());
        ((EditText) login.findViewById(R.id.et_country_code)).setText("65");
        type(login, R.id.et_mobile_code, "91234567");
        type(login, R.id.et_password, "Passw0rd!");
        login.findViewById(R.id.tv_login).performClick();
        AppStart.await(login::isFinishing);
        // follow() starts what the login screen launched as it finished, which must be the offer
        // that was clicked before.
        Activity invest = AppStart.follow(login);
        assertEquals(InvestActivity.class, invest.getClass());
        assertEquals("Piggie Saver 3M", text(invest, R.id.toolbar_title));
        assertEquals("5%", text(invest, R.id.tv_interest));
    }
}
