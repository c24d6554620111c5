/*
 * Shows a saved purchase for editing. Header values arrive as intent extras, supplier, GSTIN and
 * branch ids are turned into display text through the database controller, and the purchase's
 * stored products fill the recycler. Lines returned by the add-product screen are kept only in
 * memory and marked with an empty tsl. Confirming the update inserts just those marked lines under
 * this purchase's tsl and closes the screen.
 */
package com.tordaria.hdorder.Ui.Purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.AlertView;
import com.irozon.alertview.interfaces.AlertActionListener;
import com.irozon.alertview.objects.AlertAction;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.hdorder.Adapter.AdapterEditProducts;
import com.tordaria.hdorder.GetSet.GetSetShowProducts;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RecyclerViewMargin;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class ActivityPurchaseEdit extends AppCompatActivity implements View.OnClickListener {

    ImageButton backBtn;
    /**
     * Being static, these hold the views of the latest created instance. Once the list has items,
     * addNewBtn1 is hidden and addNewBtn2 is shown.
     */
    public static LinearLayout addNewBtn1, addNewBtn2;
    AdapterEditProducts adapter;
    DBController controller = new DBController(this);
    EditText supplierTxt, gstinTxt, branchTxt, invoiceNumberTxt, dateTxt;
    TextView updateBtn;
    RecyclerView recyclerProject;
    private KProgressHUD hud;
    private int TAG_ADD_PRODUCT = 1001;

    /**
     * Products of this purchase. Entries loaded from the database keep their tsl, while lines
     * added on this screen have an empty one.
     */
    ArrayList<GetSetShowProducts> itemList = new ArrayList<>();

    GetSetShowProducts p = new GetSetShowProducts();

    int productSl = 0;

    /**
     * Values from the launching intent. supplier, gstin and branch are ids that initElements
     * converts to display text.
     */
    String tsl, supplier, gstin, branch, invoice, date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_edit);

        // If the intent has no extras, getExtras() returns null and the exception is caught,
        // leaving these fields null.
        try {
            tsl = getIntent().getExtras().getString("tsl");
            supplier = getIntent().getExtras().getString("supplier");
            gstin = getIntent().getExtras().getString("gstin");
            branch = getIntent().getExtras().getString("branch");
            invoice = getIntent().getExtras().getString("invoice");
            date = getIntent().getExtras().getString("data");
        } catch (Exception e) {
            e.printStackTrace();
        }

        initElements();
        onClickElements();

    }

    private void initElements() {

        hud = KProgressHUD.create(ActivityPurchaseEdit.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
        backBtn = findViewById(R.id.backBtn);
        supplierTxt = findViewById(R.id.supplier);
        gstinTxt = findViewById(R.id.gstin);
        branchTxt = findViewById(R.id.branch);
        invoiceNumberTxt = findViewById(R.id.invoiceNumber);
        dateTxt = findViewById(R.id.date);
        updateBtn = findViewById(R.id.updateBtn);

        // Ids are shown as text looked up through the controller, while the invoice and date are
        // shown as received.
        supplierTxt.setText(controller.getSupplierName(supplier));
        gstinTxt.setText(controller.getGstinNumber(gstin));
        branchTxt.setText(controller.getBranchName(branch));
        invoiceNumberTxt.setText(invoice);
        dateTxt.setText(date);

        addNewBtn1 = findViewById(R.id.addNewBtn1);
        addNewBtn2 = findViewById(R.id.addNewBtn2);

        // Loaded before the adapter is created, because the adapter is given this list object.
        itemList = controller.getProductsAgainstPurchse(tsl);

        recyclerProject = findViewById(R.id.recyclerProject);
        recyclerProject.setNestedScrollingEnabled(false);
        recyclerProject.setLayoutManager(new LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.ItemDecoration itemDecoration = new RecyclerViewMargin(0, 1);
        recyclerProject.addItemDecoration(itemDecoration);

        adapter = new AdapterEditProducts(ActivityPurchaseEdit.this, itemList);
        recyclerProject.setAdapter(adapter);

        if (itemList.size() > 0) {
            addNewBtn1.setVisibility(View.GONE);
            addNewBtn2.setVisibility(View.VISIBLE);
        }

        // New lines are numbered after the loaded ones: with 3 loaded lines, the first added line
        // gets serial 4.
        productSl = itemList.size();

    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        addNewBtn1.setOnClickListener(this);
        addNewBtn2.setOnClickListener(this);
        updateBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == backBtn) {
            onBackPressed();
        }


        if (view == addNewBtn1) {
            startActivityForResult(new Intent(ActivityPurchaseEdit.this, ActivityAddProduct.class), TAG_ADD_PRODUCT);
        }

        if (view == addNewBtn2) {
            startActivityForResult(new Intent(ActivityPurchaseEdit.this, ActivityAddProduct.class), TAG_ADD_PRODUCT);
        }


        if (view == updateBtn) {
            // Only the list size is checked here. The header fields are not read back or written
            // by the update.
            if (itemList.size() < 1) {
                Toast.makeText(this, "Please add some products", Toast.LENGTH_LONG).show();
            } else {
                final AlertView alert = new AlertView("Want to submit this edit?", "", AlertStyle.DIALOG);
                alert.addAction(new AlertAction("Update", AlertActionStyle.POSITIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {

                        hud.show();

                        // Only lines with an empty tsl, which are those added on this screen, are
                        // inserted. Loaded lines already exist and are skipped.
                        for (GetSetShowProducts p : itemList) {
                            if (p.getTsl().equals("")) {
                                controller.saveProduct(tsl, p.getBrand(), p.getBrandName(), p.getCategory(), p.getCategoryName(), p.getModel(), p.getModelName(), p.getGodown(), p.getGodownName(), p.getScanval(), p.getQty(), "0");
                            }
                        }

                        hud.dismiss();
                        Toast.makeText(ActivityPurchaseEdit.this, "Purchase Updated Successfully", Toast.LENGTH_LONG).show();
                        finish();

                    }
                }));
                alert.addAction(new AlertAction("No", AlertActionStyle.DEFAULT, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {
                    }
                }));
                alert.show(this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Unlike the new-purchase screen, the returned line is kept only in memory, so leaving
        // without updating drops it.
        if (requestCode == TAG_ADD_PRODUCT) {
            if(resultCode == Activity.RESULT_OK){
                if (data!=null){
                    // Incremented before use, so the serial continues from the loaded count.
                    productSl=productSl+1;
                    String brand = data.getStringExtra("brand");
                    String brandName = data.getStringExtra("brandName");
                    String category = data.getStringExtra("category");
                    String categoryName = data.getStringExtra("categoryName");
                    String model = data.getStringExtra("model");
                    String modelName = data.getStringExtra("modelName");
                    String godown = data.getStringExtra("godown");
                    String godownName = data.getStringExtra("godownName");
                    String scanval = data.getStringExtra("scanval");
                    String qty = data.getStringExtra("quantity");

                    p = new GetSetShowProducts();
                    p.setSl(String.valueOf(productSl));
                    // An empty tsl marks the line as not yet saved, and the update pass relies on
                    // this to choose which lines to insert.
                    p.setTsl("");
                    p.setBrand(brand);
                    p.setBrandName(brandName);
                    p.setCategory(category);
                    p.setCategoryName(categoryName);
                    p.setModel(model);
                    p.setModelName(modelName);
                    p.setGodown(godown);
                    p.setGodownName(godownName);
                    p.setScanval(scanval);
                    p.setQty(qty);

                    itemList.add(p);
                    adapter.notifyDataSetChanged();

                    if (itemList.size() > 0) {
                        addNewBtn1.setVisibility(View.GONE);
                        addNewBtn2.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that views inflated here pass through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
