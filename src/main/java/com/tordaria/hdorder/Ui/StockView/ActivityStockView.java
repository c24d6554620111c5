/*
 * Shows a paged stock list fetched by POST from a server and lets the user narrow it with a filter
 * dialog whose choices come from the local database. loadFirstPage resets the paging state,
 * replaces the whole list and reads the page count and total quantity. Each later page is
 * requested through the scroll listener's loadMoreItems hook, which calls loadNextPage to append
 * rows and keep or drop the loading footer. Both requests send the same filter fields, the current
 * page number and the user name from DBController, so whatever the dialog's spinners last stored
 * is what the server filters on.
 */
package com.tordaria.hdorder.Ui.StockView;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.hdorder.Adapter.AdapterViewStock;
import com.tordaria.hdorder.GetSet.GetSetSpinnerData;
import com.tordaria.hdorder.GetSet.GetSetViewStock;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.PaginationScrollListener;
import com.tordaria.hdorder.UtilHelper.RequestHandler;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the paging state, the filter choices and the shown rows as fields shared by both loaders
 * and the dialog's listeners, and handles clicks for its own back and filter buttons.
 */
public class ActivityStockView extends AppCompatActivity implements View.OnClickListener {

    ImageButton backBtn, filterBtn;
    LinearLayout totalLayout;
    TextView totalQty;

    RecyclerView recyclerProject;
    LinearLayoutManager linearLayoutManager;
    AdapterViewStock adapter;

    FrameLayout noData;
    ProgressBar progressBar;

    DBController controller = new DBController(this);

    /**
     * Paging state shared with the scroll listener: currentPage is raised before a next-page
     * request and lowered again if that request fails, isLoading guards against overlapping
     * requests, and TOTAL_PAGES starts at 5 only until the first page's response replaces it with
     * the server's page count.
     */
    private static final int PAGE_START = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int TOTAL_PAGES = 5;
    private int currentPage = PAGE_START;

    ArrayList<GetSetSpinnerData> modelList = new ArrayList<>();
    ArrayList<GetSetSpinnerData> brandList = new ArrayList<>();
    ArrayList<GetSetSpinnerData> categoryList = new ArrayList<>();
    ArrayList<GetSetSpinnerData> godownList = new ArrayList<>();

    /**
     * Rows of the latest response only; both loaders clear it before parsing and then pass it to
     * the adapter with addAll.
     */
    List<GetSetViewStock> itemList = new ArrayList<>();
    /**
     * Scratch row, reassigned to a fresh object for each parsed entry, so rows already added to
     * itemList are not overwritten.
     */
    GetSetViewStock stockItem = new GetSetViewStock();

    /**
     * Filter values as sent to the server: each is the sl of the chosen spinner entry, and an
     * empty string, which is the start value, is sent as is.
     */
    String sPnm = "", sBrand = "", sCat = "", sGwn = "";
    /**
     * Spinner positions remembered between dialog openings; only brandPos and gwnPos are applied
     * again when the dialog is rebuilt.
     */
    int pnmPos = 0, brandPos = 0, catPos = 0, gwnPos = 0;

    /**
     * Total quantity taken from the first page's response and sent back as tot_qty with every
     * later page.
     */
    String totalQtyVal = "";
    private KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_view);

        initElements();
        onClickElements();
    }

    private void initElements() {

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        backBtn = findViewById(R.id.backBtn);
        filterBtn = findViewById(R.id.filterBtn);
        totalLayout = findViewById(R.id.totalLayout);
        totalQty = findViewById(R.id.totalQty);

        recyclerProject = findViewById(R.id.recyclerProject);
        progressBar = findViewById(R.id.progressBar);
        noData = findViewById(R.id.noData);

        adapter = new AdapterViewStock(this);
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        recyclerProject.setLayoutManager(linearLayoutManager);
        recyclerProject.setItemAnimator(new DefaultItemAnimator());

        recyclerProject.setAdapter(adapter);

        // The overrides below expose this activity's paging fields to the listener, and
        // loadMoreItems is its hook for asking for another page.
        recyclerProject.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Both fields change before the delayed request, so isLoading already reports a
                // load in progress and getParams sends the new page number; after page 1, pgno
                // goes out as 2.
                isLoading = true;
                currentPage += 1;
                // The 100 ms delay posts the load to the calling thread's looper instead of
                // running it inside the scroll callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNextPage();
                    }
                }, 100);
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

        // The first request goes out as soon as the views exist, with every filter field still
        // empty.
        loadFirstPage();
    }

    /**
     * Appends one page to the list; it relies on loadMoreItems having already raised currentPage.
     */
    private void loadNextPage() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://orders.example/app/stock_view.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only this page's rows are collected, since the adapter already holds the earlier
                // ones.
                itemList.clear();

                Log.d("response", response);

                try {
                    JSONObject obj = new JSONObject(response);
                    if (!obj.getBoolean("error")) {
                        JSONArray stockArray = obj.getJSONArray("p_stock");
                        for (int i = 0; i < stockArray.length(); i++) {
                            JSONObject stockObject = stockArray.getJSONObject(i);
                            stockItem = new GetSetViewStock();
                            stockItem.setSl(stockObject.getString("sl"));
                            stockItem.setCat(stockObject.getString("cat"));
                            stockItem.setScat(stockObject.getString("scat"));
                            stockItem.setPnm(stockObject.getString("pnm"));
                            stockItem.setStock(stockObject.getString("stock"));
                            itemList.add(stockItem);
                        }

                        // The footer is taken off before the new rows are added and put back after
                        // them only when pages remain.
                        adapter.removeLoadingFooter();
                        isLoading = false;
                        isLastPage = false;
                        adapter.addAll(itemList);

                        // With TOTAL_PAGES at 3, page 2 puts the footer back, while page 3 sets
                        // isLastPage instead, which the listener reads through isLastPage().
                        if (currentPage != TOTAL_PAGES) adapter.addLoadingFooter();
                        else isLastPage = true;

                    } else {
                        // A server-flagged error on a later page is treated as the end of the
                        // data: the footer goes and isLastPage is set.
                        adapter.removeLoadingFooter();
                        isLastPage = true;
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; the footer and the paging flags stay as
                    // they were.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Unless a first page has been asked for since, the next scroll to the footer
                // asks for this page again.
                if (isLoading) {
                    currentPage -= 1;
                    isLoading = false;
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley reads these when it builds the request body, so the filter fields and
                // page number are taken at that moment, not when the request object is created.
                Map<String, String> params = new HashMap<>();
                params.put("pnm", sPnm);
                params.put("brnd", sBrand);
                params.put("cat", sCat);
                params.put("gwn", sGwn);
                params.put("pgno", String.valueOf(currentPage));
                params.put("unm", controller.getPersonUsername());
                params.put("tot_qty", totalQtyVal);
                return params;
            }
        };

        // Socket timeout of 500000 ms with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestHandler.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Starts the list over with the current filter values; it runs at start-up and from the
     * dialog's filter button.
     */
    private void loadFirstPage() {
        // Resetting here means a new filter always asks for page 1 and reopens paging even after
        // the last page was reached.
        currentPage = PAGE_START;
        isLoading = false;
        isLastPage = false;

        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);

        StringRequest request = new StringRequest(Request.Method.POST, "https://orders.example/app/stock_view.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                itemList.clear();
                // Unlike next pages, the adapter is emptied too, so results under a new filter
                // replace the old list.
                adapter.clearAll();

                Log.d("response", response);

                try {
                    JSONObject obj = new JSONObject(response);
                    if (!obj.getBoolean("error")) {

                        // The total and the page count are read only from this response; later
                        // pages reuse them.
                        totalQtyVal = obj.getString("tot_qty");
                        totalLayout.setVisibility(View.VISIBLE);
                        totalQty.setText(totalQtyVal);

                        // A page value of "4" sets TOTAL_PAGES to 4, so the footer is added below
                        // and pages 2 to 4 come by scrolling; "1" marks the last page at once.
                        TOTAL_PAGES = Integer.parseInt(obj.getString("page"));
                        JSONArray stockArray = obj.getJSONArray("p_stock");
                        for (int i = 0; i < stockArray.length(); i++) {
                            JSONObject stockObject = stockArray.getJSONObject(i);
                            stockItem = new GetSetViewStock();
                            stockItem.setSl(stockObject.getString("sl"));
                            stockItem.setCat(stockObject.getString("cat"));
                            stockItem.setScat(stockObject.getString("scat"));
                            stockItem.setPnm(stockObject.getString("pnm"));
                            stockItem.setStock(stockObject.getString("stock"));
                            itemList.add(stockItem);
                        }

                        adapter.addAll(itemList);

                        if (currentPage < TOTAL_PAGES) adapter.addLoadingFooter();
                        else {
                            isLastPage = true;
                        }

                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.VISIBLE);
                        noData.setVisibility(View.GONE);

                    } else {
                        // When the server flags an error, the no-data view takes the list's place;
                        // the adapter was already cleared above.
                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    recyclerProject.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows the no-data view but leaves the adapter holding the rows
                // of the previous load.
                progressBar.setVisibility(View.GONE);
                recyclerProject.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("pnm", sPnm);
                params.put("brnd", sBrand);
                params.put("cat", sCat);
                params.put("gwn", sGwn);
                params.put("pgno", String.valueOf(currentPage));
                params.put("unm", controller.getPersonUsername());
                // Sent empty here, whereas later pages send back the total this response provides.
                params.put("tot_qty", "");
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestHandler.getInstance(this).addToRequestQueue(request);
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
    }

    /**
     * Fills the category spinner for one brand from the local database; the field is swapped for
     * the query result, so the clear only empties the list the previous adapter held.
     */
    private void getCategory(String brand, final SearchableSpinner spinner) {
        categoryList.clear();
        categoryList = controller.getCategoryAgainstBrand(brand);

        ArrayAdapter<GetSetSpinnerData> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categoryList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Fills the model spinner for one category the same way getCategory does for a brand.
     */
    private void getModel(String cat, final SearchableSpinner spinner) {
        modelList.clear();
        modelList = controller.getModelAgainstCategory(cat);

        ArrayAdapter<GetSetSpinnerData> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, modelList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Builds the filter dialog from the local database each time it opens; its listeners write
     * straight into the filter fields, so choices remain even if the dialog is closed without
     * filtering.
     */
    private void openFilterDialog() {
        View view = getLayoutInflater().inflate(R.layout.layout_stock_filter, null);

        TextView closeBtn = view.findViewById(R.id.closeBtn);
        TextView filterBtn = view.findViewById(R.id.filterBtn);

        final SearchableSpinner
                spinnerModel = view.findViewById(R.id.spinnerModel),
                spinnerBrand = view.findViewById(R.id.spinnerBrand),
                spinnerCategory = view.findViewById(R.id.spinnerCategory),
                spinnerGodown = view.findViewById(R.id.spinnerGodown);

        // Each list is emptied before it is replaced or refilled below.
        modelList.clear();
        brandList.clear();
        categoryList.clear();
        godownList.clear();

        brandList = controller.getAllBrand();
        spinnerBrand.setTitle("Select Brand");

        ArrayAdapter<GetSetSpinnerData> brandAdapter = new ArrayAdapter<>(ActivityStockView.this, android.R.layout.simple_spinner_item, brandList);
        brandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBrand.setAdapter(brandAdapter);

        spinnerBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GetSetSpinnerData data = (GetSetSpinnerData) parent.getSelectedItem();

                // An entry with an empty sl still sets sBrand to empty but loads no categories.
                sBrand = data.getSl();
                brandPos = position;

                if (!data.getSl().equals("")) {
                    getCategory(data.getSl(), spinnerCategory);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // With exactly two entries index 1 is selected, but setSelection(brandPos) further down
        // runs later in this method, so the remembered position is what stands when the dialog
        // shows.
        if (brandList.size() == 2) spinnerBrand.setSelection(1);

        spinnerCategory.setTitle("Select Category");
        // Until a brand is picked the category spinner holds only this placeholder, whose empty sl
        // leaves sCat empty.
        categoryList.add(new GetSetSpinnerData("", "Select Category"));
        ArrayAdapter<GetSetSpinnerData> categoryAdapter = new ArrayAdapter<>(ActivityStockView.this, android.R.layout.simple_spinner_item, categoryList);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(categoryAdapter);

        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GetSetSpinnerData data = (GetSetSpinnerData) parent.getSelectedItem();

                sCat = data.getSl();
                catPos = position;

                if (!data.getSl().equals("")) {
                    getModel(data.getSl(), spinnerModel);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        if (categoryList.size() == 2) spinnerCategory.setSelection(1);

        // Models start as the full list, not narrowed by brand; choosing a category later replaces
        // it through getModel.
        modelList = controller.getAllModel();
        spinnerModel.setTitle("Select Model");

        ArrayAdapter<GetSetSpinnerData> modelAdapter = new ArrayAdapter<>(ActivityStockView.this, android.R.layout.simple_spinner_item, modelList);
        modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerModel.setAdapter(modelAdapter);

        spinnerModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GetSetSpinnerData data = (GetSetSpinnerData) parent.getSelectedItem();

                sPnm = data.getSl();
                pnmPos = position;

                // A chosen model also fixes its brand and category
                if (!data.getSl().equals("")) {
                    // These overwrite what the brand and category spinners stored, without moving
                    // those spinners.
                    sBrand = controller.getBrandSlFromModel(sPnm);
                    sCat = controller.getCategorySlFromModel(sPnm);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        godownList = controller.getAllGodown();
        spinnerGodown.setTitle("Select Godown");

        ArrayAdapter<GetSetSpinnerData> godownAdapter = new ArrayAdapter<>(ActivityStockView.this, android.R.layout.simple_spinner_item, godownList);
        godownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGodown.setAdapter(godownAdapter);

        spinnerGodown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GetSetSpinnerData data = (GetSetSpinnerData) parent.getSelectedItem();

                // Godown has no dependent spinner; its sl goes straight into the gwn parameter.
                sGwn = data.getSl();
                gwnPos = position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Only brand and godown positions are restored; model and category are rebuilt from fresh
        // lists, and their saved positions are not applied.
        spinnerBrand.setSelection(brandPos);
        spinnerGodown.setSelection(gwnPos);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);

        builder.setView(view);
        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();
        // The back button can still cancel the dialog, but a tap outside it cannot.
        dialog.setCanceledOnTouchOutside(false);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Filtering reuses loadFirstPage, which reads the fields the spinner listeners
                // have just set.
                dialog.dismiss();

                loadFirstPage();
            }
        });

        dialog.show();

        // Sizes the dialog to the screen once shown: on a 1080 by 1920 pixel display it becomes
        // 972 by 1536.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = (int) (width * 0.9f);
        layoutParams.height = (int) (height * 0.8f);

        dialog.getWindow().setAttributes(layoutParams);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's inflation interceptors act on this activity's
        // views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        // The dialog's own filter button is a separate view with its own listener; this compares
        // by identity with the activity's button found in initElements.
        if (view == filterBtn) {
            openFilterDialog();
        }

        if (view == backBtn) {
            onBackPressed();
        }
    }
}
