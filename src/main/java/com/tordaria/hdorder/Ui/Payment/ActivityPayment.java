/*
 * Records a customer payment. The user picks a branch, customer, ledger and payment mode, sees the
 * customer's total due and the server's pending temporary bill rows, and then posts the payment.
 * Branches and customers come from the local database through DBController. Ledger and
 * payment-mode options, the total due, the temp rows and the final submit all go through Volley
 * requests queued on RequestHandler. Each selection is kept in a String field that spinner
 * listeners update before any request reads it in getParams. Choosing both a branch and a customer
 * fetches the due total and reloads the rows. The add buttons open ActivityAddPayments with the
 * current selection, onResume reloads the rows when the user comes back, and a successful submit
 * closes the activity.
 */
package com.tordaria.hdorder.Ui.Payment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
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
import com.tordaria.hdorder.Adapter.AdapterTempBill;
import com.tordaria.hdorder.GetSet.GetSetBillTemp;
import com.tordaria.hdorder.GetSet.GetSetSpinnerData;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.Connectivity;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RecyclerViewMargin;
import com.tordaria.hdorder.UtilHelper.RequestHandler;
import com.tordaria.hdorder.UtilHelper.ShowErrorDialog;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPayment extends AppCompatActivity implements View.OnClickListener{

    /**
     * Blocking, non-cancellable spinner shown while the ledger, pay-mode, total-due and submit
     * requests are in flight; the temp-row load uses progressBar instead.
     */
    private KProgressHUD hud;
    ImageButton backBtn;
    TextView submitBtn;
    SearchableSpinner spinnerLedger,spinnerPayMode,spinnerCustomer,spinnerBranch;
    /**
     * Static, so the views can be reached without an instance; each onCreate points them at the
     * newly inflated layout.
     */
    public static EditText total_receive_amount,rest_amount;
    EditText date, ref_no,nrrtn, total_due;
    /**
     * An empty string means "nothing chosen"; validation in onClick and openAddActivity checks for
     * exactly that value.
     */
    String sLedger = "",sLedgerName = "",sPaymode = "",sPaymodeName = "";
    /**
     * ledgerList and payModeList start empty, get a placeholder entry at index 0 in
     * populateSpinner, and have server rows appended after it.
     */
    ArrayList<GetSetSpinnerData> ledgerList = new ArrayList<>(),
            payModeList = new ArrayList<>(),customerList = new ArrayList<>(),branchList = new ArrayList<>();
    /**
     * Built in a field initializer with this as context, before onCreate runs; it is only queried
     * from onCreate onwards.
     */
    DBController controller = new DBController(this);
    public static LinearLayout addNewBtn1;
    public static LinearLayout addNewBtn2;
    RecyclerView recyclerProject;
    ProgressBar progressBar;
    AdapterTempBill adapter;
    /**
     * Replaced with a fresh object for every row parsed in getData, so each list entry is a
     * distinct instance.
     */
    GetSetBillTemp tempBill = new GetSetBillTemp();
    /**
     * This single list instance is handed to every adapter; getData clears and refills it in
     * place, and notifyDataSetChanged makes the adapter show the new contents.
     */
    ArrayList<GetSetBillTemp> itemList = new ArrayList<GetSetBillTemp>();
    /**
     * Static selections; nothing in this class resets them to empty, so a later instance of the
     * screen starts with the values the previous one left.
     */
    public static String sBranch = "",sCustomer = "";
    /**
     * Filled from the current calendar just before the date dialog opens, then used as its
     * starting date.
     */
    private int mYear, mMonth, mDay;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped here, before any layout is inflated, so ViewPump can
        // intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // initElements binds the views and starts the first network loads; listeners are attached
        // afterwards in onClickElements.
        initElements();
        onClickElements();
        checkNetwork();
    }

    private void checkNetwork() {
        // Only warns; the Ok action does nothing, the screen stays open, and requests already
        // queued by initElements are not cancelled.
        if (!Connectivity.isConnected(ActivityPayment.this)) {
            AlertView alert = new AlertView("No Network Found", "To use this feature you need to connect network", AlertStyle.DIALOG);
            alert.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                @Override
                public void onActionClick(AlertAction alertAction) {

                }
            }));
            alert.show(ActivityPayment.this);
        }
    }

    private void initElements() {
        // The HUD is built once and then shown and dismissed repeatedly by the request methods;
        // setCancellable(false) stops the user from dismissing it by hand.
        hud = KProgressHUD.create(ActivityPayment.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
        backBtn = findViewById(R.id.backBtn);
        submitBtn = findViewById(R.id.submitBtn);
        addNewBtn1 = findViewById(R.id.addNewBtn1);
        addNewBtn2 = findViewById(R.id.addNewBtn2);
        spinnerLedger = findViewById(R.id.spinnerLedger);
        spinnerPayMode = findViewById(R.id.spinnerPayMode);
        total_receive_amount = findViewById(R.id.total_receive_amount);
        spinnerCustomer = findViewById(R.id.spinnerCustomer);
        spinnerBranch = findViewById(R.id.spinnerBranch);
        date = findViewById(R.id.date);
        nrrtn = findViewById(R.id.nrrtn);
        ref_no = findViewById(R.id.ref_no);
        rest_amount = findViewById(R.id.rest_amount);
        total_due = findViewById(R.id.total_due);
        //set current date to date field
        DateFormat dateFormat = new SimpleDateFormat("dd-M-yyyy", Locale.getDefault());
        String currentDate = dateFormat.format(new Date());
        date.setText(currentDate);
        populateSpinner();
        // Keeps rest_amount in step with the typed total: each edit copies the whole trimmed text
        // across, so typing 1500 sets rest to 1, 15, 150 and then 1500.
        total_receive_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Overwrites any ramm value that getData placed in rest_amount; the reverse copy
                // never happens.
                rest_amount.setText(total_receive_amount.getText().toString().trim());
            }
        });
        //recyclerview to show all temp bill
        progressBar = findViewById(R.id.progressBar);
        // The layout manager and animator are set once here; fetchDataFromServer only swaps
        // adapters.
        recyclerProject = findViewById(R.id.recyclerProject);
        recyclerProject.setLayoutManager(new LinearLayoutManager(ActivityPayment.this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());

        //add margin decoration to recyclerview items
        RecyclerViewMargin decoration = new RecyclerViewMargin(0,1);
        // The decoration is added only here, because addItemDecoration stacks and a repeat call
        // would add a second copy.
        recyclerProject.addItemDecoration(decoration);
        // This first load runs before the user has chosen anything, so cid and brncd carry
        // whatever sCustomer and sBranch hold at that moment.
        fetchDataFromServer();
    }

    /**
     * Creates a new adapter over the list that getData returns at once, before its response
     * arrives; the list is filled later in the callback and the adapter refreshed through
     * notifyDataSetChanged.
     */
    private void fetchDataFromServer() {
        adapter = new AdapterTempBill(ActivityPayment.this, getData());
        recyclerProject.setAdapter(adapter);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so on first launch the temp rows are requested twice; on
        // returning from ActivityAddPayments it picks up rows added there.
        fetchDataFromServer();
    }
    /**
     * Hides the rows and both add buttons and shows progressBar until the response or error
     * callback decides what to show. The returned list is the shared itemList, still holding its
     * old contents at return time.
     */
    private ArrayList<GetSetBillTemp> getData() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        addNewBtn1.setVisibility(View.GONE);
        addNewBtn2.setVisibility(View.GONE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://orders.example/app/recv_temp.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response",response);
                // Cleared before parsing so rows from a previous customer or branch disappear even
                // if the response reports an error.
                itemList.clear();
                try {
                    JSONObject obj = new JSONObject(response);
                    // getBoolean throws JSONException when "error" is missing, which lands in the
                    // catch block with the list already cleared.
                    if(!obj.getBoolean("error")) {
                        JSONArray jsonarray = obj.getJSONArray("recv_details");
                        for(int i = 0; i < jsonarray.length(); i++){
                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                            tempBill = new GetSetBillTemp();
                            tempBill.setSl(jsonobject.getString("sl"));
                            tempBill.setBlno(jsonobject.getString("blno"));
                            tempBill.setAmm(jsonobject.getString("amm"));
                            tempBill.setDislam(jsonobject.getString("dislam"));
                            tempBill.setDamm(jsonobject.getString("damm"));
                            tempBill.setRemk(jsonobject.getString("remk"));
                            itemList.add(tempBill);
                            // Notifies inside the loop, so the adapter refreshes once per row;
                            // with three rows it is told three times.
                            adapter.notifyDataSetChanged();
                        }
                        // Only on success does the server's ramm replace rest_amount; the error
                        // and failure paths leave the field as it was.
                        rest_amount.setText(obj.getString("ramm"));
                        // Called after the loop so the button choice reflects the final row count.
                        placeAddItemBtn();
                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.VISIBLE);
                    } else {
                        // The list was cleared above, so placeAddItemBtn shows addNewBtn1 here.
                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.GONE);
                        placeAddItemBtn();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    recyclerProject.setVisibility(View.GONE);
                    placeAddItemBtn();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // itemList is not cleared on a network failure, so the button choice follows
                // whatever rows the previous load left.
                progressBar.setVisibility(View.GONE);
                recyclerProject.setVisibility(View.GONE);
                placeAddItemBtn();
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put("cid",sCustomer);
                params.put("brncd",sBranch);
                // tamm is whatever is in the receive-amount field at send time, possibly an empty
                // string.
                params.put("tamm",total_receive_amount.getText().toString().trim());
                params.put("unm",controller.getPersonUsername());
                return params;
            }
        };
        // Per-attempt timeout of 500000 ms, i.e. 500 seconds, with Volley's default retry count
        // and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestHandler.getInstance(ActivityPayment.this).addToRequestQueue(stringRequest);
        // Returns before the response arrives; callers must rely on notifyDataSetChanged rather
        // than the list's contents at this point.
        return itemList;
    }

    /**
     * Exactly one of the two add buttons is visible after this call: addNewBtn1 when there are no
     * rows, addNewBtn2 otherwise. Both open the same screen.
     */
    public void placeAddItemBtn() {
        if (itemList.size() == 0) {
            addNewBtn1.setVisibility(View.VISIBLE);
            addNewBtn2.setVisibility(View.GONE);
        } else {
            addNewBtn1.setVisibility(View.GONE);
            addNewBtn2.setVisibility(View.VISIBLE);
        }
    }

    private void populateSpinner() {
        //branch
        branchList = controller.getAllBranch();
        spinnerBranch.setTitle("Select Branch");
        ArrayAdapter<GetSetSpinnerData> branchAdapter = new ArrayAdapter<GetSetSpinnerData>(
                ActivityPayment.this, android.R.layout.simple_spinner_item, branchList);
        branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBranch.setAdapter(branchAdapter);
        spinnerBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is cast to the element type the adapter was built with; its sl is the
                // id sent to the server as brncd.
                GetSetSpinnerData selectedObject = (GetSetSpinnerData) adapterView.getSelectedItem();
                sBranch = selectedObject.getSl();
                // Loads only when both ids are set; it fetches the due total and reloads the temp
                // rows for the new pair.
                if(!(sCustomer.equals("")) && !(sBranch.equals(""))){
                    fetchAndSetTotalDue(sBranch, sCustomer);
                    fetchDataFromServer();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A level of "-1" lists every stored customer; any other level lists only customers linked
        // to the signed-in username.
        if (controller.getPersonLvl().equals("-1")) {
            customerList = controller.getAllCustomer();
        } else {
            customerList = controller.getCustomerAgainstUsername(controller.getPersonUsername());
        }
        spinnerCustomer.setTitle("Select Customer");
        ArrayAdapter<GetSetSpinnerData> customerAdapter = new ArrayAdapter<GetSetSpinnerData>(
                ActivityPayment.this, android.R.layout.simple_spinner_item, customerList);
        customerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCustomer.setAdapter(customerAdapter);
        spinnerCustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GetSetSpinnerData selectedObject = (GetSetSpinnerData) adapterView.getSelectedItem();
                // sCustomer is updated before the branch check, so a customer picked before a
                // branch is remembered and used once a branch is chosen.
                sCustomer = selectedObject.getSl();
                if (!sCustomer.equals("")) {
                    // Without a branch, only a toast is shown; the due total is not requested.
                    if(sBranch.equals("")){
                        Toast.makeText(ActivityPayment.this, "Please select branch", Toast.LENGTH_SHORT).show();
                    } else {
                        fetchAndSetTotalDue(sBranch, sCustomer);
                    }
                }
                // Same both-set rule as the branch listener, so picking either spinner last
                // triggers the row reload.
                if(!(sCustomer.equals("")) && !(sBranch.equals(""))){
                    fetchDataFromServer();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //ledger spinner
        spinnerLedger.setTitle("Select Ledger");
        // Placeholder with an empty sl at index 0; choosing it counts as "no ledger" under the
        // empty-string rule.
        ledgerList.add(new GetSetSpinnerData("", "Select ledger"));
        // Online, the adapter is bound to the same ledgerList instance that getLedgerList fills
        // asynchronously, so the later notifyDataSetChanged on this adapter shows the server rows.
        if (Connectivity.isConnected(this)) {
            ArrayAdapter<GetSetSpinnerData> ledgerAdapter = new ArrayAdapter<GetSetSpinnerData>(
                    ActivityPayment.this, android.R.layout.simple_spinner_item, getLedgerList());
            ledgerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerLedger.setAdapter(ledgerAdapter);
            spinnerLedger.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    GetSetSpinnerData selectedObject = (GetSetSpinnerData) adapterView.getSelectedItem();

                    // The placeholder clears sLedger in this online listener, which makes the
                    // submit and add checks fail until a real ledger is chosen.
                    if (!selectedObject.getSl().equals("")) {
                        sLedger = selectedObject.getSl();
                        sLedgerName = selectedObject.getName();
                    } else {
                        sLedger = "";
                    }
                    // Ledger ids "5" and "7" lock the receive-amount field; any other id,
                    // including the cleared value, unlocks it again.
                    if (sLedger.equals("5") || sLedger.equals("7") ) {
                        total_receive_amount.setEnabled(false);
                    } else {
                        total_receive_amount.setEnabled(true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Auto-selects when exactly one real ledger follows the placeholder (size 2); the
            // response handler repeats this check after appending server rows.
            if (ledgerList.size() == 2) {
                spinnerLedger.setSelection(1);
            }
        } else {
            // Offline, the spinner holds only the placeholder, and this listener neither clears
            // sLedger nor changes whether the amount field is enabled.
            ArrayAdapter<GetSetSpinnerData> ledgerAdapter = new ArrayAdapter<GetSetSpinnerData>(
                    ActivityPayment.this, android.R.layout.simple_spinner_item, ledgerList);
            ledgerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerLedger.setAdapter(ledgerAdapter);
            spinnerLedger.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    GetSetSpinnerData selectedObject = (GetSetSpinnerData) adapterView.getSelectedItem();

                    if (!selectedObject.getSl().equals("")) {
                        sLedger = selectedObject.getSl();
                        sLedgerName = selectedObject.getName();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            if (ledgerList.size() == 2) {
                spinnerLedger.setSelection(1);
            }
        }

        //payment mode spinner
        spinnerPayMode.setTitle("Select Payment Mode");
        // Same placeholder convention as the ledger list: empty sl at index 0 means no payment
        // mode chosen.
        payModeList.add(new GetSetSpinnerData("", "Select pay mode"));
        if (Connectivity.isConnected(this)) {
            ArrayAdapter<GetSetSpinnerData> payModeAdapter = new ArrayAdapter<GetSetSpinnerData>(
                    ActivityPayment.this, android.R.layout.simple_spinner_item, getPayModeList());
            payModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerPayMode.setAdapter(payModeAdapter);
            spinnerPayMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    GetSetSpinnerData selectedObject = (GetSetSpinnerData) adapterView.getSelectedItem();

                    // Selecting the placeholder leaves the previous sPaymode in place, so once a
                    // mode is chosen this spinner cannot make it empty again.
                    if (!selectedObject.getSl().equals("")) {
                        sPaymode = selectedObject.getSl();
                        sPaymodeName = selectedObject.getName();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Size 2 means placeholder plus one mode, in which case that mode is selected for the
            // user.
            if (payModeList.size() == 2) {
                spinnerPayMode.setSelection(1);
            }
        } else {
            ArrayAdapter<GetSetSpinnerData> payModeAdapter = new ArrayAdapter<GetSetSpinnerData>(
                    ActivityPayment.this, android.R.layout.simple_spinner_item, payModeList);
            payModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerPayMode.setAdapter(payModeAdapter);
            spinnerPayMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    GetSetSpinnerData selectedObject = (GetSetSpinnerData) adapterView.getSelectedItem();

                    if (!selectedObject.getSl().equals("")) {
                        sPaymode = selectedObject.getSl();
                        sPaymodeName = selectedObject.getName();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            if (payModeList.size() == 2) {
                spinnerPayMode.setSelection(1);
            }
        }
    }

    /**
     * The parameters share names with the static fields and shadow them; getParams sends the
     * values passed at call time, not the fields' later contents.
     */
    private void fetchAndSetTotalDue(final String sBranch, final String sCustomer) {
        if (Connectivity.isConnected(ActivityPayment.this)) {
            // The HUD stays up until one of the two callbacks dismisses it.
            hud.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://orders.example/app/total_due.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("Response", response);
                    hud.dismiss();
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (!obj.getBoolean("error")) {
                            // Success puts the server's "total" string into total_due unchanged;
                            // no number parsing or formatting is done.
                            total_due.setText(obj.getString("total"));
                        } else {
                            // A server-reported error shows its "message" text; total_due keeps
                            // its previous value.
                            ShowErrorDialog.showError(ActivityPayment.this, "Oops...", obj.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ShowErrorDialog.showError(ActivityPayment.this, "Oops...", e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hud.dismiss();
                    ShowErrorDialog.showError(ActivityPayment.this, "Oops...", error.getMessage());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("cid", sCustomer);
                    params.put("brncd", sBranch);
                    params.put("unm", controller.getPersonUsername());
                    return params;
                }
            };
            RequestHandler.getInstance(ActivityPayment.this).addToRequestQueue(stringRequest);
        } else {
            // Without a connection no request is made, and total_due keeps its last value.
            AlertView alert = new AlertView("No Network Found", "To use this feature you need to connect network", AlertStyle.DIALOG);
            alert.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                @Override
                public void onActionClick(AlertAction alertAction) {

                }
            }));
            alert.show(ActivityPayment.this);
        }
    }

    /**
     * Queues the pay-mode request and returns payModeList at once, so the adapter built on it
     * starts with just the placeholder.
     */
    private ArrayList<GetSetSpinnerData> getPayModeList() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://orders.example/app/payment_mode.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                hud.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    if (!obj.getBoolean("error")) {
                        JSONArray payModes = obj.getJSONArray("payment_mode");
                        for (int i = 0; i < payModes.length(); i++) {
                            JSONObject jsonobj = payModes.getJSONObject(i);
                            // Server rows are appended after the placeholder in response order;
                            // the list is not cleared first.
                            payModeList.add(new GetSetSpinnerData(jsonobj.getString("sl"),
                                    jsonobj.getString("nm")));
                        }
                        ((ArrayAdapter<?>) spinnerPayMode.getAdapter()).notifyDataSetChanged();
                        // After the refresh, a single returned mode (placeholder plus one) is
                        // selected automatically, which fires the pay-mode listener and sets
                        // sPaymode.
                        if (payModeList.size() == 2) {
                            spinnerPayMode.setSelection(1);
                        }
                    } else {
                        // On a server error the list keeps only the placeholder, so submit will
                        // stop at the payment-mode check.
                        ShowErrorDialog.showError(ActivityPayment.this, "Oops...", obj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowErrorDialog.showError(ActivityPayment.this, "Oops...", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                ShowErrorDialog.showError(ActivityPayment.this, "Oops...", error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The username from the local database is the only parameter for this request.
                params.put("unm", controller.getPersonUsername());
                return params;
            }
        };
        RequestHandler.getInstance(ActivityPayment.this).addToRequestQueue(stringRequest);

        return payModeList;
    }
    /**
     * Same pattern as getPayModeList, reading "ledger_details" into ledgerList and returning the
     * list before the response arrives.
     */
    private ArrayList<GetSetSpinnerData> getLedgerList() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://orders.example/app/ladgr_list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                hud.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    if (!obj.getBoolean("error")) {
                        JSONArray ledgerNames = obj.getJSONArray("ledger_details");
                        for (int i = 0; i < ledgerNames.length(); i++) {
                            JSONObject jsonobj = ledgerNames.getJSONObject(i);
                            ledgerList.add(new GetSetSpinnerData(jsonobj.getString("sl"),
                                    jsonobj.getString("nm")));
                        }
                        ((ArrayAdapter<?>) spinnerLedger.getAdapter()).notifyDataSetChanged();
                        if (ledgerList.size() == 2) {
                            // Auto-selection here fires the online ledger listener, which sets
                            // sLedger and applies the "5"/"7" lock on the amount field.
                            spinnerLedger.setSelection(1);
                        }
                    } else {
                        ShowErrorDialog.showError(ActivityPayment.this, "Oops...", obj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowErrorDialog.showError(ActivityPayment.this, "Oops...", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                ShowErrorDialog.showError(ActivityPayment.this, "Oops...", error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("unm", controller.getPersonUsername());
                return params;
            }
        };
        RequestHandler.getInstance(ActivityPayment.this).addToRequestQueue(stringRequest);

        return ledgerList;
    }

    /**
     * The activity is the single click listener for these five views; onClick tells them apart by
     * reference.
     */
    private void onClickElements() {
        backBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        addNewBtn1.setOnClickListener(this);
        addNewBtn2.setOnClickListener(this);
        date.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Separate if statements rather than else-if; since the views are distinct, at most one
        // branch matches a given click.
        if(v == backBtn){
            onBackPressed();
        }
        if(v == submitBtn){
            // Values are captured once as finals, so the request sends what was on screen when
            // Submit was tapped, even if fields change while the dialog is open.
            final String sDate = date.getText().toString().trim();
            final String sNrrtn = nrrtn.getText().toString().trim();
            final String sRef = ref_no.getText().toString().trim();
            final String sTotal_receive = total_receive_amount.getText().toString().trim();
            final String sRest = rest_amount.getText().toString().trim();
            // Checks run in order date, customer, ledger, payment mode, total, and the first
            // failure shows its toast. Branch and rest amount are not checked here.
            if(sDate.equals("")){
                Toast.makeText(ActivityPayment.this,
                        "Please select date", Toast.LENGTH_LONG).show();
            } else if (sCustomer.equals("")) {
                Toast.makeText(ActivityPayment.this,
                        "Please select customer", Toast.LENGTH_LONG).show();
            } else if (sLedger.equals("")) {
                Toast.makeText(ActivityPayment.this,
                        "Please select ledger", Toast.LENGTH_LONG).show();
            } else if(sPaymode.equals("")){
                Toast.makeText(ActivityPayment.this,
                        "Please select payment mode", Toast.LENGTH_LONG).show();
            } else if (sTotal_receive.equals("")) {
                Toast.makeText(ActivityPayment.this,
                        "Please enter total receive amount", Toast.LENGTH_LONG).show();
            } else {
                // Nothing is sent until the user taps Yes; No closes the dialog and leaves the
                // form as it is.
                AlertView alert = new AlertView("Do you want to submit this payment?", "", AlertStyle.DIALOG);
                alert.addAction(new AlertAction("Yes", AlertActionStyle.POSITIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction alertAction) {
                        hud.show();
                        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                                "https://orders.example/app/recvs.php", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("Response", response);
                                hud.dismiss();
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    // A success response shows a dialog, and the activity finishes
                                    // only when its Ok action is tapped.
                                    if (!obj.getBoolean("error")) {
                                        //Show done dialog
                                        AlertView alert = new AlertView("Payment Submitted Successfully", "Your payment has been successfully submitted", AlertStyle.DIALOG);
                                        alert.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                            @Override
                                            public void onActionClick(AlertAction alertAction) {
                                                finish();
                                            }
                                        }));
                                        alert.show(ActivityPayment.this);
                                    } else {
                                        // On a server error the screen stays open with all entries
                                        // kept, so the user can resubmit.
                                        ShowErrorDialog.showError(ActivityPayment.this, "Oops...", obj.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ShowErrorDialog.showError(ActivityPayment.this, "Oops...", e.getMessage());
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hud.dismiss();
                                ShowErrorDialog.showError(ActivityPayment.this, "Oops...", error.getMessage());
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                // sBranch is the static field read at send time, while the other
                                // values come from the finals captured at tap time.
                                params.put("brncd",sBranch);
                                params.put("dt", sDate);
                                params.put("cid", sCustomer);
                                params.put("dldgr", sLedger);
                                params.put("paymtd", sPaymode);
                                params.put("tamm", sTotal_receive);
                                params.put("refno", sRef);
                                params.put("ramm", sRest);
                                params.put("nrtn", sNrrtn);
                                params.put("unm", controller.getPersonUsername());
                                return params;
                            }
                        };
                        RequestHandler.getInstance(ActivityPayment.this).addToRequestQueue(stringRequest);
                    }
                }));
                alert.addAction(new AlertAction("No", AlertActionStyle.NEGATIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction alertAction) {

                    }
                }));
                alert.show(ActivityPayment.this);
            }
        }
        if(v == date){
            // Get Current Date
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // monthOfYear is zero-based, hence the +1; the day is not padded, so
                            // the fifth of the third month becomes "5-3-" plus the year, while the
                            // initial text uses "05-3-".
                            date.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }
        // Both add buttons share openAddActivity; only one is visible at a time, as chosen by
        // placeAddItemBtn.
        if(v == addNewBtn1){
            openAddActivity();
        }
        if(v == addNewBtn2){
            openAddActivity();
        }
    }

    /**
     * Checks branch, customer, ledger and then rest_amount. rest_amount is filled either by the
     * watcher copying the typed total or by the server's ramm, which is why an empty value asks
     * for the receive amount.
     */
    private void openAddActivity() {
        if(sBranch.equals("")){
            Toast.makeText(ActivityPayment.this, "Please select branch",
                    Toast.LENGTH_LONG).show();
        } else if(sCustomer.equals("")){
            Toast.makeText(ActivityPayment.this, "Please select customer",
                    Toast.LENGTH_LONG).show();
        } else if (sLedger.equals("")) {
            Toast.makeText(ActivityPayment.this,
                    "Please select ledger", Toast.LENGTH_LONG).show();
        }
        else if(rest_amount.getText().toString().trim().equals("")){
            Toast.makeText(ActivityPayment.this, "Please enter total receive amount",
                    Toast.LENGTH_LONG).show();
        }
        else{
            // Passes the current selections and both amounts as string extras; the rows added
            // there are reloaded by onResume when the user returns.
            Intent intent = new Intent(ActivityPayment.this,ActivityAddPayments.class);
            intent.putExtra("cid",sCustomer);
            intent.putExtra("ledger",sLedger);
            intent.putExtra("branch",sBranch);
            intent.putExtra("total_receive_amount", total_receive_amount.getText().toString().trim());
            intent.putExtra("rest_amount", rest_amount.getText().toString().trim());
            startActivity(intent);
        }
    }
}
