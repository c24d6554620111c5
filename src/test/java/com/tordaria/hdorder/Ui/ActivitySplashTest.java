/*
 * Robolectric tests cover the splash screen, which after a two-second delay checks the server and
 * then opens login, or opens the dashboard when a user is stored. serverDown() and offline() are
 * shared helpers that other tests use to fake a down server or a missing network, and
 * Host.backend() in setUp restores the server before each test. splash() builds the screen and
 * moves the main looper past its delay. opened() waits for the next screen and returns its short
 * class name.
 */
package com.tordaria.hdorder.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.Ui.Payment.ActivityPaymentTest;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    @Before
    public void setUp() {
        Host.backend();
    }

    /** Points the app's proxy at a closed port, as if the server were down; Host.backend() brings it back. */
    public static void serverDown() throws Exception {
        // Binding to port 0 gets a free port from the system; closing the socket at the end of the
        // try leaves no listener on that port, so proxied connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            // Both the plain and the TLS proxy port are changed, so requests fail whichever scheme
            // they use.
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    /** Takes the device off the network. */
    public static void offline() {
        // A null active network makes the app's connectivity check report no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Starts the splash and runs its two seconds. */
    private static ActivitySplash splash() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Robolectric's main looper is paused, so delayed posts run only when the test moves the
        // clock; two seconds covers the splash delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    /** The screen the splash opens once the server check has answered. */
    private static String opened(ActivitySplash splash) {
        // The server check answers off the main thread, so the next activity may appear only after
        // some polling.
        Host.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void checksTheServerThenOpensLoginOrHomeOnceAUserIsStored() throws Exception {
        assertEquals(".Ui.ActivityLogin", opened(splash()));
        // Storing a user makes the same splash open the dashboard instead of login.
        Host.login("ravi", "ravi123");
        assertEquals(".Ui.ActivityDashboardNavDrawer", opened(splash()));
    }

    @Test
    public void offlineItSkipsTheCheckAndOpensHomeForAStoredUser() throws Exception {
        Host.login("ravi", "ravi123");
        serverDown();
        offline();
        // No wait is needed: with no network the dashboard is already queued right after the
        // delay, because no request is made.
        Intent next = shadowOf(splash()).getNextStartedActivity();
        assertEquals(".Ui.ActivityDashboardNavDrawer", next.getComponent().getShortClassName());
    }

    @Test
    public void aFailedCheckOffersRetryAndExit() throws Exception {
        serverDown();
        ActivitySplash splash = splash();
        Host.until(() -> ActivityPaymentTest.shown("Something wrong happened! please restart the application"));
        // The server is brought back before Retry so that the repeated check can succeed.
        Host.backend();
        Host.tap("Retry");
        // The clock is moved on again so that any delayed work posted by the retry runs before
        // opened() waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(".Ui.ActivityLogin", opened(splash));

        serverDown();
        ActivitySplash second = splash();
        Host.until(() -> ActivityPaymentTest.shown("Something wrong happened! please restart the application"));
        // Exit finishes the splash without starting any screen.
        Host.tap("Exit");
        assertTrue(second.isFinishing());
        assertEquals(null, shadowOf(second).getNextStartedActivity());
    }
}
