/*
 * Tests receiving a payment. The main screen picks branch, customer, ledger and pay mode, shows
 * the total due and a rest amount, and lists draft bill allocations. Those drafts are created by
 * the add-payments screen or by direct posts to the backend. setUp builds the screen with its
 * controller and waits for the pay-mode and ledger spinners, because fillForm picks from both. The
 * static helpers shown, onDialog, paging and row are imported by the due-list and opening tests as
 * well. The tests cover a full submission, deleting drafts, validation toasts and the server
 * refusing an allocation that is too large.
 */
package com.tordaria.hdorder.Ui.Payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ActivityPaymentTest {
    /**
     * Kept so a test can pause and resume the screen; the first test expects the drafts list to be
     * refreshed after that.
     */
    private ActivityController<ActivityPayment> controller;
    private ActivityPayment screen;

    @Before
    public void setUp() throws Exception {
        Host.backend();
        Host.login("ravi", "ravi123");
        controller = Robolectric.buildActivity(ActivityPayment.class).setup();
        screen = controller.get();
        // Both spinners must hold entries beyond the first before fillForm can pick from them.
        Host.until(() -> spinner(screen, R.id.spinnerPayMode).getAdapter().getCount() > 1
                && spinner(screen, R.id.spinnerLedger).getAdapter().getCount() > 1);
    }

    static Spinner spinner(android.app.Activity a, int id) {
        return a.findViewById(id);
    }

    /** Picks the first entry whose label starts with this text (bill labels hold a date and the due). */
    static void pickStarting(Spinner spinner, String prefix) {
        // A linear scan where the first matching label wins, so a short prefix such as "B-" picks
        // whichever bill is listed first.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            String label = spinner.getAdapter().getItem(i).toString();
            if (label.startsWith(prefix)) {
                Host.pick(spinner, label);
                return;
            }
        }
        // Fails with the prefix in the message when no label matches.
        throw new AssertionError("no entry starting " + prefix);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types the amount received, picks branch, customer, ledger and pay mode; waits for the drafts. */
    private void fillForm(String amount) {
        ((EditText) screen.findViewById(R.id.total_receive_amount)).setText(amount);
        // Branch and customer are picked first, and the wait for total_due keeps the ledger and
        // pay-mode picks from running before the due has arrived.
        Host.pick(spinner(screen, R.id.spinnerBranch), "Main Branch");
        Host.pick(spinner(screen, R.id.spinnerCustomer), "Sharma Electronics");
        Host.until(() -> text(screen, R.id.total_due).length() > 0);
        Host.pick(spinner(screen, R.id.spinnerLedger), "Customer Receipt");
        Host.pick(spinner(screen, R.id.spinnerPayMode), "Cash");
        // The hidden progress bar is taken as the end of the drafts load.
        Host.until(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    private RecyclerView drafts() {
        return screen.findViewById(R.id.recyclerProject);
    }

    /** Whether a dialog showing this text is open (shared with the other payment, due and bill tests). */
    public static boolean shown(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing are searched, so text in an already dismissed dialog does
            // not match.
            if (d.isShowing() && Host.find(d.getWindow().getDecorView(), text) != null) return true;
        }
        return false;
    }

    /** The view with this id on the open dialog that holds one. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T onDialog(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The first open dialog containing the id wins, in the order getShownDialogs returns
            // them.
            if (d.isShowing() && d.findViewById(id) != null) return (T) d.findViewById(id);
        }
        throw new AssertionError("no open dialog holds " + id);
    }

    /**
     * Host.until for a paged list, scrolling it up and down to its end as a user does: the screens
     * ask for the next page 100 ms after the footer shows, and the host's clock moves only when told.
     */
    public static void paging(RecyclerView list, BooleanSupplier done) {
        Host.until(() -> {
            // Scrolling to the top first makes the jump to the end a fresh scroll, so the footer
            // shows again and a new page request is scheduled even after a failed one.
            list.scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Math.max keeps the position at 0 for an empty adapter, where the count minus one
            // would be -1.
            list.scrollToPosition(Math.max(0, list.getAdapter().getItemCount() - 1));
            // Idling 100 ms covers the delay before the next page is requested, so a single pass
            // both shows the footer and fires the request.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /** The row view at this adapter position, once the list has laid it out. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Measures and lays out at a fixed 480 by 4000 px so that a holder exists at this
        // position; without a layout, findViewHolderForAdapterPosition can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void receivesAPaymentSettlingABillAddedThroughAddPayments() throws Exception {
        fillForm("20000");
        // Sharma at Main Branch: B-1001 (44840 less the pending RC-503), B-1006, B-1009, B-1012 (less RC-501)
        assertEquals("82586.00", text(screen, R.id.total_due));
        // With no drafts yet, the rest amount equals the 20000 that was typed.
        Host.until(() -> text(screen, R.id.rest_amount).equals("20000.00"));
        Host.pick(spinner(screen, R.id.spinnerBranch), "North Branch");  // the due follows the branch
        Host.until(() -> text(screen, R.id.total_due).equals("53100.00"));
        Host.pick(spinner(screen, R.id.spinnerBranch), "Main Branch");
        Host.until(() -> text(screen, R.id.total_due).equals("82586.00"));

        screen.findViewById(R.id.addNewBtn1).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        // The add screen receives the rest amount formatted to two decimals.
        assertEquals("20000.00", add.getStringExtra("rest_amount"));
        ActivityAddPayments adding = Robolectric.buildActivity(ActivityAddPayments.class, add).setup().get();
        Spinner bills = spinner(adding, R.id.spinnerBill);
        Host.until(() -> bills.getAdapter().getCount() > 1 && spinner(adding, R.id.spinnerDiscountLedger).getAdapter().getCount() > 1);
        Spinner discounts = spinner(adding, R.id.spinnerDiscountLedger);  // the spinners were told of the entries that came
        // Compares the adapter counts with the spinners' own counts, so a spinner that was not
        // notified of new entries fails here even though its adapter holds them.
        assertEquals(bills.getAdapter().getCount() + " " + discounts.getAdapter().getCount(), bills.getCount() + " " + discounts.getCount());
        pickStarting(bills, "B-1006 (");
        ((EditText) adding.findViewById(R.id.amount)).setText("7000");
        adding.findViewById(R.id.addBtn).performClick();
        // The add screen finishes once the allocation is accepted.
        Host.until(adding::isFinishing);
        assertEquals("Bill added successfully", ShadowToast.getTextOfLatestToast());

        controller.pause().resume();
        // After resume, the single draft of 7000 lowers the rest to 20000 − 7000 = 13000.00.
        Host.until(() -> drafts().getAdapter().getItemCount() == 1 && text(screen, R.id.rest_amount).equals("13000.00"));
        // A draft row reads "position] bill (Rs. amount/-)".
        assertEquals("1] B-1006 (Rs. 7000.00/-)", ((TextView) row(drafts(), 0).findViewById(R.id.name)).getText().toString());

        screen.findViewById(R.id.submitBtn).performClick();
        Host.tap("Yes");
        Host.until(() -> shown("Payment Submitted Successfully"));
        Host.tap("Ok");
        assertTrue(screen.isFinishing());
        JSONArray receipts = Backend.data().getJSONArray("receipts");
        JSONObject rc = receipts.getJSONObject(receipts.length() - 1);
        // All the receipt fields are joined so one assertion shows them together; tamm carries the
        // 20000.00 total received, not the 7000 allocated.
        assertEquals("RC-508 1 1 1 1 20000.00 0 ravi", String.join(" ", rc.getString("blno"), rc.getString("cid"), rc.getString("brncd"),
                rc.getString("dldgr"), rc.getString("paymtd"), rc.getString("tamm"), rc.getString("stat"), rc.getString("eby")));
        assertEquals("B-1006 7000.00", rc.getJSONArray("lines").getJSONObject(0).getString("blno") + " "
                + rc.getJSONArray("lines").getJSONObject(0).getString("amm"));
        // After submission, the backend holds no drafts.
        assertEquals(0, Backend.data().getJSONArray("recv_temp").length());
    }

    @Test
    public void deletingDraftBillsRemovesThemAndRefreshesTheRestAmount() throws Exception {
        // Seeds two drafts directly on the server, totalling 5000 + 3000 = 8000.
        for (String[] draft : new String[][] {{"B-1009", "5000"}, {"B-1006", "3000"}}) {
            Host.post("https://orders.example/app/recv_temp_add.php", "blno", draft[0], "amm", draft[1], "cid", "1", "brncd", "1",
                    "disl", "", "damm", "", "ramm", "", "remk", "", "unm", "ravi");
        }
        fillForm("9000");
        Host.until(() -> drafts().getAdapter().getItemCount() == 2);
        // The rest is 9000 − 8000 = 1000.00.
        Host.until(() -> text(screen, R.id.rest_amount).equals("1000.00"));
        row(drafts(), 0).findViewById(R.id.delBtn).performClick();
        Host.tap("Yes");
        // the second row's delete is tapped once the server has removed the first, before its answer shows
        for (int i = 0; i < 3000 && Backend.data().getJSONArray("recv_temp").length() > 1; i++) Thread.sleep(10);
        // Row 1 is still laid out at this point, because the screen has not yet redrawn from the
        // first delete's answer.
        row(drafts(), 1).findViewById(R.id.delBtn).performClick();
        Host.tap("Yes");
        // With both drafts gone, the rest returns to the full 9000.00.
        Host.until(() -> drafts().getAdapter().getItemCount() == 0 && text(screen, R.id.rest_amount).equals("9000.00"));
        // The add button is visible once no drafts remain.
        assertTrue(screen.findViewById(R.id.addNewBtn1).isShown());
        assertEquals(0, Backend.data().getJSONArray("recv_temp").length());
    }

    @Test
    public void submitAndAddRefuseAMissingCustomerOrAmount() throws Exception {
        // Counted first, so the last assertion proves that no receipt was created.
        int receipts = Backend.data().getJSONArray("receipts").length();
        screen.findViewById(R.id.submitBtn).performClick();
        assertEquals("Please select customer", ShadowToast.getTextOfLatestToast());
        // An empty amount fills every field except the amount, so the next two clicks can fail
        // only because of it.
        fillForm("");
        screen.findViewById(R.id.submitBtn).performClick();
        assertEquals("Please enter total receive amount", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.addNewBtn1).performClick();
        assertEquals("Please enter total receive amount", ShadowToast.getTextOfLatestToast());
        // The add button must not start the add screen while the amount is empty.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(receipts, Backend.data().getJSONArray("receipts").length());
    }

    @Test
    public void addPaymentsShowsTheServersRefusalAndStaysOpen() {
        // Builds the add screen directly with the extras it reads and a rest amount of 1000, so
        // the 1500 typed below exceeds the rest by 500.
        Intent add = new Intent().putExtra("cid", "1").putExtra("ledger", "1").putExtra("branch", "1")
                .putExtra("total_receive_amount", "1000").putExtra("rest_amount", "1000");
        ActivityAddPayments adding = Robolectric.buildActivity(ActivityAddPayments.class, add).setup().get();
        Spinner bills = spinner(adding, R.id.spinnerBill);
        Host.until(() -> bills.getAdapter().getCount() > 1 && spinner(adding, R.id.spinnerDiscountLedger).getAdapter().getCount() > 1);
        pickStarting(bills, "B-");
        ((EditText) adding.findViewById(R.id.amount)).setText("1500");
        adding.findViewById(R.id.addBtn).performClick();
        Host.until(() -> shown("Amount is more than the rest amount Rs. 1000"));
        // The screen stays open after the refusal, so the amount can be changed and added again.
        assertTrue(!adding.isFinishing());
    }
}
