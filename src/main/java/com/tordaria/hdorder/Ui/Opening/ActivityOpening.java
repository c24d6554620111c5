/*
 * Builds a new opening from a remark, a date and a list of products, then saves it through
 * DBController. Both add buttons start ActivityAddProduct for a result. onActivityResult turns the
 * returned extras into a GetSetProduct and appends it to itemList, the same list that
 * AdapterAddProducts displays. Submit checks the inputs and asks for confirmation. It then saves
 * the opening, reads back its serial with getLastOpeningSl, and saves every product under that
 * serial before closing the screen.
 */
package com.tordaria.hdorder.Ui.Opening;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.Purchase.ActivityAddProduct;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RecyclerViewMargin;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActivityOpening extends AppCompatActivity implements View.OnClickListener {

    RecyclerView recyclerProject;
    AdapterAddProducts adapter;

    ImageButton backBtn;
    /**
     * Static, so the adapter can toggle them. Each new instance of this activity overwrites them
     * with its own views.
     */
    public static LinearLayout addNewBtn1, addNewBtn2;
    EditText remark, date;
    TextView submitBtn;

    DBController controller = new DBController(this);
    /**
     * The adapter is given this same list object at setup, so appending to it and calling
     * notifyDataSetChanged is enough to show a new row. Reassigning the field would cut that link.
     */
    ArrayList<GetSetProduct> itemList = new ArrayList<>();
    /**
     * Replaced with a new object for each returned product, so no two rows share an instance.
     */
    GetSetProduct p = new GetSetProduct();

    private KProgressHUD hud;
    /**
     * The request code that onActivityResult checks to tell results from ActivityAddProduct apart
     * from any others.
     */
    private int TAG_ADD_PRODUCT = 1001;
    /**
     * A running serial for the products added on this screen. It is incremented before use, so the
     * first product gets "1", the second "2", and so on.
     */
    int productSl = 0;
    /**
     * Filled from the current time each time the date field is tapped, and used as the picker's
     * starting date.
     */
    private int mYear, mMonth, mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opening);
        initElements();
        onClickElements();
    }

    private void initElements() {
        // Cannot be cancelled by the user and dims the background by half. It is shown only while
        // the save runs.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        backBtn = findViewById(R.id.backBtn);
        addNewBtn1 = findViewById(R.id.addNewBtn1);
        addNewBtn2 = findViewById(R.id.addNewBtn2);
        remark = findViewById(R.id.remark);
        submitBtn = findViewById(R.id.submitBtn);
        date = findViewById(R.id.date);

        // Defaults to today. "d" and "M" leave the day and month unpadded, as the picker's text
        // does.
        String currentDate = new SimpleDateFormat("d-M-yyyy", Locale.getDefault()).format(new Date());
        date.setText(currentDate);

        recyclerProject = findViewById(R.id.recyclerProject);
        recyclerProject.setNestedScrollingEnabled(false);
        recyclerProject.setLayoutManager(new LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        RecyclerViewMargin decoration = new RecyclerViewMargin(0, 1);
        recyclerProject.addItemDecoration(decoration);
        // Shares itemList with this activity; see the field comment.
        adapter = new AdapterAddProducts(this, itemList);
        recyclerProject.setAdapter(adapter);

    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        addNewBtn1.setOnClickListener(this);
        addNewBtn2.setOnClickListener(this);
        date.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == backBtn) {
            onBackPressed();
        }
        if (view == addNewBtn1) {
            Intent addProduct = new Intent(this, ActivityAddProduct.class);
            // Both add buttons start the same request; onActivityResult handles the product that
            // comes back.
            startActivityForResult(addProduct, TAG_ADD_PRODUCT);
        }
        if (view == addNewBtn2) {
            Intent addProduct = new Intent(this, ActivityAddProduct.class);
            startActivityForResult(addProduct, TAG_ADD_PRODUCT);
        }
        if (view == date) {
            // The picker always opens at today, not at the date already in the field.
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                            // monthOfYear is zero-based, so one is added. For example, dayOfMonth
                            // 5 with monthOfYear 2 gives "5-3-" followed by the year, which is the
                            // same unpadded form as the default text.
                            date.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);

                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }
        if (view == submitBtn) {
            // Both values are trimmed, so a value made only of spaces counts as empty in the
            // checks below.
            String sRemark = remark.getText().toString().trim();
            String sDate = date.getText().toString().trim();

            // The checks run in order: remark, then date, then products. Only the first one that
            // fails shows a message, and nothing is saved.
            if (sRemark.equals("")) {
                Toast.makeText(this, "Please enter remark", Toast.LENGTH_LONG).show();
            } else if (sDate.equals("")) {
                Toast.makeText(this, "Please select opening date", Toast.LENGTH_LONG).show();
            } else if (itemList.size() < 1) {
                Toast.makeText(this, "Please add some products", Toast.LENGTH_LONG).show();
            } else {

                // The save runs only if the user confirms in this dialog; nothing is written
                // before that.
                AlertView alert = new AlertView("Want to save this opening?", "", AlertStyle.DIALOG);
                alert.addAction(new AlertAction("Save", AlertActionStyle.POSITIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {
                        hud.show();
                        // The opening is saved first, because its serial must exist before any
                        // product can refer to it.
                        controller.saveOpening(sRemark, sDate, "0", "0");
                        // The serial is read right after the save and taken as this opening's
                        // serial, so every product below is stored against it.
                        String id = controller.getLastOpeningSl();
                        // Writes one product row per entry in itemList, in the order the products
                        // were added.
                        for (GetSetProduct object : itemList) {
                            controller.saveOpeningProduct(id, object.getBrand(), object.getBrandName(),
                                    object.getCategory(), object.getCategoryName(),
                                    object.getModel(), object.getModelName(),
                                    object.getGodown(), object.getGodownName(),
                                    object.getScanVal(), object.getQuantity(),"0");
                        }
                        // The HUD is shown and dismissed in the same callback, with the saves
                        // running between the two calls.
                        hud.dismiss();
                        Toast.makeText(ActivityOpening.this, "Opening Saved Successfully", Toast.LENGTH_LONG).show();
                        // Closes this screen. ActivityManageOpening, which starts it, reloads its
                        // list in onResume.
                        finish();
                    }
                }));
                // Choosing "No" does nothing, so the entered data stays on screen for editing.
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
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A product is added only if the request code matches, the result is RESULT_OK and data is
        // not null. Any other result, such as a cancel, leaves the list unchanged.
        if (requestCode == TAG_ADD_PRODUCT) {
            if (resultCode == RESULT_OK) {
                if (data != null) {

                    productSl++;
                    String brand = data.getStringExtra("brand");
                    String brandName = data.getStringExtra("brandName");
                    String category = data.getStringExtra("category");
                    String categoryName = data.getStringExtra("categoryName");
                    String model = data.getStringExtra("model");
                    String modelName = data.getStringExtra("modelName");
                    String godown = data.getStringExtra("godown");
                    String godownName = data.getStringExtra("godownName");
                    // This extra's key is all lower-case, unlike the others, so ActivityAddProduct
                    // must send it under exactly "scanval".
                    String scanVal = data.getStringExtra("scanval");
                    // getStringExtra returns null for a missing key, so a missing field is stored
                    // as null in the product.
                    String quantity = data.getStringExtra("quantity");

                    p = new GetSetProduct();
                    p.setSl(String.valueOf(productSl));
                    p.setBrand(brand);
                    p.setBrandName(brandName);
                    p.setCategory(category);
                    p.setCategoryName(categoryName);
                    p.setModel(model);
                    p.setModelName(modelName);
                    p.setGodown(godown);
                    p.setGodownName(godownName);
                    p.setScanVal(scanVal);
                    p.setQuantity(quantity);
                    itemList.add(p);

                    // Redraws the whole list, because the adapter holds the same itemList that was
                    // just appended to.
                    adapter.notifyDataSetChanged();
                    // Once a product exists, addNewBtn1 is hidden and addNewBtn2 shown. The
                    // adapter switches them back when its last row is deleted.
                    if (itemList.size() > 0) {
                        addNewBtn1.setVisibility(View.GONE);
                        addNewBtn2.setVisibility(View.VISIBLE);
                    }

                }
            }
        }
    }
}
