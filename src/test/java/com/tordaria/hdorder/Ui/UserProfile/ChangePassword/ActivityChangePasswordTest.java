/*
 * Checks the change password screen. A matching new password is saved on the server and in the
 * local store. A mismatched repeat is refused on the device by toast, and a wrong old password is
 * refused by the server with both copies left unchanged. Each test starts from a fresh login and
 * one open screen.
 */
package com.tordaria.hdorder.Ui.UserProfile.ChangePassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.DBController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ActivityChangePasswordTest {
    DBController db;
    ActivityChangePassword screen;

    @Before
    public void setUp() throws Exception {
        Host.backend();
        db = Host.login("ravi", "ravi123");
        screen = Robolectric.buildActivity(ActivityChangePassword.class).setup().get();
    }

    /**
     * Fills the old, new and repeat fields, then presses submit. Server-side results arrive later,
     * so callers wait for the dialog rather than reading it at once.
     */
    private void submit(String old, String pass, String repeat) {
        ((EditText) screen.findViewById(R.id.oldPass)).setText(old);
        ((EditText) screen.findViewById(R.id.newPass)).setText(pass);
        ((EditText) screen.findViewById(R.id.confirmPass)).setText(repeat);
        screen.findViewById(R.id.submitBtn).performClick();
    }

    private static String serverPassword() throws Exception {
        // Reads the password straight from the backend's live data. The "users" entry at index 1
        // is the account these tests log in as and change.
        return Backend.data().getJSONArray("users").getJSONObject(1).getString("password");
    }

    @Test
    public void changesThePasswordOnTheServerAndInTheLocalStore() throws Exception {
        submit("ravi123", "ravi456", "ravi456");
        Host.until(() -> Host.shows("Password Changed"));
        assertEquals("ravi456", serverPassword());
        assertEquals("ravi456", db.getPersonPass());
        Host.tap("Ok");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusesMismatchedNewPasswordsAndShowsTheServersRefusalOfAWrongOldOne() throws Exception {
        submit("ravi123", "ravi456", "ravi465");
        // The mismatch is caught before any request is made, so the toast can be read at once
        // without waiting.
        assertEquals("New passwords do not match", ShadowToast.getTextOfLatestToast());

        submit("wrong", "ravi456", "ravi456");
        Host.until(() -> Host.shows("Old password is wrong"));
        // After the server's refusal, both the server copy and the local copy still hold the old
        // password.
        assertEquals("ravi123", serverPassword());
        assertEquals("ravi123", db.getPersonPass());
    }
}
