/*
 * Exercises the paged due list for a salesperson login, borrowing the paging, row, onDialog and
 * shown helpers from the payment test. The first test pages through all bills, applies the filter
 * dialog with status "All" and pages again to the same totals. It then opens a row's ledger dialog
 * and the bill PDF from that dialog. The second test makes a page-2 load fail, expects an error
 * dialog, restores the proxy port and checks that the next scrolls load that page; it then filters
 * to one customer and expects no loading footer. Totals are read from static views on the
 * activity, and items from the adapter's static list.
 */
package com.tordaria.hdorder.Ui.DueList;

import static com.tordaria.hdorder.Ui.Payment.ActivityPaymentTest.onDialog;
import static com.tordaria.hdorder.Ui.Payment.ActivityPaymentTest.paging;
import static com.tordaria.hdorder.Ui.Payment.ActivityPaymentTest.row;
import static com.tordaria.hdorder.Ui.Payment.ActivityPaymentTest.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hdorder.Adapter.AdapterDueListLoadMore;
import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.ActivitySplashTest;
import com.tordaria.hdorder.Ui.Bill.ActivityBillViewToPdf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityDueListTest {

    @Before
    public void setUp() throws Exception {
        Host.backend();
        Host.login("ravi", "ravi123");
    }

    @Test
    public void applyingAFilterListsEveryPageAgainAndARowOpensItsLedgerAndBill() {
        ActivityDueList screen = Robolectric.buildActivity(ActivityDueList.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerProject);
        // Ravi's thirteen bills, oldest first, over two pages; then again after Apply with "All"
        for (int round = 0; round < 2; round++) {
            // The check passes only when 13 items are present and the one at index 12 has a
            // reference number, so an entry without one at that index does not count as the last
            // bill.
            paging(list, () -> list.getAdapter().getItemCount() == 13 && AdapterDueListLoadMore.itemList.get(12).getRef_No() != null);
            // Both rounds must produce the same total and pending pair.
            assertEquals("410214.0 360214.0", ActivityDueList.total_bill.getText() + " " + ActivityDueList.total_pending.getText());
            if (round == 0) {
                screen.findViewById(R.id.filterBtn).performClick();
                // The filter dialog loads its salesperson entries asynchronously, so the test
                // waits for them before choosing a status.
                Host.until(() -> ((Spinner) onDialog(R.id.spinnerSalesperson)).getAdapter().getCount() > 1);
                Host.pick(onDialog(R.id.spinnerStatus), "All");
                Host.tap("Filter");
                // After Filter the list starts again from its first page; 11 items is the same
                // first-page state the second test begins with.
                Host.until(() -> list.getAdapter().getItemCount() == 11);
            }
        }
        // Opens the second bill's ledger in a dialog. That dialog's recycler shares the list id,
        // and onDialog finds it by searching the open dialogs.
        row(list, 1).performClick();
        RecyclerView ledger = onDialog(R.id.recyclerProject);
        Host.until(ledger::isShown);
        // Row 1 of the ledger is expected to be a payment line, so voucher, credit and balance are
        // read from it.
        View payment = row(ledger, 1);
        assertEquals("RC-501 10000.00 8290.00", text(payment, R.id.voucher) + " " + text(payment, R.id.credit) + " " + text(payment, R.id.balance));

        Host.tap("View PDF");
        ActivityBillViewToPdf bill = Robolectric.buildActivity(ActivityBillViewToPdf.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("https://distributor.example/app/bill_new_gst.php?blno=B-1012", shadowOf((WebView) bill.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aFailedNextPageLoadsOnTheNextScrollAndAOnePageFilterAsksForNoMore() throws Exception {
        ActivityDueList screen = Robolectric.buildActivity(ActivityDueList.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerProject);
        Host.until(() -> list.getAdapter().getItemCount() == 11);
        // the server is down while page 2 loads: a message, and the next scroll asks for it again
        String port = System.getProperty("https.proxyPort");
        ActivitySplashTest.serverDown();
        // Scrolling while the server is down must end in the "Oops..." dialog, and the failed page
        // must remain requestable.
        paging(list, () -> shown("Oops..."));
        System.setProperty("https.proxyPort", port);
        // The next scrolls must fetch page 2 again and finish with the same 13 bills.
        paging(list, () -> list.getAdapter().getItemCount() == 13 && AdapterDueListLoadMore.itemList.get(12).getRef_No() != null);
        assertEquals("410214.0 360214.0", ActivityDueList.total_bill.getText() + " " + ActivityDueList.total_pending.getText());

        screen.findViewById(R.id.filterBtn).performClick();
        Spinner salesperson = onDialog(R.id.spinnerSalesperson);
        Host.until(() -> salesperson.getAdapter().getCount() > 1);
        // the spinner itself, not just its list, holds the salespersons once they have come
        assertEquals("Select, ravi: 2", salesperson.getAdapter().getItem(0) + ", " + salesperson.getAdapter().getItem(1) + ": " + salesperson.getCount());
        Host.pick(onDialog(R.id.spinnerCustomer), "Patna Digital World");
        Host.tap("Filter");
        // The test waits for the progress bar to be hidden rather than for a count, because the
        // count is what the next line asserts.
        Host.until(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // its three bills fit on one page: no loading footer under them
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /**
     * Reads the text of a TextView by id within the given row.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
