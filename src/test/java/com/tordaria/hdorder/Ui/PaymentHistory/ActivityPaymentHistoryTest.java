/*
 * Robolectric tests of the payment history screen against the test backend. setUp starts the
 * backend, logs in and builds the activity, then keeps its list and screen for the tests. The
 * tests read the total label and row fields, and drive the filter dialog, paging, the detail
 * dialog and cancelling a payment. Helpers shared from the payment screen's test reach rows and
 * dialog views. Results are checked against Backend.data(), so the expected rows and totals depend
 * on the backend's seeded receipts.
 */
package com.tordaria.hdorder.Ui.PaymentHistory;

import static com.tordaria.hdorder.Ui.Payment.ActivityPaymentTest.onDialog;
import static com.tordaria.hdorder.Ui.Payment.ActivityPaymentTest.paging;
import static com.tordaria.hdorder.Ui.Payment.ActivityPaymentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.ActivitySplashTest;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ActivityPaymentHistoryTest {
    /**
     * Rebuilt for each test in setUp; the paging test builds them again after adding receipts,
     * because the first activity has already loaded its page.
     */
    private ActivityPaymentHistory screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Host.backend();
        Host.login("ravi", "ravi123");
        // Built only after the backend and the login are set up, because setup() takes the
        // activity through create, start and resume.
        screen = Robolectric.buildActivity(ActivityPaymentHistory.class).setup().get();
        list = screen.findViewById(R.id.recyclerProject);
    }

    /**
     * Returns the label exactly as displayed, currency sign and two decimals included, such as "₹
     * 15000.00".
     */
    private String total() {
        return ((TextView) screen.findViewById(R.id.totalAmountVal)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the filter, picks the status and customer, and applies; waits for the list or the no-data view. */
    private void filter(String status, String customer) {
        screen.findViewById(R.id.filterBtn).performClick();
        // Both spinners must hold more than their first entry before picking, so the status and
        // customer picks land on a filled dialog.
        Host.until(() -> ((Spinner) onDialog(R.id.spinnerSalesperson)).getAdapter().getCount() > 1
                && ((Spinner) onDialog(R.id.spinnerLedger)).getAdapter().getCount() > 1);
        Host.pick(onDialog(R.id.spinnerStatus), status);
        Host.pick(onDialog(R.id.spinnerCustomer), customer);
        Host.tap("Filter");
        // A gone progress bar covers both outcomes, a filled list or the no-data view, so one wait
        // serves every filter.
        Host.until(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void listsPaymentsByStatusShowsDetailsAndCancelsAPendingOne() throws Exception {
        Host.until(list::isShown);
        assertEquals(1, list.getAdapter().getItemCount());  // its one page, and no loading footer under it
        assertEquals("₹ 15000.00", total());
        assertEquals("Gupta Home Appliances", text(row(list, 0), R.id.customer));
        assertFalse(row(list, 0).findViewById(R.id.cancelBtn).isShown());

        // A Pending filter changes both the rows and the total, so the total is shown to follow
        // the filter and not the first load.
        filter("Pending", "Select");
        paging(list, () -> list.getAdapter().getItemCount() == 2);
        assertEquals("₹ 25000.00", total());
        assertEquals("Bill No: RC-505", text(row(list, 0), R.id.billno));
        View rc503 = row(list, 1);
        assertEquals("Bill No: RC-503", text(rc503, R.id.billno));

        // The detail dialog's list reuses the id recyclerProject, so it is found through onDialog
        // and not on the screen.
        rc503.performClick();
        RecyclerView lines = onDialog(R.id.recyclerProject);
        Host.until(lines::isShown);
        assertEquals("B-1001 20000.00", text(row(lines, 0), R.id.bill) + " " + text(row(lines, 0), R.id.amount));
        Host.tap("Close");

        // Row 0 is the pending RC-505, whose cancel button is shown, unlike the first load's row.
        row(list, 0).findViewById(R.id.cancelBtn).performClick();
        Host.tap("Yes");
        Host.until(() -> "Payment Canceled".equals(ShadowToast.getTextOfLatestToast()));
        // Right after the cancel, the status view holds the bare word; only a rebind gives the
        // "Status : " prefix and keeps the cancel button hidden.
        assertEquals("Canceled", text(row(list, 0), R.id.status));
        list.getAdapter().notifyDataSetChanged();  // the row bound again, as on scrolling back
        assertEquals("Status : Canceled", text(row(list, 0), R.id.status));
        assertFalse(row(list, 0).findViewById(R.id.cancelBtn).isShown());
        // The cancel must also reach the backend: the receipt at index 4 is RC-505, and its stat
        // field is compared as stored.
        JSONObject rc = Backend.data().getJSONArray("receipts").getJSONObject(4);
        assertEquals("RC-505 2", rc.getString("blno") + " " + rc.getString("stat"));
    }

    @Test
    public void aNextPageThatFailsLoadsOnTheNextScroll() throws Exception {
        // Holds the Backend class lock while adding to its shared receipts array.
        synchronized (Backend.class) {  // ten more payments from Gupta: two pages
            JSONArray receipts = Backend.data().getJSONArray("receipts");
            // Each copy goes through toString and is parsed again, so the ten are separate
            // objects, renamed RC-60 to RC-69.
            for (int i = 0; i < 10; i++) receipts.put(new JSONObject(receipts.getJSONObject(3).toString()).put("blno", "RC-6" + i));
        }
        // A fresh activity is needed so that its first load sees the added receipts.
        screen = Robolectric.buildActivity(ActivityPaymentHistory.class).setup().get();
        list = screen.findViewById(R.id.recyclerProject);
        Host.until(() -> list.getAdapter().getItemCount() == 11);  // ten and the loading footer
        // The proxy port is saved so it can be put back after serverDown(), which brings the
        // server back for the retry.
        String port = System.getProperty("https.proxyPort");
        ActivitySplashTest.serverDown();
        // The counter is taken before paging, so only requests that finish after this point count.
        AtomicInteger finished = Host.countFinished();
        paging(list, () -> finished.get() > 0);  // page 2 asked for and failed while the server is down
        // Everything in flight must settle before the port is restored, or the failed page request
        // could reach the restored server.
        Host.until(Host::settled);
        System.setProperty("https.proxyPort", port);
        // The retried page is found by RC-504 appearing among the rows.
        paging(list, () -> Host.find(list, "Bill No: RC-504") != null);  // the next scroll asks again
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("₹ 165000.00", total());
    }

    @Test
    public void aFilterWithNoPaymentsShowsNoDataWithoutTheOldTotal() {
        Host.until(() -> list.isShown());
        filter("Approved", "Patna Digital World");
        // No payments for this filter: the no-data view shows and the total layout is hidden, so
        // the previous filter's total is not left on screen.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noData).getVisibility());
        assertFalse(screen.findViewById(R.id.totalLayout).isShown());
    }
}
