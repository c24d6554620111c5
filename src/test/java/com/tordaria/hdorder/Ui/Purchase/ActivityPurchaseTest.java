/*
 * Robolectric tests of the new-purchase flow: the purchase screen, the add-product form it starts
 * for a result, the add-model screen and the scanner. setUp starts the backend, logs in and grants
 * the camera permission, so scanning works unless a test denies it. The public helpers addProduct
 * and newPurchase are also used by the saved-purchases test. Because the activities are built one
 * by one, each result is handed back to its caller with receiveResult. The tests check local
 * purchases and staged rows through the DBController, and the new model through Backend.data().
 */
package com.tordaria.hdorder.Ui.Purchase;

import static com.tordaria.hdorder.Ui.Payment.ActivityPaymentTest.row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hdorder.GetSet.GetSetShowProducts;
import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.DBController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ActivityPurchaseTest {

    DBController db;

    @Before
    public void setUp() throws Exception {
        Host.backend();
        db = Host.login("ravi", "ravi123");
        // Granted here so that addProduct's scan path can open the camera; one test denies it
        // again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Fills the add-product screen the caller started last (picks: brand, category, model, godown),
     * takes the barcode from the scanner or types it, taps Add and hands the result back.
     */
    public static void addProduct(Activity caller, String[] picks, String code, boolean scan) {
        // The caller's last activity started for a result is taken, so each call uses up one press
        // of an add button.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        ActivityAddProduct a = Robolectric.buildActivity(ActivityAddProduct.class, started.intent).setup().get();
        // The ids follow the order of picks, which must hold four entries: brand, category, model
        // and godown.
        int[] ids = {R.id.spinnerBrand, R.id.spinnerCategory, R.id.spinnerModel, R.id.spinnerGodown};
        for (int i = 0; i < ids.length; i++) Host.pick(a.findViewById(ids[i]), picks[i]);
        if (scan) {
            // The scan button starts the scanner for a result, and scan() runs it and hands its
            // text back to the form.
            a.findViewById(R.id.scanBtn).performClick();
            ActivityScannerTest.scan(a, code);
        } else {
            ((EditText) a.findViewById(R.id.scanVal)).setText(code);
        }
        a.findViewById(R.id.addBtn).performClick();
        // Robolectric does not pass results between separately built activities, so the form's
        // result code and intent are handed back by hand.
        shadowOf(caller).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    static final String[] TV = {"Aurex", "LED TV", "Aurex 43in FHD", "Main Godown"};

    /** Saves a purchase through the New Purchase screen, one product per code. */
    public static void newPurchase(String supplier, String invoice, String... codes) {
        // Every product is added through addNewBtn1, and the branch is always "Main Branch"; Save
        // is then confirmed in the dialog.
        ActivityPurchase p = Robolectric.buildActivity(ActivityPurchase.class).setup().get();
        Host.pick(p.findViewById(R.id.spinnerSupplier), supplier);
        Host.pick(p.findViewById(R.id.spinnerBranch), "Main Branch");
        ((EditText) p.findViewById(R.id.invoiceNumber)).setText(invoice);
        for (String code : codes) {
            p.findViewById(R.id.addNewBtn1).performClick();
            addProduct(p, TV, code, false);
        }
        p.findViewById(R.id.purchaseBtn).performClick();
        Host.tap("Save");
    }

    private static List<String> serials(List<GetSetShowProducts> products) {
        List<String> out = new ArrayList<>();
        // Joins model name and scanned value per product, for comparing against one list.
        for (GetSetShowProducts x : products) out.add(x.getModelName() + " " + x.getScanval());
        return out;
    }

    @Test
    public void savesANewPurchaseWithANewModelAndAScannedProduct() throws Exception {
        ActivityPurchase p = Robolectric.buildActivity(ActivityPurchase.class).setup().get();
        p.findViewById(R.id.addModelBtn).performClick();
        // The add-model screen is built from the intent the add-model button started.
        ActivityAddNewModel m = Robolectric.buildActivity(ActivityAddNewModel.class, shadowOf(p).getNextStartedActivity()).setup().get();
        Host.pick(m.findViewById(R.id.spinnerBrand), "Brivo");
        Host.pick(m.findViewById(R.id.spinnerCategory), "Air Conditioner");
        ((EditText) m.findViewById(R.id.modelName)).setText("Brivo 2T Split AC");
        m.findViewById(R.id.addBtn).performClick();
        // Adding a model goes through the server, so the test waits for its toast.
        Host.until(() -> "Model Added Successfully".equals(ShadowToast.getTextOfLatestToast()));

        Host.pick(p.findViewById(R.id.spinnerSupplier), "Brivo Appliances");
        // Picking the supplier fills its GSTIN spinner, whose selected entry is compared.
        assertEquals("27AAACB2222B1Z3", ((android.widget.Spinner) p.findViewById(R.id.spinnerGstin)).getSelectedItem().toString());
        Host.pick(p.findViewById(R.id.spinnerBranch), "Main Branch");
        ((EditText) p.findViewById(R.id.invoiceNumber)).setText("BR-7781");
        p.findViewById(R.id.addNewBtn1).performClick();
        // The model added above is offered in the form, and its code comes through the scanner.
        addProduct(p, new String[]{"Brivo", "Air Conditioner", "Brivo 2T Split AC", "North Godown"}, "BV2T0001", true);
        // Once a product is listed, the second add button is shown.
        assertEquals(View.VISIBLE, p.findViewById(R.id.addNewBtn2).getVisibility());
        p.findViewById(R.id.addNewBtn2).performClick();
        addProduct(p, TV, "AX43F0100", false);
        RecyclerView list = p.findViewById(R.id.recyclerProject);
        // Deleting the second row leaves only the scanned product to save.
        row(list, 1).findViewById(R.id.delBtn).performClick();
        Host.tap("Yes");
        assertEquals(1, list.getAdapter().getItemCount());
        p.findViewById(R.id.purchaseBtn).performClick();
        Host.tap("Save");

        assertTrue(p.isFinishing());
        assertEquals(1, db.getAllPurchases().size());
        String tsl = db.getAllPurchases().get(0).getTsl();
        assertEquals(List.of("Brivo 2T Split AC BV2T0001"), serials(db.getProductsAgainstPurchse(tsl)));
        // Saving moves the staged rows into the purchase and leaves the staged table empty.
        assertTrue(db.isTempPurchaseEmpty());

        // The next purchase's staged rows start again at 1: deleting one leaves saved purchase 1 whole.
        ActivityPurchase next = Robolectric.buildActivity(ActivityPurchase.class).setup().get();
        // A new purchase screen stages one product, whose deletion is then checked against the
        // saved purchase.
        next.findViewById(R.id.addNewBtn1).performClick();
        addProduct(next, TV, "AX43F0101", false);
        row(next.findViewById(R.id.recyclerProject), 0).findViewById(R.id.delBtn).performClick();
        Host.tap("Yes");
        assertTrue(db.isTempPurchaseEmpty());
        assertEquals(1, db.getProductsAgainstPurchse(tsl).size());
        // The new model is stored at index 12 of the backend's models with its category and
        // sub-category fields.
        JSONObject model = Backend.data().getJSONArray("models").getJSONObject(12);
        assertEquals("Brivo 2T Split AC 2 24", model.getString("pnm") + " " + model.getString("cat") + " " + model.getString("scat"));
    }

    @Test
    public void anotherBrandOrCategoryAsksForItsOwnCategoryAndModelAndADeniedCameraIsNotAskedAgain() {
        ActivityPurchase p = Robolectric.buildActivity(ActivityPurchase.class).setup().get();
        p.findViewById(R.id.addModelBtn).performClick();
        ActivityAddNewModel m = Robolectric.buildActivity(ActivityAddNewModel.class, shadowOf(p).getNextStartedActivity()).setup().get();
        Host.pick(m.findViewById(R.id.spinnerBrand), "Brivo");
        Host.pick(m.findViewById(R.id.spinnerCategory), "Air Conditioner");
        // Changing the brand after a category clears that category, so Add asks for one again.
        Host.pick(m.findViewById(R.id.spinnerBrand), "Celta");
        ((EditText) m.findViewById(R.id.modelName)).setText("Celta Tower Fan");
        m.findViewById(R.id.addBtn).performClick();
        assertEquals("Please select category", ShadowToast.getTextOfLatestToast());

        p.findViewById(R.id.addNewBtn1).performClick();
        ActivityAddProduct a = Robolectric.buildActivity(ActivityAddProduct.class, shadowOf(p).getNextStartedActivityForResult().intent).setup().get();
        int[] ids = {R.id.spinnerBrand, R.id.spinnerCategory, R.id.spinnerModel, R.id.spinnerGodown};
        for (int i = 0; i < ids.length; i++) Host.pick(a.findViewById(ids[i]), TV[i]);
        // Changing the brand on the form clears its category and model, so each must be picked
        // again.
        Host.pick(a.findViewById(R.id.spinnerBrand), "Brivo");
        ((EditText) a.findViewById(R.id.scanVal)).setText("BV2T0002");
        // Reset so the next check reads this click's toast and not one left from earlier.
        ShadowToast.reset();
        a.findViewById(R.id.addBtn).performClick();
        assertEquals("Please select category", ShadowToast.getTextOfLatestToast());
        Host.pick(a.findViewById(R.id.spinnerCategory), "Air Conditioner");
        a.findViewById(R.id.addBtn).performClick();
        assertEquals("Please select model", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // With the camera denied, the scan button asks for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.scanBtn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Answering the request with a denial must not start a new one: the last request stays the
        // same object.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void refusesAPurchaseWithoutSupplierInvoiceOrProducts() {
        // The checks come in order: supplier, then invoice number, then products.
        ActivityPurchase p = Robolectric.buildActivity(ActivityPurchase.class).setup().get();
        View save = p.findViewById(R.id.purchaseBtn);
        save.performClick();
        assertEquals("Please select supplier", ShadowToast.getTextOfLatestToast());
        Host.pick(p.findViewById(R.id.spinnerSupplier), "Brivo Appliances");
        Host.pick(p.findViewById(R.id.spinnerBranch), "Main Branch");
        save.performClick();
        assertEquals("Please enter invoice number", ShadowToast.getTextOfLatestToast());
        ((EditText) p.findViewById(R.id.invoiceNumber)).setText("BR-7782");
        save.performClick();
        assertEquals("Please add some products", ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
        // None of the refusals closed the screen or saved a purchase.
        assertEquals(0, db.getAllPurchases().size());
    }
}
