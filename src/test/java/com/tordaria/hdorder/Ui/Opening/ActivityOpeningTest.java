/*
 * Walks the opening-stock flow end to end for a salesperson, with camera permission granted. From
 * the empty manage screen it starts the opening editor, checks that a remark is required, stages
 * two products through the purchase test's addProduct, deletes the second and saves. Resuming the
 * manage screen shows the saved opening, which is then uploaded to the backend. After the upload
 * the row shows its check mark, the local database marks the opening uploaded, and a rebind hides
 * the upload button. Deleting the opening removes both the opening and its products from the local
 * database.
 */
package com.tordaria.hdorder.Ui.Opening;

import static com.tordaria.hdorder.Ui.Purchase.ActivityPurchaseTest.addProduct;
import static com.tordaria.hdorder.Ui.Payment.ActivityPaymentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.DBController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ActivityOpeningTest {

    DBController db;

    @Before
    public void setUp() throws Exception {
        Host.backend();
        // login returns the local DBController that the later checks read from.
        db = Host.login("ravi", "ravi123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void addsListsUploadsAndDeletesAnOpening() throws Exception {
        ActivityController<ActivityManageOpening> manage = Robolectric.buildActivity(ActivityManageOpening.class).setup();
        assertEquals(View.VISIBLE, manage.get().findViewById(R.id.noData).getVisibility());
        manage.get().findViewById(R.id.addBtn).performClick();
        // The intent the Add button started is passed to the editor, so the editor receives what
        // the manage screen sent.
        ActivityOpening o = Robolectric.buildActivity(ActivityOpening.class, shadowOf(manage.get()).getNextStartedActivity()).setup().get();
        o.findViewById(R.id.submitBtn).performClick();
        assertEquals("Please enter remark", ShadowToast.getTextOfLatestToast());

        ((EditText) o.findViewById(R.id.remark)).setText("Stock found at Siliguri");
        o.findViewById(R.id.addNewBtn1).performClick();
        addProduct(o, new String[]{"Celta", "Ceiling Fan", "Celta 900mm Fan", "North Godown"}, "CF900-77", true);
        o.findViewById(R.id.addNewBtn2).performClick();
        addProduct(o, new String[]{"Celta", "Mixer Grinder", "Celta 500W Mixer", "North Godown"}, "CM500-12", false);
        RecyclerView staged = o.findViewById(R.id.recyclerProject);
        // Deleting row 1 after Yes leaves one staged product, the CF900-77 one that is uploaded
        // later.
        row(staged, 1).findViewById(R.id.delBtn).performClick();
        Host.tap("Yes");
        assertEquals(1, staged.getAdapter().getItemCount());
        o.findViewById(R.id.submitBtn).performClick();
        Host.tap("Save");
        assertTrue(o.isFinishing());

        // Pausing and resuming makes the manage screen show the new opening in place of the
        // no-data view.
        manage.pause().resume();
        RecyclerView list = manage.get().findViewById(R.id.recyclerProject);
        View saved = row(list, 0);
        saved.findViewById(R.id.uploadBtn).performClick();
        Host.tap("Yes, Upload");
        Host.until(() -> "Uploaded Successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray openings = Backend.data().getJSONArray("openings");
        assertEquals(1, openings.length());
        JSONObject line = openings.getJSONObject(0).getJSONArray("lines").getJSONObject(0);
        // Only the first line of the single uploaded opening is checked, which matches the one
        // product left staged. The psl and gd values are the fixture's values for the chosen
        // product and godown.
        assertEquals("Stock found at Siliguri 112 13 CF900-77 1", openings.getJSONObject(0).getString("remk") + " "
                + line.getString("psl") + " " + line.getString("gd") + " " + line.getString("serial") + " " + line.getString("qty"));
        // The check mark already shows on the same bound row, while the upload button only hides
        // after the rebind below.
        assertEquals(View.VISIBLE, saved.findViewById(R.id.checkBtn).getVisibility());
        // An upstat of "1" on the local record marks the opening as uploaded.
        assertEquals("1", db.getAllOpeing().get(0).getUpstat());
        list.getAdapter().notifyItemChanged(0);  // bound again, as when scrolled away and back
        saved = row(list, 0);
        assertEquals(View.GONE, saved.findViewById(R.id.uploadBtn).getVisibility());

        // The tsl is read before the delete so the opening's products can be looked up afterwards.
        String tsl = db.getAllOpeing().get(0).getTsl();
        saved.findViewById(R.id.delBtn).performClick();
        Host.tap("Yes, Delete");
        assertEquals(0, db.getAllOpeing().size());
        // Deleting an opening must also remove its products, which are found by the same tsl.
        assertEquals(0, db.getProductsAgainstopening(tsl).size());
        assertEquals(View.VISIBLE, manage.get().findViewById(R.id.noData).getVisibility());
    }
}
