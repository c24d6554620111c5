/*
 * Checks that the customer-location screen takes its position from the location manager's last
 * known network fix and shows it as "lat, lng". The fix is set on the shadow before the activity
 * is built. On submit, the screen must write that position to the picked customer in the backend
 * data, and the customer spinner must hold four entries.
 */
package com.tordaria.hdorder.Ui.LocationUpdate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ActivityLocationUpdateTest {

    @Test
    public void sendsTheLastKnownLocationAsTheChosenCustomersPlace() throws Exception {
        Host.backend();
        Host.login("ravi", "ravi123");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(25.6093);
        fix.setLongitude(85.1235);
        // The last known fix must exist before buildActivity, because the assertion right after
        // setup expects the text already filled; no location update is simulated.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        ActivityLocationUpdate screen = Robolectric.buildActivity(ActivityLocationUpdate.class).setup().get();
        assertEquals("25.6093, 85.1235", ((TextView) screen.findViewById(R.id.location)).getText().toString());
        Spinner customers = screen.findViewById(R.id.spinnerCustomer);
        // Checked straight after setup without waiting, so the four entries must already be
        // present by then.
        assertEquals(4, customers.getAdapter().getCount());
        Host.pick(customers, "Patna Digital World");
        screen.findViewById(R.id.submitBtn).performClick();
        Host.until(() -> Host.shows("Location Updated"));
        // Index 2 of the backend's customers is the picked customer. Name, lat and lng are joined
        // so a single comparison covers all three.
        JSONObject customer = Backend.data().getJSONArray("customers").getJSONObject(2);
        assertEquals("Patna Digital World 25.6093 85.1235", customer.getString("nm") + " " + customer.getString("lat") + " " + customer.getString("lng"));
    }
}
