/*
 * Lets the signed-in user record a visit to one customer, with a remark. onCreate builds the views
 * and a non-cancellable progress HUD, wires the clicks, then POSTs the username to the visit
 * customer-list URL and appends each returned customer to the searchable spinner after a fixed
 * "Select" entry. Picking an entry copies its sl into sCustomer. Submit refuses while sCustomer is
 * empty; otherwise it POSTs username, customer id and trimmed remark, and Ok on the success dialog
 * closes the screen. Each request shows the HUD and both of its listeners dismiss it before
 * anything else, and every failure ends in ShowErrorDialog.
 */
package com.tordaria.hdorder.Ui.Visit;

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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.AlertView;
import com.irozon.alertview.interfaces.AlertActionListener;
import com.irozon.alertview.objects.AlertAction;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.hdorder.GetSet.GetSetSpinnerData;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RequestHandler;
import com.tordaria.hdorder.UtilHelper.ShowErrorDialog;
import com.tordaria.hdorder.UtilHelper.UrlConstants;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Visit (menu 8): the customer comes from the visit customer list (customer_list.php); Submit
 * records the visit with its remark (visit.php).
 */
public class ActivityVisit extends AppCompatActivity implements View.OnClickListener {
    ImageButton backBtn;
    SearchableSpinner spinnerCustomer;
    EditText remark;
    TextView submitBtn;
    private KProgressHUD hud;
    /**
     * Built at field initialisation with this activity; both requests read the username from it
     * when Volley builds their bodies.
     */
    DBController controller = new DBController(this);
    /**
     * Index 0 is always the "Select" placeholder; customerAdapter wraps this same list, so adding
     * here and notifying the adapter is enough to refresh the spinner.
     */
    ArrayList<GetSetSpinnerData> customerList = new ArrayList<>();
    ArrayAdapter<GetSetSpinnerData> customerAdapter;
    /**
     * Empty means no customer chosen; onClick checks exactly this before submitting.
     */
    String sCustomer = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initElements must run before getCustomers, since the response handler writes into
        // customerAdapter and the request shows the HUD, both created there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit);
        initElements();
        onClickElements();
        getCustomers();
    }

    private void initElements() {
        // Not cancellable, so the dimmed overlay stays until a listener dismisses it.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
        backBtn = findViewById(R.id.backBtn);
        spinnerCustomer = findViewById(R.id.spinnerCustomer);
        remark = findViewById(R.id.remark);
        submitBtn = findViewById(R.id.submitBtn);

        // The placeholder's sl is empty, so choosing "Select" again sets sCustomer back to "" and
        // Submit refuses.
        customerList.add(new GetSetSpinnerData("", "Select"));
        spinnerCustomer.setTitle("Select Customer");
        customerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, customerList);
        customerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCustomer.setAdapter(customerAdapter);
        spinnerCustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter only ever holds GetSetSpinnerData, so the cast holds for every
                // position, the placeholder included.
                sCustomer = ((GetSetSpinnerData) parent.getSelectedItem()).getSl();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    private void getCustomers() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_VISIT_CUSTOMER_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        // Dismissed before parsing, so a malformed reply still clears the overlay
                        // before its error dialog appears.
                        hud.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A reply without a boolean "error" makes getBoolean throw, which
                            // lands in the JSONException branch below.
                            if (!obj.getBoolean("error")) {
                                JSONArray array = obj.getJSONArray("Customer_List");
                                // Rows are appended after the placeholder and the list is never
                                // cleared; onCreate is the only caller, so each customer is added
                                // once per screen.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject json = array.getJSONObject(i);
                                    // For {"sl":"12","name":"…"} the spinner gains an item whose
                                    // sl, "12", is what a later selection stores in sCustomer.
                                    customerList.add(new GetSetSpinnerData(json.getString("sl"), json.getString("name")));
                                }
                                customerAdapter.notifyDataSetChanged();
                            } else {
                                ShowErrorDialog.showError(ActivityVisit.this, "Oops...", obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowErrorDialog.showError(ActivityVisit.this, "Oops...", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                // error.getMessage() can be null; ShowErrorDialog then shows only the title.
                ShowErrorDialog.showError(ActivityVisit.this, "Oops...", error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("unm", controller.getPersonUsername());
                return params;
            }
        };
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void submitVisit() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_VISIT_SUBMIT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        hud.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (!obj.getBoolean("error")) {
                                // The screen closes only when the user taps Ok, not as soon as the
                                // server accepts the visit.
                                AlertView alert = new AlertView("Visit Submitted", "Your visit has been successfully submitted", AlertStyle.DIALOG);
                                alert.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                    @Override
                                    public void onActionClick(AlertAction action) {
                                        finish();
                                    }
                                }));
                                alert.show(ActivityVisit.this);
                            } else {
                                ShowErrorDialog.showError(ActivityVisit.this, "Oops...", obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowErrorDialog.showError(ActivityVisit.this, "Oops...", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                ShowErrorDialog.showError(ActivityVisit.this, "Oops...", error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("unm", controller.getPersonUsername());
                // Reaches here only non-empty, because onClick blocks Submit while sCustomer is
                // "".
                params.put("cid", sCustomer);
                // Read when the request body is built; the remark may be empty after trimming and
                // is still sent.
                params.put("rmk", remark.getText().toString().trim());
                return params;
            }
        };
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            onBackPressed();
        }
        if (v == submitBtn) {
            if (sCustomer.equals("")) {
                Toast.makeText(this, "Please select customer", Toast.LENGTH_LONG).show();
            } else {
                // No guard against a second tap while the first submit is pending; the
                // non-cancellable HUD covers the screen during that time.
                submitVisit();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept inflation of this activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
