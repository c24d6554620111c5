package com.tordaria.hdorder.Ui;

import static com.tordaria.hdorder.Ui.Payment.ActivityPaymentTest.row;
import static com.tordaria.hdorder.Ui.Payment.ActivityPaymentTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.PlaceOrder.ActivityPlaceOrder;
import com.tordaria.hdorder.UtilHelper.DBController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ActivityDashboardNavDrawerTest {
    /**
     * The local store returned by login. Tests use it to check what the screen saved or removed.
     */
    DBController db;
    /**
     * Kept so a test can pause and resume the same screen.
     */
    ActivityController<ActivityDashboardNavDrawer> controller;
    ActivityDashboardNavDrawer screen;

    @Before
    public void setUp() throws Exception {
        Host.backend();
        db = Host.login("ravi", "ravi123");
        // allowed at an earlier start, so the screen asks for none
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
    }

    /**
     * Each call builds a new screen and overwrites both fields. Passing 0 waits for an empty menu,
     * as the failure cases expect.
     */
    private RecyclerView open(int entries) {
        controller = Robolectric.buildActivity(ActivityDashboardNavDrawer.class).setup();
        screen = controller.get();
        RecyclerView menu = screen.findViewById(R.id.recyclerProject);
        Host.until(() -> menu.getAdapter().getItemCount() == entries);
        return menu;
    }

    /** The name of the screen tapped open last, if any. */
    private String started() {
        // getNextStartedActivity removes the intent it returns, so a second call yields the next
        // launch or null.
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The greedy pattern strips everything through the last dot, so
        // "com.tordaria.hdorder.Ui.ActivityLogin" becomes "ActivityLogin" whether or not the short
        // name keeps its package.
        return next == null ? null : next.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    /** Taps the first entries of a menu list as a user does, answering the dialog a row opens first. */
    private List<String> walk(RecyclerView list, int entries) {
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < entries; i++) {
            row(list, i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Rows that ask this add two names, the add screen and then the manage screen. That is
            // why 18 rows give the 20 names below.
            if (shown("what do you want?")) {  // purchases and openings: Add, then Manage
                Host.tap(shown("Add New") ? "Add New" : "Add Opening Stock");
                opened.add(started());
                row(list, i).performClick();
                Host.tap("Manage");
            } else if (shown("Next")) {  // the target's dates
                Host.tap("Next");
                // Peeking leaves the intent in place for the started() call after this branch. The
                // link must run from day 1 of a month to a two-digit day for ravi.
                assertTrue(shadowOf(screen).peekNextStartedActivity().getStringExtra("link")
                        .matches("https://orders\\.example/app/target\\.php\\?fdt=1-\\w+-\\d{4}&tdt=\\d\\d-\\w+-\\d{4}&unm=ravi"));
            }
            opened.add(started());
        }
        return opened;
    }

    @Test
    public void theMenuFromHomePhpOpensEveryScreenFromTheDrawerAndTheHomeList() {
        RecyclerView home = open(18);
        screen.findViewById(R.id.drawerBtn).performClick();
        RecyclerView drawer = screen.findViewById(R.id.drawerList);
        Canvas frame = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Each pass advances 16 ms and draws one frame onto the offscreen canvas, so the drawer's
        // slide progresses until its list gets an adapter.
        Host.until(() -> {  // the drawer slides in as frames are drawn; the host draws none by itself
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.getWindow().getDecorView().draw(frame);
            return drawer.getAdapter() != null;
        });
        List<String> screens = List.of("ActivityPurchase", "ActivityPurchaseShow", "ActivityPlaceOrder", "ActivityPayment",
                "ActivityDueList", "ActivityMyOrders", "ActivityStockView", "ActivityPaymentHistory", "ActivityVisit",
                "ActivityOpening", "ActivityManageOpening", "ActivityBill", "ActivityRateChart", "ActivityStockTransfer",
                "ActivityCustomerStatement", "ActivityBillUpdateList", "ActivityAttendanceReport", "ActivityAttendance",
                "ActivityBranchLocUpdate", "ActivityTargetWebView");
        // The drawer and the home list must open the same screens in the same order.
        assertEquals(screens, walk(drawer, 18));
        assertEquals(screens, walk(home, 18));
    }

    @Test
    public void offlineTheMenuComesFromTheLocalStoreAndOnlineScreensRefuse() throws Exception {
        synchronized (Backend.class) {
            Backend.data().put("menu", new JSONArray());  // home.php would list nothing now
        }
        ActivitySplashTest.offline();
        // With the server's menu emptied and the device offline, the 18 entries can come only from
        // the locally stored m_details.
        RecyclerView home = open(18);
        row(home, 1).performClick();  // Place Order
        assertTrue(shown("Please connect to internet to use this feature"));
        assertNull(started());

        // With the local menu deleted too, nothing is listed and the screen asks for a sync
        // instead.
        db.getWritableDatabase().execSQL("delete from m_details");
        open(0);
        assertTrue(shown("Please connect to internet and sync data"));
    }

    @Test
    public void aFailedMenuLoadShowsNoDataUntilReload() throws Exception {
        ActivitySplashTest.serverDown();
        open(0);
        Host.until(() -> screen.findViewById(R.id.noData).isShown());
        Host.backend();
        screen.findViewById(R.id.reloadBtn).performClick();
        Host.until(() -> ((RecyclerView) screen.findViewById(R.id.recyclerProject)).getAdapter().getItemCount() == 18);
        assertFalse(screen.findViewById(R.id.noData).isShown());
    }

    @Test
    public void syncStoresTheNineMasterTablesThatTheOtherScreensShow() throws Exception {
        // Leaving only the user row means every master table is empty until the sync under test
        // fills it.
        db.logout();
        db.insertPersonal("ravi", "Ravi Kumar", "", "", "ravi123", "", "", "2", "0");
        open(18);
        screen.findViewById(R.id.syncBtn).performClick();
        Host.tap("Sync now");
        Host.until(() -> "Successfully Synced".equals(ShadowToast.getTextOfLatestToast()));
        String[] tables = {"supp_details", "suppliers", "supp_gst_details", "supplier_gstins", "brand_details", "brands",
                "cat_details", "categories", "mdl_details", "models", "brnch_details", "branches", "gd_details", "godowns",
                "cust_details", "customers", "m_details", "menu"};
        for (int i = 0; i < tables.length; i += 2) {
            assertEquals(tables[i], Backend.data().getJSONArray(tables[i + 1]).length(),
                    DatabaseUtils.queryNumEntries(db.getReadableDatabase(), tables[i]));
        }
        ActivityPlaceOrder order = Robolectric.buildActivity(ActivityPlaceOrder.class).setup().get();
        // A customer from the synced table must be pickable on the order screen.
        Host.pick(order.findViewById(R.id.spinnerCustomer), "Gupta Home Appliances");

        ActivitySplashTest.offline();
        screen.findViewById(R.id.syncBtn).performClick();
        Host.tap("Sync now");
        assertTrue(shown("No Network Connection"));
    }

    @Test
    public void aSyncedArrayWithARowLackingAFieldKeepsNoneOfItAndLeavesTheStoreOpenToOthers() throws Exception {
        JSONObject supplier = new JSONObject(Backend.data().getJSONArray("suppliers").getJSONObject(0).toString());
        // The second row has only "nm", so the whole array must be refused, including the complete
        // row with sl 99.
        db.sync_supp_details(new JSONArray().put(supplier.put("sl", "99")).put(new JSONObject().put("nm", "No other field")));
        // A second DBController writing right away shows the failed sync left no transaction
        // holding the store.
        new DBController(RuntimeEnvironment.getApplication()).updateDevId("from another screen");
        assertEquals("from another screen", db.getPersonDevId());
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "supp_details", "sl = ?", new String[]{"99"}));
    }

    /** Brings home back after a change on the server: the user check on resume logs out to the login screen. */
    private void loggedOutOnResume() {
        // Resuming runs the screen's user check against the server, which now rejects the stored
        // login.
        controller.pause().resume();
        Host.until(screen::isFinishing);
        assertEquals("ActivityLogin", started());
        assertEquals("Invalid login. Please login again", ShadowToast.getTextOfLatestToast());
        assertFalse(db.isPersonExists("1"));
        assertTrue(db.isMenuEmpty());
    }

    @Test
    public void aPasswordChangedElsewhereOrABlockedUserLogsOutOnResume() throws Exception {
        open(18);
        // Changes the password on the server directly, so the stored one goes stale.
        Host.post("https://orders.example/app/change_pass.php", "unm", "ravi", "opass", "ravi123", "npass", "ravi456");
        loggedOutOnResume();

        db = Host.login("ravi", "ravi456");
        open(18);
        synchronized (Backend.class) {
            // Sets actnum on the second users row, the blocked case. The token test also reads
            // this row as ravi's.
            Backend.data().getJSONArray("users").getJSONObject(1).put("actnum", "1");
        }
        loggedOutOnResume();
    }

    @Test
    public void theDeviceTokenIsSentAndStored() throws Exception {
        open(18);
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        JSONObject ravi = Backend.data().getJSONArray("users").getJSONObject(1);
        // The token is sent after the screen opens, so the test waits for it to reach the local
        // store before checking the server's copy.
        Host.until(() -> token.equals(db.getPersonDevId()));
        assertEquals(token, ravi.getString("devid"));
    }

    @Test
    public void thePopupLogsOutExitsOrUpdatesALocationAndTheNameOpensTheProfile() throws Exception {
        open(18);
        screen.findViewById(R.id.unm).performClick();
        assertEquals("ActivityUserProfile", started());

        screen.findViewById(R.id.moreBtn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener choose = shadowOf(popup).getOnMenuItemClickListener();
        assertEquals("Logout", popup.getMenu().getItem(0).getTitle());
        // The second item opens the location update without closing home. Exit, the third item,
        // closes it without starting anything.
        choose.onMenuItemClick(popup.getMenu().getItem(1));
        assertEquals("ActivityLocationUpdate", started());
        assertFalse(screen.isFinishing());
        choose.onMenuItemClick(popup.getMenu().getItem(2));  // Exit
        assertTrue(screen.isFinishing());
        assertNull(started());

        // Logout still works from the popup after Exit, and needs the confirm dialog's "Yes,
        // Logout" before it clears the user and menu.
        choose.onMenuItemClick(popup.getMenu().getItem(0));
        Host.tap("Yes, Logout");
        assertEquals("ActivityLogin", started());
        assertFalse(db.isPersonExists("1"));
        assertTrue(db.isMenuEmpty());
    }
}
