/*
 * Robolectric tests cover the bills screen, which loads this month's bills page by page into a
 * RecyclerView and keeps the bill count and total amount in static text views on ActivityBill.
 * allPages() keeps scrolling through the shared paging helper until all eleven bills are listed
 * and counted. text() reads one TextView inside a row. The tests follow a bill to its lines and
 * its web page, reload every page after a filter, and recover from a failed page. They also check
 * that the older AdapterBills adds each bill to the totals only once.
 */
package com.tordaria.hdorder.Ui.Bill;

import static com.tordaria.hdorder.Ui.Payment.ActivityPaymentTest.onDialog;
import static com.tordaria.hdorder.Ui.Payment.ActivityPaymentTest.paging;
import static com.tordaria.hdorder.Ui.Payment.ActivityPaymentTest.row;
import static com.tordaria.hdorder.Ui.Payment.ActivityPaymentTest.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hdorder.Adapter.AdapterBIllsLoadMore;
import com.tordaria.hdorder.Adapter.AdapterBills;
import com.tordaria.hdorder.GetSet.GetSetBills;
import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.ActivitySplashTest;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityBillTest {
    private ActivityBill screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Host.backend();
        Host.login("ravi", "ravi123");
        screen = Robolectric.buildActivity(ActivityBill.class).setup().get();
        list = screen.findViewById(R.id.recyclerProject);
    }

    /** Waits until every page of this month's eleven bills is in the list and counted. */
    private void allPages() {
        // The count label and the adapter size are checked together, so the wait does not end
        // while one of them still shows an earlier page.
        paging(list, () -> "11".equals(ActivityBill.no_bills.getText().toString()) && list.getAdapter().getItemCount() == 11);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listsThisMonthsBillsOverTwoPagesAndOpensABillsLinesAndPage() {
        allPages();
        // The total covers all eleven bills, so it is read only after the last page has loaded.
        assertEquals("337644.0", ActivityBill.total_amount.getText().toString());
        // AdapterBIllsLoadMore keeps its items in a static list, which the test reads directly
        // rather than through the RecyclerView.
        assertEquals("B-1011", AdapterBIllsLoadMore.itemList.get(0).getBlno());

        row(list, 0).performClick();
        // onDialog finds the view in the latest dialog; the bill's lines arrive after the dialog
        // opens, hence the wait.
        RecyclerView lines = onDialog(R.id.recyclerProject);
        Host.until(lines::isShown);
        View line = row(lines, 0);
        // Product name and net amount are joined so that one assertion checks the first line.
        assertEquals("Aurex 190L Single Door 17110.00", text(line, R.id.pnm) + " " + text(line, R.id.netam));
        line.performClick();

        Host.tap("View bill");
        Intent page = shadowOf(screen).getNextStartedActivity();
        // Robolectric only records started activities, so the bill page is built here from the
        // recorded intent, which keeps its extras.
        ActivityBillViewToPdf bill = Robolectric.buildActivity(ActivityBillViewToPdf.class, page).setup().get();
        // The web view must be asked for the bill page of the tapped bill's number.
        assertEquals("https://distributor.example/app/bill_new_gst.php?blno=B-1011",
                shadowOf(bill.webview).getLastLoadedUrl());
        assertEquals("B-1011", text(bill.getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void applyingTheFilterAfterTheLastPageLoadsEveryPageAgain() {
        allPages();
        screen.findViewById(R.id.filterBtn).performClick();
        // The filter dialog's spinners are filled from the server; more than one entry means the
        // salesperson list has arrived.
        Host.until(() -> ((Spinner) onDialog(R.id.spinnerSalesperson)).getAdapter().getCount() > 1);
        Host.tap("Filter");
        // Filtering with the default choices starts again from page one: the adapter holds 11
        // items while the count label reads 10, the size of a single page, until allPages() loads
        // the rest.
        Host.until(() -> list.getAdapter().getItemCount() == 11 && "10".equals(ActivityBill.no_bills.getText().toString()));
        allPages();
    }

    @Test
    public void aFailedNextPageLoadsOnTheNextScrollAndAOnePageFilterAsksForNoMore() throws Exception {
        // The wait ends once the adapter reports 11 items, before the next page has been
        // requested.
        Host.until(() -> list.getAdapter().getItemCount() == 11);
        // the server is down while page 2 loads: a message, and the next scroll asks for it again
        String port = System.getProperty("https.proxyPort");
        ActivitySplashTest.serverDown();
        paging(list, () -> shown("Oops..."));
        System.setProperty("https.proxyPort", port);
        // Further scrolls request the failed page again, and the list ends with the same total as
        // a load that never failed.
        allPages();
        assertEquals("337644.0", ActivityBill.total_amount.getText().toString());

        screen.findViewById(R.id.filterBtn).performClick();
        Host.until(() -> ((Spinner) onDialog(R.id.spinnerSalesperson)).getAdapter().getCount() > 1);
        // Choosing one customer narrows the result to three bills.
        Host.pick(onDialog(R.id.spinnerCustomer), "Patna Digital World");
        Host.tap("Filter");
        Host.until(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // its three bills fit on one page: no loading footer under them
        assertEquals("3 3", ActivityBill.no_bills.getText() + " " + list.getAdapter().getItemCount());
    }

    @Test
    public void theOlderBillAdapterCountsEachBillOnceWhenRowsAreBoundAgain() {
        Host.until(() -> "10".equals(ActivityBill.no_bills.getText().toString()));
        // Binding rows of AdapterBills writes to the same static count and total labels, so the
        // two bills here replace what the screen showed.
        list.setAdapter(new AdapterBills(screen, new ArrayList<>(Arrays.asList(
                new GetSetBills("1-1-2026", "B-1", "A", "100.50"), new GetSetBills("2-1-2026", "B-2", "B", "200")))));
        row(list, 1);
        list.getAdapter().notifyDataSetChanged();
        // Row 1 is bound, the data set is marked changed and the row is bound again; the totals
        // must still read 100.50 plus 200 over 2 bills, not a doubled sum.
        row(list, 1);
        assertEquals("300.5 2", ActivityBill.total_amount.getText() + " " + ActivityBill.no_bills.getText());
    }
}
