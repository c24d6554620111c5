/*
 * Checks the paged stock list, whose adapter holds model rows plus a "..." footer while more pages
 * may follow. The helpers read the adapter's item list directly, so rows that are not laid out
 * count too. The first test pages through all stock, narrows it with the brand and category
 * filter, clears the filter and ends on a filter matching nothing. The second cuts the server off
 * while paging, restores it, and checks that the failed page is asked for again and that opening a
 * second screen leaves the first one's rows alone.
 */
package com.tordaria.hdorder.Ui.StockView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hdorder.Adapter.AdapterViewStock;
import com.tordaria.hdorder.GetSet.GetSetViewStock;
import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.ActivitySplashTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class ActivityStockViewTest {

    /** The models listed, "..." for the loading footer. */
    private static List<String> models(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (GetSetViewStock row : ((AdapterViewStock) list.getAdapter()).itemList) {
            // Only the footer row has no product name, so a null name is shown as "..." to tell it
            // apart from a model.
            names.add(row.getPnm() == null ? "..." : row.getPnm());
        }
        return names;
    }

    /** Scrolls to the end and lets the screen's delayed page load run. */
    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void pagesThroughTheStockAgainAfterEachFilterAndShowsNoDataForNone() throws Exception {
        Host.backend();
        Host.login("ravi", "ravi123");
        ActivityStockView screen = Robolectric.buildActivity(ActivityStockView.class).setup().get();
        TextView total = screen.findViewById(R.id.totalQty);
        RecyclerView list = screen.findViewById(R.id.recyclerProject);
        Host.until(list::isShown);
        // The unfiltered total is 122. The first page gives 10 models plus the footer, so 11 items
        // with "..." at index 10.
        assertEquals("122", total.getText().toString());
        assertEquals(11, models(list).size());
        assertEquals("...", models(list).get(10));
        // Paging is done when index 10 holds a model instead of the footer. The second page adds a
        // single model and removes the footer, so 10 models plus a footer become 11 models and no
        // footer.
        Host.until(() -> {
            scrollToEnd(list);
            return models(list).size() == 11 && models(list).get(10).equals("Celta 900mm Fan");
        });

        screen.findViewById(R.id.filterBtn).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        assertNull(filter.findViewById(R.id.submit));  // the older stock screen's filter button
        Host.pick(filter.findViewById(R.id.spinnerBrand), "Aurex");
        Host.pick(filter.findViewById(R.id.spinnerCategory), "LED TV");
        Host.tap("Filter");
        // With the brand and category set, the total drops to 18 and the list ends as just two
        // models with no footer. This shows that paging restarted from the first page instead of
        // appending to the old rows.
        Host.until(() -> total.getText().toString().equals("18"));
        Host.until(() -> {
            scrollToEnd(list);
            return models(list).equals(List.of("Aurex 43in FHD", "Aurex 55in 4K"));
        });

        screen.findViewById(R.id.filterBtn).performClick();
        // Picking the spinner's prompt entry clears the brand filter. The total and the 11
        // unfiltered rows then come back, again loaded from the first page.
        Host.pick(ShadowDialog.getLatestDialog().findViewById(R.id.spinnerBrand), "Select Brand");
        Host.tap("Filter");
        Host.until(() -> total.getText().toString().equals("122"));
        Host.until(() -> {
            scrollToEnd(list);
            return models(list).size() == 11 && models(list).get(10).equals("Celta 900mm Fan");
        });

        screen.findViewById(R.id.filterBtn).performClick();
        filter = ShadowDialog.getLatestDialog();
        Host.pick(filter.findViewById(R.id.spinnerBrand), "Brivo");
        Host.pick(filter.findViewById(R.id.spinnerCategory), "Air Conditioner");
        Host.pick(filter.findViewById(R.id.spinnerModel), "Brivo 1T Window AC");
        Host.tap("Filter");
        // A filter down to a single model that matches no stock row ends with the empty view
        // shown.
        Host.until(screen.findViewById(R.id.noData)::isShown);
    }

    @Test
    public void asksForAFailedPageAgainAndKeepsItsRowsWhenAnotherStockViewOpens() throws Exception {
        Host.backend();
        Host.login("ravi", "ravi123");
        ActivityStockView screen = Robolectric.buildActivity(ActivityStockView.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerProject);
        Host.until(list::isShown);
        // The app reaches the test backend through the https.proxyPort property. The value is
        // saved here so it can be restored below to bring the server back.
        String port = System.getProperty("https.proxyPort");
        ActivitySplashTest.serverDown();
        AtomicInteger finished = Host.countFinished();
        Host.until(() -> {
            scrollToEnd(list);
            return finished.get() > 0;  // page 2 asked for and failed while the server is down
        });
        Host.until(Host::settled);
        System.setProperty("https.proxyPort", port);
        // Scrolling to the top and then to the end again reaches the end afresh, which makes the
        // failed second page be asked for once more. The wait ends when all 11 models are in
        // place.
        Host.until(() -> {
            list.scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            scrollToEnd(list);
            return models(list).size() == 11 && models(list).get(10).equals("Celta 900mm Fan");
        });

        // Building a second stock screen must not clear or reload the first screen's list; that
        // list still holds its 11 models with the last one in place.
        Robolectric.buildActivity(ActivityStockView.class).setup();
        assertEquals(11, models(list).size());
        assertEquals("Celta 900mm Fan", models(list).get(10));
    }
}
