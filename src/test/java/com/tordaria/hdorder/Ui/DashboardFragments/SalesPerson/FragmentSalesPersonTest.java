/*
 * Hosts the salesperson dashboard fragment in a bare AppCompatActivity and checks its task list
 * against the backend's tasks. rows() renders each row as name, status and a " [Done]" marker
 * while its done button is visible, so assertions can compare whole rows. One test marks the
 * second task done after a Yes confirmation, checks the backend flag, and then checks that the map
 * button launches a geo view intent. The other completes a task by posting to the server directly,
 * so the screen's stale row meets the server's refusal until a reload.
 */
package com.tordaria.hdorder.Ui.DashboardFragments.SalesPerson;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FragmentSalesPersonTest {
    AppCompatActivity host;
    RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Host.backend();
        Host.login("ravi", "ravi123");
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist for the lookup on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentSalesPerson()).commitNow();
        list = host.findViewById(R.id.recyclerProject);
        // Waits until all three fixture tasks are laid out as children. For a position that is not
        // laid out, findViewHolderForAdapterPosition in row() returns null.
        Host.until(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3);
    }

    private View row(int i) {
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private List<String> rows() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Appends " [Done]" only while the done button is visible. A pending task therefore
            // reads "name Pending [Done]", and a finished one has no marker.
            out.add(((TextView) row(i).findViewById(R.id.name)).getText() + " " + ((TextView) row(i).findViewById(R.id.stat)).getText()
                    + (row(i).findViewById(R.id.doneBtn).getVisibility() == View.VISIBLE ? " [Done]" : ""));
        }
        return out;
    }

    @Test
    public void listsTheTasksMarksOneDoneAndShowsACustomerOnTheMap() throws Exception {
        assertEquals(List.of("Sharma Electronics Pending [Done]", "Gupta Home Appliances Pending [Done]", "Patna Digital World Done"), rows());
        row(1).findViewById(R.id.doneBtn).performClick();
        Host.tap("Yes");
        Host.until(() -> rows().get(1).equals("Gupta Home Appliances Done"));
        // The backend stores stat as a string; "1" is the value the second task holds after the
        // confirmed click.
        assertEquals("1", Backend.data().getJSONArray("tasks").getJSONObject(1).getString("stat"));

        row(0).findViewById(R.id.mapBtn).performClick();
        Intent map = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The name in the query is percent-encoded, so the space becomes %20.
        assertEquals("geo:22.5726,88.3639?q=22.5726,88.3639(Sharma%20Electronics)", map.getData().toString());
    }

    @Test
    public void showsTheServersRefusalAndReloadsTheList() throws Exception {
        // Completes task 1 behind the screen's back. The list still shows it as pending, so the
        // later click gets the server's refusal.
        Host.post("https://orders.example/app/update_task.php", "unm", "ravi", "sl", "1");
        row(0).findViewById(R.id.doneBtn).performClick();
        Host.tap("Yes");
        Host.until(() -> Host.shows("This task is already done"));
        // The refused row keeps its old text, because nothing in the screen refreshes the list
        // after the refusal message.
        assertEquals("Sharma Electronics Pending [Done]", rows().get(0));

        host.findViewById(R.id.reloadBtn).performClick();
        // Only the reload fetches the list again and shows the server's Done state.
        Host.until(() -> list.getVisibility() == View.VISIBLE && rows().get(0).equals("Sharma Electronics Done"));
    }
}
