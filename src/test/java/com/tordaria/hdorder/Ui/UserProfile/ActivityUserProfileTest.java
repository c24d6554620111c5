/*
 * Logs in and opens the profile screen, then checks the shown user name and info. It checks that
 * the privacy button starts a view intent for the policy page and that the change password button
 * starts that screen. Confirming logout must start the login screen in a fresh task, finish the
 * profile screen and empty the local person and menu data.
 */
package com.tordaria.hdorder.Ui.UserProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.DBController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityUserProfileTest {

    @Test
    public void showsTheUserOpensPrivacyAndChangePasswordAndLogsOut() throws Exception {
        Host.backend();
        DBController db = Host.login("ravi", "ravi123");
        ActivityUserProfile screen = Robolectric.buildActivity(ActivityUserProfile.class).setup().get();
        assertEquals("ravi", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        assertEquals("Ravi Kumar", ((TextView) screen.findViewById(R.id.info)).getText().toString());

        screen.findViewById(R.id.privacyBtn).performClick();
        // Robolectric records started intents instead of launching them. Each
        // getNextStartedActivity call takes the next recorded one, so these checks must follow the
        // click order.
        Intent privacy = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://policy-site.example/privacy_policy.html", privacy.getAction() + " " + privacy.getData());
        screen.findViewById(R.id.changePassBtn).performClick();
        // The short class name is given relative to the app package, hence the leading dot.
        assertEquals(".Ui.UserProfile.ChangePassword.ActivityChangePassword",
                shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName());

        screen.findViewById(R.id.logoutBtn).performClick();
        Host.tap("Yes, Logout");
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(".Ui.ActivityLogin", login.getComponent().getShortClassName());
        // The login screen starts a new task, so back does not lead into the home screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(screen.isFinishing());
        // Logout also clears the local store, not only the screen stack: the stored person is gone
        // and the menu table is empty.
        assertFalse(db.isPersonExists("1"));
        assertTrue(db.isMenuEmpty());
    }
}
