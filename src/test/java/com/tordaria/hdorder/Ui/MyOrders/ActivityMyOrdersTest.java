/*
 * Tests the my-orders list for a salesperson login on a fixed-size screen, so that rows have real
 * widths. rows() idles the main looper for 50 ms and then reads one text view from each laid-out
 * child, with "-" for a hidden one. One test checks the order fields, opens an order's line
 * dialog, cancels the pending order after confirmation and checks the backend's status. The other
 * empties the backend's orders to reach the no-data view, then resets the backend and expects a
 * reload to fetch the orders again.
 */
package com.tordaria.hdorder.Ui.MyOrders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/**
 * The w360dp-h760dp qualifier gives the list a concrete size, which the row-width assertion below
 * relies on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class ActivityMyOrdersTest {

    @Before
    public void setUp() {
        Host.backend();
    }

    /** The texts of view id in the list's rows, after a frame has laid it out; "-" for a hidden one. */
    private static List<String> rows(RecyclerView list, int id) {
        // Lets pending main-thread work and a frame run before reading, so the texts reflect the
        // latest adapter state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> texts = new ArrayList<>();
        // Walks the laid-out children rather than adapter positions, so only rows currently
        // attached are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            texts.add(t.getVisibility() == View.VISIBLE ? t.getText().toString() : "-");
        }
        return texts;
    }

    @Test
    public void listsTheUsersOrdersShowsTheirLinesAndCancelsAPendingOne() throws Exception {
        Host.login("ravi", "ravi123");
        ActivityMyOrders screen = Robolectric.buildActivity(ActivityMyOrders.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerProject);
        Host.until(list::isShown);
        assertEquals(List.of("ORD-201", "ORD-202"), rows(list, R.id.bill));
        assertEquals(List.of("Sharma Electronics", "Gupta Home Appliances"), rows(list, R.id.name));
        assertEquals(list.getWidth(), list.getChildAt(0).getWidth());  // a row takes the list's width, the name all of it
        assertEquals(List.of("Pending", "Approved"), rows(list, R.id.stat));
        // The pending order's invoice is visible but empty, so it reads "" rather than "-".
        assertEquals(List.of("", "B-1002"), rows(list, R.id.invoice));
        // Only the pending order shows its cancel button.
        assertEquals(List.of("Cancel order", "-"), rows(list, R.id.cancelBtn));

        list.getChildAt(0).performClick();
        RecyclerView lines = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerProject);
        Host.until(lines::isShown);
        assertEquals(List.of("Aurex 43in FHD", "Celta 750W Mixer"), rows(lines, R.id.model));
        assertEquals(List.of("2", "5"), rows(lines, R.id.qty));
        Host.tap("Close");

        list.getChildAt(0).findViewById(R.id.cancelBtn).performClick();
        Host.tap("Yes");
        Host.until(() -> rows(list, R.id.stat).get(0).equals("Canceled"));
        // Forces a rebind, so the assertions below see a freshly bound row, including the
        // now-hidden cancel button.
        list.getAdapter().notifyDataSetChanged();
        assertEquals(List.of("Canceled", "Approved"), rows(list, R.id.stat));
        assertEquals(List.of("-", "-"), rows(list, R.id.cancelBtn));
        // After the cancel, the backend's first order carries stat "2".
        assertEquals("2", Backend.data().getJSONArray("orders").getJSONObject(0).getString("stat"));
    }

    @Test
    public void showsNoDataWithoutOrdersAndReloadFetchesAgain() throws Exception {
        Host.login("ravi", "ravi123");
        // The put runs while holding the Backend class monitor, which is the same lock any
        // synchronized static Backend method takes.
        synchronized (Backend.class) {
            Backend.data().put("orders", new JSONArray());
        }
        ActivityMyOrders screen = Robolectric.buildActivity(ActivityMyOrders.class).setup().get();
        Host.until(screen.findViewById(R.id.noData)::isShown);
        // The assertion below expects the fixture orders again after this reset, so the reload has
        // rows to show.
        Backend.reset();
        screen.findViewById(R.id.reloadBtn).performClick();
        RecyclerView list = screen.findViewById(R.id.recyclerProject);
        Host.until(list::isShown);
        assertEquals(List.of("ORD-201", "ORD-202"), rows(list, R.id.bill));
    }
}
