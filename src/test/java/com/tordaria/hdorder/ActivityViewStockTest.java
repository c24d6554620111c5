package com.tordaria.hdorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hdorder.Adapter.AdapterStockLoadMore;
import com.tordaria.hdorder.GetSet.GetSetStock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The older stock screen, started as a plain activity (it has no caller or menu entry). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class ActivityViewStockTest {

    /** The rows listed as "brand (category) model stock", "..." for the loading footer. */
    private static List<String> rows() {
        // Reads the adapter's static item list directly, so it shows whatever the last load left
        // there, footer included.
        List<String> texts = new ArrayList<>();
        for (GetSetStock s : AdapterStockLoadMore.itemList) {
            // The text is built as getCategory, getBrand in parentheses, getProduct, then
            // getStock. A null product marks the footer row.
            texts.add(s.getProduct() == null ? "..." : s.getCategory() + " (" + s.getBrand() + ") " + s.getProduct() + " " + s.getStock());
        }
        return texts;
    }

    /**
     * Host.pick also waits for requests in flight, but the count check makes sure the spinner's
     * own load has landed before a label is searched for.
     */
    private static void pickWhenFilled(Spinner spinner, int count, String label) {
        Host.until(() -> spinner.getAdapter().getCount() == count);
        Host.pick(spinner, label);
    }

    @Test
    public void pagesThroughTheStockAndFiltersItByBrandCategoryAndGodown() throws Exception {
        Host.backend();
        Host.login("ravi", "ravi123");
        ActivityViewStock screen = Robolectric.buildActivity(ActivityViewStock.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerItem);
        Host.until(list::isShown);
        // The first page gives ten stock rows plus the footer at index 10.
        assertEquals(11, rows().size());
        assertEquals("Aurex (LED TV) Aurex 43in FHD 13", rows().get(0));
        assertEquals("...", rows().get(10));
        // Each pass scrolls to the footer to trigger the next load. The loop ends once index 10
        // holds a stock row and the count is still 11, so the footer is gone and no further page
        // follows.
        Host.until(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // idleFor advances the looper's clock, so tasks posted with a delay also run, not only
            // those already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return rows().size() == 11 && rows().get(10).equals("Celta (Ceiling Fan) Celta 900mm Fan 23");
        });

        screen.findViewById(R.id.flterBtn).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        // A null lookup shows the dialog is this screen's own filter layout, not the newer
        // screen's one that carries filterBtn.
        assertNull(filter.findViewById(R.id.filterBtn));  // the current Stock View's filter button
        pickWhenFilled(filter.findViewById(R.id.spinnerBrand), 4, "Aurex");
        pickWhenFilled(filter.findViewById(R.id.spinnerCategory), 3, "LED TV");
        pickWhenFilled(filter.findViewById(R.id.spinnerGodown), 4, "North Godown");
        filter.findViewById(R.id.submit).performClick();
        Host.until(() -> list.isShown() && !filter.isShowing());
        // All three filters leave a single row, and its stock reads 3 where the unfiltered first
        // row read 13.
        assertEquals(List.of("Aurex (LED TV) Aurex 43in FHD 3"), rows());

        // A model picked for one category is dropped when the category changes.
        screen.findViewById(R.id.flterBtn).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        pickWhenFilled(again.findViewById(R.id.spinnerBrand), 4, "Aurex");
        pickWhenFilled(again.findViewById(R.id.spinnerCategory), 3, "LED TV");
        Spinner models = again.findViewById(R.id.spinnerModel);
        Host.until(() -> models.getAdapter().getCount() == 3);
        // Picks the third model entry by whatever label it has, so the test doesn't depend on one
        // model name.
        Host.pick(models, models.getAdapter().getItem(2).toString());
        Host.pick(again.findViewById(R.id.spinnerCategory), "Refrigerator");
        // The model spinner reloads for the new category, and its count is checked again before
        // submitting.
        Host.until(() -> models.getAdapter().getCount() == 3);
        again.findViewById(R.id.submit).performClick();
        Host.until(() -> list.isShown() && !again.isShowing());
        // Both Refrigerator rows come back, so the LED TV model picked earlier no longer narrows
        // the result.
        assertEquals(List.of("Aurex (Refrigerator) Aurex 190L Single Door 8", "Aurex (Refrigerator) Aurex 260L Double Door 3"), rows());
    }
}
