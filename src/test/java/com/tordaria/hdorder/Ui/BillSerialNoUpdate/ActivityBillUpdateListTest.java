/*
 * Robolectric tests cover recording serial numbers on bill lines. ActivityBillSync lists the
 * server's bills page by page, a chosen bill is downloaded, and ActivityBillUpdateList lists the
 * downloaded bills. ActivityBillUpdateDetails sets each line's serial by scanning or by typing,
 * and the upload writes those serials back into the backend's data. Each activity started by a tap
 * is built by hand from the intent that Robolectric recorded. The second test breaks the proxy
 * while a page loads and checks that a later scroll fetches that page again.
 */
package com.tordaria.hdorder.Ui.BillSerialNoUpdate;

import static com.tordaria.hdorder.Ui.Payment.ActivityPaymentTest.paging;
import static com.tordaria.hdorder.Ui.Payment.ActivityPaymentTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.tordaria.hdorder.Adapter.AdapterBillSyncLoadMore;
import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.ActivitySplashTest;
import com.tordaria.hdorder.Ui.Purchase.ActivityScannerTest;
import com.tordaria.hdorder.UtilHelper.RequestHandler;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ActivityBillUpdateListTest {

    @Before
    public void setUp() throws Exception {
        Host.backend();
        Host.login("ravi", "ravi123");
        // Camera permission is granted so that the scan button opens the scanner without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void downloadsABillScansALineSerialAndUploadsIt() throws Exception {
        ActivityController<ActivityBillUpdateList> c = Robolectric.buildActivity(ActivityBillUpdateList.class).setup();
        ActivityBillUpdateList screen = c.get();
        // No bill has been downloaded yet, so the list starts on its no-data view.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noData).getVisibility());
        screen.findViewById(R.id.downloadBtn2).performClick();
        ActivityBillSync sync = Robolectric.buildActivity(ActivityBillSync.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        RecyclerView bills = sync.findViewById(R.id.recyclerProject);
        Host.until(() -> bills.getVisibility() == View.VISIBLE);
        sync.findViewById(R.id.filterBtn).performClick();
        Spinner person = ShadowDialog.getLatestDialog().findViewById(R.id.spinnerSalesperson);
        // The salesperson spinner holds two entries once its list has arrived from the server.
        Host.until(() -> person.getAdapter().getCount() == 2);
        Host.pick(person, "ravi");
        Host.pick(ShadowDialog.getLatestDialog().findViewById(R.id.spinnerCustomer), "Patna Digital World");
        Host.tap("Filter");
        // Rows without a bill number are left out of the count, so the wait ends when the chosen
        // customer's three bills are in, whatever other rows the adapter holds.
        Host.until(() -> AdapterBillSyncLoadMore.itemList.stream().filter(x -> x.getBlno() != null).count() == 3);
        int at = 0;
        while (!"B-1003".equals(AdapterBillSyncLoadMore.itemList.get(at).getBlno())) at++;
        // The bill's date is kept so the downloaded bill's row can be checked against it later.
        String dt = AdapterBillSyncLoadMore.itemList.get(at).getDt();
        row(bills, at).performClick();
        Host.tap("Yes! Download");
        Host.until(() -> "Successfully Downloaded Data".equals(ShadowToast.getTextOfLatestToast()));

        // Pausing and resuming makes the list screen read the stored bills again, which picks up
        // the one just downloaded.
        c.pause().resume();
        RecyclerView list = screen.findViewById(R.id.recyclerProject);
        assertEquals(1, list.getAdapter().getItemCount());
        View bill = row(list, 0);
        assertEquals("Patna Digital World " + dt, ((TextView) bill.findViewById(R.id.name)).getText() + " " + ((TextView) bill.findViewById(R.id.date)).getText());
        bill.performClick();
        ActivityBillUpdateDetails details = Robolectric.buildActivity(ActivityBillUpdateDetails.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        RecyclerView lines = details.findViewById(R.id.recyclerProject);
        assertEquals(2, lines.getAdapter().getItemCount());
        row(lines, 0).findViewById(R.id.scanBtn).performClick();
        // ActivityScannerTest.scan hands the code back to the details screen as a scan result,
        // which fills the first line's serial.
        ActivityScannerTest.scan(details, "CM750-1003");
        assertEquals("# CM750-1003", ((TextView) row(lines, 0).findViewById(R.id.serial)).getText().toString());
        row(lines, 1).findViewById(R.id.inputBtn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.productCode)).setText("CF900-1003");
        ShadowDialog.getLatestDialog().findViewById(R.id.submitBtn).performClick();
        lines.getAdapter().notifyItemChanged(1);  // bound again, as when scrolled away and back
        assertEquals("# CF900-1003", ((TextView) row(lines, 1).findViewById(R.id.serial)).getText().toString());

        // Resuming again rebinds the list with the serials now stored, before the upload.
        c.pause().resume();
        bill = row(list, 0);
        bill.findViewById(R.id.uploadBtn).performClick();
        Host.tap("Yes, Upload");
        Host.until(() -> "Uploaded Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The third stored bill is B-1003; after the upload its first line holds the scanned
        // serial and the bill records the user who set it.
        JSONObject b = Backend.data().getJSONArray("bills").getJSONObject(2);
        assertEquals("B-1003 CM750-1003 ravi", b.getString("blno") + " " + b.getJSONArray("lines").getJSONObject(0).getString("serial")
                + " " + b.getString("serial_by"));
        // After a successful upload the bill's row shows its check button.
        assertEquals(View.VISIBLE, bill.findViewById(R.id.checkBtn).getVisibility());
    }

    @Test
    public void aNextPageThatFailedLoadsWhenTheListIsScrolledAgain() throws Exception {
        // Built without an intent extra, the screen loads this month's bills with no filter.
        ActivityBillSync sync = Robolectric.buildActivity(ActivityBillSync.class).setup().get();
        RecyclerView bills = sync.findViewById(R.id.recyclerProject);
        Host.until(() -> bills.getVisibility() == View.VISIBLE);
        // page 2 of this month's eleven bills fails while the server is away, then comes on a later scroll
        String port = System.getProperty("https.proxyPort");
        ActivitySplashTest.serverDown();
        AtomicBoolean failed = new AtomicBoolean();
        // RequestHandler's queue is private, so reflection fetches it in order to add a listener
        // that fires when any request finishes, whether it succeeded or failed.
        Field queue = RequestHandler.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        ((RequestQueue) queue.get(RequestHandler.getInstance(sync))).addRequestFinishedListener(r -> failed.set(true));
        // Scrolling goes on until some request finishes, which with the server down is the failed
        // page.
        paging(bills, failed::get);
        // Restoring the saved port brings the server back for the scrolls that follow.
        System.setProperty("https.proxyPort", port);
        // Later scrolls must request the failed page again and end with all eleven bills listed.
        paging(bills, () -> AdapterBillSyncLoadMore.itemList.stream().filter(x -> x.getBlno() != null).count() == 11);
    }
}
