package com.tordaria.hdorder.Ui.PlaceOrder;

import static org.junit.Assert.assertEquals;

import android.widget.SpinnerAdapter;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityPlaceOrderTest {

    @Before
    public void setUp() {
        Host.backend();
    }

    private static List<String> items(SearchableSpinner spinner) {
        SpinnerAdapter adapter = spinner.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i).toString());
        }
        return names;
    }

    @Test
    public void customerSpinnerShowsOnlyTheSalespersonsOwnCustomersFromTheLocalStore() throws Exception {
        Host.login("ravi", "ravi123");
        ActivityPlaceOrder screen = Robolectric.buildActivity(ActivityPlaceOrder.class).setup().get();
        assertEquals(List.of("Select", "Sharma Electronics", "Gupta Home Appliances", "Patna Digital World"),
                items(screen.findViewById(R.id.spinnerCustomer)));
    }
}
