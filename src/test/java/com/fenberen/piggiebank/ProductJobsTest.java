/*
 * Opens the product tab of the logged-in account, waits for the server's offers to fill its list,
 * then checks the rows and the InvestActivity intents they start. reset() reuses IcoJobsTest's
 * setup so both suites begin from the same server and app state, and productTab() lays the list
 * out with MoreJobsTest.layOut on each poll, so rows get view holders without a drawn frame.
 */
package com.fenberen.piggiebank;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TabHost;

import com.fenberen.piggiebank.activity.InvestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.fenberen.piggiebank.AppStart.await;
import static com.fenberen.piggiebank.IcoJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

    @Before
    public void reset() throws Exception {
        // Delegates to IcoJobsTest's reset through a new instance of that class.
        new IcoJobsTest().reset();
    }

    /** Logs in and opens the product tab; returns its list once the offers show. */
    private static RecyclerView productTab(Activity main) {
        // What a tap on the second tab does (Robolectric's TabHost keeps no tab views to tap).
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
        FragmentManager fm = ((FragmentActivity) main).getSupportFragmentManager();
        String tag = main.getString(R.string.investment);
        // The fragment is found by the investment string as its tag and polled until it exists and
        // has inflated its view.
        await(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null);
        RecyclerView rv = fm.findFragmentByTag(tag).getView().findViewById(R.id.recyclerView);
        await(() -> {
            MoreJobsTest.layOut(rv); // now, not on a frame the window may not run
            // Four items with the third row laid out means the list content has arrived and rows 0
            // and 1 have view holders to read.
            return rv.getAdapter().getItemCount() == 4 && rv.findViewHolderForAdapterPosition(2) != null;
        });
        return rv;
    }

    @Test
    public void productTabListsOffersAndOpensOneInInvest() {
        Activity main = AppStart.logIn("65", "91234567", "Passw0rd!");
        RecyclerView rv = productTab(main);
        View fund = rv.findViewHolderForAdapterPosition(0).itemView;
        View offer = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Fund Account", text(fund, R.id.tv_project_name));
        assertEquals("Piggie Saver 3M", text(offer, R.id.tv_project_name));
        assertEquals("300,000", text(offer, R.id.tv_left_amt));

        offer.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(InvestActivity.class.getName(), intent.getComponent().getClassName());
        // The offer row passes its id, lock-up flag, title and interest as string extras; the
        // interest is the bare number 5, with no percent sign.
        assertEquals("OF1001", intent.getStringExtra("offer_id"));
        assertEquals("true", intent.getStringExtra("lock_up"));
        assertEquals("Piggie Saver 3M", intent.getStringExtra("offer_title"));
        assertEquals("5", intent.getStringExtra("interest_percent"));
        fund.performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Fund Account", intent.getStringExtra("offer_title"));
        // The fund row opens the same screen, marked by the acc_fund extra set to yes.
        assertEquals("yes", intent.getStringExtra("acc_fund"));
    }
}
