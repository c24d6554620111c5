/*
 * Shows a form for recording a payment against a bill, then posts it to a server with Volley.
 * onCreate reads the customer, ledger, branch and amount values from the launching Intent, and
 * initElements builds the progress HUD and views before populateSpinner fills the two searchable
 * spinners. Each spinner starts with a placeholder entry whose key is empty; when the device is
 * online, a POST request appends the server's entries to that same list and refreshes the adapter.
 * Spinner listeners copy the chosen key and name into the sBill and sDiscountLedger fields, which
 * onClick validates and sends in the final add request.
 */
package com.tordaria.hdorder.Ui.Payment;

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
import com.tordaria.hdorder.UtilHelper.Connectivity;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RequestHandler;
import com.tordaria.hdorder.UtilHelper.ShowErrorDialog;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddPayments extends AppCompatActivity implements View.OnClickListener {

    /**
     * total and rest show the amounts passed in by the Intent; addBtn is a TextView used as the
     * submit button.
     */
    TextView total, rest, addBtn;
    ImageButton backBtn;
    SearchableSpinner spinnerBill, spinnerDiscountLedger;
    EditText amount, discountAmount, discountRemark;

    /**
     * Built during field initialisation, so it holds the Activity before onCreate runs; it is used
     * only to read the username sent with every request.
     */
    DBController controller = new DBController(this);

    /**
     * Each list is the backing store of its spinner's adapter, so entries appended by a response
     * show up after notifyDataSetChanged.
     */
    ArrayList<GetSetSpinnerData> billList = new ArrayList<>();
    ArrayList<GetSetSpinnerData> discountLedgerList = new ArrayList<>();

    private KProgressHUD hud;
    /**
     * Empty string means nothing chosen yet; onClick checks sBill against this value, while an
     * empty sDiscountLedger is sent as is because the discount is optional.
     */
    String sBill = "", sBillName = "", sDiscountLedger = "", sDiscountLedgerName = "";

    /**
     * All five stay null if the Intent carries no extras, because the exception is caught and
     * logged and setup carries on.
     */
    String cid, branch, ledger, rest_amount, total_receive_amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payments);

        // getExtras() returns null when the launcher added no extras, and the NullPointerException
        // that follows lands in the catch below.
        try {
            cid = getIntent().getExtras().getString("cid");
            ledger = getIntent().getExtras().getString("ledger");
            branch = getIntent().getExtras().getString("branch");
            rest_amount = getIntent().getExtras().getString("rest_amount");
            total_receive_amount = getIntent().getExtras().getString("total_receive_amount");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // initElements must run first, because it creates hud, which the list requests show as
        // soon as populateSpinner starts them.
        initElements();
        onClickElements();
    }

    private void initElements() {
        // The HUD is not cancellable, so the user cannot dismiss it while a request is running;
        // only the response or error handlers close it.
        hud = KProgressHUD.create(ActivityAddPayments.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        backBtn = findViewById(R.id.backBtn);
        addBtn = findViewById(R.id.addBtn);

        spinnerBill = findViewById(R.id.spinnerBill);
        spinnerDiscountLedger = findViewById(R.id.spinnerDiscountLedger);

        amount = findViewById(R.id.amount);
        discountAmount = findViewById(R.id.discountAmount);
        discountRemark = findViewById(R.id.discountRemark);

        total = findViewById(R.id.total);
        rest = findViewById(R.id.rest);

        // Fills the display fields from the Intent values read in onCreate; rest_amount is also
        // sent unchanged as ramm when a payment is added.
        total.setText(total_receive_amount);
        rest.setText(rest_amount);

        populateSpinner();
    }

    private void populateSpinner() {
        //Bill Spinner
        spinnerBill.setTitle("Select Bill");

        // Index 0 is a placeholder with an empty key; the listener ignores items with an empty
        // key, so picking the placeholder never overwrites an earlier bill choice.
        billList.add(new GetSetSpinnerData("","Select bill"));
        // Only the online branch starts a request; offline, the adapter wraps a list holding just
        // the placeholder, so the user cannot choose a bill and onClick refuses to submit.
        if (Connectivity.isConnected(ActivityAddPayments.this)){
            // The list is filled asynchronously by the request
            ArrayAdapter<GetSetSpinnerData> arrayAdapter = new ArrayAdapter<GetSetSpinnerData>(ActivityAddPayments.this, android.R.layout.simple_spinner_item, getBillList());
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Set Adapter to Spinner
            spinnerBill.setAdapter(arrayAdapter);
            spinnerBill.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    GetSetSpinnerData spinnerData = (GetSetSpinnerData) parent.getSelectedItem();
                    // Keeps the key and display name of any real entry; an empty key marks the
                    // placeholder.
                    if (!spinnerData.getSl().equals("")) {
                        sBill = spinnerData.getSl();
                        sBillName = spinnerData.getName();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // A size of 2 means the placeholder plus exactly one real bill, and index 1 selects
            // that bill automatically. Volley delivers the response later on the main thread, so
            // at this point the list still holds only the placeholder; the same check in
            // onResponse does the real auto-selection.
            if (billList.size() == 2) {
                spinnerBill.setSelection(1);
            }
        }else {
            ArrayAdapter<GetSetSpinnerData> arrayAdapter = new ArrayAdapter<GetSetSpinnerData>(ActivityAddPayments.this, android.R.layout.simple_spinner_item, billList);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Set Adapter to Spinner
            spinnerBill.setAdapter(arrayAdapter);
            spinnerBill.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    GetSetSpinnerData spinnerData = (GetSetSpinnerData) parent.getSelectedItem();
                    if (!spinnerData.getSl().equals("")) {
                        sBill = spinnerData.getSl();
                        sBillName = spinnerData.getName();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            if (billList.size() == 2) {
                spinnerBill.setSelection(1);
            }
        }

        //Discount Ledger Spinner
        spinnerDiscountLedger.setTitle("Select discount ledger");

        // Same placeholder scheme as the bill list; since the discount ledger is optional, leaving
        // it on the placeholder sends an empty disl value.
        discountLedgerList.add(new GetSetSpinnerData("","Select"));
        if (Connectivity.isConnected(ActivityAddPayments.this)){
            // The list is filled asynchronously by the request
            ArrayAdapter<GetSetSpinnerData> arrayAdapter = new ArrayAdapter<GetSetSpinnerData>(ActivityAddPayments.this, android.R.layout.simple_spinner_item, getDiscountLedgerList());
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Set Adapter to Spinner
            spinnerDiscountLedger.setAdapter(arrayAdapter);
            spinnerDiscountLedger.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    GetSetSpinnerData spinnerData = (GetSetSpinnerData) parent.getSelectedItem();
                    if (!spinnerData.getSl().equals("")) {
                        sDiscountLedger = spinnerData.getSl();
                        sDiscountLedgerName = spinnerData.getName();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            if (discountLedgerList.size() == 2) {
                spinnerDiscountLedger.setSelection(1);
            }
        }else {
            ArrayAdapter<GetSetSpinnerData> arrayAdapter = new ArrayAdapter<GetSetSpinnerData>(ActivityAddPayments.this, android.R.layout.simple_spinner_item, discountLedgerList);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Set Adapter to Spinner
            spinnerDiscountLedger.setAdapter(arrayAdapter);
            spinnerDiscountLedger.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    GetSetSpinnerData spinnerData = (GetSetSpinnerData) parent.getSelectedItem();
                    if (!spinnerData.getSl().equals("")) {
                        sDiscountLedger = spinnerData.getSl();
                        sDiscountLedgerName = spinnerData.getName();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            if (discountLedgerList.size() == 2) {
                spinnerDiscountLedger.setSelection(1);
            }
        }
    }

    private ArrayList<GetSetSpinnerData> getBillList() {
        hud.show();
        // Asks the server for the customer's bills using cid, ledger, branch and the stored
        // username. The reply is expected to be JSON whose boolean error is false on success, with
        // a bill_details array of objects that each carry blno as the key and val as the label.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders.example/app/recv_bill_list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                // The HUD is dismissed before parsing, so it also closes when the body is not
                // valid JSON.
                hud.dismiss();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if (!jsonResponse.getBoolean("error")) {
                        JSONArray jsonData = jsonResponse.getJSONArray("bill_details");
                        // Entries are appended after the placeholder. If getString throws partway
                        // through, the entries already added stay in the list, but
                        // notifyDataSetChanged is skipped and the error dialog is shown.
                        for (int x = 0; x < jsonData.length(); x++) {
                            JSONObject objectData = jsonData.getJSONObject(x);
                            //Add to arraylist for listData
                            billList.add(new GetSetSpinnerData(
                                    objectData.getString("blno"),
                                    objectData.getString("val")
                            ));
                        }
                        ((ArrayAdapter<?>) spinnerBill.getAdapter()).notifyDataSetChanged();
                        // Auto-selects the bill when the server returned exactly one, for example
                        // one bill_details item giving a list of placeholder plus one.
                        if (billList.size() == 2) {
                            spinnerBill.setSelection(1);
                        }
                    } else {
                        ShowErrorDialog.showError(ActivityAddPayments.this, "Oops...", jsonResponse.getString("message"));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowErrorDialog.showError(ActivityAddPayments.this, "Oops...", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                // Covers transport and HTTP failures; the dialog shows Volley's message text for
                // the error.
                ShowErrorDialog.showError(ActivityAddPayments.this, "Oops...", error.getMessage());
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> p = new HashMap<>();

                p.put("cid", cid);
                p.put("dldgr", ledger);
                p.put("unm", controller.getPersonUsername());
                p.put("brncd", branch);

                return p;
            }
        };
        RequestHandler.getInstance(ActivityAddPayments.this).addToRequestQueue(stringRequest);
        // Returns the shared list right away, before any response, so the caller can bind an
        // adapter that the response later refreshes.
        return billList;
    }

    private ArrayList<GetSetSpinnerData> getDiscountLedgerList() {
        hud.show();
        // Fetches the discount ledgers for the current user only. Items come from
        // dis_ledger_details with sl as the key and nm as the label; unlike the bill list, there
        // is no auto-selection in this handler.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders.example/app/dis_ladgr_list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                // Both list requests show and dismiss the same HUD instance, and the first
                // response to arrive closes it.
                hud.dismiss();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if (!jsonResponse.getBoolean("error")) {
                        JSONArray jsonData = jsonResponse.getJSONArray("dis_ledger_details");
                        for (int x = 0; x < jsonData.length(); x++) {
                            JSONObject objectData = jsonData.getJSONObject(x);
                            //Add to arraylist for listData
                            discountLedgerList.add(new GetSetSpinnerData(
                                    objectData.getString("sl"),
                                    objectData.getString("nm")
                            ));
                        }
                        ((ArrayAdapter<?>) spinnerDiscountLedger.getAdapter()).notifyDataSetChanged();
                    } else {
                        ShowErrorDialog.showError(ActivityAddPayments.this, "Oops...", jsonResponse.getString("message"));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowErrorDialog.showError(ActivityAddPayments.this, "Oops...", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                ShowErrorDialog.showError(ActivityAddPayments.this, "Oops...", error.getMessage());
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> p = new HashMap<>();
                p.put("unm", controller.getPersonUsername());
                return p;
            }
        };
        RequestHandler.getInstance(ActivityAddPayments.this).addToRequestQueue(stringRequest);
        return discountLedgerList;
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The two checks are independent ifs, but a click comes from only one view, so at most one
        // branch runs.
        if (v == backBtn) {
            onBackPressed();
        }
        if (v == addBtn) {
            // The inputs are trimmed, so an amount made only of spaces counts as empty; amount
            // content is not otherwise checked here and is sent as typed.
            String strAmount = amount.getText().toString().trim();
            String strDiscountAmount = discountAmount.getText().toString().trim();
            String strDiscountRemark = discountRemark.getText().toString().trim();
            // Checks run in order and stop at the first failure: a bill must be chosen before the
            // amount is checked, and the discount ledger, amount and remark are never required.
            if (sBill.equals("")) {
                Toast.makeText(ActivityAddPayments.this, "Please select bill", Toast.LENGTH_LONG).show();
            }
            else if (strAmount.equals("")) {
                Toast.makeText(ActivityAddPayments.this, "Please enter amount", Toast.LENGTH_LONG).show();
            }
            else {
                hud.show();
                // Sends the payment; a response with error false shows a success toast and
                // finishes the Activity, and any other response keeps the form open with an error
                // dialog.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders.example/app/recv_temp_add.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        hud.dismiss();
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            if (!jsonResponse.getBoolean("error")) {
                                Toast.makeText(ActivityAddPayments.this,
                                        "Bill added successfully", Toast.LENGTH_LONG).show();
                                // Closing the Activity returns to the screen that launched it;
                                // nothing is passed back.
                                finish();
                            } else {
                                ShowErrorDialog.showError(ActivityAddPayments.this, "Oops...", jsonResponse.getString("message"));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowErrorDialog.showError(ActivityAddPayments.this, "Oops...", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        ShowErrorDialog.showError(ActivityAddPayments.this, "Oops...", error.getMessage());
                    }
                }){
                    @Override
                    protected Map<String,String> getParams() throws AuthFailureError {
                        // strAmount and the other trimmed inputs are effectively final locals,
                        // fixed at click time, while sBill and sDiscountLedger are read from the
                        // fields when Volley builds the body.
                        Map<String,String> p = new HashMap<>();

                        p.put("blno", sBill);
                        p.put("amm", strAmount);
                        p.put("cid", cid);
                        p.put("brncd", branch);
                        // An empty sDiscountLedger and an empty damm are sent when no discount was
                        // entered.
                        p.put("disl", sDiscountLedger);
                        p.put("damm", strDiscountAmount);
                        p.put("ramm", rest_amount);
                        p.put("remk", strDiscountRemark);
                        p.put("unm", controller.getPersonUsername());

                        return p;
                    }
                };
                RequestHandler.getInstance(ActivityAddPayments.this).addToRequestQueue(stringRequest);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that the layout inflation in setContentView goes through
        // ViewPump and its registered interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
