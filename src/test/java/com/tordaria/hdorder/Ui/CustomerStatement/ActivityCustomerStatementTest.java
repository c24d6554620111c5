/*
 * Checks the customer-statement flow for a salesperson login. Pressing Show with no customer
 * picked only shows a toast and starts nothing. After a customer and branch are picked, the
 * started intent is passed to the PDF activity. Its web view must load the statement URL for that
 * customer id, branch code and a date range, and its title must be the customer's name.
 */
package com.tordaria.hdorder.Ui.CustomerStatement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityCustomerStatementTest {

    @Test
    public void showRefusesNoCustomerThenOpensTheCustomersStatementForBranchAndDates() throws Exception {
        Host.backend();
        Host.login("ravi", "ravi123");
        ActivityCustomerStatement screen = Robolectric.buildActivity(ActivityCustomerStatement.class).setup().get();
        screen.findViewById(R.id.showBtn).performClick();
        assertEquals("Please select customer", ShadowToast.getTextOfLatestToast());
        // The null result proves that validation stops before any intent is queued.
        assertNull(shadowOf(screen).getNextStartedActivity());

        Host.pick(screen.findViewById(R.id.spinnerCustomer), "Sharma Electronics");
        Host.pick(screen.findViewById(R.id.spinnerBranch), "Main Branch");
        screen.findViewById(R.id.showBtn).performClick();
        Intent shown = shadowOf(screen).getNextStartedActivity();
        // The expected range runs from the first of the current month to today, with no zero
        // padding on day or month. The literal 1 in the pattern fixes the day of the "from" date.
        String from = new SimpleDateFormat("1-M-yyyy", Locale.getDefault()).format(new Date());
        String to = new SimpleDateFormat("d-M-yyyy", Locale.getDefault()).format(new Date());
        // The captured intent goes straight to buildActivity, so the PDF screen receives exactly
        // the extras that the statement screen set.
        ActivityCustomerStatementPDF page = Robolectric.buildActivity(ActivityCustomerStatementPDF.class, shown).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("https://orders.example/demo/custenq.php?cid=1&bcd=1&fdt=" + from + "&tdt=" + to, url);
        assertEquals("Sharma Electronics", ((TextView) page.findViewById(R.id.title)).getText().toString());
    }
}
