/*
 * Covers the account tab grid's transfer, exchange and withdrawal screens, and holds the static
 * helpers that the other test classes import. openFromGrid waits for a grid cell, clicks it and
 * starts what it opened. layOut forces a full measure so every row exists as a child. rows and
 * texts flatten view trees into strings, and click clears the toast record so the toast it returns
 * belongs to that click. Each test types, clicks, waits for the screen to finish, reads the toast,
 * then reopens the screen to see the server's new state.
 */
package com.fenberen.piggiebank;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenberen.piggiebank.activity.RecordsActivity;
import com.fenberen.piggiebank.activity.TransferDetailsActivity;
import com.fenberen.piggiebank.activity.WithdrawalRecordsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.UNSPECIFIED;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Transfer, exchange and withdrawal from the account tab's grid, and the amount checks of the money screens. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

    @Before
    public void reset() {
        // Amounts such as the 20,030.76 HKD balance asserted below hold only for a freshly reset
        // backend.
        BackendServer.reset();
    }

    static Activity logIn() {
        // All three test classes log in with these credentials through their own logIn methods.
        return AppStart.logIn("65", "91234567", "Passw0rd!");
    }

    /** Clicks an entry of the account tab's grid (row 1 or 2, R.id.tv_tab1..3) and starts what it opens. */
    static Activity openFromGrid(Activity main, int row, int tab) {
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        // The view holder is null until the row has been laid out and bound, so every poll lays
        // the grid out again.
        AppStart.await(() -> layOut(grid).findViewHolderForAdapterPosition(row) != null);
        grid.findViewHolderForAdapterPosition(row).itemView.findViewById(tab).performClick();
        // The started intent is consumed here, and start() turns it into a running activity.
        return AppStart.start(shadowOf(main).getNextStartedActivity());
    }

    /** Lays a list out in full, rows below the screen's edge too. */
    static RecyclerView layOut(RecyclerView list) {
        // Idling the main looper first runs pending posts such as adapter updates, so the layout
        // reflects the latest data.
        shadowOf(Looper.getMainLooper()).idle();
        // The width is fixed at 1000 px while the height is unconstrained, so the list measures to
        // its full content height and creates every row, not just those that fit on a screen.
        list.measure(makeMeasureSpec(1000, EXACTLY), makeMeasureSpec(0, UNSPECIFIED));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list;
    }

    /** The texts of each row of a list. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // getChildCount counts only laid-out views, which is why the list is laid out before
        // counting.
        for (int i = 0; i < layOut(list).getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    static String texts(View view) {
        // Each TextView contributes its text plus one space, and other views add nothing but their
        // children. A row holding the texts "A" and "B" therefore reads "A B ", and this is why
        // expected strings end with a space.
        StringBuilder s = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + " " : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            s.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return s.toString();
    }

    /** Picks a currency from an open drop-down list. */
    static void pick(RecyclerView list, String currency) {
        assertEquals(View.VISIBLE, list.getVisibility());
        // The row must hold only the currency's text; if no row matches, indexOf gives −1,
        // getChildAt returns null and the click throws.
        list.getChildAt(rows(list).indexOf(currency + " ")).performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void awaitToast(String text) {
        // Used for replies that arrive later from the server, where the toast is not shown during
        // the click itself.
        AppStart.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks and returns the toast shown at once. */
    static String click(Activity activity, int id) {
        // Clearing the record first stops a toast from an earlier step being returned; the result
        // is null if the click showed no toast.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void transferToAnotherUserThenRepeatFromHistory() {
        Activity main = logIn();
        Activity transfer = openFromGrid(main, 1, R.id.tv_tab1);
        transfer.findViewById(R.id.tv_currency_to).performClick();
        // The currency list opens only after its label is clicked, and pick asserts that it is
        // visible.
        pick(transfer.findViewById(R.id.rc_currency_to), "USD");
        type(transfer, R.id.et_mobile_code, "bob@example.com");
        type(transfer, R.id.et_amount_to, "100");
        transfer.findViewById(R.id.tv_transfer).performClick();
        AppStart.await(transfer::isFinishing);
        assertEquals("Transferred 100.00 USD to Bob Lee.", ShadowToast.getTextOfLatestToast());

        // Reopening the transfer screen loads its history, which now holds the one recipient.
        Activity again = openFromGrid(main, 1, R.id.tv_tab1);
        RecyclerView history = again.findViewById(R.id.recyclerView);
        AppStart.await(() -> rows(history).size() == 1);
        assertEquals("Bob Lee bob@example.com ", rows(history).get(0));
        history.getChildAt(0).findViewById(R.id.layout).performClick();
        // The history row starts the details screen for a result, so the request is kept to answer
        // it later.
        ShadowActivity.IntentForResult repeat = shadowOf(again).getNextStartedActivityForResult();
        Activity details = AppStart.start(repeat.intent);
        assertEquals(TransferDetailsActivity.class, details.getClass());
        assertEquals("bob@example.com", text(details, R.id.tv_friends_name));
        type(details, R.id.et_balance, "50");
        details.findViewById(R.id.tv_confirm).performClick();
        AppStart.await(details::isFinishing);
        assertEquals("Transferred 50.00 HKD to Bob Lee.", ShadowToast.getTextOfLatestToast());
        // The details screen reports success to its opener with result code 105.
        assertEquals(105, shadowOf(details).getResultCode());
        // The first transfer was in USD, so the HKD balance is still 20,030.76 until the result is
        // delivered.
        assertEquals("20,030.76", text(again, R.id.tv_balance));
        shadowOf(again).receiveResult(repeat.intent, 105, null);
        // Delivering the result makes the screen reload: 20,030.76 − 50.00 = 19,980.76, and a
        // second history row appears.
        AppStart.await(() -> "19,980.76".equals(text(again, R.id.tv_balance)) && rows(history).size() == 2);
    }

    @Test
    public void exchangeBetweenOwnCurrenciesAndItsRecords() {
        Activity main = logIn();
        Activity exchange = openFromGrid(main, 2, R.id.tv_tab3);
        ViewGroup rates = exchange.findViewById(R.id.mv_rate);
        // The rate view fills in from a later reply; the test waits for six children before
        // reading its text.
        AppStart.await(() -> rates.getChildCount() == 6);
        assertTrue(texts(rates), texts(rates).startsWith(" 1 HKD = 0.1280 USD  1 HKD = 0.1730 SGD "));
        exchange.findViewById(R.id.tv_currency_before).performClick();
        pick(exchange.findViewById(R.id.rc_currency_before), "SGD");
        assertEquals("SGD", text(exchange, R.id.tv_currency_before));
        // Choosing SGD as the source switches the balance shown to the SGD balance.
        assertEquals("5,000.00", text(exchange, R.id.tv_balance));
        assertEquals("USD", text(exchange, R.id.tv_currency_after));
        type(exchange, R.id.et_amount, "100");
        // The converted amount updates as the amount is typed, before anything is sent.
        assertEquals("74.00", text(exchange, R.id.tv_amount));
        exchange.findViewById(R.id.tv_exchange).performClick();
        AppStart.await(exchange::isFinishing);
        assertEquals("Exchanged 100.00 SGD = 74.00 USD.", ShadowToast.getTextOfLatestToast());

        Activity again = openFromGrid(main, 2, R.id.tv_tab3);
        again.findViewById(R.id.toolbar_right).performClick();
        Intent open = shadowOf(again).getNextStartedActivity();
        // The records screen opened from here is asked for the type constant named WITHDRAW.
        assertEquals(RecordsActivity.WITHDRAW, open.getIntExtra(RecordsActivity.TYPE, 0));
        RecyclerView records = AppStart.start(open).findViewById(R.id.recyclerView);
        // Two records are expected, and the newest, the exchange just made, comes first.
        AppStart.await(() -> rows(records).size() == 2);
        assertTrue(rows(records).get(0), rows(records).get(0).contains("SGD to USD Exchange"));
    }

    @Test
    public void withdrawToBankAfterTheFeeThenSeeItPending() {
        Activity main = logIn();
        Activity withdrawal = openFromGrid(main, 1, R.id.tv_tab3);
        withdrawal.findViewById(R.id.tv_select_currency).performClick();
        // Picking a currency fills in the bank fields saved for that currency on the account.
        pick(withdrawal.findViewById(R.id.recyclerView), "SGD");
        assertEquals("DBS Bank", text(withdrawal, R.id.et_bank_name));
        assertEquals("0123456789", text(withdrawal, R.id.et_account));
        assertEquals("Alice Tan", text(withdrawal, R.id.et_name_holder));
        type(withdrawal, R.id.et_amount, "1000");
        withdrawal.findViewById(R.id.tv_withdrawal).performClick();
        // The fee dialog appears only after the server quotes the fee, so the wait needs both the
        // dialog and its fee field.
        AppStart.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_fees) != null);
        Dialog fee = ShadowDialog.getLatestDialog();
        assertEquals("1,000.00 SGD", ((TextView) fee.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("8.00 SGD", ((TextView) fee.findViewById(R.id.tv_fees)).getText().toString());
        fee.findViewById(R.id.btn_pos).performClick();
        // Confirming dismisses the dialog at once, before the request completes.
        assertFalse(fee.isShowing());
        AppStart.await(withdrawal::isFinishing);
        // The toast shows amounts without thousands separators, unlike the dialog above.
        assertEquals("Your withdrawal of 1000.00 SGD (fee 8.00 SGD) is being processed.", ShadowToast.getTextOfLatestToast());

        Activity again = openFromGrid(main, 1, R.id.tv_tab3);
        ViewGroup processing = again.findViewById(R.id.mv_processing);
        // The pending withdrawal appears in the processing view once the screen has reloaded.
        AppStart.await(() -> "SGD 1000.00 ".equals(texts(processing)));
        again.findViewById(R.id.toolbar_right).performClick();
        Activity records = AppStart.start(shadowOf(again).getNextStartedActivity());
        assertEquals(WithdrawalRecordsActivity.class, records.getClass());
        RecyclerView list = records.findViewById(R.id.recyclerView);
        AppStart.await(() -> rows(list).size() == 1);
        // The withdrawal records list shows the new entry as in process.
        assertTrue(rows(list).get(0), rows(list).get(0).startsWith("In Process Withdrawal Processing"));
        assertTrue(rows(list).get(0), rows(list).get(0).contains("SGD 1000.00"));
    }

    /** The screens' own checks of amount and balance, and the server's refusal shown. */
    @Test
    public void moneyScreensRefuseBadAmountsAndShowServerErrors() {
        Activity main = logIn();
        // The transfer, exchange and withdrawal screens all reuse these two messages, so they are
        // read once here.
        String incorrect = main.getString(R.string.The_amount_of_investment_is_incorrect);
        String insufficient = main.getString(R.string.insufficient_balance);

        Activity transfer = openFromGrid(main, 1, R.id.tv_tab1);
        type(transfer, R.id.et_mobile_code, "bob@example.com");
        type(transfer, R.id.et_amount_to, "0");
        // A zero amount is refused even though the recipient is valid.
        assertEquals(incorrect, click(transfer, R.id.tv_transfer));
        type(transfer, R.id.et_amount_to, "20030.77");
        assertEquals(insufficient, click(transfer, R.id.tv_transfer));
        type(transfer, R.id.et_mobile_code, "bob");
        // The amount is still over the balance here, yet the recipient's format is the error
        // shown, so the format check runs before the balance check.
        assertEquals(main.getString(R.string.pls_enter_correct_email_or_phone), click(transfer, R.id.tv_transfer));
        type(transfer, R.id.et_mobile_code, "6599999999");
        type(transfer, R.id.et_amount_to, "10");
        transfer.findViewById(R.id.tv_transfer).performClick();
        // A well-formed number that no account uses passes the screen's checks, and the server's
        // refusal comes back as a toast.
        awaitToast("No account is registered under 6599999999.");
        // After a server refusal the screen stays open, so the user can correct the input.
        assertFalse(transfer.isFinishing());

        Activity exchange = openFromGrid(main, 2, R.id.tv_tab3);
        type(exchange, R.id.et_amount, "0");
        assertEquals(incorrect, click(exchange, R.id.tv_exchange));
        type(exchange, R.id.et_amount, "20030.77");
        assertEquals(insufficient, click(exchange, R.id.tv_exchange));

        Activity withdrawal = openFromGrid(main, 1, R.id.tv_tab3);
        type(withdrawal, R.id.et_amount, "0");
        assertEquals(incorrect, click(withdrawal, R.id.tv_withdrawal));
        type(withdrawal, R.id.et_amount, "20030.77");
        assertEquals(insufficient, click(withdrawal, R.id.tv_withdrawal));
    }
}
