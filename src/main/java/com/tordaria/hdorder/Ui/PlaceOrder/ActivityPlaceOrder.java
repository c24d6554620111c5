/*
 * Lets a user pick a customer and a branch, review the pending order lines held on the server for
 * that customer, and submit them as an order through Volley POST requests. Customer and branch
 * lists come from the local DBController, and each selection stores its id in sCustomer or
 * sBranch, which every later request reads as a form parameter. Choosing a customer reloads the
 * pending lines. Once both ids are set, a credit-limit request fills finalCLimit, finalDue and
 * isLimitCheck, which the place button consults before asking for confirmation. The add buttons
 * open ActivityAddOrderProduct, and onResume reloads the lines when the user comes back.
 */
package com.tordaria.hdorder.Ui.PlaceOrder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.AlertView;
import com.irozon.alertview.interfaces.AlertActionListener;
import com.irozon.alertview.objects.AlertAction;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.hdorder.Adapter.AdapterTempOrderItem;
import com.tordaria.hdorder.GetSet.GetSetSpinnerData;
import com.tordaria.hdorder.GetSet.GetSetTempOrderItem;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.Connectivity;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RecyclerViewMargin;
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

public class ActivityPlaceOrder extends AppCompatActivity implements View.OnClickListener {

    ImageButton backBtn;
    TextView placeBtn;
    SearchableSpinner spinnerBranch;
    SearchableSpinner spinnerCustomer;
    /**
     * Static fields. After each list load finishes, placeAddItemBtn makes exactly one of these two
     * visible, and both open the same add-product screen.
     */
    public static LinearLayout addNewBtn1;
    public static LinearLayout addNewBtn2;

    ProgressBar progressBar;
    RecyclerView recyclerProject;
    AdapterTempOrderItem adapter;

    private KProgressHUD hud;

    /**
     * Local store for the logged-in person's username and level and for the customer and branch
     * lists; it is built at field initialisation with the activity as its context.
     */
    DBController controller = new DBController(this);
    /**
     * An empty string means no branch is chosen yet. sBranch holds the selected entry's sl id and
     * is checked by fetchLimit, by placing and by both add buttons.
     */
    String sBranchName="", sBranch="";
    ArrayList<GetSetSpinnerData> customerList=new ArrayList<>();
    ArrayList<GetSetSpinnerData> branchList=new ArrayList<>();
    /**
     * Id (sl) of the selected customer, empty until a selection is made; it is sent as cid in
     * every request.
     */
    String sCustomer="";

    /**
     * The adapter is given this same list object, so clearing and refilling it in place and
     * notifying the adapter shows the new rows.
     */
    ArrayList<GetSetTempOrderItem> itemList=new ArrayList<>();
    /**
     * Reassigned for each JSON row, so each entry added to itemList is a separate object.
     */
    GetSetTempOrderItem tempOrderItem=new GetSetTempOrderItem();

    LinearLayout limitContent;
    TextView climit,due;
    /**
     * Credit limit and due as text from the last limit response; they are parsed to double only
     * when placing. isLimitCheck is true only when the pair is not exactly "0" and "0", and the
     * comparison is on text, so "0.00" counts as nonzero.
     */
    String finalCLimit = "",finalDue = "";
    boolean isLimitCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initElements must run before onClickElements, because the listeners are attached to
        // views that initElements looks up.
        setContentView(R.layout.activity_place_order);

        initElements();
        onClickElements();
        checkNetwork();
    }

    /**
     * Only warns. The Ok action does nothing, and the screen stays open and still sends its
     * requests.
     */
    private void checkNetwork() {
        boolean isConnected=Connectivity.isConnected(this);
        if(!isConnected){
            //No network found
            final AlertView alert=new AlertView("No Network Found","To use this feature you need to connect network", AlertStyle.DIALOG);
            alert.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                @Override public void onActionClick(AlertAction action) {
                }
            }));
            alert.show(this);
        }
    }

    private void initElements() {
        // Non-cancellable spinner with a 50% dim. It is shown around the limit and order requests
        // and dismissed by their response or error listeners.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
        backBtn=findViewById(R.id.backBtn);
        placeBtn=findViewById(R.id.placeBtn);
        spinnerCustomer=findViewById(R.id.spinnerCustomer);
        addNewBtn1=findViewById(R.id.addNewBtn1);
        addNewBtn2=findViewById(R.id.addNewBtn2);

        spinnerBranch=findViewById(R.id.spinnerBranch);

        limitContent = findViewById(R.id.limitContent);
        limitContent.setVisibility(View.GONE);
        climit = findViewById(R.id.climit);
        due = findViewById(R.id.due);

        // Reads the customer and branch lists from the local database before the list view is set
        // up.
        populateSpinner();

        progressBar = findViewById(R.id.progressBar);
        recyclerProject = findViewById(R.id.recyclerProject);
        recyclerProject.setLayoutManager(new LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());

        //add recycler view margin
        RecyclerView.ItemDecoration itemDecoration = new
                RecyclerViewMargin(0, 1);
        recyclerProject.addItemDecoration(itemDecoration);

        // First list load. sCustomer is still empty at this point, so the request goes out with an
        // empty cid.
        fetchDataFromServer();
    }

    /**
     * Builds a new adapter over itemList on every call. getData hands back that list at once and
     * fills it later from the response.
     */
    private void fetchDataFromServer() {
        adapter = new AdapterTempOrderItem(this, getData());
        recyclerProject.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchDataFromServer();
    }

    /**
     * Hides the list and both add buttons while the request is in flight. Every outcome (success,
     * error flag, bad JSON, network error) hides the progress bar and calls placeAddItemBtn, so
     * one add button comes back.
     */
    private ArrayList<GetSetTempOrderItem> getData() {

        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        addNewBtn1.setVisibility(View.GONE);
        addNewBtn2.setVisibility(View.GONE);

        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://orders.example/app/temp_order_list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("response",response);
                // Cleared only when a response arrives, so the old rows stay in the list until
                // then.
                itemList.clear();

                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // A true error flag leaves itemList empty after the clear above, so
                    // placeAddItemBtn shows addNewBtn1 and the list stays hidden.
                    if(!jsonObject.getBoolean("error")){
                        JSONArray jsonArray=jsonObject.getJSONArray("gd_details");
                        for(int i=0; i<jsonArray.length(); i++){
                            JSONObject requestObject = jsonArray.getJSONObject(i);
                            tempOrderItem=new GetSetTempOrderItem();
                            tempOrderItem.setSl(requestObject.getString("sl"));
                            tempOrderItem.setCat(requestObject.getString("cat"));
                            tempOrderItem.setScat(requestObject.getString("scat"));
                            tempOrderItem.setPnm(requestObject.getString("pnm"));
                            tempOrderItem.setQty(requestObject.getString("qty"));
                            tempOrderItem.setEby(requestObject.getString("eby"));

                            itemList.add(tempOrderItem);
                            adapter.notifyDataSetChanged();
                        }
                        // Called after the loop so the button choice reflects the full count. For
                        // example, 3 rows shows addNewBtn2, while 0 rows shows addNewBtn1
                        // alongside a visible but empty list.
                        placeAddItemBtn();
                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.VISIBLE);
                    }else{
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
                progressBar.setVisibility(View.GONE);
                recyclerProject.setVisibility(View.GONE);
                placeAddItemBtn();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map=new HashMap<>();
                // Volley reads getParams when it builds the request body, so cid carries the value
                // sCustomer has at send time.
                map.put("unm", controller.getPersonUsername());
                map.put("cid", sCustomer);
                return map;
            }
        };

        // 500 * 1000 = 500,000 ms, about 8.3 minutes per attempt, combined with Volley's default
        // retry count and backoff multiplier.
        int socketTimeout = 500 * 1000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);

        // Returned before the response arrives; callers get the live list that the listener fills
        // later, not a finished result.
        return itemList;
    }

    /**
     * Zero items shows addNewBtn1 and hides addNewBtn2, and any other count does the reverse, so
     * exactly one add button is visible.
     */
    public void placeAddItemBtn() {
        if(itemList.size()==0){
            addNewBtn1.setVisibility(View.VISIBLE);
            addNewBtn2.setVisibility(View.GONE);
        }else {
            addNewBtn1.setVisibility(View.GONE);
            addNewBtn2.setVisibility(View.VISIBLE);
        }
    }

    private void populateSpinner() {

        //Get all customer according to login status
        if(controller.getPersonLvl().equals("-1")){
            customerList=controller.getAllCustomer();
        }else{
            customerList=controller.getCustomerAgainstUsername(controller.getPersonUsername());
        }

        spinnerCustomer.setTitle("Select Customer");
        ArrayAdapter<GetSetSpinnerData> customerAdapter=new ArrayAdapter<GetSetSpinnerData>(this,android.R.layout.simple_spinner_item, customerList);
        customerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCustomer.setAdapter(customerAdapter);
        spinnerCustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the chosen entry from the adapter; its sl becomes the customer id for
                // later requests.
                GetSetSpinnerData sp = (GetSetSpinnerData) parent.getSelectedItem();
                sCustomer=sp.getSl();
                // Reloads the pending lines for the new customer. The limit is fetched again only
                // when a branch is already set, which avoids fetchLimit's prompt to select both.
                fetchDataFromServer();
                if(!sBranch.equals(""))
                    fetchLimit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //Get all branches
        branchList=controller.getAllBranch();

        spinnerBranch.setTitle("Select Branch");
        ArrayAdapter<GetSetSpinnerData> branchAdapter=new ArrayAdapter<GetSetSpinnerData>(this,android.R.layout.simple_spinner_item, branchList);
        branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBranch.setAdapter(branchAdapter);
        spinnerBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GetSetSpinnerData sp = (GetSetSpinnerData) parent.getSelectedItem();

                //fetch the credit limit for the selected branch
                if(!sp.getSl().equals("")) {
                    sBranch = sp.getSl();
                    sBranchName = sp.getName();

                    fetchLimit();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void fetchLimit() {

        // Clears the previous result first. If this request then fails, the place check sees
        // isLimitCheck as false instead of a limit left over from another customer or branch.
        finalCLimit = "";
        finalDue = "";
        isLimitCheck = false;
        limitContent.setVisibility(View.GONE);

        // Both ids are sent, as cid and bcd, so the request is made only when neither is empty.
        if(!sCustomer.equals("") && !sBranch.equals("")) {
            hud.show();
            StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://orders.example/app/cust_limit.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("Response",response);
                    hud.dismiss();

                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        if(!jsonObject.getBoolean("error")){
                            finalCLimit = jsonObject.getString("credit_limit");
                            finalDue = jsonObject.getString("due");
                            // A pair of "0" and "0" keeps the panel hidden and lets placing skip
                            // the limit check. Any other pair is shown and enforced.
                            if(finalDue.equals("0") && finalCLimit.equals("0")){
                                isLimitCheck = false;
                                limitContent.setVisibility(View.GONE);
                            }else{
                                isLimitCheck = true;
                                climit.setText(finalCLimit);
                                due.setText(finalDue);
                                limitContent.setVisibility(View.VISIBLE);
                            }
                        }else{
                            // A server error flag shows the server's message, and isLimitCheck
                            // stays false from the reset above.
                            ShowErrorDialog.showError(ActivityPlaceOrder.this,"Oops...",jsonObject.getString("message"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ShowErrorDialog.showError(ActivityPlaceOrder.this,"Oops...",e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hud.dismiss();
                    ShowErrorDialog.showError(ActivityPlaceOrder.this,"Oops...",error.getMessage());
                }
            }){
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map=new HashMap<>();
                    map.put("cid", sCustomer);
                    map.put("bcd", sBranch);
                    map.put("unm", controller.getPersonUsername());
                    return map;
                }
            };

            RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
        }else{
            Toast.makeText(this, "Please select customer and brand", Toast.LENGTH_SHORT).show();
        }
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        placeBtn.setOnClickListener(this);
        addNewBtn1.setOnClickListener(this);
        addNewBtn2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v==backBtn){
            onBackPressed();
        }if(v==placeBtn){
            // The checks run in the order customer, branch, items. The first one that fails shows
            // its toast and stops the flow.
            if(sCustomer.equals("")){
                Toast.makeText(this,"Please select customer",Toast.LENGTH_LONG).show();
            }else if(sBranch.equals("")){
                Toast.makeText(this,"Please select branch",Toast.LENGTH_LONG).show();
            }else if(itemList.size()<1){
                Toast.makeText(this,"Please add some products",Toast.LENGTH_LONG).show();
            }else{

                // Blocks only when a limit was loaded, the due exceeds it, and the user's level is
                // not "-1". For example, due 1500 against limit 1000 blocks, while due 800 against
                // limit 1000 goes on to the confirm dialog.
                if(isLimitCheck && (Double.parseDouble(finalDue) > Double.parseDouble(finalCLimit) && !controller.getPersonLvl().equals("-1"))){
                    Toast.makeText(this,"Credit Limit Exceeded, Please contact administrator",Toast.LENGTH_LONG).show();
                }else{
                    AlertView alert=new AlertView("Do you want to submit this order?","", AlertStyle.DIALOG);
                    alert.addAction(new AlertAction("Yes", AlertActionStyle.POSITIVE, new AlertActionListener() {
                        @Override
                        public void onActionClick(AlertAction action) {
                            hud.show();

                            StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://orders.example/app/order.php", new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d("Response", response);
                                    hud.dismiss();

                                    try {
                                        JSONObject jsonObject=new JSONObject(response);
                                        if(!jsonObject.getBoolean("error")){

                                            final AlertView alert=new AlertView("Order Placed Successfully","Your order has been successfully placed", AlertStyle.DIALOG);
                                            alert.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                                @Override public void onActionClick(AlertAction action) {
                                                    // The screen closes only after the user taps Ok on
                                                    // the success dialog; on error it stays open with
                                                    // the lines still listed.
                                                    finish();
                                                }
                                            }));
                                            alert.show(ActivityPlaceOrder.this);

                                        }else{
                                            ShowErrorDialog.showError(ActivityPlaceOrder.this,"Oops...",jsonObject.getString("message"));
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ShowErrorDialog.showError(ActivityPlaceOrder.this,"Oops...",e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    hud.dismiss();
                                    ShowErrorDialog.showError(ActivityPlaceOrder.this,"Oops...",error.getMessage());
                                    error.printStackTrace();
                                }
                            }){
                                @Override
                                protected Map<String, String> getParams() {
                                    // The order request carries only customer, branch and the
                                    // username, sent twice as eby and unm. No item lines are
                                    // included in the parameters.
                                    Map<String, String> map=new HashMap<>();
                                    map.put("cid", sCustomer);
                                    map.put("bcd", sBranch);
                                    map.put("eby", controller.getPersonUsername());
                                    map.put("unm", controller.getPersonUsername());
                                    return map;
                                }
                            };

                            // Uses the same 500,000 ms timeout as the list load, so the
                            // non-cancellable HUD can stay up that long for each attempt.
                            int socketTimeout = 500 * 1000;
                            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                            stringRequest.setRetryPolicy(policy);
                            RequestHandler.getInstance(ActivityPlaceOrder.this).addToRequestQueue(stringRequest);
                        }
                    }));
                    // No only closes the dialog, and nothing is sent.
                    alert.addAction(new AlertAction("No", AlertActionStyle.NEGATIVE, new AlertActionListener() {
                        @Override public void onActionClick(AlertAction action) {
                        }
                    }));
                    alert.show(this);
                }

            }
        }if(v==addNewBtn1){
            if(sCustomer.equals("")){
                Toast.makeText(this,"Please select customer",Toast.LENGTH_LONG).show();
            }else if(sBranch.equals("")){
                Toast.makeText(this,"Please select branch",Toast.LENGTH_LONG).show();
            }else {
                // Both add buttons start the same screen with the customer id as cid. The branch
                // must be selected but is not passed along.
                Intent intent=new Intent(this, ActivityAddOrderProduct.class);
                intent.putExtra("cid",sCustomer);
                startActivity(intent);
            }
        }if(v==addNewBtn2){
            if(sCustomer.equals("")){
                Toast.makeText(this,"Please select customer",Toast.LENGTH_LONG).show();
            }else if(sBranch.equals("")){
                Toast.makeText(this,"Please select branch",Toast.LENGTH_LONG).show();
            }else {
                Intent intent=new Intent(this, ActivityAddOrderProduct.class);
                intent.putExtra("cid",sCustomer);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump before the activity uses it, so this screen's view
        // inflation goes through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
