/*
 * Checks the visit screen. A visit for a chosen customer reaches the server with today's date, the
 * user, the customer id and the remark. Submitting without a customer is refused by toast and
 * nothing is stored. Setup waits for the customer spinner to load.
 */
package com.tordaria.hdorder.Ui.Visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.Spinner;

import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ActivityVisitTest {
    ActivityVisit screen;
    Spinner customers;

    @Before
    public void setUp() throws Exception {
        Host.backend();
        Host.login("ravi", "ravi123");
        screen = Robolectric.buildActivity(ActivityVisit.class).setup().get();
        customers = screen.findViewById(R.id.spinnerCustomer);
        // Customers load from the server after the screen starts, so setup waits until the spinner
        // holds more than its first entry. That first entry is not a customer, as the refusal test
        // shows.
        Host.until(() -> customers.getAdapter().getCount() > 1);
    }

    @Test
    public void submitsAVisitToOneOfTheSalespersonsCustomers() throws Exception {
        assertEquals(4, customers.getAdapter().getCount());
        Host.pick(customers, "Gupta Home Appliances");
        ((EditText) screen.findViewById(R.id.remark)).setText("Showed the new range");
        screen.findViewById(R.id.submitBtn).performClick();
        Host.until(() -> Host.shows("Visit Submitted"));
        Host.tap("Ok");
        assertEquals(true, screen.isFinishing());
        JSONObject visit = Backend.data().getJSONArray("visits").getJSONObject(0);
        // LocalDate.now() prints as yyyy-MM-dd, the form the server stores in "dt". The chosen
        // customer is sent by its id, 2, not by its name.
        assertEquals(LocalDate.now() + " ravi 2 Showed the new range", visit.getString("dt") + " " + visit.getString("unm")
                + " " + visit.getString("cid") + " " + visit.getString("rmk"));
    }

    @Test
    public void refusesAVisitWithoutACustomer() {
        screen.findViewById(R.id.submitBtn).performClick();
        assertEquals("Please select customer", ShadowToast.getTextOfLatestToast());
        // The data has no "visits" array at all, so the refused submit stored nothing on the
        // server.
        assertNull(Backend.data().optJSONArray("visits"));
    }
}
