/*
 * Lets a user build an order row by row against a remote server and then submit it. Every exchange
 * is a Volley request queued on the shared RequestHandler, and every reply is JSON with a boolean
 * error flag. On start it reads the customer from the Intent, loads the rows already saved under
 * the DBController username into the RecyclerView through fetchList and getList, and preloads the
 * full product list. The add button opens a dialog of chained searchable spinners, category to
 * brand to product to godown, whose picks send lookups that refill parallel name and id lists,
 * where entry 0 is a prompt with an empty id. Saving a row posts the chosen ids and quantity and
 * reloads the row list, which resets the static count. Submit needs count of at least one, asks
 * for confirmation, posts just the username and closes the screen on success.
 */
package com.tordaria.hdorder;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.hdorder.Adapter.AdapterPlacedList;
import com.tordaria.hdorder.GetSet.GetSetPlacedList;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RequestHandler;
import com.tordaria.hdorder.UtilHelper.ShowErrorDialog;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so the back, add and submit views all share the one
 * onClick method, which tells them apart by comparing references.
 */
public class ActivityPlaceOrder extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read only inside the request getParams methods, for the username sent as eby or uname; the
     * godown and brand lookups send no username at all.
     */
    DBController controller = new DBController(this);
    ImageButton backButton;
    TextView addBtn,submitBtn;
    private ProgressDialog progress;
    /**
     * Numbers the loaded rows from 1 as getList builds them, so the first row gets num "1" and the
     * fifth gets "5". It is also the row total that the submit button checks.
     */
    public static int count = 0;
    /**
     * Both HUDs are non-cancellable, so once shown the screen stays blocked until a response or
     * error callback dismisses them. hud2 is used only by fetchAllProduct; hud is used by every
     * other request in this class.
     */
    private KProgressHUD hud,hud2;
    LinearLayout emptylayout, tableheader;
    RecyclerView recyclerItem;
    AdapterPlacedList adapter;
    /**
     * sCustomer is fixed once in onCreate. The other five are overwritten on each Save tap in the
     * add dialog and are read again when Volley builds that request's body.
     */
    String sCustomer, sCategory, sBrand, sProduct, sQty, sBcd;
    /**
     * Each name list pairs by index with the id list of the same prefix: entry 0 is a prompt with
     * an empty id, and a spinner position picks the id at that same index. Only productName and
     * productSl exist from construction. The category, brand and godown lists are created each
     * time the add dialog opens, and getCustomer needs its two lists assigned first, since its
     * first step clears them.
     */
    List<String> customerName, customerSl, godownName, productName = new ArrayList<>(), godownSl, categoryName, productSl = new ArrayList<>(), brandName, categorySl, brandSl;
    /**
     * Reused across reloads: getList clears and refills this same object, and fetchList hands it
     * to each new adapter it builds.
     */
    ArrayList<GetSetPlacedList> itemList = new ArrayList<>();
    /**
     * Holds the row being built; getList replaces it with a new object for each row, so every
     * entry added to itemList is a distinct object.
     */
    GetSetPlacedList placedOrder = new GetSetPlacedList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order_old);

        // The starting Intent must carry extras holding a "customer" string, since getExtras()
        // returning null would throw here. An empty value makes the add dialog refuse every row
        // with "Something Wrong...".
        sCustomer = getIntent().getExtras().getString("customer");

        progress = new ProgressDialog(ActivityPlaceOrder.this);
        progress.setMessage("Loading products...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        // initElements must run first: it finds the views that onClickElements then attaches
        // listeners to, and it starts both loads.
        initElements();
        onClickElements();
    }

    private void initElements() {

        hud = KProgressHUD.create(ActivityPlaceOrder.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        hud2 = KProgressHUD.create(ActivityPlaceOrder.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please Wait...")
                .setCancellable(false)
                .setDimAmount(0.5f);

        backButton = findViewById(R.id.backButton);
        addBtn = findViewById(R.id.addBtn);
        submitBtn = findViewById(R.id.submitBtn);
        emptylayout = findViewById(R.id.emptylayout);
        tableheader = findViewById(R.id.tableheader);

        // A vertical linear list with a divider between rows; it is configured before fetchList
        // runs, so the adapter is set on a view that already has its layout manager.
        recyclerItem = findViewById(R.id.recyclerItem);
        RecyclerView.LayoutManager layoutmanager = new LinearLayoutManager(this);
        recyclerItem.setLayoutManager(layoutmanager);
        recyclerItem.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration decoration = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
        recyclerItem.addItemDecoration(decoration);

        // Both requests go out together. The order list shows hud and the product list shows hud2,
        // so two overlays can be up at once until each answer arrives.
        fetchList();
        fetchAllProduct();
    }

    /**
     * Each call creates a new adapter over itemList and starts a fresh reload of the order list.
     */
    private void fetchList() {
        // getList returns itemList at once, holding whatever the previous load left there (nothing
        // on first open); the new rows only arrive later, in its response handler.
        adapter = new AdapterPlacedList(this, getList());
        recyclerItem.setAdapter(adapter);

    }

    /**
     * Loads every product for the username into productName and productSl, with both filters sent
     * empty. The add dialog's product spinner starts from these lists until a category and brand
     * pick replaces them through getProduct.
     */
    public void fetchAllProduct(){
        // Resetting to just the prompt first keeps index 0 as "Select product" with id "", the
        // pair the dialog's Save check treats as no product chosen.
        productName.clear();
        productSl.clear();
        productName.add(0, "Select product");
        productSl.add(0, "");
        hud2.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders.example/hd/app_update/product_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("asdasdsadadsdadas",response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // When error is true the lists keep only the prompt and hud2 is still
                            // dismissed below; no message is shown for that case.
                            if (!obj.getBoolean("error")) {
                                if (!obj.getString("Product_List").equals("[]")) {
                                    JSONArray productArray = obj.getJSONArray("Product_List");
                                    // With only the prompt in the list, add(i + 1, ...) appends in
                                    // order, so three products end at indexes 1, 2 and 3. Each
                                    // label is the name followed by the stock in parentheses: name
                                    // "Nut" with stk "40" gives "Nut (40)". productSl keeps the
                                    // bare id at the same index.
                                    for (int i = 0; i < productArray.length(); i++) {
                                        JSONObject productObject = productArray.getJSONObject(i);
                                        productName.add(i + 1, productObject.getString("product_name") + " (" + productObject.getString("stk") + ")");
                                        productSl.add(i + 1, productObject.getString("sl"));
                                    }
                                }
                            }
                            // hud2 is dismissed in both the try and the catch, because a parse
                            // failure jumps past this line.
                            hud2.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hud2.dismiss();
                            Toast.makeText(ActivityPlaceOrder.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud2.dismiss();
                        Toast.makeText(ActivityPlaceOrder.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the request body, so the username is read at
                // send time, not when the request is queued. Empty catnm and brnm are sent here,
                // where getProduct sends the chosen ids.
                Map<String, String> params = new HashMap<String, String>();
                params.put("catnm", "");
                params.put("brnm", "");
                params.put("eby", controller.getPersonUsername());
                return params;
            }
        };
        // The initial timeout is 30,000 ms, so with the one retry a stalled network frees the
        // screen from hud2 within about a minute and a half.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The method returns as soon as the request is queued; the lists fill later, when Volley
        // delivers the response on the main thread.
        RequestHandler.getInstance(ActivityPlaceOrder.this).addToRequestQueue(stringRequest);
    }

    /**
     * Sends the order-list request for the current username and returns itemList before any answer
     * arrives. Until then the header and list are hidden and the empty layout is shown; the
     * response decides which of the two stays visible.
     */
    private ArrayList<GetSetPlacedList> getList() {
        hud.show();
        tableheader.setVisibility(View.GONE);
        recyclerItem.setVisibility(View.GONE);
        emptylayout.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders.example/hd/app_update/order_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();
                        // Cleared inside the callback rather than when the request is sent, so the
                        // old rows stay in itemList until the new data replaces them.
                        itemList.clear();
                        // count is static, so every instance of this activity shares it. It is
                        // reset on every list response (and on a failed load), so afterwards it
                        // equals the number of rows loaded (0 when the server has none). The
                        // submit check depends on this.
                        count = 0;
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (!obj.getBoolean("error")) {
                                // getJSONArray throws if Order_List is missing, which lands in the
                                // catch and leaves the empty layout showing. Rows added before a
                                // bad row stay in itemList, and count matches them.
                                JSONArray orderArray = obj.getJSONArray("Order_List");
                                for (int i = 0; i < orderArray.length(); i++) {
                                    JSONObject orderObject = orderArray.getJSONObject(i);

                                    placedOrder = new GetSetPlacedList();

                                    // Incremented before setNum, so the nth row gets "n". Each
                                    // field read below must be present, or getString throws and
                                    // the loop stops at that row.
                                    count++;
                                    placedOrder.setNum(String.valueOf(count));
                                    placedOrder.setSl(orderObject.getString("sl"));
                                    placedOrder.setCustomer_id(orderObject.getString("customer_id"));
                                    placedOrder.setCategory_id(orderObject.getString("category_id"));
                                    placedOrder.setBrand(orderObject.getString("brand"));
                                    placedOrder.setProduct_sl(orderObject.getString("product_sl"));
                                    placedOrder.setProduct_name(orderObject.getString("product_name"));
                                    placedOrder.setQuantity(orderObject.getString("quantity"));

                                    itemList.add(placedOrder);

                                    // Because the adapter shares itemList, each notify redraws with
                                    // all rows added so far.
                                    adapter.notifyDataSetChanged();
                                }

                                // Shown even when Order_List is an empty array, so a successful
                                // answer with no rows shows the header over an empty list instead
                                // of the empty layout, while count stays 0 and submit stays
                                // blocked.
                                tableheader.setVisibility(View.VISIBLE);
                                recyclerItem.setVisibility(View.VISIBLE);
                                emptylayout.setVisibility(View.GONE);
                            } else {
                                // An error value of true is treated like no data: the empty layout
                                // comes back and itemList stays cleared.
                                tableheader.setVisibility(View.GONE);
                                recyclerItem.setVisibility(View.GONE);
                                emptylayout.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tableheader.setVisibility(View.GONE);
                            recyclerItem.setVisibility(View.GONE);
                            emptylayout.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismissed here as well, since hud cannot be cancelled by the user.
                        // Unlike the success path, itemList is not cleared, so rows from an
                        // earlier load stay in it while the list view is hidden.
                        hud.dismiss();
                        count = 0;
                        tableheader.setVisibility(View.GONE);
                        recyclerItem.setVisibility(View.GONE);
                        emptylayout.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("eby", controller.getPersonUsername());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestHandler.getInstance(ActivityPlaceOrder.this).addToRequestQueue(stringRequest);
        return itemList;
    }

    /**
     * Reloads productName and productSl for one category id and one brand id, then returns
     * productName itself. These are the same list objects the product spinner's ArrayAdapter was
     * built on, so the refilled entries land in the list that adapter holds.
     */
    private List<String> getProduct(final String cat, final String brnd) {
        productName.clear();
        productSl.clear();
        productName.add(0, "Select product");
        productSl.add(0, "");
        // Uses hud, not hud2, so this shares one overlay with every other hud request, and
        // whichever of their callbacks runs first dismisses it for all.
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders.example/hd/app_update/product_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();
                        // Back to the prompt alone, should an earlier product answer have landed
                        // after this request cleared the lists.
                        productName.subList(1, productName.size()).clear();
                        productSl.subList(1, productSl.size()).clear();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (!obj.getBoolean("error")) {
                                if (!obj.getString("Product_List").equals("[]")) {
                                    JSONArray productArray = obj.getJSONArray("Product_List");
                                    for (int i = 0; i < productArray.length(); i++) {
                                        JSONObject productObject = productArray.getJSONObject(i);
                                        // Labels follow the same name (stock) pattern as
                                        // fetchAllProduct, so both sources produce matching
                                        // spinner entries.
                                        productName.add(i + 1, productObject.getString("product_name") + " (" + productObject.getString("stk") + ")");
                                        productSl.add(i + 1, productObject.getString("sl"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ActivityPlaceOrder.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        Toast.makeText(ActivityPlaceOrder.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // cat and brnd are final so that the anonymous request can still read them when
                // Volley builds the body.
                params.put("catnm", cat);
                params.put("brnm", brnd);
                params.put("eby", controller.getPersonUsername());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestHandler.getInstance(ActivityPlaceOrder.this).addToRequestQueue(stringRequest);
        return productName;
    }

    /**
     * Fills the godown lists with the branches returned for one product id, sent as pcd. The
     * product spinner calls this on every pick, so choosing its prompt at position 0 sends an
     * empty pcd.
     */
    private List<String> getGodown(final String pcd) {
        // godownName and godownSl must already exist; the add dialog creates them. Clearing here
        // also resets the godown spinner's backing list to just the prompt while the request is
        // out.
        godownName.clear();
        godownSl.clear();
        godownName.add(0, "Select godown");
        godownSl.add(0, "");
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders.example/hd/app_update/branch_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (!obj.getBoolean("error")) {
                                if (!obj.getString("Branch_List").equals("[]")) {
                                    JSONArray godownArray = obj.getJSONArray("Branch_List");
                                    for (int i = 0; i < godownArray.length(); i++) {
                                        JSONObject godownObject = godownArray.getJSONObject(i);
                                        // Branch names come from bnm and ids from sl; inserting at
                                        // i + 1 keeps the prompt at index 0.
                                        godownName.add(i + 1, godownObject.getString("bnm"));
                                        godownSl.add(i + 1, godownObject.getString("sl"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ActivityPlaceOrder.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        Toast.makeText(ActivityPlaceOrder.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Only the product id is sent; unlike most requests in this class, no username
                // goes with it.
                params.put("pcd", pcd);
                return params;
            }
        };
        // No retry policy is set here, so this request uses Volley's default timeout and retries,
        // unlike the requests given a timeout of their own.
        RequestHandler.getInstance(ActivityPlaceOrder.this).addToRequestQueue(stringRequest);
        return godownName;
    }


    /**
     * Loads the brands for one category id, sent as catg, into brandName and brandSl. The key read
     * below is Brand_list, with a lower-case l, unlike the other list keys here.
     */
    private List<String> getBrandData(final String sl) {
        brandName.clear();
        brandSl.clear();
        brandName.add(0, "Select brand");
        brandSl.add(0, "");
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders.example/hd/app_update/brand_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (!obj.getBoolean("error")) {
                                if (!obj.getString("Brand_list").equals("[]")) {
                                    JSONArray brandArray = obj.getJSONArray("Brand_list");
                                    for (int i = 0; i < brandArray.length(); i++) {
                                        JSONObject brandObject = brandArray.getJSONObject(i);
                                        brandName.add(i + 1, brandObject.getString("name"));
                                        brandSl.add(i + 1, brandObject.getString("sl"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ActivityPlaceOrder.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        Toast.makeText(ActivityPlaceOrder.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("catg", sl);
                return params;
            }
        };
        RequestHandler.getInstance(ActivityPlaceOrder.this).addToRequestQueue(stringRequest);
        return brandName;
    }

    /**
     * Loads customer names and ids for the username, which is sent as uname rather than eby as in
     * the other requests.
     */
    private List<String> getCustomer() {
        customerName.clear();
        customerSl.clear();
        customerName.add(0, "Select Customer");
        customerSl.add(0, "");
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders.example/hd/app_update/customer_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (!obj.getBoolean("error")) {
                                if (!obj.getString("Customer_List").equals("[]")) {
                                    JSONArray customerArray = obj.getJSONArray("Customer_List");
                                    for (int i = 0; i < customerArray.length(); i++) {
                                        JSONObject customerObject = customerArray.getJSONObject(i);
                                        customerName.add(i + 1, customerObject.getString("name"));
                                        customerSl.add(i + 1, customerObject.getString("sl"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ActivityPlaceOrder.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        Toast.makeText(ActivityPlaceOrder.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uname", controller.getPersonUsername());
                return params;
            }
        };
        RequestHandler.getInstance(ActivityPlaceOrder.this).addToRequestQueue(stringRequest);
        return customerName;
    }

    /**
     * Loads categories for the username into categoryName and categorySl. Each label comes from
     * company_name, and the prompt text "Select Brand" matches what the add dialog puts first and
     * uses as that spinner's title.
     */
    private List<String> getCategory() {
        categoryName.clear();
        categorySl.clear();
        categoryName.add(0, "Select Brand");
        categorySl.add(0, "");
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders.example/hd/app_update/category_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (!obj.getBoolean("error")) {
                                if (!obj.getString("Category_List").equals("[]")) {
                                    JSONArray categoryArray = obj.getJSONArray("Category_List");
                                    for (int i = 0; i < categoryArray.length(); i++) {
                                        JSONObject categoryObject = categoryArray.getJSONObject(i);
                                        // The sl read here is the id the category spinner later
                                        // passes to getBrandData and sends as cat when a row is
                                        // saved.
                                        categoryName.add(i + 1, categoryObject.getString("company_name"));
                                        categorySl.add(i + 1, categoryObject.getString("sl"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ActivityPlaceOrder.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        Toast.makeText(ActivityPlaceOrder.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("eby", controller.getPersonUsername());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestHandler.getInstance(ActivityPlaceOrder.this).addToRequestQueue(stringRequest);
        return categoryName;
    }

    /**
     * Must run after initElements, since these three fields stay null until findViewById fills
     * them.
     */
    private void onClickElements(){
        backButton.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            onBackPressed();
        }
        if (view == submitBtn) {
            // count comes from the last order-list answer. Submitting is allowed only
            // when that answer held at least one row.
            if(count < 1){
                Toast.makeText(ActivityPlaceOrder.this, "Select atleast one product", Toast.LENGTH_LONG).show();
            }else{
                // A bottom sheet with setCancelable(false), so only Yes or No closes it.
                CFAlertDialog.Builder builder = new CFAlertDialog.Builder(ActivityPlaceOrder.this)
                        .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                        .setTitle("Submit Order")
                        .setMessage("Do you want to submit this order?")
                        .setCancelable(false)
                        .addButton("Yes", -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // The confirmation closes before hud appears, and hud then blocks
                                // input until the orders request answers.
                                hud.show();
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders.example/hd/app_update/orders.php",
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                Log.d("Response",response);
                                                hud.dismiss();
                                                try {
                                                    JSONObject obj = new JSONObject(response);
                                                    // On success the only way out of this sheet is Ok,
                                                    // which calls finish() and leaves the screen; the
                                                    // rows are not reloaded first.
                                                    if (!obj.getBoolean("error")) {

                                                        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(ActivityPlaceOrder.this)
                                                                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                                                                .setTitle("Success")
                                                                .setMessage("Order Submitted Successfully")
                                                                .setCancelable(false)
                                                                .addButton("Ok", -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                                        dialogInterface.dismiss();
                                                                        finish();
                                                                    }
                                                                });
                                                        builder.show();

                                                    } else {
                                                        // When error is true the server's message text is
                                                        // shown in an error dialog, and the screen stays
                                                        // open for another try.
                                                        ShowErrorDialog.showError(ActivityPlaceOrder.this, "Oops...", obj.getString("message"));
                                                    }
                                                } catch (JSONException e) {
                                                    // A reply that is not valid JSON only logs the stack
                                                    // trace. hud was already dismissed above, so the
                                                    // screen becomes usable again with no message.
                                                    e.printStackTrace();
                                                }
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                hud.dismiss();
                                                ShowErrorDialog.showError(ActivityPlaceOrder.this, "Oops...", error.getMessage());
                                            }
                                        }) {
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        // Only the username is sent; no row data is included in
                                        // this request.
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("eby", controller.getPersonUsername());
                                        return params;
                                    }
                                };

                                RequestHandler.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
                                dialogInterface.dismiss();
                            }
                        }).addButton("No", -1, -1, CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                builder.show();
            }
        }
        if (view == addBtn) {
            LayoutInflater inflater = getLayoutInflater();
            // Inflated with a null parent because the view goes into an AlertDialog, which
            // provides its own container.
            View alertLayout = inflater.inflate(R.layout.layout_add_product, null);

            final SearchableSpinner spinnerCategory = alertLayout.findViewById(R.id.spinnerCategory);
            final SearchableSpinner spinnerBrand = alertLayout.findViewById(R.id.spinnerBrand);
            final SearchableSpinner spinnerProduct = alertLayout.findViewById(R.id.spinnerProduct);
            final SearchableSpinner spinnerGodown = alertLayout.findViewById(R.id.spinnerGodown);
            final EditText quantity = alertLayout.findViewById(R.id.quantity);
            Button submit = alertLayout.findViewById(R.id.submit);
            ImageButton close = alertLayout.findViewById(R.id.closeBtn);

            // Fresh category lists are made on each open, so nothing from an earlier dialog
            // carries over. The two add calls are undone at once by getCategory, which clears the
            // lists and re-adds the same prompt.
            spinnerCategory.setTitle("Select Brand");
            categoryName = new ArrayList<>();
            categorySl = new ArrayList<>();
            categoryName.add(0, "Select Brand");
            categorySl.add(0, "");
            // getCategory returns categoryName itself, so this adapter is built on the very list
            // the category response will fill.
            ArrayAdapter<String> dataCat = new ArrayAdapter<String>(ActivityPlaceOrder.this, android.R.layout.simple_spinner_item, getCategory());
            dataCat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCategory.setAdapter(dataCat);
            spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View view, int arg2, long arg3) {
                    // The adapter position picks the matching id. Position 0 gives the empty id,
                    // which is still passed to getBrandData.
                    String selectedSl = categorySl.get(spinnerCategory.getSelectedItemPosition());

                    getBrandData(selectedSl);
                    // Resetting brand to its prompt makes brandSl yield an empty id, so the brand
                    // listener asks for no products until a real brand is picked from the new
                    // list.
                    spinnerBrand.setSelection(0);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            spinnerBrand.setTitle("Select Category");
            brandName = new ArrayList<>();
            brandSl = new ArrayList<>();
            // Entry 0 starts as "Select Category"; once getBrandData runs, its clear and re-add
            // make that entry read "Select brand".
            brandName.add(0, "Select Category");
            brandSl.add(0, "");
            // Built on brandName itself, so getBrandData's refill lands in the list this adapter
            // holds.
            ArrayAdapter<String> dataBrand = new ArrayAdapter<String>(ActivityPlaceOrder.this, android.R.layout.simple_spinner_item, brandName);
            dataBrand.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerBrand.setAdapter(dataBrand);
            spinnerBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View view, int arg2, long arg3) {
                    String cat = categorySl.get(spinnerCategory.getSelectedItemPosition());
                    String brnd = brandSl.get(spinnerBrand.getSelectedItemPosition());
                    // Products are refetched only when both ids are set, and the product spinner
                    // returns to its prompt so a product of the previous list is not kept.
                    // Otherwise productName keeps what was loaded before, such as the list from
                    // fetchAllProduct.
                    if (!cat.equals("") && !brnd.equals("")) {
                        getProduct(cat,brnd);
                        spinnerProduct.setSelection(0);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            spinnerProduct.setTitle("Select Product");
            // productName is not recreated here, so the dialog opens on whatever fetchAllProduct
            // or the last getProduct left. A later getProduct refills this same list.
            ArrayAdapter<String> dataProduct = new ArrayAdapter<String>(ActivityPlaceOrder.this, android.R.layout.simple_spinner_item, productName);
            dataProduct.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerProduct.setAdapter(dataProduct);
            spinnerProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View view, int arg2, long arg3) {
                    // Any product pick, the prompt included, starts a godown lookup and resets the
                    // godown spinner to its prompt, so a godown chosen for an earlier product is
                    // not kept.
                    String selectedSl = productSl.get(spinnerProduct.getSelectedItemPosition());

                    getGodown(selectedSl);
                    spinnerGodown.setSelection(0);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            spinnerGodown.setTitle("Select Godown");
            // Created before the dialog appears, so these lists exist by the time the product
            // listener calls getGodown on them.
            godownName = new ArrayList<>();
            godownSl = new ArrayList<>();
            godownName.add(0, "Select godown");
            godownSl.add(0, "");
            ArrayAdapter<String> dataGodown = new ArrayAdapter<String>(ActivityPlaceOrder.this, android.R.layout.simple_spinner_item, godownName);
            dataGodown.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerGodown.setAdapter(dataGodown);

            AlertDialog.Builder alert = new AlertDialog.Builder(ActivityPlaceOrder.this);
            alert.setView(alertLayout);
            // Back can still close the dialog, but setCanceledOnTouchOutside(false) below stops a
            // tap outside it from doing so.
            alert.setCancelable(true);

            final AlertDialog dialog = alert.create();
            dialog.setCanceledOnTouchOutside(false);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing drops the dialog without saving; the category, brand and godown
                    // lists are recreated on the next open anyway.
                    dialog.dismiss();
                }
            });

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the id at each spinner's current position; a spinner still on its
                    // prompt gives an empty id.
                    sCategory = categorySl.get(spinnerCategory.getSelectedItemPosition());
                    sBrand = brandSl.get(spinnerBrand.getSelectedItemPosition());
                    sProduct = productSl.get(spinnerProduct.getSelectedItemPosition());
                    sBcd = godownSl.get(spinnerGodown.getSelectedItemPosition());
                    sQty = quantity.getText().toString().trim();

                    // Checks run in this order and stop at the first failure. Category and brand
                    // are not checked and are sent as read, possibly empty. Quantity passes with
                    // any non-empty trimmed text, so "  3 " is sent as "3".
                    if (sCustomer.equals("")) {
                        Toast.makeText(getApplicationContext(), "Something Wrong...", Toast.LENGTH_LONG).show();
                    } else if (sProduct.equals("")) {
                        Toast.makeText(getApplicationContext(), "Please select product", Toast.LENGTH_LONG).show();
                    } else if (sBcd.equals("")) {
                        Toast.makeText(getApplicationContext(), "Please select godown", Toast.LENGTH_LONG).show();
                    } else if (sQty.equals("")) {
                        Toast.makeText(getApplicationContext(), "Please enter quantity", Toast.LENGTH_LONG).show();
                    } else {
                        hud.show();
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders.example/hd/app_update/order.php",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        Log.d("Response",response);
                                        hud.dismiss();
                                        try {
                                            JSONObject obj = new JSONObject(response);
                                            // On success fetchList builds a new adapter and
                                            // reissues the list request, then the dialog closes.
                                            // That reload recomputes count, which is what lets
                                            // submit go ahead.
                                            if (!obj.getBoolean("error")) {

                                                fetchList();
                                                dialog.dismiss();

                                            } else {
                                                // On a server error the add dialog stays open with
                                                // its selections, so the user can change them and
                                                // save again.
                                                ShowErrorDialog.showError(ActivityPlaceOrder.this, "Oops...", obj.getString("message"));
                                            }
                                        } catch (JSONException e) {
                                            // A non-JSON reply only logs the stack trace; hud was
                                            // dismissed first and the add dialog stays open.
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        hud.dismiss();
                                        ShowErrorDialog.showError(ActivityPlaceOrder.this, "Oops...", error.getMessage());
                                    }
                                }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<String, String>();
                                // The values come from fields rather than locals, so getParams
                                // reads whatever they hold when Volley builds the body. The ids
                                // are sent under the keys cat, scat, prsl and bcd, with the
                                // quantity as pcs.
                                params.put("cust", sCustomer);
                                params.put("cat", sCategory);
                                params.put("scat", sBrand);
                                params.put("prsl", sProduct);
                                params.put("pcs", sQty);
                                params.put("bcd", sBcd);
                                params.put("eby", controller.getPersonUsername());
                                return params;
                            }
                        };
                        // The initial timeout is 5,000,000 ms, over 83 minutes, so a stalled
                        // network can leave the non-cancellable hud up for at least that long
                        // before the error callback runs.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000000,
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        RequestHandler.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
                    }
                }
            });
            // Shown only after every spinner, list and listener is set up; the category request
            // was already sent when its adapter was built.
            dialog.show();
        }
    }
}
