/*
 * Shows a paged stock list from Volley POST requests, plus a filter dialog whose spinners narrow
 * that list. onCreate runs initElements, which builds the progress HUDs and views, attaches a
 * pagination scroll listener and starts loadFirstPage; it then wires the two buttons and starts
 * fetchAllProduct to fill the product spinner lists. The filter strings catx, brandx, godx and
 * pcdx and the field currentPage are shared state, read inside each request's getParams when the
 * request is sent. Pull-to-refresh and the dialog's submit button both set the filters and then
 * call loadFirstPage. Scrolling near the end calls loadNextPage, with isLoading and isLastPage
 * holding back further calls.
 */
package com.tordaria.hdorder;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.hdorder.Adapter.AdapterStockLoadMore;
import com.tordaria.hdorder.GetSet.GetSetStock;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.PaginationAdapterCallback;
import com.tordaria.hdorder.UtilHelper.PaginationScrollListener;
import com.tordaria.hdorder.UtilHelper.RequestHandler;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the back and filter buttons share one onClick, and
 * PaginationAdapterCallback so AdapterStockLoadMore can ask for a failed page again through
 * retryPageLoad.
 */
public class ActivityViewStock extends AppCompatActivity implements View.OnClickListener, PaginationAdapterCallback {

    /**
     * Built when the field is initialised, with the activity as its context; its getPersonUsername
     * value is sent as the "eby" parameter by the spinner list requests.
     */
    DBController controller = new DBController(this);
    /**
     * Each name list pairs by index with its sl list: the spinner shows the name at position i and
     * the submit or selection code reads the sl at the same i. Index 0 holds a placeholder whose
     * sl is "". The category, godown and brand pairs are created fresh each time the filter dialog
     * opens.
     */
    List<String> categoryName;
    List<String> categorySl;
    List<String> godownName;
    List<String> godownSl;
    /**
     * The product pair is created eagerly, unlike the others, because fetchAllProduct fills it
     * during onCreate, before any dialog exists.
     */
    List<String> productName = new ArrayList<>();
    List<String> productSl = new ArrayList<>();
    List<String> brandName;
    List<String> brandSl;

    /**
     * Holds only the rows parsed from the latest response; each request clears it before parsing
     * and then hands it to the adapter.
     */
    ArrayList<GetSetStock> itemList = new ArrayList<>();
    /**
     * Replaced with a new object for every parsed row, so each row added to itemList is a distinct
     * instance.
     */
    GetSetStock stockItem = new GetSetStock();
    LinearLayoutManager linearLayoutManager;

    ImageButton backButton, flterBtn;
    RecyclerView recyclerItem;
    ProgressBar progressBar;
    FrameLayout emptylayout;
    LinearLayout tableheader;
    SwipeRefreshLayout swipe_refresh;
    AdapterStockLoadMore adapter;

    /**
     * Filter values sent as catnm, brnm, bcd and pcd. godx starts at "1", and both refresh and
     * submit fall back to "1" for the godown rather than "".
     */
    String catx = "", brandx = "", godx = "1", pcdx = "";


    /**
     * Paging state: currentPage is the page last requested, TOTAL_PAGES is the server's page
     * count, and the listener reads isLoading and isLastPage before asking for more. TOTAL_PAGES
     * stays at 5 only until the first successful response overwrites it.
     */
    private static final int PAGE_START = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int TOTAL_PAGES = 5;
    private int currentPage = PAGE_START;

    /**
     * hud carries no label and is shared by the three dialog list loaders and getProduct; hud2
     * carries a label and is used only by fetchAllProduct. Neither can be cancelled by the user.
     */
    private KProgressHUD hud, hud2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_stock);

        // Order matters: initElements creates hud2 and finds the buttons, so it has to run before
        // onClickElements and fetchAllProduct, which use them.
        initElements();
        onClickElements();
        fetchAllProduct();
    }

    /**
     * Resets the product lists to the placeholder alone, then requests every product with empty
     * catnm and brnm and appends each as "name (stk)". The index i + 1 keeps the placeholder at 0;
     * two products give ["Select product", "A (3)", "B (0)"] with sl ["", "11", "12"]. hud2 blocks
     * the screen until an answer or an error arrives.
     */
    public void fetchAllProduct() {
        productName.clear();
        productSl.clear();
        productName.add(0, "Select product");
        productSl.add(0, "");
        hud2.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://stock-api.example/hd/app_update/product_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("asdasdsadadsdadas", response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (!obj.getBoolean("error")) {
                                // The array's string form is compared with "[]" to skip an empty
                                // list; an empty array would also leave the loop with nothing to
                                // add.
                                if (!obj.getString("Product_List").equals("[]")) {
                                    JSONArray productArray = obj.getJSONArray("Product_List");
                                    for (int i = 0; i < productArray.length(); i++) {
                                        JSONObject productObject = productArray.getJSONObject(i);
                                        productName.add(i + 1, productObject.getString("product_name") + " (" + productObject.getString("stk") + ")");
                                        productSl.add(i + 1, productObject.getString("sl"));
                                    }
                                }
                            }
                            // Dismissed here and in the catch block, so hud2 closes whether the
                            // answer parses or not, and also when "error" is true.
                            hud2.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hud2.dismiss();
                            Toast.makeText(ActivityViewStock.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud2.dismiss();
                        Toast.makeText(ActivityViewStock.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The empty catnm and brnm ask for products without a category or brand
                // restriction; getProduct sends the same keys with real values.
                Map<String, String> params = new HashMap<>();
                params.put("catnm", "");
                params.put("brnm", "");
                params.put("eby", controller.getPersonUsername());
                return params;
            }
        };

        // A 30,000 ms timeout, with one retry and a backoff multiplier of 1.0, so a stalled
        // network frees the screen from hud2 within about a minute and a half.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued through the app's RequestHandler singleton, which delivers the listeners'
        // callbacks later; this method returns before the lists are filled.
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Creates both HUDs, finds the views, sets up the RecyclerView with its adapter and a
     * pagination listener, starts the first page load and attaches the pull-to-refresh handler.
     */
    private void initElements() {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        hud2 = KProgressHUD.create(this)
                .setLabel("Please wait....")
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        backButton = findViewById(R.id.backButton);
        emptylayout = findViewById(R.id.noData);
        tableheader = findViewById(R.id.tableheader);
        flterBtn = findViewById(R.id.flterBtn);
        progressBar = findViewById(R.id.progressBar);

        swipe_refresh = findViewById(R.id.swipe_refresh);
        recyclerItem = findViewById(R.id.recyclerItem);
        // The adapter gets the activity itself, which is also the PaginationAdapterCallback whose
        // retryPageLoad it can call.
        adapter = new AdapterStockLoadMore(ActivityViewStock.this);
        linearLayoutManager = new LinearLayoutManager(ActivityViewStock.this, LinearLayoutManager.VERTICAL, false);
        recyclerItem.setLayoutManager(linearLayoutManager);
        recyclerItem.setItemAnimator(new DefaultItemAnimator());
        recyclerItem.setAdapter(adapter);
        // The listener asks isLoading and isLastPage whether it may call loadMoreItems, and
        // getTotalPageCount reads TOTAL_PAGES as last updated by a response.
        recyclerItem.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // isLoading is set before the page number moves, so the listener does not fire
                // again while this page is in flight; only a successful loadNextPage response
                // clears it.
                isLoading = true;
                currentPage += 1;

                // loadNextPage reads currentPage in getParams when the request is sent, so the
                // value just incremented is what reaches the server as pgno.
                loadNextPage();
            }

            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        // The first page starts loading here, with the default filters, as soon as the views are
        // set up.
        loadFirstPage();

        swipe_refresh.setColorSchemeResources(R.color.colorPrimary);
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh drops every filter back to its default, so a filtered list reloads
                // unfiltered, with godown "1".
                catx = ""; brandx = ""; godx = "1"; pcdx = "";
                loadFirstPage();
                // The spinner of the swipe layout stops at once; the centred progressBar shown by
                // loadFirstPage marks the load instead.
                swipe_refresh.setRefreshing(false);
            }
        });
    }

    /**
     * Restarts paging at PAGE_START and hides the header, list and empty view behind the
     * progressBar. When the answer arrives it replaces the adapter's contents with page 1 and
     * shows either the list or the empty layout.
     */
    private void loadFirstPage() {
        isLoading = false;
        isLastPage = false;
        currentPage = PAGE_START;

        tableheader.setVisibility(View.GONE);
        recyclerItem.setVisibility(View.GONE);
        emptylayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://stock-api.example/hd/app_update/stk_list_new.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("asdasddasdsdad", response);
                        // The adapter and itemList are cleared before parsing, so rows from
                        // earlier pages or filters go away even if the answer then fails to parse.
                        adapter.clearAll();
                        itemList.clear();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (!obj.getBoolean("error")) {
                                // The server sends the page count as a string under "page"; it
                                // replaces the default of 5 and every later count.
                                TOTAL_PAGES = Integer.parseInt(obj.getString("page"));
                                JSONArray stockArray = obj.getJSONArray("Product_List");
                                for (int i = 0; i < stockArray.length(); i++) {
                                    JSONObject stockObject = stockArray.getJSONObject(i);
                                    stockItem = new GetSetStock();
                                    stockItem.setCategory(stockObject.getString("catnm"));
                                    stockItem.setBrand(stockObject.getString("brand"));
                                    stockItem.setProduct(stockObject.getString("product_name"));
                                    stockItem.setStock(stockObject.getString("stk"));
                                    itemList.add(stockItem);
                                }
                                adapter.addAll(itemList);
                                // With page "3" and currentPage 1 a loading footer is added and
                                // isLastPage stays false; with page "1" no footer is added and
                                // isLastPage becomes true, so scrolling loads nothing more.
                                if (currentPage < TOTAL_PAGES) adapter.addLoadingFooter();
                                else isLastPage = true;
                                Log.v("sdasdasdasdadasd", currentPage+"/"+TOTAL_PAGES);
                                progressBar.setVisibility(View.GONE);
                                tableheader.setVisibility(View.VISIBLE);
                                recyclerItem.setVisibility(View.VISIBLE);
                                emptylayout.setVisibility(View.GONE);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                tableheader.setVisibility(View.GONE);
                                recyclerItem.setVisibility(View.GONE);
                                emptylayout.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            tableheader.setVisibility(View.GONE);
                            recyclerItem.setVisibility(View.GONE);
                            emptylayout.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        tableheader.setVisibility(View.GONE);
                        recyclerItem.setVisibility(View.GONE);
                        emptylayout.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // getParams runs when Volley builds the request body, so the filters and page in
                // force at send time are what get posted.
                Log.d("xxxx", catx+"/"+brandx+"/"+godx+"/"+pcdx+"/"+currentPage);
                params.put("catnm", catx);
                params.put("brnm", brandx);
                params.put("bcd", godx);
                params.put("pcd", pcdx);
                params.put("pgno", String.valueOf(currentPage));
                return params;
            }
        };

        // No retry policy is set here, so Volley's default timeout and retry count apply.
        RequestHandler.getInstance(ActivityViewStock.this).addToRequestQueue(stringRequest);
    }

    /**
     * Requests currentPage, already advanced by loadMoreItems or left as it was by retryPageLoad,
     * with the same filters as loadFirstPage, and appends the rows to the adapter after whatever
     * is already shown.
     */
    private void loadNextPage() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://stock-api.example/hd/app_update/stk_list_new.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only this page's rows go into itemList; rows from earlier pages stay in
                        // the adapter.
                        itemList.clear();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (!obj.getBoolean("error")) {
                                // The page count is refreshed on every page, so a changing total
                                // on the server moves the last-page decision.
                                TOTAL_PAGES = Integer.parseInt(obj.getString("page"));
                                JSONArray stockArray = obj.getJSONArray("Product_List");
                                for (int i = 0; i < stockArray.length(); i++) {
                                    JSONObject stockObject = stockArray.getJSONObject(i);
                                    stockItem = new GetSetStock();
                                    stockItem.setCategory(stockObject.getString("catnm"));
                                    stockItem.setBrand(stockObject.getString("brand"));
                                    stockItem.setProduct(stockObject.getString("product_name"));
                                    stockItem.setStock(stockObject.getString("stk"));
                                    itemList.add(stockItem);
                                }
                                // The footer is removed before the new rows are added and added
                                // back after them, so it stays at the end of the list.
                                adapter.removeLoadingFooter();
                                // isLoading is cleared only on this success path; after an error
                                // answer or a network failure it stays true, so the scroll
                                // listener asks for nothing more until a retry succeeds.
                                isLoading = false;
                                isLastPage = false;
                                adapter.addAll(itemList);
                                // For example, currentPage 2 with page "3" adds a footer for page
                                // 3, and currentPage 3 with page "3" sets isLastPage and leaves
                                // the footer off.
                                if (currentPage != TOTAL_PAGES) adapter.addLoadingFooter();
                                else isLastPage = true;
                                Log.v("sdasdasdasdadasd", currentPage+"/"+TOTAL_PAGES);
                            } else {
                                adapter.showRetry(true, "Unknown Error");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse failures, error answers and network errors all hand a message
                            // to the adapter's retry display; retryPageLoad re-sends the current
                            // page.
                            adapter.showRetry(true, "Unknown Error");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures of any kind show the text "Server Timeout" in the
                        // adapter's retry display.
                        adapter.showRetry(true, "Server Timeout");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("catnm", catx);
                params.put("brnm", brandx);
                params.put("bcd", godx);
                params.put("pcd", pcdx);
                params.put("pgno", String.valueOf(currentPage));
                return params;
            }
        };

        // Sets an initial timeout of 5,000,000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestHandler.getInstance(ActivityViewStock.this).addToRequestQueue(stringRequest);
    }

    /**
     * Called by the adapter's retry control; currentPage is not advanced here, so the same page is
     * requested again.
     */
    @Override
    public void retryPageLoad() {
        loadNextPage();
    }


    private void fetchStock(String cat, String brand, String godown) {

    }

    /**
     * Both buttons go to this activity's onClick(View), which tells them apart by identity.
     */
    private void onClickElements() {
        backButton.setOnClickListener(this);
        flterBtn.setOnClickListener(this);
    }

    /**
     * Posts cat, brand and bcd, refills itemList from "Product_List" and toggles the same four
     * views as loadFirstPage. It returns itemList as soon as the request is queued, before the
     * answer arrives.
     */
    private ArrayList<GetSetStock> getStock(String cat, String brand, String bcd) {
        tableheader.setVisibility(View.GONE);
        recyclerItem.setVisibility(View.GONE);
        emptylayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://stock-api.example/hd/app_update/stk_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        itemList.clear();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (!obj.getBoolean("error")) {
                                JSONArray stockArray = obj.getJSONArray("Product_List");
                                for (int i = 0; i < stockArray.length(); i++) {
                                    JSONObject stockObject = stockArray.getJSONObject(i);
                                    stockItem = new GetSetStock();
                                    stockItem.setCategory(stockObject.getString("catnm"));
                                    stockItem.setBrand(stockObject.getString("brand"));
                                    stockItem.setProduct(stockObject.getString("product_name"));
                                    stockItem.setStock(stockObject.getString("stk"));
                                    itemList.add(stockItem);
                                    // notifyDataSetChanged is called once per parsed row, inside
                                    // the loop.
                                    adapter.notifyDataSetChanged();
                                }
                                progressBar.setVisibility(View.GONE);
                                tableheader.setVisibility(View.VISIBLE);
                                recyclerItem.setVisibility(View.VISIBLE);
                                emptylayout.setVisibility(View.GONE);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                tableheader.setVisibility(View.GONE);
                                recyclerItem.setVisibility(View.GONE);
                                emptylayout.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            tableheader.setVisibility(View.GONE);
                            recyclerItem.setVisibility(View.GONE);
                            emptylayout.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        tableheader.setVisibility(View.GONE);
                        recyclerItem.setVisibility(View.GONE);
                        emptylayout.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("catnm", cat);
                params.put("brnm", brand);
                params.put("bcd", bcd);
                return params;
            }
        };

        RequestHandler.getInstance(ActivityViewStock.this).addToRequestQueue(stringRequest);
        return itemList;
    }

    /**
     * Compares the clicked view by reference: the back button defers to onBackPressed, and the
     * filter button builds and shows a new filter dialog on every click.
     */
    @Override
    public void onClick(View view) {
        if (view == backButton) {
            onBackPressed();
        }
        if (view == flterBtn) {
            // inflate the stock filter dialog view
            LayoutInflater layoutInflater = getLayoutInflater();
            // Inflated with a null root because the AlertDialog supplies the parent when setView
            // attaches it.
            View alertLayout = layoutInflater.inflate(R.layout.layout_stock_filter_old, null);

            SearchableSpinner spinnerCategory = alertLayout.findViewById(R.id.spinnerCategory);
            SearchableSpinner spinnerBrand = alertLayout.findViewById(R.id.spinnerBrand);
            SearchableSpinner spinnerGodown = alertLayout.findViewById(R.id.spinnerGodown);
            SearchableSpinner spinnerModel = alertLayout.findViewById(R.id.spinnerModel);
            Button submit = alertLayout.findViewById(R.id.submit);
            ImageButton close = alertLayout.findViewById(R.id.closeBtn);

            // Fresh brand lists with a placeholder at 0; getBrandData clears them again straight
            // away and puts its own placeholder in.
            spinnerBrand.setTitle("Select Brand");
            brandName = new ArrayList<>();
            brandSl = new ArrayList<>();
            brandName.add(0, "Select Brand");
            brandSl.add(0, "");

            // getBrandData returns brandName itself, and ArrayAdapter keeps that list as its data,
            // so entries its response appends are what the adapter reads from then on.
            ArrayAdapter<String> dataBrand = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getBrandData());
            dataBrand.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerBrand.setAdapter(dataBrand);
            spinnerBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the placeholder, so only a real brand reloads the category
                    // list, using that brand's sl as the "catg" parameter.
                    int selectedBlc = spinnerBrand.getSelectedItemPosition();

                    if (selectedBlc>0) {
                        String selectedSl = brandSl.get(spinnerBrand.getSelectedItemPosition());
                        getCategory(selectedSl);
                    }

                    // Category and model go back to their placeholders after every brand
                    // selection, including the first one the spinner reports when it is set up.
                    spinnerCategory.setSelection(0);
                    spinnerModel.setSelection(0);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            spinnerCategory.setTitle("Select Category");
            categoryName = new ArrayList<>();
            categorySl = new ArrayList<>();
            categoryName.add(0, "Select Category");
            categorySl.add(0, "");
            // The first category load sends an empty "catg", before any brand is chosen.
            ArrayAdapter<String> dataCat = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getCategory(""));
            dataCat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCategory.setAdapter(dataCat);
            spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Placeholder entries carry an empty sl, so the product list is fetched only
                    // once both a real category and a real brand are chosen. The model then goes
                    // back to its placeholder, as the reloaded list holds other products.
                    String cat = categorySl.get(spinnerCategory.getSelectedItemPosition());
                    String brnd = brandSl.get(spinnerBrand.getSelectedItemPosition());
                    if (!cat.equals("") && !brnd.equals("")) {
                        getProduct(cat, brnd);
                        spinnerModel.setSelection(0);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            spinnerModel.setTitle("Select Model");
            // Backed by the productName field itself, which fetchAllProduct filled at start-up and
            // which getProduct refills in place.
            ArrayAdapter<String> dataProduct = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, productName);
            dataProduct.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerModel.setAdapter(dataProduct);


            spinnerGodown.setTitle("Select Godown");
            godownName = new ArrayList<>();
            godownSl = new ArrayList<>();
            godownName.add(0, "Select Godown");
            godownSl.add(0, "");
            ArrayAdapter<String> dataGodown = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, godownName);
            dataGodown.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerGodown.setAdapter(dataGodown);
            // getGodown clears these new lists and replaces the "Select Godown" placeholder with
            // "All", whose sl is "".
            getGodown();

            // The dialog can be cancelled with back but not by a touch outside; the close button
            // dismisses it as well.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setView(alertLayout);
            alert.setCancelable(true);
            final AlertDialog dialog = alert.create();
            dialog.setCanceledOnTouchOutside(false);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Submit copies the sl values at the four selected positions into the filter fields,
            // then reloads from page 1 and closes the dialog.
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    brandx = categorySl.get(spinnerCategory.getSelectedItemPosition());
                    catx = brandSl.get(spinnerBrand.getSelectedItemPosition());
                    // The godown placeholder "All" carries sl "", which becomes "1", the same
                    // default as at start-up and on refresh; any other godown sends its own sl.
                    godx = godownSl.get(spinnerGodown.getSelectedItemPosition()).equals("")?"1":godownSl.get(spinnerGodown.getSelectedItemPosition());
                    // The model placeholder carries sl "", so without a chosen model pcd is posted
                    // as empty.
                    pcdx = productSl.get(spinnerModel.getSelectedItemPosition());
                     Log.v("asdsadasdasdasd", catx+"/"+brandx+"/"+godx+"/"+pcdx);
                    loadFirstPage();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Resets the product lists to the placeholder, shows hud and posts the two selection values
     * plus the username. It returns productName at once; the response fills that same list later,
     * which is why the model spinner's adapter sees the new products.
     */
    private List<String> getProduct(String cat, String brnd) {
        productName.clear();
        productSl.clear();
        productName.add(0, "Select product");
        productSl.add(0, "");
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://stock-api.example/hd/app_update/product_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The hud is dismissed before parsing, so it also closes when parsing
                        // fails.
                        hud.dismiss();
                        // Back to the placeholder alone, should an earlier product answer have
                        // landed after this request cleared the lists.
                        productName.subList(1, productName.size()).clear();
                        productSl.subList(1, productSl.size()).clear();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (!obj.getBoolean("error")) {
                                if (!obj.getString("Product_List").equals("[]")) {
                                    JSONArray productArray = obj.getJSONArray("Product_List");
                                    for (int i = 0; i < productArray.length(); i++) {
                                        JSONObject productObject = productArray.getJSONObject(i);
                                        productName.add(i + 1, productObject.getString("product_name") + " (" + productObject.getString("stk") + ")");
                                        productSl.add(i + 1, productObject.getString("sl"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ActivityViewStock.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        Toast.makeText(ActivityViewStock.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("catnm", brnd);
                params.put("brnm", cat);
                params.put("eby", controller.getPersonUsername());
                return params;
            }
        };

        // Sets a 30,000 ms timeout with Volley's default retries and backoff, the same policy
        // fetchAllProduct uses.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
        return productName;
    }

    /**
     * Fills the godown lists from "Branch_List", with "bnm" as the name and "sl" as the value,
     * after an "All" placeholder at 0. The request has no getParams override, so it posts no
     * parameters, and its lists are returned before they are filled.
     */
    private List<String> getGodown() {
        godownName.clear();
        godownSl.clear();
        godownName.add(0, "All");
        godownSl.add(0, "");
        // The dialog starts three loaders that all show the one shared hud, so the first answer to
        // arrive dismisses it while the others may still be pending.
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://stock-api.example/hd/app_update/branch_list1.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (!obj.getBoolean("error")) {
                                if (!obj.getString("Branch_List").equals("[]")) {
                                    JSONArray godownArray = obj.getJSONArray("Branch_List");
                                    for (int i = 0; i < godownArray.length(); i++) {
                                        JSONObject godownObject = godownArray.getJSONObject(i);
                                        godownName.add(i + 1, godownObject.getString("bnm"));
                                        godownSl.add(i + 1, godownObject.getString("sl"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ActivityViewStock.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        // Dismissed after the try/catch, so the hud closes whether or not the
                        // answer parses.
                        hud.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        Toast.makeText(ActivityViewStock.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
        return godownName;
    }

    /**
     * Refills the category pair from "Brand_list", with "name" and "sl", for the brand sl sent as
     * "catg" ("" on the dialog's first load). It returns categoryName at once; the category
     * spinner's adapter holds that same list.
     */
    private List<String> getCategory(String selectedSl) {
        categoryName.clear();
        categorySl.clear();
        categoryName.add(0, "Select Category");
        categorySl.add(0, "");
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://stock-api.example/hd/app_update/brand_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so a malformed answer still frees the screen
                        // before its toast appears.
                        hud.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (!obj.getBoolean("error")) {
                                if (!obj.getString("Brand_list").equals("[]")) {
                                    JSONArray categoryArray = obj.getJSONArray("Brand_list");
                                    for (int i = 0; i < categoryArray.length(); i++) {
                                        JSONObject categoryObject = categoryArray.getJSONObject(i);
                                        categoryName.add(i + 1, categoryObject.getString("name"));
                                        categorySl.add(i + 1, categoryObject.getString("sl"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ActivityViewStock.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        Toast.makeText(ActivityViewStock.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("catg", selectedSl);
                params.put("eby", controller.getPersonUsername());
                return params;
            }
        };
        // Uses the same 30,000 ms timeout policy as the product requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
        return categoryName;
    }

    /**
     * Refills the brand pair from "Category_List", taking "company_name" as the shown name and
     * "sl" as the value, and sends only the username as "eby". It returns brandName at once, and
     * the brand spinner's adapter wraps that list.
     */
    private List<String> getBrandData() {
        brandName.clear();
        brandSl.clear();
        brandName.add(0, "Select brand");
        brandSl.add(0, "");
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://stock-api.example/hd/app_update/category_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (!obj.getBoolean("error")) {
                                if (!obj.getString("Category_List").equals("[]")) {
                                    JSONArray brandArray = obj.getJSONArray("Category_List");
                                    for (int i = 0; i < brandArray.length(); i++) {
                                        JSONObject brandObject = brandArray.getJSONObject(i);
                                        brandName.add(i + 1, brandObject.getString("company_name"));
                                        brandSl.add(i + 1, brandObject.getString("sl"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ActivityViewStock.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        Toast.makeText(ActivityViewStock.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("eby", controller.getPersonUsername());
                return params;
            }
        };
        // No retry policy is set, so this request runs with Volley's default timeout and retry
        // count.
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
        return brandName;
    }
}
