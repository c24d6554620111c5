/*
 * Robolectric tests drive the login screen against the test backend that Host.backend() starts
 * before each test. answer() plays the user's reply to the phone-state permission request that the
 * screen launches. submit() fills both fields and taps login, and error() reads the inline error
 * on one field. The tests check that a correct login saves the returned user through DBController
 * and opens the dashboard. They also check that blank fields or a refused password store no user
 * and start no screen.
 */
package com.tordaria.hdorder.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.Payment.ActivityPaymentTest;
import com.tordaria.hdorder.UtilHelper.DBController;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {
    ActivityLogin screen;
    DBController db;

    @Before
    public void setUp() {
        Host.backend();
        // setup() runs create, start and resume, so the permission request that the screen opens
        // at start-up is already queued when a test calls answer().
        screen = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        db = new DBController(RuntimeEnvironment.getApplication());
    }

    /** The user answers the permission dialog the screen opened; the system hands the answer back. */
    private void answer(int result) {
        // getNextStartedActivity() also removes the request from the queue, so a later peek sees
        // only what starts after this answer.
        Intent ask = shadowOf(screen).getNextStartedActivity();
        String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(List.of(Manifest.permission.READ_PHONE_STATE), List.of(asked));
        // Only a grant changes the app's permission state; a denial leaves it ungranted and is
        // reported only through the result codes.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The answer returns through the activity's result path, with the asked names and one
        // result code per name, in the same form the system permission dialog uses.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    private void submit(String user, String password) {
        ((EditText) screen.findViewById(R.id.username)).setText(user);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.loginBtn).performClick();
    }

    private String error(int id) {
        CharSequence e = ((EditText) screen.findViewById(id)).getError();
        // Returns null when the field shows no error, so a test can tell an unmarked field from a
        // marked one.
        return e == null ? null : e.toString();
    }

    @Test
    public void theRightLoginStoresTheUserAndOpensHome() {
        answer(PackageManager.PERMISSION_GRANTED);
        // The padded username checks trimming: the stored username is expected to come back
        // without the spaces.
        submit(" ravi ", "ravi123");
        // Login answers asynchronously, so the test polls until a next activity is queued before
        // reading it.
        Host.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(".Ui.ActivityDashboardNavDrawer", shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName());
        assertTrue(screen.isFinishing());
        // The five stored fields are joined so that one assertion shows every mismatch at once;
        // the stored level reads as 2.
        assertEquals("ravi Ravi Kumar ravi123 2 ravi@orders.example", String.join(" ", db.getPersonUsername(),
                db.getPersonName(), db.getPersonPass(), db.getPersonLvl(), db.getPersonEmail()));
    }

    @Test
    public void asksForThePhonePermissionOnEachLoginTapUntilAllowedRefusesAnEmptyFieldAndShowsTheServersRefusal() {
        answer(PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(screen).peekNextStartedActivity()); // a refusal is not asked again at once
        // Tapping login while the permission is still missing opens the request again, and
        // answer() must find it there before the field checks can run.
        submit("ravi", "ravi123");
        answer(PackageManager.PERMISSION_GRANTED);
        submit("", "ravi123");
        assertEquals("Enter username", error(R.id.username));
        // A password of a single space is refused like an empty one, so the screen trims it before
        // checking.
        submit("ravi", " ");
        assertEquals("Enter password", error(R.id.password));

        submit("ravi", "wrong");
        Host.until(() -> ActivityPaymentTest.shown("Invalid username or password"));
        // After the refusal no user is stored under id 1 and no next screen has been started.
        assertFalse(db.isPersonExists("1"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
