/*
 * Drives the branch-location screen under Robolectric against the local backend as an admin user.
 * Location permissions are granted before the activity is built, and setUp then waits for the
 * branch spinner to fill. The test checks that submitting before any fix only shows a toast. It
 * then simulates a GPS fix, waits for it to appear in the location text, and checks that a second
 * submit writes that latitude and longitude onto the chosen branch in the backend's data.
 */
package com.tordaria.hdorder.Ui.BranchLocationUpdate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ActivityBranchLocUpdateTest {
    ActivityBranchLocUpdate screen;
    Spinner branches;

    @Before
    public void setUp() throws Exception {
        Host.backend();
        Host.login("admin", "admin123");
        // Permissions are granted before buildActivity, so the screen already holds them when its
        // setup runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        screen = Robolectric.buildActivity(ActivityBranchLocUpdate.class).setup().get();
        branches = screen.findViewById(R.id.spinnerBranch);
        // A count above one means entries beyond the first have loaded; picking a branch before
        // that point could find nothing to choose.
        Host.until(() -> branches.getAdapter().getCount() > 1);
    }

    @Test
    public void sendsTheNextLocationFixAsTheChosenBranchsPlace() throws Exception {
        Host.pick(branches, "North Branch");
        screen.findViewById(R.id.submitBtn).performClick();
        assertEquals("Location not found yet, please wait", ShadowToast.getTextOfLatestToast());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(26.7109);
        fix.setLongitude(88.4286);
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The fix reaches the screen asynchronously, so the test waits for the "lat, lng" text
        // before the second submit; submitting earlier would meet the same "not found yet" toast.
        Host.until(() -> ((TextView) screen.findViewById(R.id.location)).getText().toString().equals("26.7109, 88.4286"));
        screen.findViewById(R.id.submitBtn).performClick();
        Host.until(() -> Host.shows("Location Updated"));
        // Index 1 of the backend's branches is the branch picked above. Name, lat and lng are
        // joined so that a single comparison shows all three values.
        JSONObject branch = Backend.data().getJSONArray("branches").getJSONObject(1);
        assertEquals("North Branch 26.7109 88.4286", branch.getString("bnm") + " " + branch.getString("lat") + " " + branch.getString("lng"));
    }
}
