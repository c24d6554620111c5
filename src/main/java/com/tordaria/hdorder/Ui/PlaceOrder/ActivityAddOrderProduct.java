/*
 * Screen for adding one product line to an order. Brand, category and model choices come from the
 * local database, and godowns come from a server stock lookup for the chosen model; the screen
 * then posts the line with a quantity. onCreate reads the "cid" extra, binds views and fills the
 * spinners. Choosing a brand reloads categories, and choosing a category reloads models. Choosing
 * a model derives brand and category from it and then fetches godowns. The selection string fields
 * are shared: spinner listeners write them and the add button reads them, checks them and sends
 * them.
 */
package com.tordaria.hdorder.Ui.PlaceOrder;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.hdorder.GetSet.GetSetSpinnerData;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.Connectivity;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RequestHandler;
import com.tordaria.hdorder.UtilHelper.ShowErrorDialog;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.himanshusoni.quantityview.QuantityView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks through onClick, which tells the back and add buttons apart by
 * view identity.
 */
public class ActivityAddOrderProduct extends AppCompatActivity implements View.OnClickListener{

    /**
     * Local database access, used for the brand, category and model lists, the logged-in username
     * and model-to-brand/category lookups.
     */
    DBController controller = new DBController(this);

    private KProgressHUD hud;

    /**
     * Value of the "cid" intent extra, sent unchanged as the "cid" parameter when the product is
     * added.
     */
    String cid;

    ImageButton backBtn;
    SearchableSpinner spinnerBrand, spinnerCategory, spinnerModel, spinnerGodown;
    ArrayList<GetSetSpinnerData> brandList = new ArrayList<>();
    ArrayList<GetSetSpinnerData> categoryList = new ArrayList<>();
    ArrayList<GetSetSpinnerData> modelList = new ArrayList<>();
    ArrayList<GetSetSpinnerData> godownList = new ArrayList<>();
    /**
     * Each selection is kept as a pair of serial (sent to the server) and display name (checked by
     * validation). An empty string means nothing has been chosen yet.
     */
    String sBrand="", sBrandName="", sCategory="", sCategoryName="", sModel="", sModelName="", sScanVal="", sQty="", sGodown="", sGodownName="";

    QuantityView qty;

    TextView addBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_order_product);

        // If the activity was started without extras, getExtras returns null and the resulting
        // exception is caught and printed, so cid stays null.
        try {
            Bundle b = getIntent().getExtras();
            cid = b.getString("cid");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Views must be bound before listeners are attached, so initElements has to run first.
        initElements();
        onClickElements();
    }

    private void initElements() {
        // The HUD cannot be cancelled, so each network callback, whether success or error,
        // dismisses it to unblock the screen.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        backBtn = findViewById(R.id.backBtn);

        spinnerBrand = findViewById(R.id.spinnerBrand);
        spinnerCategory = findViewById(R.id.spinnerCategory);
        spinnerModel = findViewById(R.id.spinnerModel);
        spinnerGodown = findViewById(R.id.spinnerGodown);

        qty = findViewById(R.id.qty);

        addBtn = findViewById(R.id.addBtn);

        // Needs the spinners found above, because it sets their adapters and listeners.
        populateSpinner();
    }

    private void populateSpinner() {
        brandList = controller.getAllBrand();
        spinnerBrand.setTitle("Select Brand");
        ArrayAdapter<GetSetSpinnerData> brandAdapter = new ArrayAdapter<GetSetSpinnerData>(this,
                android.R.layout.simple_spinner_item, brandList);
        brandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBrand.setAdapter(brandAdapter);
        spinnerBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GetSetSpinnerData selected = (GetSetSpinnerData) adapterView.getSelectedItem();
                // Entries with an empty serial are placeholders such as "Select Category". Picking
                // one leaves the earlier choice in place instead of clearing it.
                if (!selected.getSl().equals("")) {
                    sBrand = selected.getSl();
                    sBrandName = selected.getName();
                    // Replaces the category spinner's adapter with categories for this brand,
                    // which starts the brand, category, model cascade.
                    getCategory(selected.getSl());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // With exactly two entries, index 1 is selected automatically. The listener then loads
        // that brand's categories without any user action.
        if (brandList.size()==2){
            spinnerBrand.setSelection(1);
        }

        spinnerCategory.setTitle("Select Category");
        // Categories start with only the placeholder; real ones arrive through getCategory once a
        // brand is chosen.
        categoryList.add(new GetSetSpinnerData("", "Select Category"));
        ArrayAdapter<GetSetSpinnerData> categoryAdapter = new ArrayAdapter<GetSetSpinnerData>(this,
                android.R.layout.simple_spinner_item, categoryList);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(categoryAdapter);
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GetSetSpinnerData selected = (GetSetSpinnerData) adapterView.getSelectedItem();
                if (!selected.getSl().equals("")) {
                    sCategory = selected.getSl();
                    sCategoryName = selected.getName();
                    getModel(selected.getSl());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        if (categoryList.size()==2){
            spinnerCategory.setSelection(1);
        }

        // The model spinner starts with every model, not just one brand's. A model can therefore
        // be picked directly, and its listener fills in brand and category.
        modelList = controller.getAllModel();
        spinnerModel.setTitle("Select Model");
        ArrayAdapter<GetSetSpinnerData> modelAdapter = new ArrayAdapter<GetSetSpinnerData>(this,
                android.R.layout.simple_spinner_item, modelList);
        modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerModel.setAdapter(modelAdapter);
        spinnerModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GetSetSpinnerData selected = (GetSetSpinnerData) adapterView.getSelectedItem();
                if (!selected.getSl().equals("")) {
                    sModel = selected.getSl();
                    sModelName = selected.getName();

                    // Brand and category are re-derived from the model and overwrite any earlier
                    // choices, so the sent pair always matches the model. The brand and category
                    // spinners' shown selections are not changed here.
                    sBrand = controller.getBrandSlFromModel(sModel);
                    sBrandName = controller.getBrandNameFromBrandSl(sBrand);
                    sCategory = controller.getCategorySlFromModel(sModel);
                    sCategoryName = controller.getCategoryNameFromCategorySl(sCategory);
                    // Godown stock is per model, so the godown choice is cleared. The stale
                    // sGodownName does not matter, because validation fails on the empty sGodown
                    // first.
                    sGodown = "";

                    // Stock comes only from the server, so when offline no request is sent and a
                    // dialog explains why.
                    if (Connectivity.isConnected(ActivityAddOrderProduct.this)) {
                        if (!sModel.equals("")) {
                            fetchGodown(sModel);
                        }
                    } else {
                        //No network connection
                        ShowErrorDialog.showError(ActivityAddOrderProduct.this, "No Internet Found", "We need internet connection to fetch the current stock from web server");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Placeholder with an empty serial, so the godown listener ignores it and validation still
        // demands a real choice.
        godownList.add(new GetSetSpinnerData("", "Select Godown"));
        spinnerGodown.setTitle("Select Godown");
        ArrayAdapter<GetSetSpinnerData> godownAdapter = new ArrayAdapter<GetSetSpinnerData>(this,
                android.R.layout.simple_spinner_item, godownList);
        godownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGodown.setAdapter(godownAdapter);
        spinnerGodown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GetSetSpinnerData selected = (GetSetSpinnerData) adapterView.getSelectedItem();
                if (!selected.getSl().equals("")) {
                    sGodown = selected.getSl();
                    sGodownName = selected.getName();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * POSTs the model serial as "psl" and the username as "unm". It expects JSON with an "error"
     * flag and, on success, a "gd_details" array of objects with "sl" and "gnm". These fill the
     * godown spinner behind a leading placeholder.
     */
    private void fetchGodown(final String psl) {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders.example/app/godown_stock.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The list is reset to the placeholder before parsing, so godowns from a
                        // previously chosen model never reach the new adapter.
                        godownList.clear();
                        godownList.add(new GetSetSpinnerData("", "Select Godown"));
                        Log.d("Response", response);
                        hud.dismiss();
                        try {
                            //converting response to json object
                            JSONObject obj = new JSONObject(response);
                            // getBoolean throws JSONException when "error" is missing or not
                            // boolean. The catch below then shows the exception message.
                            if (obj.getBoolean("error")==false){
                                JSONArray gd_details  = obj.getJSONArray("gd_details");
                                String gSl = "", gName = "";
                                for (int i=0 ; i<gd_details.length() ; i++){
                                    JSONObject gData  = gd_details.getJSONObject(i);
                                    gSl = gData.getString("sl");
                                    gName = gData.getString("gnm");
                                    godownList.add(new GetSetSpinnerData(gSl, gName));
                                }
                                // A fresh adapter resets the spinner to index 0, the placeholder,
                                // so the user must pick a godown again for the new model.
                                ArrayAdapter<GetSetSpinnerData> godownAdapter = new ArrayAdapter<GetSetSpinnerData>(ActivityAddOrderProduct.this,
                                        android.R.layout.simple_spinner_item, godownList);
                                godownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerGodown.setAdapter(godownAdapter);

                            } else {
                                // Server-side failure: the response's "message" text is shown and
                                // the godown adapter is left as it was.
                                ShowErrorDialog.showError(ActivityAddOrderProduct.this,"Oops...", obj.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowErrorDialog.showError(ActivityAddOrderProduct.this,"Oops...", e.getMessage());

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport-level failure, such as no response; the HUD is dismissed and
                        // Volley's error message is shown.
                        hud.dismiss();
                        ShowErrorDialog.showError(ActivityAddOrderProduct.this,"Oops...", error.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map1 = new HashMap<>();
                map1.put("psl", psl);
                map1.put("unm", controller.getPersonUsername());
                return map1;
            }
        };

        // Queued on the shared RequestHandler queue; the request runs asynchronously and its
        // listeners are delivered on the main thread.
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * modelList is reassigned to the database's models for this category and wrapped in a new
     * adapter, replacing the full list loaded at start-up.
     */
    private void getModel(String catSl) {
        modelList.clear();
        modelList = controller.getModelAgainstCategory(catSl);
        ArrayAdapter<GetSetSpinnerData> modelAdapter = new ArrayAdapter<GetSetSpinnerData>(this,
                android.R.layout.simple_spinner_item, modelList);
        modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerModel.setAdapter(modelAdapter);
    }

    /**
     * Same pattern as getModel: categoryList is replaced by the brand's categories from the
     * database and shown through a new adapter.
     */
    private void getCategory(String brandSl) {
        categoryList.clear();
        categoryList = controller.getCategoryAgainstBrand(brandSl);
        ArrayAdapter<GetSetSpinnerData> categoryAdapter = new ArrayAdapter<GetSetSpinnerData>(this,
                android.R.layout.simple_spinner_item, categoryList);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(categoryAdapter);
    }

    /**
     * Both buttons route to onClick in this activity.
     */
    private void onClickElements() {
        backBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
    }

    /**
     * Wraps the base context so layouts inflated by this activity pass through ViewPump's
     * inflation interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // No early return is needed: a view is either the back button or the add button, so at
        // most one branch runs.
        if (v == backBtn) {
            onBackPressed();
        }

        if (v == addBtn) {
            // Quantity is read at click time from the QuantityView and turned into a decimal
            // string; for example, 3 becomes "3".
            sQty = String.valueOf(qty.getQuantity());

            // Checks run in a fixed order and only the first failure is reported. For example,
            // after picking just a model, brand and category are already derived, so the toast
            // asks for a godown.
            if (sBrand.equals("") || sBrandName.equals("")) {
                Toast.makeText(this, "Please select brand", Toast.LENGTH_LONG).show();
            } else if (sCategory.equals("") || sCategoryName.equals("")) {
                Toast.makeText(this, "Please select category", Toast.LENGTH_LONG).show();
            } else if (sModel.equals("") || sModelName.equals("")) {
                Toast.makeText(this, "Please select model", Toast.LENGTH_LONG).show();
            } else if (sGodown.equals("") || sGodownName.equals("")) {
                Toast.makeText(this, "Please select godown", Toast.LENGTH_LONG).show();
            } else if (sQty.equals("")){
                Toast.makeText(this, "Please enter quantity", Toast.LENGTH_LONG).show();
            } else {
                // The add request posts username, model serial, quantity, godown serial and cid.
                // The HUD stays until one of the two callbacks below dismisses it.
                hud.show();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders.example/app/temp_order.php",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("Response", response);
                                hud.dismiss();
                                try {
                                    //converting response to json object
                                    JSONObject obj = new JSONObject(response);
                                    // On success the screen closes and returns to whatever started
                                    // it. On a server error the activity stays open with its
                                    // selections intact for a retry.
                                    if (obj.getBoolean("error")==false){
                                        Toast.makeText(ActivityAddOrderProduct.this, "Product added successfully", Toast.LENGTH_LONG).show();
                                        finish();
                                    } else {
                                        ShowErrorDialog.showError(ActivityAddOrderProduct.this,"Oops...", obj.getString("message"));

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ShowErrorDialog.showError(ActivityAddOrderProduct.this,"Oops...", e.getMessage());

                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hud.dismiss();
                                ShowErrorDialog.showError(ActivityAddOrderProduct.this,"Oops...", error.getMessage());
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map1 = new HashMap<>();
                        map1.put("unm", controller.getPersonUsername());
                        map1.put("psl", sModel);
                        map1.put("qty", sQty);
                        map1.put("bcd", sGodown);
                        map1.put("cid", cid);
                        return map1;
                    }
                };

                // Sent through the same shared request queue as the godown lookup.
                RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
            }
        }
    }

}
