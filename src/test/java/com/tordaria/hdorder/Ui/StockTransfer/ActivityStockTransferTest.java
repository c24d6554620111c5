/*
 * Drives the stock transfer flow against the test backend. A download for one godown finds nothing
 * and shows the empty view; a download for another godown lists one transfer. That transfer's
 * detail screen takes one serial by camera scan and one typed into a dialog, and uploading then
 * sends both to the server. The checks cover the local change flag set by the scan, the uploaded
 * record's status, receiver and serial, and that an uploaded transfer can no longer be opened.
 */
package com.tordaria.hdorder.Ui.StockTransfer;

import static com.tordaria.hdorder.Ui.Payment.ActivityPaymentTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.Purchase.ActivityScannerTest;
import com.tordaria.hdorder.UtilHelper.DBController;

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
public class ActivityStockTransferTest {

    /**
     * Local store of the logged-in user, kept so the test can read the change flag that a scan
     * writes before anything is uploaded.
     */
    DBController db;

    @Before
    public void setUp() throws Exception {
        Host.backend();
        db = Host.login("ravi", "ravi123");
        // The scan step needs the camera permission, so it is granted here before any screen is
        // built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Opens the download dialog, picks the godown by its spinner text and confirms with the
     * dialog's Filter button. The answer arrives later, so each caller waits for the toast that
     * reports the result.
     */
    private static void download(ActivityStockTransfer screen, String godown) {
        screen.findViewById(R.id.downloadBtn).performClick();
        Host.pick(ShadowDialog.getLatestDialog().findViewById(R.id.spinnerGodown), godown);
        Host.tap("Filter");
    }

    @Test
    public void downloadsATransferScansALineAndUploadsIt() throws Exception {
        ActivityController<ActivityStockTransfer> c = Robolectric.buildActivity(ActivityStockTransfer.class).setup();
        ActivityStockTransfer screen = c.get();
        download(screen, "Main Godown");
        // With no transfer for this godown, the screen reports it by toast and shows its empty
        // view instead of the list.
        Host.until(() -> "No stock transfer found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noData).getVisibility());

        download(screen, "North Godown");
        Host.until(() -> "Successfully Downloaded Data".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView list = screen.findViewById(R.id.recyclerProject);
        assertEquals(1, list.getAdapter().getItemCount());
        View transfer = row(list, 0);
        assertEquals("# TR-301", ((TextView) transfer.findViewById(R.id.billno)).getText().toString());

        transfer.performClick();
        // Robolectric records the intent started by the row click instead of launching it, so the
        // detail screen is built from that recorded intent.
        ActivityStockTransferDetails details = Robolectric.buildActivity(ActivityStockTransferDetails.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        RecyclerView lines = details.findViewById(R.id.recyclerProject);
        assertEquals(2, lines.getAdapter().getItemCount());
        // The second line is filled by scanning and the first by typing, so both ways of entering
        // a serial are covered on one transfer.
        row(lines, 1).findViewById(R.id.scanBtn).performClick();
        ActivityScannerTest.scan(details, "CM750-0009");
        assertEquals("# CM750-0009", ((TextView) row(lines, 1).findViewById(R.id.serial)).getText().toString());
        // The scan is saved to the local store at once, marking the stored transfer as changed
        // with "1" before any upload happens.
        assertEquals("1", db.getAllTrns().get(0).getChnage_stat());
        row(lines, 0).findViewById(R.id.inputBtn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.productCode)).setText("AX43F0005");
        ShadowDialog.getLatestDialog().findViewById(R.id.submitBtn).performClick();
        lines.getAdapter().notifyItemChanged(0);  // bound again, as when scrolled away and back
        assertEquals("# AX43F0005", ((TextView) row(lines, 0).findViewById(R.id.serial)).getText().toString());

        // After the pause and resume the row view is fetched again, since the list may have been
        // rebound and the old view could be stale.
        c.pause().resume();
        transfer = row(list, 0);
        transfer.findViewById(R.id.uploadBtn).performClick();
        Host.tap("Yes, Upload");
        Host.until(() -> "Uploaded Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The server's first stored transfer must now carry status 1, the uploading user and, on
        // its second line, the serial that was scanned.
        JSONObject t = Backend.data().getJSONArray("transfers").getJSONObject(0);
        assertEquals("1 ravi CM750-0009", t.getString("stat") + " " + t.getString("recv_by") + " "
                + t.getJSONArray("lines").getJSONObject(1).getString("betno"));
        // An uploaded transfer shows its check mark, and clicking it only toasts instead of
        // opening the details again.
        assertEquals(View.VISIBLE, transfer.findViewById(R.id.checkBtn).getVisibility());
        transfer.performClick();
        assertEquals("Please download again to modify", ShadowToast.getTextOfLatestToast());
    }
}
