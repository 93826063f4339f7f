package com.fenberen.piggiebank;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenberen.piggiebank.activity.CreateWalletActivity;
import com.fenberen.piggiebank.activity.EWalletActivity;
import com.fenberen.piggiebank.activity.EWalletRecordsActivity;
import com.fenberen.piggiebank.activity.WalletListActivity;
import com.valranor.android.core.managers.SPManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneOffset;

import standin.backend.BackendServer;

import static com.fenberen.piggiebank.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IcoJobsTest {

    /** The stand-in at its seed, and SPManager's singleton (it outlives a test) on this test's preferences. */
    @Before
    public void reset() throws Exception {
        BackendServer.reset();
        // setAccessible is needed to write the private static field, and set(null, null) clears it
        // before initializeInstance runs with the current application.
        Field instance = SPManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SPManager.initializeInstance(RuntimeEnvironment.getApplication());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Searches from the window's decor view, the same root the dialog-based lookups use.
        return text(a.getWindow().getDecorView(), id);
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static String toast() {
        // Only the most recent toast is visible to the tests, so checks must follow the action
        // that shows it.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Row pos of the screen's list, once laid out. */
    static View row(Activity a, int pos) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition stays null until that position has been laid out, so
        // layout is forced on each poll.
        await(() -> {
            MoreJobsTest.layOut(rv); // now, not on a frame the window may not run
            return rv.findViewHolderForAdapterPosition(pos) != null;
        });
        // Non-null at this point, since await returns only after the poll saw the holder.
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static void awaitRows(Activity a, int count) {
        // Counts the adapter's items, not laid-out rows, so it can hold before anything is drawn.
        await(() -> ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == count);
    }

    /** Logs in and opens the ICO list from the account tab's ICO entry. */
    private static Activity icoList() {
        Activity main = AppStart.logIn("65", "91234567", "Passw0rd!");
        // The main list fills after the profile arrives; the wait lasts until the first row shows
        // the user's name.
        await(() -> text(row(main, 0), R.id.tv_username).contains("Alice"));
        ((RecyclerView) main.findViewById(R.id.recyclerView)).scrollToPosition(3);
        // Scrolling first lets row lay out position 3, whose second tab is the ICO entry; the list
        // starts with the two seeded projects.
        row(main, 3).findViewById(R.id.tv_tab2).performClick();
        Activity list = AppStart.follow(main);
        awaitRows(list, 2);
        return list;
    }

    /** Opens the project in row pos of the list; the page has loaded once the available amount shows. */
    private static Activity project(Activity list, int pos) {
        row(list, pos).performClick();
        Activity ew = AppStart.follow(list);
        // The available-amount field stays empty until the page's data has loaded.
        await(() -> text(ew, R.id.tv_available_amt).length() > 0);
        return ew;
    }

    private static Dialog buy(Activity ew, String qty) {
        type(ew, R.id.et_quantity_amt, qty);
        ew.findViewById(R.id.tv_buy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_confirm).performClick();
        // buy returns only after the confirmation dialog has closed.
        await(() -> !dialog.isShowing());
        return dialog;
    }

    @Test
    public void icoListShowsProgressAndPullToRefreshShowsNewSales() {
        Activity list = icoList();
        assertEquals("Coin Token Round 1-CT01", text(row(list, 0), R.id.tv_project_name));
        assertEquals("25.00%", text(row(list, 0), R.id.tv_project_percent));
        View soldOut = row(list, 1);
        assertEquals("100.00%", text(soldOut, R.id.tv_project_percent));
        ProgressBar bar = soldOut.findViewById(R.id.progress_bar);
        // For the sold-out project, progress equals the maximum, 200000 of 200000, hence 100.00%.
        assertEquals(200000, bar.getMax());
        assertEquals(200000, bar.getProgress());
        assertEquals("Locked up for 20 days", text(soldOut, R.id.tv_lock_up));

        Activity ew = project(list, 0);
        buy(ew, "150");
        ew.findViewById(R.id.iv_back).performClick();
        assertTrue(ew.isFinishing());
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeRefresh);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        // 250,000 already sold plus the 150 just bought gives 250,150.
        await(() -> text(row(list, 0), R.id.tv_sold).equals("250,150"));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void buyingTokensReloadsTheProjectPageAndShowsInRecords() {
        Activity ew = project(icoList(), 0);
        // The end date is 30 days after today's date at UTC+8.
        assertEquals(LocalDate.now(ZoneOffset.ofHours(8)).plusDays(30).toString(), text(ew, R.id.tv_end_time));
        ProgressBar bar = ew.findViewById(R.id.progress_bar);
        assertEquals(1000000, bar.getMax());
        // 250000 of 1000000 sold, matching the list's 25.00%.
        assertEquals(250000, bar.getProgress());
        assertEquals("HKD 20,030.76", text(ew, R.id.tv_available_amt));
        assertTrue(text(ew, R.id.tv_detail).contains("Issued by Piggie Bank Ltd"));
        ew.findViewById(R.id.tb_project_detail).performClick();
        // The detail tab swaps the issuer text for the project description.
        assertTrue(text(ew, R.id.tv_detail).contains("Coin Token funds the growth"));

        ew.findViewById(R.id.tv_buy).performClick();
        // Buying with an empty quantity is refused at once, without a wait.
        assertEquals("Please enter the quantity", toast());
        type(ew, R.id.et_quantity_amt, "150");
        // The price field follows the quantity as typed, one for one here: 150 tokens cost 150.
        assertEquals("150", text(ew, R.id.tv_price_amount));
        ew.findViewById(R.id.tv_buy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("150", text(dialog.getWindow().getDecorView(), R.id.tv_price));
        dialog.findViewById(R.id.tv_confirm).performClick();
        await(() -> "You have bought 150 CTKN.".equals(toast()));
        assertFalse(dialog.isShowing());
        // The balance falls by the 150 paid, from 20,030.76 to 19,880.76, once the page reloads
        // after the purchase.
        await(() -> text(ew, R.id.tv_available_amt).equals("HKD 19,880.76"));
        assertEquals("150.00", text(ew, R.id.tv_balance));
        assertEquals("250,150", text(ew, R.id.tv_sold));
        assertEquals(250150, bar.getProgress());

        ew.findViewById(R.id.tv_records).performClick();
        Activity records = AppStart.follow(ew);
        assertEquals(EWalletRecordsActivity.class, records.getClass());
        assertEquals("CTKN 150", text(row(records, 0), R.id.tv_smart_contract));
        // The records screen lists the purchase as 150 tokens for HKD 150.00.
        assertEquals("HKD 150.00", text(row(records, 0), R.id.tv_investment));
    }

    @Test
    public void soldOutProjectShowsFullProgressTheServersRefusalAndContacts() {
        Activity list = icoList();
        buy(project(list, 0), "150");
        // a token not held shows 0.00 beside another that is held
        Activity ew = project(list, 1);
        assertEquals("0.00", text(ew, R.id.tv_balance));
        assertEquals("GTKN", text(ew, R.id.tv_balance_unit));
        assertEquals("100.00%", text(ew, R.id.tv_project_percent));
        ProgressBar bar = ew.findViewById(R.id.progress_bar);
        assertEquals(bar.getMax(), bar.getProgress());
        assertEquals("USD 3,000.00", text(ew, R.id.tv_available_amt));
        buy(ew, "60");
        // The sold-out project's purchase reaches the server, which refuses it.
        await(() -> "This project is not open for subscription.".equals(toast()));

        ew.findViewById(R.id.tv_chat).performClick();
        // The contact dialog is filled only after its data arrives, so the wait lasts until its
        // WeChat field is present.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_wechat) != null);
        View contact = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("PiggieBankHK", text(contact, R.id.tv_wechat));
        assertEquals("support@example.com", text(contact, R.id.tv_email));
        assertEquals("+852 2123 4567", text(contact, R.id.tv_facebook));

        // a project the server does not have: its refusal shows, and withdrawal waits for details
        Activity gone = AppStart.start(new Intent(ew, EWalletActivity.class).putExtra("unique_code", "ICO-NONE-01"));
        await(() -> "This project does not exist.".equals(toast()));
        gone.findViewById(R.id.layout_withdrawal).performClick();
        // No details were loaded for the unknown project, so the withdrawal tap starts nothing.
        assertNull(shadowOf(gone).getNextStartedActivity());
    }

    @Test
    public void withdrawingTokensSendsAddressTokenAndAmountAndReloadsThePage() {
        Activity ew = project(icoList(), 0);
        buy(ew, "150");
        await(() -> text(ew, R.id.tv_balance).equals("150.00"));
        ew.findViewById(R.id.layout_withdrawal).performClick();
        Intent intent = shadowOf(ew).getNextStartedActivityForResult().intent;
        Activity w = AppStart.start(intent);
        assertEquals("CTKN", text(w, R.id.tv_currency));
        type(w, R.id.ev_ewall_add, "0xabc123");
        type(w, R.id.et_quantity, "200");
        w.findViewById(R.id.tv_buy).performClick();
        // 200 exceeds the 150 held, so the server refuses and the screen stays open.
        await(() -> "Insufficient CTKN balance.".equals(toast()));
        assertFalse(w.isFinishing());
        type(w, R.id.et_quantity, "50");
        w.findViewById(R.id.tv_buy).performClick();
        await(w::isFinishing);
        assertEquals("Your withdrawal of 50 CTKN to 0xabc123 is being processed.", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        // The withdrawal screen's result is handed back to the project page by hand; the reload
        // then shows 150 − 50 = 100.00.
        shadowOf(ew).receiveResult(intent, Activity.RESULT_OK, null);
        await(() -> text(ew, R.id.tv_balance).equals("100.00"));

        // The token field opens the token list, and a pick replaces the token.
        Activity again = AppStart.start(intent);
        View tokens = again.findViewById(R.id.recyclerView);
        again.findViewById(R.id.tv_currency).performClick();
        assertEquals(View.VISIBLE, tokens.getVisibility());
        row(again, 1).findViewById(R.id.tv_currency_down).performClick();
        assertEquals("BET", text(again, R.id.tv_currency));
        assertEquals(View.GONE, tokens.getVisibility());
    }

    /** Project 0's page from the ICO list, its wallet drop-down open once it lists rows (wallets, then the add row). */
    private static Activity walletDropDown(Activity list, int rows) {
        Activity ew = project(list, 0);
        // rows counts the wallets plus the trailing add row, so 1 means no wallet yet.
        awaitRows(ew, rows);
        ew.findViewById(R.id.tv_wallet).performClick();
        assertEquals(View.VISIBLE, ew.findViewById(R.id.recyclerView).getVisibility());
        return ew;
    }

    /** The drop-down's add row opens the wallet list, which shows the server's wallets and the add row. */
    private static Activity walletList(Activity ew, int rows) {
        // The last row, at rows − 1, is the add row.
        row(ew, rows - 1).performClick();
        Activity wallets = AppStart.follow(ew);
        assertEquals(WalletListActivity.class, wallets.getClass());
        awaitRows(wallets, rows);
        return wallets;
    }

    /** The wallet list's add button, then the creation screen filled in; returns the ICO list it opens. */
    private static Activity createWallet(Activity wallets, int addRow) {
        row(wallets, addRow).findViewById(R.id.fab_add).performClick();
        Activity create = AppStart.follow(wallets);
        assertEquals(CreateWalletActivity.class, create.getClass());
        type(create, R.id.et_psw, "Secret1!");
        type(create, R.id.et_confirm_psw, "Secret1!");
        // Create stays disabled until the acknowledgement is ticked and both passwords match, and
        // turns off again when they differ.
        assertFalse(create.findViewById(R.id.tv_create).isEnabled());
        create.findViewById(R.id.tv_acknowledge).performClick();
        type(create, R.id.et_confirm_psw, "Secret2!");
        assertFalse(create.findViewById(R.id.tv_create).isEnabled());
        type(create, R.id.et_confirm_psw, "Secret1!");
        assertTrue(create.findViewById(R.id.tv_create).isEnabled());
        create.findViewById(R.id.tv_create).performClick();
        await(create::isFinishing);
        // Creating finishes the screen; follow returns the ICO list it opens, awaited until both
        // projects show.
        Activity list = AppStart.follow(create);
        awaitRows(list, 2);
        return list;
    }

    @Test
    public void walletListShowsTheServersWalletsAndItsAddButtonCreatesOne() {
        // The user starts with no wallets, so the drop-down and wallet list each hold only the add
        // row, index 0.
        Activity first = walletDropDown(icoList(), 1);
        Activity wallets = walletList(first, 1);
        Activity list = createWallet(wallets, 0);
        assertEquals("Your wallet Wallet 1 has been created.", toast());
        // a purchase reloads the open drop-down: the former add row now shows Wallet 1 and opens nothing
        buy(first, "150");
        awaitRows(first, 2);
        assertEquals("Wallet 1", text(row(first, 0), R.id.tv_wallet_name));
        row(first, 0).performClick();
        assertEquals(null, shadowOf(first).getNextStartedActivity());
        // A second wallet is created from the new list, where the add row now sits at index 1
        // after Wallet 1.
        list = createWallet(walletList(walletDropDown(list, 2), 2), 1);

        Activity ew = walletDropDown(list, 3);
        assertEquals("Wallet 1", text(row(ew, 0), R.id.tv_wallet_name));
        // With two wallets, both lists hold three rows, in creation order.
        wallets = walletList(ew, 3);
        assertEquals("Wallet 1", text(row(wallets, 0), R.id.tv_wallet_name));
        assertEquals("Wallet 2", text(row(wallets, 1), R.id.tv_wallet_name));
    }
}
