/*
 * Robolectric test of the saved-purchases list: two purchases with the same supplier and invoice
 * are saved through ActivityPurchaseTest.newPurchase and then shown. The first is edited through
 * the edit screen, uploaded and locked; the second is refused by the server as a duplicate invoice
 * and then deleted. Local state is read through the DBController that Host.login returns, and
 * server state through Backend.data().
 */
package com.tordaria.hdorder.Ui.Purchase;

import static com.tordaria.hdorder.Ui.Payment.ActivityPaymentTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ActivityPurchaseShowTest {

    /**
     * The local store from login, used to read the saved purchases and the products under each
     * one.
     */
    DBController db;

    @Before
    public void setUp() throws Exception {
        Host.backend();
        db = Host.login("ravi", "ravi123");
    }

    @Test
    public void editsUploadsAndDeletesSavedPurchases() throws Exception {
        ActivityPurchaseTest.newPurchase("Brivo Appliances", "BR-9001", "AX43F0200");
        ActivityPurchaseTest.newPurchase("Brivo Appliances", "BR-9001", "AX43F0201");
        // The controller is kept so the list can be paused and resumed after editing.
        ActivityController<ActivityPurchaseShow> show = Robolectric.buildActivity(ActivityPurchaseShow.class).setup();
        RecyclerView list = show.get().findViewById(R.id.recyclerProject);
        assertEquals(2, list.getAdapter().getItemCount());

        row(list, 0).findViewById(R.id.editBtn).performClick();
        // The edit screen is built from the intent the list's edit button started.
        ActivityPurchaseEdit edit = Robolectric.buildActivity(ActivityPurchaseEdit.class, shadowOf(show.get()).getNextStartedActivity()).setup().get();
        assertEquals("Brivo Appliances", ((EditText) edit.findViewById(R.id.supplier)).getText().toString());
        // The date field shows the stored date of the first purchase as stored.
        assertEquals(db.getAllPurchases().get(0).getDate(), ((EditText) edit.findViewById(R.id.date)).getText().toString());
        edit.findViewById(R.id.addNewBtn2).performClick();
        // The new product's code is typed, not scanned.
        ActivityPurchaseTest.addProduct(edit, ActivityPurchaseTest.TV, "AX43F0202", false);
        edit.findViewById(R.id.updateBtn).performClick();
        Host.tap("Update");
        // After the update the first purchase holds its own product and the added one.
        assertEquals(2, db.getProductsAgainstPurchse(db.getAllPurchases().get(0).getTsl()).size());

        // The list goes through pause and resume, as on coming back from the edit screen.
        show.pause().resume();
        View first = row(list, 0);
        first.findViewById(R.id.uploadBtn).performClick();
        Host.tap("Yes, Upload");
        Host.until(() -> "Uploaded Successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray purchases = Backend.data().getJSONArray("purchases");
        assertEquals(1, purchases.length());
        JSONObject p = purchases.getJSONObject(0);
        // The upload carries the purchase's fields, and two lines show the product added by the
        // edit was sent too.
        assertEquals("2 1 BR-9001 3 2", p.getString("sup") + " " + p.getString("branch") + " " + p.getString("inv") + " "
                + p.getString("gstin") + " " + p.getJSONArray("lines").length());
        assertEquals("AX43F0202", p.getJSONArray("lines").getJSONObject(1).getString("serial"));
        // After a successful upload the row shows the check mark in place of the upload button,
        // and the local upload status becomes "1".
        assertEquals(View.VISIBLE, first.findViewById(R.id.checkBtn).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.uploadBtn).getVisibility());
        assertEquals("1", db.getAllPurchases().get(0).getUpstat());
        list.getAdapter().notifyItemChanged(0);  // bound again, as when scrolled away and back
        first = row(list, 0);
        assertEquals(View.GONE, first.findViewById(R.id.uploadBtn).getVisibility());
        // A rebound uploaded row keeps both upload and edit hidden, so an uploaded purchase can't
        // be edited again.
        assertEquals(View.GONE, first.findViewById(R.id.editBtn).getVisibility());

        // The second holds the same supplier's invoice: the server refuses it and it stays to upload.
        View second = row(list, 1);
        second.findViewById(R.id.uploadBtn).performClick();
        Host.tap("Yes, Upload");
        Host.until(() -> "Invoice BR-9001 of this supplier is already uploaded".equals(ShadowToast.getTextOfLatestToast()));
        // The refused row keeps its upload button, and its local status stays "0".
        assertEquals(View.VISIBLE, second.findViewById(R.id.uploadBtn).getVisibility());
        assertEquals("0", db.getAllPurchases().get(1).getUpstat());
        // The tsl is read before deleting so the purchase's products can be checked afterwards.
        String tsl = db.getAllPurchases().get(1).getTsl();
        second.findViewById(R.id.delBtn).performClick();
        Host.tap("Yes, Delete");
        assertEquals(1, db.getAllPurchases().size());
        // Deleting a purchase removes its products from the local store as well, and its row from
        // the list.
        assertEquals(0, db.getProductsAgainstPurchse(tsl).size());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
