/*
 * Builds a new purchase. The user picks a supplier, one of that supplier's GSTIN entries and a
 * branch from searchable spinners, types an invoice number, sets a date, and adds product lines
 * through a separate screen that returns them as intent extras. Each returned line is written to a
 * temporary purchase table and appended to the in-memory list that backs the recycler, so lines
 * added earlier are reloaded when the screen is created again. Spinner listeners keep the selected
 * ids in string fields, which the save button checks. Saving writes the purchase header, then
 * every listed line under the header's id, and then empties the temporary table.
 */
package com.tordaria.hdorder.Ui.Purchase;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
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
import com.tordaria.hdorder.Adapter.AdapterAddProducts;
import com.tordaria.hdorder.GetSet.GetSetProduct;
import com.tordaria.hdorder.GetSet.GetSetSpinnerData;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RecyclerViewMargin;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActivityPurchase extends AppCompatActivity implements View.OnClickListener {

    ImageButton backBtn,addModelBtn;
    /**
     * Being static, these hold the views of the most recently created instance. onActivityResult
     * hides addNewBtn1 and shows addNewBtn2 once the list has an item, and both open the same
     * add-product screen.
     */
    public static LinearLayout addNewBtn1,addNewBtn2;
    AdapterAddProducts adapter;
    SearchableSpinner spinnerSupplier,spinnerGstin,spinnerBranch;
    EditText invoiceNumber,date;
    TextView purchaseBtn;
    RecyclerView recyclerProject;
    private KProgressHUD hud;
    /**
     * Request code that onActivityResult matches to recognise results coming back from the
     * add-product screen.
     */
    private int TAG_ADD_PRODUCT = 1001;
    /**
     * Filled from the current date each time the picker opens and used only as the picker's
     * starting values.
     */
    private int mYear, mMonth, mDay;
    DBController controller = new DBController(this);

    ArrayList<GetSetSpinnerData> supplierList = new ArrayList<>();
    ArrayList<GetSetSpinnerData> gstinList = new ArrayList<>();
    ArrayList<GetSetSpinnerData> branchList = new ArrayList<>();
    /**
     * Lines of the current purchase. The adapter is given this list object, so it is replaced only
     * before the adapter is built and is changed in place afterwards.
     */
    ArrayList<GetSetProduct> itemList = new ArrayList<>();

    /**
     * Reassigned to a new object for every returned line, so each list entry is a distinct
     * instance.
     */
    GetSetProduct p = new GetSetProduct();
    /**
     * Serial for the next added line, taken as list size plus one: with 2 lines already listed,
     * the next one gets 3.
     */
    int productSl = 0;

    /**
     * An empty string means nothing chosen or entered, which the save checks test. The spinner
     * listeners keep the first three current, and the last two are read when save is pressed.
     */
    String sSupplier = "", sGstin = "", sBranch = "", sInvoice = "", sDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        initElements();
        onClickElements();
    }

    private void initElements(){

        hud = KProgressHUD.create(ActivityPurchase.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        backBtn = findViewById(R.id.backBtn);
        addModelBtn = findViewById(R.id.addModelBtn);
        addNewBtn1 = findViewById(R.id.addNewBtn1);
        addNewBtn2 = findViewById(R.id.addNewBtn2);
        spinnerSupplier = findViewById(R.id.spinnerSupplier);
        spinnerGstin = findViewById(R.id.spinnerGstin);
        spinnerBranch = findViewById(R.id.spinnerBranch);
        invoiceNumber = findViewById(R.id.invoiceNumber);
        purchaseBtn = findViewById(R.id.purchaseBtn);
        date = findViewById(R.id.date);

        // Neither day nor month has a leading zero, matching the picker's output below.
        String currentDate = new SimpleDateFormat("d-M-yyyy", Locale.getDefault()).format(new Date());
        date.setText(currentDate);

        populateSpinner();

        recyclerProject = findViewById(R.id.recyclerProject);
        recyclerProject.setNestedScrollingEnabled(false);
        recyclerProject.setLayoutManager(new LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.ItemDecoration itemDecoration = new RecyclerViewMargin(0, 1);
        recyclerProject.addItemDecoration(itemDecoration);

        // Reloads lines left in the temporary table by an earlier visit that did not save. This
        // must run before the adapter is created, because the adapter keeps the list object it is
        // given.
        if (!controller.isTempPurchaseEmpty()){
            itemList = controller.getTemporaryPurchase();
        }

        adapter = new AdapterAddProducts(ActivityPurchase.this, itemList);
        recyclerProject.setAdapter(adapter);

    }

    /**
     * Fills the three spinners and attaches listeners that copy the selected entry's id into the
     * matching field. The GSTIN spinner starts with one placeholder whose empty id counts as no
     * GSTIN until a supplier is picked.
     */
    private void populateSpinner(){

        supplierList = controller.getAllSupplier();
        spinnerSupplier.setTitle("Select Supplier");
        ArrayAdapter<GetSetSpinnerData> supplierAdapter = new ArrayAdapter<GetSetSpinnerData>(this, android.R.layout.simple_spinner_item, supplierList);
        supplierAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSupplier.setAdapter(supplierAdapter);
        spinnerSupplier.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GetSetSpinnerData s = (GetSetSpinnerData) adapterView.getSelectedItem();
                sSupplier=s.getSl();
                // An entry with an empty id leaves sSupplier empty and does not reload the GSTIN
                // list, so the save check rejects it later.
                if (!s.getSl().equals("")) {
                    getGstin(s.getSl());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerGstin.setTitle("Select GSTIN");
        gstinList.add(new GetSetSpinnerData("", "Select Supplier"));
        ArrayAdapter<GetSetSpinnerData> gstinAdapter = new ArrayAdapter<GetSetSpinnerData>(this, android.R.layout.simple_spinner_item, gstinList);
        gstinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGstin.setAdapter(gstinAdapter);
        spinnerGstin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GetSetSpinnerData s = (GetSetSpinnerData) adapterView.getSelectedItem();
                sGstin=s.getSl();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        branchList = controller.getAllBranch();
        spinnerBranch.setTitle("Select Branch");
        ArrayAdapter<GetSetSpinnerData> branchAdapter = new ArrayAdapter<GetSetSpinnerData>(this, android.R.layout.simple_spinner_item, branchList);
        branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBranch.setAdapter(branchAdapter);
        spinnerBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GetSetSpinnerData s = (GetSetSpinnerData) adapterView.getSelectedItem();
                sBranch=s.getSl();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Runs on every supplier selection that has a non-empty id. It builds a new adapter on the
     * list returned by the controller instead of updating the old adapter.
     */
    private void getGstin(String supplier){
        gstinList.clear();
        gstinList = controller.getGstinAgainstSupplier(supplier);
        ArrayAdapter<GetSetSpinnerData> gstinAdapter = new ArrayAdapter<GetSetSpinnerData>(this, android.R.layout.simple_spinner_item, gstinList);
        gstinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGstin.setAdapter(gstinAdapter);

        // With exactly two entries, index 1 is selected automatically and its listener stores that
        // id in sGstin. Any other size leaves the choice to the user.
        if (gstinList.size()==2){
            spinnerGstin.setSelection(1);
        }
    }

    private void onClickElements(){
        backBtn.setOnClickListener(this);
        addNewBtn1.setOnClickListener(this);
        addNewBtn2.setOnClickListener(this);
        date.setOnClickListener(this);
        purchaseBtn.setOnClickListener(this);
        addModelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == backBtn){
            onBackPressed();
        }

        if (view == addModelBtn){
            startActivity(new Intent(ActivityPurchase.this, ActivityAddNewModel.class));
        }

        if (view == addNewBtn1){
            startActivityForResult(new Intent(ActivityPurchase.this, ActivityAddProduct.class), TAG_ADD_PRODUCT);
        }

        if (view == addNewBtn2){
            startActivityForResult(new Intent(ActivityPurchase.this, ActivityAddProduct.class), TAG_ADD_PRODUCT);
        }

        if (view == date){
            // The picker always opens on today's date, not on the date already in the field.
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // DatePicker months are zero-based, hence the +1: day 5 of month index
                            // 2 is written as 5-3- followed by the year.
                            date.setText(dayOfMonth + "-"+ (monthOfYear + 1) + "-" + year);

                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }

        if (view==purchaseBtn){

            sInvoice = invoiceNumber.getText().toString().trim();
            sDate = date.getText().toString().trim();

            // The checks run in this order and only the first failing one shows a message. Nothing
            // is written until all of them pass and the user confirms.
            if (sSupplier.equals("")){
                Toast.makeText(this, "Please select supplier", Toast.LENGTH_LONG).show();
            }else if (sGstin.equals("")){
                Toast.makeText(this, "Please select gstin number", Toast.LENGTH_LONG).show();
            }else if (sBranch.equals("")){
                Toast.makeText(this, "Please select branch", Toast.LENGTH_LONG).show();
            }else if (sInvoice.equals("")){
                Toast.makeText(this, "Please enter invoice number", Toast.LENGTH_LONG).show();
            }else if (sDate.equals("")){
                Toast.makeText(this, "Please select purchase date", Toast.LENGTH_LONG).show();
            }else if (itemList.size()<1){
                Toast.makeText(this, "Please add some products", Toast.LENGTH_LONG).show();
            }else {
                final AlertView alert = new AlertView("Want to save this purchase?", "", AlertStyle.DIALOG);
                alert.addAction(new AlertAction("Save", AlertActionStyle.POSITIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {

                        hud.show();

                        // The header is written first because its id, read back on the next line,
                        // is the key under which each product row is saved.
                        controller.savePurchase(sSupplier, sGstin, sBranch, sInvoice, sDate, "0", "0");

                        String tsl = controller.getLastPurchaseSl();

                        for (GetSetProduct p : itemList){
                            controller.saveProduct(tsl, p.getBrand(), p.getBrandName(), p.getCategory(), p.getCategoryName(), p.getModel(), p.getModelName(), p.getGodown(), p.getGodownName(), p.getScanVal(), p.getQuantity(), "0");
                        }

                        // Emptied only after every row is saved, so these lines are not reloaded
                        // into the next new purchase.
                        controller.clearTemporaryPurchaseTable();

                        hud.dismiss();
                        Toast.makeText(ActivityPurchase.this, "Purchase Saved Successfully", Toast.LENGTH_LONG).show();
                        // Closes the screen, and the in-memory list goes with it.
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
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that views inflated by this activity pass
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TAG_ADD_PRODUCT) {
            if(resultCode == Activity.RESULT_OK){
                if (data!=null){
                    try {
                        // The serial is taken before the new line is added, so an empty list gives
                        // serial 1.
                        productSl=itemList.size()+1;
                        String brand = data.getStringExtra("brand");
                        String brandName = data.getStringExtra("brandName");
                        String category = data.getStringExtra("category");
                        String categoryName = data.getStringExtra("categoryName");
                        String model = data.getStringExtra("model");
                        String modelName = data.getStringExtra("modelName");
                        String godown = data.getStringExtra("godown");
                        String godownName = data.getStringExtra("godownName");
                        String scanval = data.getStringExtra("scanval");
                        String quantity = data.getStringExtra("quantity");

                        // Stored first so the line survives the screen being created again. The
                        // row id read just after links the list entry to that stored row.
                        controller.temporaryPurchaseStore(String.valueOf(productSl), brand, brandName, category, categoryName, model, modelName, godown, godownName, scanval, quantity, "0");

                        p = new GetSetProduct();
                        p.setSl(String.valueOf(productSl));
                        p.setTsl(controller.getLastTempPurchaseTSL());
                        p.setBrand(brand);
                        p.setBrandName(brandName);
                        p.setCategory(category);
                        p.setCategoryName(categoryName);
                        p.setModel(model);
                        p.setModelName(modelName);
                        p.setGodown(godown);
                        p.setGodownName(godownName);
                        p.setScanVal(scanval);
                        p.setQuantity(quantity);

                        // Appended to the same list the adapter holds, so notifyDataSetChanged is
                        // enough to show it.
                        itemList.add(p);
                        adapter.notifyDataSetChanged();

                        // Always true right after an add, so addNewBtn1 is hidden and addNewBtn2
                        // is shown.
                        if (itemList.size()>0){
                            addNewBtn1.setVisibility(View.GONE);
                            addNewBtn2.setVisibility(View.VISIBLE);
                        }
                    }catch (Exception e){
                        // Any exception while storing or building the line ends here as a short
                        // toast. Extras that are missing are read as null rather than throwing.
                        Toast.makeText(this, "SQL Exception", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    }
}
