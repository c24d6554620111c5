/*
 * Logs in, opens the rate chart screen and reads each laid-out row as its title and type joined by
 * " / ". It then checks that the rows match three expected charts in that exact order.
 */
package com.tordaria.hdorder.Ui.RateChart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class ActivityRateChartTest {

    @Test
    public void listsTheRateChartsWithTheirType() throws Exception {
        Host.backend();
        Host.login("ravi", "ravi123");
        ActivityRateChart screen = Robolectric.buildActivity(ActivityRateChart.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerProject);
        Host.until(list::isShown);
        // Running the main looper for 50 ms after the list shows lets it lay out its rows.
        // getChildCount counts only laid-out rows, so without this the list could read short.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText() + " / "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.type)).getText());
        }
        assertEquals(List.of("Aurex TV and Refrigerator price list / Aurex", "Brivo washer and AC price list / Brivo",
                "Celta fans and mixers price list / Celta"), rows);
    }
}
