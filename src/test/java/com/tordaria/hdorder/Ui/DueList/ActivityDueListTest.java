package com.tordaria.hdorder.Ui.DueList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.tordaria.hdorder.Adapter.AdapterDueListLoadMore;
import com.tordaria.hdorder.GetSet.GetSetDueList;
import com.tordaria.hdorder.Host;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityDueListTest {

    @Before
    public void setUp() throws Exception {
        Host.backend();
        Host.login("ravi", "ravi123");
    }

    @Test
    public void listsTheSalespersonsDuesWithTheirTotals() {
        Robolectric.buildActivity(ActivityDueList.class).setup();
        Host.until(() -> ActivityDueList.total_content.getVisibility() == View.VISIBLE);
        double bills = 0, pending = 0;
        int rows = 0;
        for (GetSetDueList row : AdapterDueListLoadMore.players) {
            if (row == null || row.getParty_Name() == null) continue;
            assertTrue(row.getParty_Name(), List.of("Sharma Electronics", "Gupta Home Appliances", "Patna Digital World").contains(row.getParty_Name()));
            bills += Double.parseDouble(row.getBill_Value());
            pending += Double.parseDouble(row.getPending());
            rows++;
        }
        assertTrue(rows > 0);
        assertEquals(String.valueOf(bills), ActivityDueList.total_bill.getText().toString());
        assertEquals(String.valueOf(pending), ActivityDueList.total_pending.getText().toString());
    }
}
