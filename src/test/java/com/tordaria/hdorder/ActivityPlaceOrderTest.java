/*
 * Robolectric tests that drive the older place-order screen through its views against the Backend
 * test server after Host.login. The first adds an Aurex TV line beside the customer's existing
 * line, submits with confirmation, checks the orders Backend stored, and then finds a fresh screen
 * for the same customer empty. The second starts the screen with the server down, checks that
 * Submit refuses an empty list, then shows a product picked before a category change being
 * dropped. start, rows, pickWhenFilled and addAurexTv are shared steps that both tests use.
 */
package com.tordaria.hdorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hdorder.Ui.ActivitySplashTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The older place-order screen, started as its caller would, with the customer as the String extra "customer". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class ActivityPlaceOrderTest {

    private static ActivityPlaceOrder start(String customer) {
        // The customer travels as a String extra, so "1" is passed as text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPlaceOrder.class).putExtra("customer", customer);
        // setup() runs the activity through create, start and resume, so the screen's first
        // requests are already queued when it returns.
        return Robolectric.buildActivity(ActivityPlaceOrder.class, intent).setup().get();
    }

    private static List<String> rows(RecyclerView list) {
        // Idling the main looper lets posted layout work finish; only rows attached as children
        // are read, so the screen size from @Config bounds how many can appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row becomes "num pnm xpqty", for example "1 Celta 1200mm Fan x3".
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.num)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.pnm)).getText() + " x"
                    + ((TextView) list.getChildAt(i).findViewById(R.id.pqty)).getText());
        }
        return texts;
    }

    private static void pickWhenFilled(Spinner spinner, String label) {
        // More than one entry means the server's rows have been added to the spinner, so the label
        // can be found.
        Host.until(() -> spinner.getAdapter().getCount() > 1);
        Host.pick(spinner, label);
    }

    /** Opens Add Product and picks an Aurex LED TV from the Showroom Store. */
    private static Dialog addAurexTv(ActivityPlaceOrder screen) {
        screen.findViewById(R.id.addBtn).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        pickWhenFilled(add.findViewById(R.id.spinnerCategory), "Aurex");
        Spinner categories = add.findViewById(R.id.spinnerBrand);
        // Picking a spinnerCategory entry refills spinnerBrand; a count of 3 is the test's sign
        // that the refill finished.
        Host.until(() -> categories.getAdapter().getCount() == 3);
        Host.pick(categories, "LED TV");
        Spinner products = add.findViewById(R.id.spinnerProduct);
        Host.until(() -> products.getAdapter().getCount() == 3);
        // The spinner label carries "(13)", while the list row later shows the name without it.
        Host.pick(products, "Aurex 43in FHD (13)");
        pickWhenFilled(add.findViewById(R.id.spinnerGodown), "Showroom Store");
        return add;
    }

    @Test
    public void addsALineAndSubmitsTheOrder() throws Exception {
        // Backend and login come before start, since the screen requests its lines as soon as it
        // is created.
        Host.backend();
        Host.login("ravi", "ravi123");
        ActivityPlaceOrder screen = start("1");
        RecyclerView list = screen.findViewById(R.id.recyclerItem);
        assertNull(screen.findViewById(R.id.placeBtn));  // the current Place Order's button
        Host.until(list::isShown);
        // Before anything is added, customer 1 already has one line from the Backend data.
        assertEquals(List.of("1 Celta 1200mm Fan x3"), rows(list));

        Dialog add = addAurexTv(screen);
        ((EditText) add.findViewById(R.id.quantity)).setText("2");
        add.findViewById(R.id.submit).performClick();
        // Both conditions are needed: the dialog closing alone does not mean the list has shown
        // the new line.
        Host.until(() -> !add.isShowing() && list.isShown());
        assertEquals(List.of("1 Celta 1200mm Fan x3", "2 Aurex 43in FHD x2"), rows(list));

        screen.findViewById(R.id.submitBtn).performClick();
        // Submit asks for confirmation first; the order is sent only after Yes.
        Host.tap("Yes");
        Host.until(() -> Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Order Submitted Successfully") != null);
        Host.tap("Ok");
        // Ok on the success dialog finishes the screen.
        assertEquals(true, screen.isFinishing());
        JSONArray orders = Backend.data().getJSONArray("orders");
        // Five orders in all; the last two each hold one line, with quantity 3 and quantity 2
        // matching the two rows.
        assertEquals(5, orders.length());
        assertEquals("2|1|[{\"sl\":\"5\",\"psl\":\"111\",\"gd\":\"11\",\"qty\":\"3\"}]", orders.getJSONObject(3).getString("cid") + "|"
                + orders.getJSONObject(3).getString("bcd") + "|" + orders.getJSONObject(3).getJSONArray("lines"));
        assertEquals("1|1|[{\"sl\":\"6\",\"psl\":\"101\",\"gd\":\"12\",\"qty\":\"2\"}]", orders.getJSONObject(4).getString("cid") + "|"
                + orders.getJSONObject(4).getString("bcd") + "|" + orders.getJSONObject(4).getJSONArray("lines"));

        // A fresh screen for the same customer is expected to show the empty layout after the
        // submit.
        ActivityPlaceOrder next = start("1");
        Host.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(true, next.findViewById(R.id.emptylayout).isShown());
        next.findViewById(R.id.submitBtn).performClick();
        // The text must match the screen's own toast, spelling included.
        assertEquals("Select atleast one product", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesWhenTheListFailsAndDropsAProductOfAnotherCategory() throws Exception {
        Host.backend();
        Host.login("ravi", "ravi123");
        start("1");
        Host.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // The first start ran against a working server; only the second screen's requests meet the
        // downed server.
        ActivitySplashTest.serverDown();
        ActivityPlaceOrder screen = start("1");
        // Submit is tapped only once no dialog is showing.
        Host.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        screen.findViewById(R.id.submitBtn).performClick();
        // With its list load failed, the screen still refuses an empty submit.
        assertEquals("Select atleast one product", ShadowToast.getTextOfLatestToast());

        // A product picked before the category changes goes with it.
        Host.backend();
        Dialog add = addAurexTv(screen);
        // Changing the spinnerBrand entry after the product was picked is expected to clear that
        // product.
        Host.pick(add.findViewById(R.id.spinnerBrand), "Refrigerator");
        ((EditText) add.findViewById(R.id.quantity)).setText("2");
        add.findViewById(R.id.submit).performClick();
        // The dialog refuses with this toast rather than adding a line of the new category.
        assertEquals("Please select product", ShadowToast.getTextOfLatestToast());
    }
}
