/*
 * Exercises the transactions screen after logging in and opening it with helpers shared from
 * MoneyJobsTest. The test polls each tab's row count, narrows the start date through the picker
 * dialog and mails the statement. It then checks the toast for an empty tab and a recreated
 * instance. rowsOf reads a tab's list size, and find walks a view tree to reach the dialog's
 * wheels and buttons. BackendServer.reset is called before each test, ahead of the login.
 */
package com.fenberen.piggiebank;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.fenberen.piggiebank.activity.TransactionsActivity;
import com.fenberen.piggiebank.fragment.DailyInterestFragment;
import com.fenberen.piggiebank.fragment.ReferralInterestFragment;
import com.fenberen.piggiebank.fragment.TransactionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.backend.BackendServer;

import static com.fenberen.piggiebank.MoneyJobsTest.awaitToast;
import static com.fenberen.piggiebank.MoneyJobsTest.logIn;
import static com.fenberen.piggiebank.MoneyJobsTest.openFromGrid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The transactions screen: its three tabs, the date range and mailing the statement. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsJobsTest {

    @Before
    public void reset() {
        BackendServer.reset();
    }

    /** The rows a tab's list holds (-1 before its view exists). */
    static int rowsOf(Activity screen, Class<? extends Fragment> tab) {
        // Matches the exact class with ==, so a subclass of the requested tab is skipped, and a
        // fragment whose view is still null is passed over.
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f.getClass() == tab && f.getView() != null) {
                // The tab's view must hold a RecyclerView with id recyclerView and an adapter
                // already set; the result is the adapter's item count.
                return ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount();
            }
        }
        // -1 never equals an expected count, so an await on a tab not yet created keeps polling
        // instead of passing.
        return -1;
    }

    /**
     * Depth first, each view before its children, so the list follows layout order; the given list
     * is filled and returned.
     */
    static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    @Test
    public void transactionsByTabAndDateRangeAndMailed() {
        Activity screen = openFromGrid(logIn(), 2, R.id.tv_tab2);
        // all five seed entries of the last 60 days; three of them daily interest, one referral interest
        AppStart.await(() -> rowsOf(screen, TransactionFragment.class) == 5
                && rowsOf(screen, DailyInterestFragment.class) == 3 && rowsOf(screen, ReferralInterestFragment.class) == 1);

        // from five days ago: the three daily interest payments
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -5);
        screen.findViewById(R.id.tv_startTime).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = find(picker, NumberPicker.class, new ArrayList<NumberPicker>());
        wheels.get(0).setValue(from.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0 while the wheel shows 1 to 12, so March is read as 2 and
        // set as 3.
        wheels.get(1).setValue(from.get(Calendar.MONTH) + 1);
        wheels.get(2).setValue(from.get(Calendar.DAY_OF_MONTH));
        // The second button found in layout order is the one clicked to apply the date.
        find(picker, Button.class, new ArrayList<Button>()).get(1).performClick();
        AppStart.await(() -> rowsOf(screen, TransactionFragment.class) == 3);

        screen.findViewById(R.id.iv_email).performClick();
        Dialog mail = ShadowDialog.getLatestDialog();
        ((EditText) mail.findViewById(R.id.et_email)).setText("alice.example.com");
        // An address without an at sign is refused: the dialog stays and tv_invalid_email becomes
        // visible.
        mail.findViewById(R.id.tv_confirm).performClick();
        assertEquals(View.VISIBLE, mail.findViewById(R.id.tv_invalid_email).getVisibility());
        ((EditText) mail.findViewById(R.id.et_email)).setText("alice@example.com");
        mail.findViewById(R.id.tv_confirm).performClick();
        // The toast counts the 3 rows of the narrowed range, and the dialog closes after a valid
        // address.
        awaitToast("The e-copy of 3 transactions has been sent to alice@example.com.");
        assertFalse(mail.isShowing());

        // the referral tab has nothing in that range: the mail button says so instead
        ((ViewGroup) screen.findViewById(R.id.layout_tab_container)).getChildAt(2).performClick();
        // Waits for 0 rather than -1, so the referral list exists and is empty for the range.
        AppStart.await(() -> rowsOf(screen, ReferralInterestFragment.class) == 0);
        ShadowToast.reset();
        // With no rows the click shows a toast instead of a dialog; the expected text fills the
        // resource's placeholder with a single quote.
        screen.findViewById(R.id.iv_email).performClick();
        assertEquals(String.format(screen.getString(R.string.u_dont_have_any_transaction_during_selected_period), "'"),
                ShadowToast.getTextOfLatestToast());

        // recreated, as after a rotation, the screen still opens the mail dialog
        Activity again = Robolectric.buildActivity(TransactionsActivity.class).setup().recreate().get();
        // This instance is built apart from screen, so it shows all five rows again, not the three
        // of the narrowed range.
        AppStart.await(() -> rowsOf(again, TransactionFragment.class) == 5);
        again.findViewById(R.id.iv_email).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
