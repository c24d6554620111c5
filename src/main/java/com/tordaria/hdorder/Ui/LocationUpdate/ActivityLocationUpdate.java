/*
 * Lets the user pick a customer and post the device's current position as that customer's latitude
 * and longitude. The customer list is read once from the local store while the screen is built,
 * and picking a row stores its sl in sCustomer. A location fix is requested in onCreate;
 * showLocation stores it in current and prints its coordinates. Update needs both values, asking
 * for another fix when none has arrived yet, then posts username, customer and coordinates, and
 * closes the screen after the user acknowledges success.
 */
package com.tordaria.hdorder.Ui.LocationUpdate;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.tordaria.hdorder.UtilHelper.CurrentLocation;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RequestHandler;
import com.tordaria.hdorder.UtilHelper.ShowErrorDialog;
import com.tordaria.hdorder.UtilHelper.UrlConstants;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update Location (home screen): the customer comes from the local store (every customer for an
 * admin, else the user's own); Update sends the device's current location as that customer's
 * (customer_update.php).
 */
public class ActivityLocationUpdate extends AppCompatActivity implements View.OnClickListener {
    ImageButton backBtn;
    SearchableSpinner spinnerCustomer;
    TextView location, submitBtn;
    private KProgressHUD hud;
    DBController controller = new DBController(this);
    ArrayList<GetSetSpinnerData> customerList;
    ArrayAdapter<GetSetSpinnerData> customerAdapter;
    /**
     * Empty means no customer is chosen and blocks Update; if the customer list is empty nothing
     * can be selected, so Update only ever shows the select-customer toast.
     */
    String sCustomer = "";
    /**
     * Null until the first fix is delivered; Update refuses to send while it is null.
     */
    Location current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_update);
        initElements();
        onClickElements();
        // The fix comes back later through showLocation, so current may still be null when the
        // user first presses Update.
        CurrentLocation.fetch(this, this::showLocation);
    }

    private void initElements() {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
        backBtn = findViewById(R.id.backBtn);
        spinnerCustomer = findViewById(R.id.spinnerCustomer);
        location = findViewById(R.id.location);
        submitBtn = findViewById(R.id.submitBtn);

        // Level "-1" gets every stored customer; any other level gets only the customers tied to
        // the stored username.
        if (controller.getPersonLvl().equals("-1")) {
            customerList = controller.getAllCustomer();
        } else {
            customerList = controller.getCustomerAgainstUsername(controller.getPersonUsername());
        }
        spinnerCustomer.setTitle("Select Customer");
        customerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, customerList);
        customerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCustomer.setAdapter(customerAdapter);
        spinnerCustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected item's sl is what the request sends as cid.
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

    /**
     * Each call replaces the stored fix, so a fix from a retry on Update overwrites an earlier
     * one; the label reads like "24.8607, 67.0011".
     */
    private void showLocation(Location fix) {
        current = fix;
        location.setText(fix.getLatitude() + ", " + fix.getLongitude());
    }

    /**
     * The HUD covers the request and both listeners dismiss it; customer and coordinates are read
     * in getParams, when Volley builds the request body.
     */
    private void submitLocation() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_CUSTOMER_LOCATION_UPDATE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        hud.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // On success the dialog's Ok finishes the activity; when the error
                            // flag is true the server's message is shown and the screen stays open
                            // for another try.
                            if (!obj.getBoolean("error")) {
                                AlertView alert = new AlertView("Location Updated", "The customer location has been successfully updated", AlertStyle.DIALOG);
                                alert.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                    @Override
                                    public void onActionClick(AlertAction action) {
                                        finish();
                                    }
                                }));
                                alert.show(ActivityLocationUpdate.this);
                            } else {
                                ShowErrorDialog.showError(ActivityLocationUpdate.this, "Oops...", obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowErrorDialog.showError(ActivityLocationUpdate.this, "Oops...", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                ShowErrorDialog.showError(ActivityLocationUpdate.this, "Oops...", error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("unm", controller.getPersonUsername());
                params.put("cid", sCustomer);
                // String.valueOf gives the double's full digits, for example "24.860712345".
                params.put("lat", String.valueOf(current.getLatitude()));
                params.put("lng", String.valueOf(current.getLongitude()));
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
            // The customer check comes first, then the fix; a missing fix starts a new fetch, so
            // pressing Update again once the coordinates appear goes through.
            if (sCustomer.equals("")) {
                Toast.makeText(this, "Please select customer", Toast.LENGTH_LONG).show();
            } else if (current == null) {
                Toast.makeText(this, "Location not found yet, please wait", Toast.LENGTH_LONG).show();
                CurrentLocation.fetch(this, this::showLocation);
            } else {
                submitLocation();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump's interceptors apply to the views this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
