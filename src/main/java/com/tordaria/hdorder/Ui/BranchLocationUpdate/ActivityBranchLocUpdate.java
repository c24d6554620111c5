/*
 * Updates a branch's location in two independent steps started in onCreate: a branch list fetched
 * from the server into a searchable spinner, and a device location fix passed to showLocation. The
 * selection is kept in sBranch and the fix in current. Submit checks both before posting the
 * username, branch id, latitude and longitude. A server error, bad JSON or network failure shows
 * the shared error dialog. A success shows a dialog whose Ok closes the screen.
 */
package com.tordaria.hdorder.Ui.BranchLocationUpdate;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Branch Location (menu 18): the branch comes from branch.php; Update sends the device's current
 * location as that branch's (branchs.php).
 */
public class ActivityBranchLocUpdate extends AppCompatActivity implements View.OnClickListener {
    ImageButton backBtn;
    SearchableSpinner spinnerBranch;
    TextView location, submitBtn;
    private KProgressHUD hud;
    DBController controller = new DBController(this);
    /**
     * Index 0 is always the "Select" placeholder; server branches are appended after it.
     */
    ArrayList<GetSetSpinnerData> branchList = new ArrayList<>();
    /**
     * Wraps branchList by reference, so additions appear once notifyDataSetChanged is called.
     */
    ArrayAdapter<GetSetSpinnerData> branchAdapter;
    /**
     * "" means no branch is chosen; onClick refuses to submit in that case.
     */
    String sBranch = "";
    /**
     * Null until the first fix arrives. The submit click checks for null before submitLocation
     * reads it.
     */
    Location current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_loc_update);
        initElements();
        onClickElements();
        getBranches();
        // The location fetch and the branch request run side by side; either may finish first.
        CurrentLocation.fetch(this, this::showLocation);
    }

    private void initElements() {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
        backBtn = findViewById(R.id.backBtn);
        spinnerBranch = findViewById(R.id.spinnerBranch);
        location = findViewById(R.id.location);
        submitBtn = findViewById(R.id.submitBtn);

        // Its sl is "", so choosing it clears sBranch and blocks submit again.
        branchList.add(new GetSetSpinnerData("", "Select"));
        spinnerBranch.setTitle("Select Branch");
        // The spinner shows each entry's name through its toString().
        branchAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, branchList);
        branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBranch.setAdapter(branchAdapter);
        spinnerBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The id sent as bcd, not the shown name.
                sBranch = ((GetSetSpinnerData) parent.getSelectedItem()).getSl();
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

    private void getBranches() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_BRANCH_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        hud.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (!obj.getBoolean("error")) {
                                // Each entry needs "sl" and "bnm"; a missing key throws, and the
                                // rest of the array is skipped.
                                JSONArray array = obj.getJSONArray("Branch_List");
                                // Appends without clearing, so a second call would add duplicates.
                                // Here it runs only once, from onCreate.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject json = array.getJSONObject(i);
                                    branchList.add(new GetSetSpinnerData(json.getString("sl"), json.getString("bnm")));
                                }
                                branchAdapter.notifyDataSetChanged();
                            } else {
                                ShowErrorDialog.showError(ActivityBranchLocUpdate.this, "Oops...", obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowErrorDialog.showError(ActivityBranchLocUpdate.this, "Oops...", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                ShowErrorDialog.showError(ActivityBranchLocUpdate.this, "Oops...", error.getMessage());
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

    private void showLocation(Location fix) {
        // A later fetch replaces this fix, so a submit sends the latest one.
        current = fix;
        // Plain double-to-text: latitude 12.5 and longitude 77.25 show as "12.5, 77.25".
        location.setText(fix.getLatitude() + ", " + fix.getLongitude());
    }

    private void submitLocation() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_SUBMIT_BRANCH_LOCATION,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        hud.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (!obj.getBoolean("error")) {
                                // Success ends the screen only when Ok is tapped.
                                AlertView alert = new AlertView("Location Updated", "The branch location has been successfully updated", AlertStyle.DIALOG);
                                alert.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                    @Override
                                    public void onActionClick(AlertAction action) {
                                        finish();
                                    }
                                }));
                                alert.show(ActivityBranchLocUpdate.this);
                            } else {
                                ShowErrorDialog.showError(ActivityBranchLocUpdate.this, "Oops...", obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowErrorDialog.showError(ActivityBranchLocUpdate.this, "Oops...", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                ShowErrorDialog.showError(ActivityBranchLocUpdate.this, "Oops...", error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("unm", controller.getPersonUsername());
                // The id of the selected branch; onClick has already made sure it is not "".
                params.put("bcd", sBranch);
                // String.valueOf gives the full double, so 12.5 is sent as "12.5".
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
            // The branch is checked first, then the fix, so a screen with neither asks for the
            // branch.
            if (sBranch.equals("")) {
                Toast.makeText(this, "Please select branch", Toast.LENGTH_LONG).show();
            } else if (current == null) {
                Toast.makeText(this, "Location not found yet, please wait", Toast.LENGTH_LONG).show();
                // Starts another fetch; the user must tap Update again once the location is shown.
                CurrentLocation.fetch(this, this::showLocation);
            } else {
                submitLocation();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that ViewPump can intercept view inflation for this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
