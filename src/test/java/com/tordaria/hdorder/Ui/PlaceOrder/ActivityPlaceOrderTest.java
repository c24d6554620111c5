/*
 * Robolectric tests of the place-order screen and the add-order-product form, laid out at a fixed
 * screen size. setUp starts the test backend; each test logs in, builds the screen, picks a
 * customer and branch, and adds draft lines through addLine, which runs the form as the screen
 * starts it and then resumes the screen. Checks read spinner entries through items, laid-out row
 * texts through rows, and toasts and dialogs, and they compare the orders and temp_orders arrays
 * in Backend.data(). The backend starts with three orders, so a placed order is read back at index
 * 3.
 */
package com.tordaria.hdorder.Ui.PlaceOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.ActivitySplashTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.himanshusoni.quantityview.QuantityView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Pins the size the tests lay out at; rows() reads only the children a frame has laid out, so its
 * results depend on this size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class ActivityPlaceOrderTest {

    @Before
    public void setUp() {
        Host.backend();
    }

    /**
     * Copies every adapter entry in order through toString, the first placeholder entry included.
     */
    private static List<String> items(SearchableSpinner spinner) {
        SpinnerAdapter adapter = spinner.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i).toString());
        }
        return names;
    }

    /** The texts of view id in the list's rows, after a frame has laid it out. */
    static List<String> rows(RecyclerView list, int id) {
        // Idling the main looper for 50 ms lets the pending layout pass run; only attached
        // children are read, so rows scrolled out of view are not listed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void customerSpinnerShowsOnlyTheSalespersonsOwnCustomersFromTheLocalStore() throws Exception {
        Host.login("ravi", "ravi123");
        ActivityPlaceOrder screen = Robolectric.buildActivity(ActivityPlaceOrder.class).setup().get();
        assertNull(screen.findViewById(R.id.submitBtn));  // the older place-order screen's button
        assertEquals(List.of("Select", "Sharma Electronics", "Gupta Home Appliances", "Patna Digital World"),
                items(screen.findViewById(R.id.spinnerCustomer)));
    }

    /** Adds a line through Add Order Product, started as the screen starts it, and comes back to the screen. */
    private static void addLine(ActivityController<ActivityPlaceOrder> ctl, String brand, String category, String model,
                                String godown, int qty) {
        // The controller is taken rather than the activity so the screen can be paused and resumed
        // once the form is done.
        ActivityPlaceOrder screen = ctl.get();
        View add = screen.findViewById(R.id.addNewBtn1);
        (add.isShown() ? add : screen.findViewById(R.id.addNewBtn2)).performClick();
        // The form is built from the very intent the screen started, so it gets the same extras
        // the screen put on it.
        Intent next = shadowOf(screen).getNextStartedActivity();
        ActivityAddOrderProduct form = Robolectric.buildActivity(ActivityAddOrderProduct.class, next).setup().get();
        Host.pick(form.findViewById(R.id.spinnerBrand), brand);
        Host.pick(form.findViewById(R.id.spinnerCategory), category);
        Host.pick(form.findViewById(R.id.spinnerModel), model);
        Spinner godowns = form.findViewById(R.id.spinnerGodown);
        // The godown spinner fills only after a model is picked, so the test waits for more than
        // its first entry before picking.
        Host.until(() -> godowns.getAdapter().getCount() > 1);
        Host.pick(godowns, godown);
        ((QuantityView) form.findViewById(R.id.qty)).setQuantity(qty);
        form.findViewById(R.id.addBtn).performClick();
        Host.until(form::isFinishing);
        // Pausing and resuming the screen takes it through onResume, as on coming back from the
        // form.
        ctl.pause().resume();
    }

    @Test
    public void placesAnOrderFromTheDraftLinesAddedAndDeleted() throws Exception {
        Host.login("ravi", "ravi123");
        ActivityController<ActivityPlaceOrder> ctl = Robolectric.buildActivity(ActivityPlaceOrder.class).setup();
        ActivityPlaceOrder screen = ctl.get();
        Host.pick(screen.findViewById(R.id.spinnerCustomer), "Sharma Electronics");
        Host.pick(screen.findViewById(R.id.spinnerBranch), "Main Branch");
        // The limit section shows only once both a customer and a branch are picked.
        Host.until(() -> screen.findViewById(R.id.limitContent).isShown());
        assertEquals("150000", ((TextView) screen.findViewById(R.id.climit)).getText().toString());

        addLine(ctl, "Aurex", "LED TV", "Aurex 43in FHD", "Main Godown", 2);
        addLine(ctl, "Celta", "Mixer Grinder", "Celta 750W Mixer", "Showroom Store", 1);
        RecyclerView list = screen.findViewById(R.id.recyclerProject);
        Host.until(() -> list.isShown() && list.getAdapter().getItemCount() == 2);
        // Row names are numbered from 1 by position and show the brand with the category in
        // brackets.
        assertEquals(List.of("1] Aurex (LED TV)", "2] Celta (Mixer Grinder)"), rows(list, R.id.name));

        list.getChildAt(0).findViewById(R.id.delBtn).performClick();
        Host.tap("Yes");
        Host.until(() -> list.getAdapter().getItemCount() == 1);
        // After the first line is deleted, the remaining line is numbered 1 again.
        assertEquals(List.of("1] Celta (Mixer Grinder)"), rows(list, R.id.name));

        screen.findViewById(R.id.placeBtn).performClick();
        Host.tap("Yes");
        // The success text is searched for in the latest dialog's whole view tree.
        Host.until(() -> Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Order Placed Successfully") != null);
        JSONObject order = Backend.data().getJSONArray("orders").getJSONObject(3);
        assertEquals("1|1|ravi|0", order.getString("cid") + "|" + order.getString("bcd") + "|" + order.getString("eby") + "|" + order.getString("stat"));
        // Only the line left after the delete is sent, with every field as a string.
        assertEquals("[{\"sl\":\"5\",\"psl\":\"109\",\"gd\":\"12\",\"qty\":\"1\"}]", order.getJSONArray("lines").toString());
        Host.tap("Ok");
        // Tapping Ok on the success dialog closes the screen.
        assertEquals(true, screen.isFinishing());
    }

    @Test
    public void refusesWithoutACustomerAndPastTheCreditLimit() throws Exception {
        Host.login("ravi", "ravi123");
        ActivityPlaceOrder screen = Robolectric.buildActivity(ActivityPlaceOrder.class).setup().get();
        screen.findViewById(R.id.placeBtn).performClick();
        // With no customer picked, placing is refused with a toast before anything else.
        assertEquals("Please select customer", ShadowToast.getTextOfLatestToast());

        Host.pick(screen.findViewById(R.id.spinnerCustomer), "Gupta Home Appliances");
        Host.pick(screen.findViewById(R.id.spinnerBranch), "Main Branch");
        RecyclerView list = screen.findViewById(R.id.recyclerProject);
        Host.until(() -> screen.findViewById(R.id.limitContent).isShown() && list.isShown());
        // One line is listed for this customer although none was added in this test.
        assertEquals(1, list.getAdapter().getItemCount());
        screen.findViewById(R.id.placeBtn).performClick();
        // Refused on the screen by the credit limit check, with nothing sent to the backend.
        assertEquals("Credit Limit Exceeded, Please contact administrator", ShadowToast.getTextOfLatestToast());

        // A limit that fails to load for another branch leaves no old limit to check against.
        ActivitySplashTest.serverDown();
        // The branch change asks for that branch's limit while the server is down, and the failure
        // shows the "Oops..." message.
        Host.pick(screen.findViewById(R.id.spinnerBranch), "North Branch");
        Host.until(() -> Host.shows("Oops..."));
        screen.findViewById(R.id.placeBtn).performClick();
        // The order count stays at three, so placing with no loaded limit stored nothing.
        assertEquals(3, Backend.data().getJSONArray("orders").length());
    }

    @Test
    public void letsAnAdminPlaceAnOrderPastTheCreditLimit() throws Exception {
        // Same customer and branch as the credit-limit refusal, but logged in as an admin.
        Host.login("admin", "admin123");
        ActivityController<ActivityPlaceOrder> ctl = Robolectric.buildActivity(ActivityPlaceOrder.class).setup();
        ActivityPlaceOrder screen = ctl.get();
        Host.pick(screen.findViewById(R.id.spinnerCustomer), "Gupta Home Appliances");
        Host.pick(screen.findViewById(R.id.spinnerBranch), "Main Branch");
        Host.until(() -> screen.findViewById(R.id.limitContent).isShown());
        addLine(ctl, "Brivo", "Washing Machine", "Brivo 7kg Top Load", "Main Godown", 1);
        Host.until(() -> screen.findViewById(R.id.recyclerProject).isShown());
        screen.findViewById(R.id.placeBtn).performClick();
        Host.tap("Yes");
        Host.until(() -> Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Order Placed Successfully") != null);
        JSONObject order = Backend.data().getJSONArray("orders").getJSONObject(3);
        // The order is stored under the new customer's id with admin as the one who entered it, at
        // index 3 as before.
        assertEquals("2|admin", order.getString("cid") + "|" + order.getString("eby"));
    }

    @Test
    public void showsTheServersRefusalOfALinePastTheGodownsStock() throws Exception {
        Host.login("ravi", "ravi123");
        // The form is started on its own, with only the cid extra set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAddOrderProduct.class).putExtra("cid", "1");
        ActivityAddOrderProduct form = Robolectric.buildActivity(ActivityAddOrderProduct.class, intent).setup().get();
        Host.pick(form.findViewById(R.id.spinnerBrand), "Aurex");
        Host.pick(form.findViewById(R.id.spinnerCategory), "LED TV");
        Host.pick(form.findViewById(R.id.spinnerModel), "Aurex 55in 4K");
        Spinner godowns = form.findViewById(R.id.spinnerGodown);
        Host.until(() -> godowns.getAdapter().getCount() > 1);
        // The list for this model holds the placeholder and two godowns.
        assertEquals(List.of("Select Godown", "Main Godown", "Showroom Store"), items((SearchableSpinner) godowns));
        Host.pick(godowns, "Showroom Store");
        ((QuantityView) form.findViewById(R.id.qty)).setQuantity(2);
        form.findViewById(R.id.addBtn).performClick();
        // The latest dialog can still be null before the server answers, so it is checked first.
        Host.until(() -> ShadowDialog.getLatestDialog() != null
                && Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Only 1 in stock at Showroom Store") != null);
        // The refused line leaves the form open for another try.
        assertEquals(false, form.isFinishing());

        // Another model's godown is picked again.
        Host.pick(form.findViewById(R.id.spinnerModel), "Aurex 43in FHD");
        // The new model's pick cleared the godown, so Add is refused on the form before any
        // request is made.
        form.findViewById(R.id.addBtn).performClick();
        assertEquals("Please select godown", ShadowToast.getTextOfLatestToast());
        // Checked against the backend's temp_orders, which holds one entry after both refused
        // adds.
        assertEquals(1, Backend.data().getJSONArray("temp_orders").length());
    }
}
