/*
 * Lets the user pick a brand and a category from spinners filled by DBController, type a model
 * name, and post the three to a server; on a success reply the returned fields are saved to the
 * local database through controller.saveNewModel. The brand listener calls getCategory, which
 * refills the category spinner and clears the chosen category, so a category from an earlier brand
 * cannot be submitted. The selection fields are written by the spinner listeners and read later by
 * onClick and by the request's getParams. The progress HUD is shown just before the request is
 * queued and dismissed in both the success and the error listener.
 */
package com.tordaria.hdorder.Ui.Purchase;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RequestHandler;
import com.tordaria.hdorder.UtilHelper.ShowErrorDialog;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddNewModel extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built non-cancellable so the user cannot dismiss it while the request is running; the 0.5
     * dim covers the form behind it.
     */
    private KProgressHUD hud;
    ImageButton backBtn;
    EditText modelName;
    TextView addBtn;
    /**
     * One controller serves the spinner lists, the username sent with the request and the save
     * after a successful reply.
     */
    DBController controller = new DBController(this);

    SearchableSpinner spinnerBrand, spinnerCategory;

    ArrayList<GetSetSpinnerData> brandList = new ArrayList<GetSetSpinnerData>();
    ArrayList<GetSetSpinnerData> categoryList = new ArrayList<GetSetSpinnerData>();

    /**
     * Each selection is kept as a serial plus a display name; an empty string means nothing is
     * chosen, and onClick rejects the form if either half of a pair is empty.
     */
    String sBrand = "", sBrandName = "";
    String sCategory = "", sCategoryName = "";
    /**
     * Held in a field rather than a local because getParams reads it later, when Volley builds the
     * request body.
     */
    String sModelName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_model);
        // Views must be looked up in initElements before onClickElements attaches listeners to
        // them, or the listener calls would hit null fields.
        initElements();
        onClickElements();
    }

    private void initElements() {

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        backBtn = findViewById(R.id.backBtn);
        modelName = findViewById(R.id.modelName);

        addBtn = findViewById(R.id.addBtn);

        spinnerBrand = findViewById(R.id.spinnerBrand);
        spinnerCategory = findViewById(R.id.spinnerCategory);

        populateSpinner();

    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        if(view == backBtn){
            onBackPressed();
        }

        if(view == addBtn){

            // Trimming means a name made only of spaces counts as empty and is rejected below.
            sModelName = modelName.getText().toString().trim();

            // Checks run in form order (brand, category, name), and only the first missing value
            // is reported.
            if(sBrand.equals("") || sBrandName.equals("")){
                Toast.makeText(this, "Please select brand", Toast.LENGTH_LONG).show();
            }else if(sCategory.equals("") || sCategoryName.equals("")){
                Toast.makeText(this, "Please select category", Toast.LENGTH_LONG).show();
            }else if(sModelName.equals("")){
                Toast.makeText(this, "Please enter model name", Toast.LENGTH_LONG).show();
            }else{

                hud.show();

                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/app/products.php",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                // The raw body is logged before parsing, so a reply that is not
                                // valid JSON can still be seen in the log.
                                Log.d("Response", response);

                                hud.dismiss();

                                try {
                                    JSONObject object = new JSONObject(response);

                                    // A false "error" flag means success; if the key is missing,
                                    // getBoolean throws JSONException and the catch block shows
                                    // its message instead.
                                    if (!object.getBoolean("error")) {
                                        // The local serial is the current row count plus one, e.g.
                                        // 5 stored models give "6".
                                        long modelSl = controller.getModelRowCount() + 1;
                                        String categorySl = object.getString("cat");
                                        String brandSl = object.getString("scat");
                                        String modelName = object.getString("pnm");
                                        String sl = object.getString("sl");

                                        controller.saveNewModel(String.valueOf(modelSl),modelName,sl,categorySl,brandSl);

                                        Toast.makeText(ActivityAddNewModel.this, "Model Added Successfully", Toast.LENGTH_LONG).show();

                                        // Only the name box is cleared; brand and category stay
                                        // selected, so another model for the same pair can be
                                        // added straight away.
                                        ActivityAddNewModel.this.modelName.setText("");

                                    } else {
                                        ShowErrorDialog.showError(ActivityAddNewModel.this, "Oops...", object.getString("message"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ShowErrorDialog.showError(ActivityAddNewModel.this, "Oops...", e.getMessage());
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hud.dismiss();
                                // Network and HTTP failures land here rather than in onResponse,
                                // so the HUD must be dismissed here as well.
                                ShowErrorDialog.showError(ActivityAddNewModel.this, "Oops...", error.getMessage());
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("cat", sBrand);
                        params.put("scat", sCategory);
                        params.put("pnm", sModelName);
                        params.put("unm", controller.getPersonUsername());
                        return params;
                    }
                };

                RequestHandler.getInstance(this).addToRequestQueue(stringRequest);

            }
        }
    }

    private void populateSpinner() {

        //Brand spinner.......

        brandList = controller.getAllBrand();
        spinnerBrand.setTitle("Select Brand");
        ArrayAdapter<GetSetSpinnerData> brandAdapter = new ArrayAdapter<GetSetSpinnerData>(this, android.R.layout.simple_spinner_item, brandList);
        brandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBrand.setAdapter(brandAdapter);
        spinnerBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GetSetSpinnerData brand = (GetSetSpinnerData) adapterView.getSelectedItem();
                // An entry with an empty serial is the placeholder; choosing it leaves the earlier
                // selection and the category list unchanged.
                if (!brand.getSl().equals("")) {

                    sBrand = brand.getSl();
                    sBrandName = brand.getName();

                    getCategory(brand.getSl());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // With exactly two entries the second is selected automatically, which fires the listener
        // above and loads its categories.
        if (brandList.size() == 2) {
            spinnerBrand.setSelection(1);
        }

        //Category spinner.......

        spinnerCategory.setTitle("Select Category");

        // A placeholder with an empty serial gives the spinner something to show before a brand is
        // chosen, and the listener ignores it.
        categoryList.add(new GetSetSpinnerData("","Select Category"));

        ArrayAdapter<GetSetSpinnerData> categoryAdapter = new ArrayAdapter<GetSetSpinnerData>(this, android.R.layout.simple_spinner_item, categoryList);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(categoryAdapter);
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                GetSetSpinnerData category = (GetSetSpinnerData) adapterView.getSelectedItem();
                if(!category.getSl().equals("")){

                    sCategory = category.getSl();
                    sCategoryName = category.getName();

                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        if(categoryList.size() == 2){
            spinnerCategory.setSelection(1);
        }
    }

    private void getCategory(String sl) {
        // The selection is reset together with the list, so onClick refuses to submit until a
        // category of the new brand is picked.
        categoryList.clear();
        sCategory = "";
        sCategoryName = "";

        categoryList = controller.getCategoryAgainstBrand(sl);

        // A new adapter is needed because the previous one still holds the old list object that
        // the line above replaced.
        ArrayAdapter<GetSetSpinnerData> categoryAdapter = new ArrayAdapter<GetSetSpinnerData>(this, android.R.layout.simple_spinner_item, categoryList);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(categoryAdapter);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes view inflation through ViewPump's interceptors for this
        // screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
