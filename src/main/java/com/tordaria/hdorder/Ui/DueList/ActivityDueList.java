/*
 * Shows a paged list of due bills fetched from a server, with running bill and pending totals and
 * a filter dialog. onCreate builds the views, then loadFirstPage posts the filter fields with page
 * 1 and replaces the adapter contents. The scroll listener advances currentPage and calls
 * loadNextPage, which appends rows and adds to the totals. isLoading, isLastPage, currentPage and
 * TOTAL_PAGES are the paging state shared by the listener and both loaders. The filter dialog
 * writes the filter strings and remembered positions through spinner listeners, and its apply
 * button restarts from page 1 with those values.
 */
package com.tordaria.hdorder.Ui.DueList;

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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.hdorder.Adapter.AdapterDueListLoadMore;
import com.tordaria.hdorder.GetSet.GetSetDueList;
import com.tordaria.hdorder.GetSet.GetSetSpinnerData;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.PaginationScrollListener;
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

public class ActivityDueList extends AppCompatActivity implements View.OnClickListener {
    RecyclerView recyclerProject;
    AdapterDueListLoadMore adapter;
    LinearLayoutManager linearLayoutManager;
    ProgressBar progressBar;
    TextView reloadBtn;
    FrameLayout noData;
    /**
     * Created when the field is initialised, with this activity as its context. It is read on
     * every due-list request for username and level, and by the filter dialog for spinner data.
     */
    DBController controller = new DBController(this);
    ImageButton backBtn, filterBtn;
    /**
     * Static, so these fields hold whichever instance's views initElements assigned last.
     */
    public static LinearLayout total_content;
    public static TextView total_bill, total_pending;
    /**
     * Filter values posted with each due-list request, sent as they stand even when empty. sStatus
     * starts at "1", which matches the first status option, "Without 0".
     */
    String sFdt = "", sTdt = "", sCid = "", sBrncd = "", sSalesPerson = "", sStatus = "1";
    String sBrand = "";
    /**
     * Spinner positions reapplied when the filter dialog is reopened. Only the customer, branch
     * and status positions are reapplied there.
     */
    int cidPos=0, brncdPos =0, statusPos = 0, brandPos = 0;
    /**
     * Scratch list for one response's rows. It is cleared before each parse and then handed to
     * adapter.addAll, so it holds at most one page.
     */
    ArrayList<GetSetDueList> itemList = new ArrayList<>();
    /**
     * Reassigned for every parsed row, so afterwards it only holds the last row built.
     */
    GetSetDueList dueBill = new GetSetDueList();
    ArrayList<GetSetSpinnerData> customerList = new ArrayList<>(), branchList = new ArrayList<>(), spinnerSalespersonList = new ArrayList<>(),
            spinnerStatusList = new ArrayList<>(),brandList = new ArrayList<>();
    /**
     * Kept as a field so the salesperson response callback can call notifyDataSetChanged after it
     * refills the list this adapter wraps.
     */
    ArrayAdapter<GetSetSpinnerData> salespersonAdapter;

    private static final int PAGE_START = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Replaced by the server's page count on every successful first-page load; 5 applies only
     * before that.
     */
    private int TOTAL_PAGES = 5;
    private int currentPage = PAGE_START;
    /**
     * Running totals, reset to the first page's totals and then increased by each later page.
     * Example: page 1 totals 1000 and 400, then page 2 totals 500 and 100, display 1500.0 and
     * 500.0.
     */
    double total_bill_value = 0, total_pending_amount = 0;
    /**
     * Non-cancellable spinner shown only while the salesperson list loads.
     */
    private KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_due_list);
        // initElements finds the buttons and fires the first request. onClickElements uses those
        // button references, so it must run after initElements.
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
        total_content = findViewById(R.id.total_content);
        total_bill = findViewById(R.id.total_bill);
        total_pending = findViewById(R.id.total_pending);
        reloadBtn = findViewById(R.id.reloadBtn);
        recyclerProject = findViewById(R.id.recyclerProject);
        progressBar = findViewById(R.id.progressBar);
        noData = findViewById(R.id.noData);
        adapter = new AdapterDueListLoadMore(this);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerProject.setLayoutManager(linearLayoutManager);
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        recyclerProject.setAdapter(adapter);
        // The anonymous listener reads the paging state through the four overrides below and calls
        // loadMoreItems when it wants another page.
        recyclerProject.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // isLoading is set and currentPage advanced before the delayed call. This way the
                // listener sees a load in progress and loadNextPage's getParams sends the new page
                // number.
                isLoading = true;
                currentPage += 1;
                // Runs loadNextPage 100 ms later on the thread whose message queue this Handler
                // was created on.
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

        // Page 1 is requested as soon as the list is wired, so it uses the initial filter values.
        loadFirstPage();
    }

    /**
     * Resets paging, shows only the progress bar, then posts page 1. On success it replaces the
     * adapter contents, so the same path serves the first load, reload and applied filters.
     */
    private void loadFirstPage() {
        currentPage = PAGE_START;
        isLoading = false;
        isLastPage = false;
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        total_content.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://distributor.example/app/due_list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                // Both lists are cleared before parsing, so a reload never keeps rows from an
                // earlier filter, even if parsing then fails.
                itemList.clear();
                adapter.clearAll();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A true error flag shows the no-data panel rather than a message.
                    if (!jsonObject.getBoolean("error")) {
                        TOTAL_PAGES = Integer.parseInt(jsonObject.getString("page"));
                        // Totals are zeroed and then set from this page, which starts the running
                        // sums that loadNextPage adds to.
                        total_bill_value = total_pending_amount = 0;
                        total_bill_value += Double.parseDouble(jsonObject.getString("tot_bill_amm"));
                        total_pending_amount += Double.parseDouble(jsonObject.getString("tot_pending"));
                        total_bill.setText(String.valueOf(total_bill_value));
                        total_pending.setText(String.valueOf(total_pending_amount));
                        JSONArray jsonArray = jsonObject.getJSONArray("details");
                        // Each detail object needs all nine keys. getString throws JSONException
                        // on a missing one, and then the whole page is shown as no data.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            dueBill = new GetSetDueList();
                            dueBill.setSlno(obj.getString("slno"));
                            dueBill.setBrand(obj.getString("Brand"));
                            dueBill.setDate(obj.getString("Date"));
                            dueBill.setRef_No(obj.getString("Ref_No"));
                            dueBill.setParty_Name(obj.getString("Party_Name"));
                            dueBill.setBill_Value(obj.getString("Bill_Value"));
                            dueBill.setPending(obj.getString("Pending"));
                            dueBill.setOverdue(obj.getString("Overdue"));
                            dueBill.setSale_Person(obj.getString("Sale_Person"));
                            itemList.add(dueBill);
                        }
                        adapter.addAll(itemList);
                        // Example: with "page" of 3, page 1 adds a loading footer. With "page" of
                        // 1 or 0, no footer is added and isLastPage stops further loads.
                        if (currentPage < TOTAL_PAGES) adapter.addLoadingFooter();
                        else {
                            isLastPage = true;
                        }

                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.VISIBLE);
                        noData.setVisibility(View.GONE);
                        total_content.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                        total_content.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    // Malformed JSON ends in the same no-data state as an error flag or a network
                    // failure.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    recyclerProject.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                    total_content.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                recyclerProject.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
                total_content.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley builds this map when it sends the request, so the map reads the filter
                // fields and currentPage at send time.
                Map<String, String> map = new HashMap<>();
                map.put("fdt", sFdt);
                map.put("tdt", sTdt);
                map.put("cid", sCid);
                map.put("brncd", sBrncd);
                map.put("unm", controller.getPersonUsername());
                map.put("lvl", controller.getPersonLvl());
                map.put("pgno", String.valueOf(currentPage));
                map.put("sale_per", sSalesPerson);
                map.put("due_stat", sStatus);
                map.put("brand", sBrand);
                return map;
            }
        };

        // 500000 ms per attempt with one retry. DefaultRetryPolicy grows the timeout by the
        // backoff multiplier before that retry.
        int socketTimeout = 500000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Posts the page number that loadMoreItems already advanced, with the same filters, and
     * appends the returned rows. It leaves existing rows and view visibility untouched.
     */
    private void loadNextPage() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://distributor.example/app/due_list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only the scratch list is cleared; the adapter keeps the earlier pages.
                itemList.clear();
                Log.d("response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.getBoolean("error")) {
                        // Adds this page's totals onto the running sums that loadFirstPage
                        // started.
                        total_bill_value += Double.parseDouble(jsonObject.getString("tot_bill_amm"));
                        total_pending_amount += Double.parseDouble(jsonObject.getString("tot_pending"));
                        total_bill.setText(String.valueOf(total_bill_value));
                        total_pending.setText(String.valueOf(total_pending_amount));
                        JSONArray jsonArray = jsonObject.getJSONArray("details");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            dueBill = new GetSetDueList();
                            dueBill.setSlno(obj.getString("slno"));
                            dueBill.setBrand(obj.getString("Brand"));
                            dueBill.setDate(obj.getString("Date"));
                            dueBill.setRef_No(obj.getString("Ref_No"));
                            dueBill.setParty_Name(obj.getString("Party_Name"));
                            dueBill.setBill_Value(obj.getString("Bill_Value"));
                            dueBill.setPending(obj.getString("Pending"));
                            dueBill.setOverdue(obj.getString("Overdue"));
                            dueBill.setSale_Person(obj.getString("Sale_Person"));
                            itemList.add(dueBill);
                        }
                        // The footer from the previous load is removed before the new rows are
                        // appended. It is added again below them while more pages remain.
                        adapter.removeLoadingFooter();
                        isLoading = false;
                        isLastPage = false;
                        adapter.addAll(itemList);
                        // Example: with TOTAL_PAGES 3, page 2 adds the footer again, and page 3
                        // equals the count and sets isLastPage.
                        if (currentPage != TOTAL_PAGES) {
                            adapter.addLoadingFooter();
                        } else isLastPage = true;
                    } else {
                        // An error flag is treated as the end of the list: the footer is removed
                        // and no more pages are requested.
                        adapter.removeLoadingFooter();
                        isLastPage = true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Rolling currentPage back and clearing isLoading lets the next scroll request
                    // the same page again.
                    isLoading = false;
                    currentPage -= 1;
                    ShowErrorDialog.showError(ActivityDueList.this, "Oops...", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Same rollback as the parse failure, followed by a dialog with Volley's error
                // message.
                isLoading = false;
                currentPage -= 1;
                ShowErrorDialog.showError(ActivityDueList.this, "Oops...", error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("fdt", sFdt);
                map.put("tdt", sTdt);
                map.put("cid", sCid);
                map.put("brncd", sBrncd);
                map.put("unm", controller.getPersonUsername());
                map.put("lvl", controller.getPersonLvl());
                map.put("pgno", String.valueOf(currentPage));
                map.put("sale_per", sSalesPerson);
                map.put("due_stat", sStatus);
                map.put("brand", sBrand);
                return map;
            }
        };
        int socketTimeout = 500000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * The activity itself is the listener, and onClick tells the buttons apart by reference.
     */
    private void onClickElements() {
        backBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        reloadBtn.setOnClickListener(this);
    }

    /**
     * Builds a new dialog view on each call, fills the spinners from local data and the server,
     * and reapplies the remembered positions. Selections update the filter fields immediately,
     * even if the dialog is then closed without applying.
     */
    private void openFilterDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.layout_due_list_filter, null);
        TextView closeBtn = dialogView.findViewById(R.id.closeBtn),
                applyBtn = dialogView.findViewById(R.id.filterBtn);
        SearchableSpinner spinnerCustomer = dialogView.findViewById(R.id.spinnerCustomer), spinnerBranch = dialogView.findViewById(R.id.spinnerBranch),
                spinnerSalesperson = dialogView.findViewById(R.id.spinnerSalesperson), spinnerStatus = dialogView.findViewById(R.id.spinnerStatus),
                spinnerBrand = dialogView.findViewById(R.id.spinnerBrand);

        // These clears run before the lists are reassigned. Brand, customer and branch then
        // receive new list objects from the controller, while the status list is refilled in place
        // below.
        customerList.clear();
        branchList.clear();
        spinnerStatusList.clear();
        brandList.clear();
        brandList = controller.getAllBrand();
        spinnerBrand.setTitle("Select Brand");
        ArrayAdapter<GetSetSpinnerData> brandAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, brandList);
        brandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBrand.setAdapter(brandAdapter);
        spinnerBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GetSetSpinnerData getSetSpinnerData = (GetSetSpinnerData) adapterView.getSelectedItem();
                sBrand = getSetSpinnerData.getSl();
                brandPos = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // When exactly two brand entries exist the second is preselected; its listener then stores
        // that entry's id in sBrand.
        if (brandList.size() == 2)spinnerBrand.setSelection(1);

        // A level of "-1" loads every customer; any other level loads only the customers tied to
        // the current username.
        if (controller.getPersonLvl().equals("-1")) customerList = controller.getAllCustomer();
        else customerList = controller.getCustomerAgainstUsername(controller.getPersonUsername());
        spinnerCustomer.setTitle("Select Customer");
        ArrayAdapter<GetSetSpinnerData> customerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, customerList);
        customerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCustomer.setAdapter(customerAdapter);
        spinnerCustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GetSetSpinnerData getSetSpinnerData = (GetSetSpinnerData) adapterView.getSelectedItem();
                sCid = getSetSpinnerData.getSl();
                cidPos = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        branchList = controller.getAllBranch();
        spinnerBranch.setTitle("Select Branch");
        ArrayAdapter<GetSetSpinnerData> branchAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, branchList);
        branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBranch.setAdapter(branchAdapter);
        spinnerBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GetSetSpinnerData getSetSpinnerData = (GetSetSpinnerData) adapterView.getSelectedItem();
                sBrncd = getSetSpinnerData.getSl();
                brncdPos = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //select status
        spinnerStatus.setTitle("Select Status");
        // Status ids are sent as due_stat: "1" for "Without 0" and "0" for "All". The list was
        // cleared above, so reopening the dialog does not duplicate them.
        spinnerStatusList.add(new GetSetSpinnerData("1", "Without 0"));
        spinnerStatusList.add(new GetSetSpinnerData("0", "All"));
        ArrayAdapter<GetSetSpinnerData> statusAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerStatusList);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStatus.setAdapter(statusAdapter);
        spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GetSetSpinnerData getSetSpinnerData = (GetSetSpinnerData) adapterView.getSelectedItem();
                sStatus = getSetSpinnerData.getSl();
                statusPos = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //sales person
        spinnerSalesperson.setTitle("Select person");
        // A placeholder with an empty id gives the spinner an entry while the request runs. The
        // response clears the list and adds the placeholder again.
        spinnerSalespersonList.add(new GetSetSpinnerData("", "Select"));
        // The adapter wraps the list object that is returned at once; the server rows arrive later
        // into that same list.
        salespersonAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getSalesPersonList());
        salespersonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSalesperson.setAdapter(salespersonAdapter);
        // Only the id is stored and no position is kept, so a reopened dialog shows this spinner
        // at its first entry.
        spinnerSalesperson.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GetSetSpinnerData getSetSpinnerData = (GetSetSpinnerData) adapterView.getSelectedItem();
                sSalesPerson = getSetSpinnerData.getSl();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Positions are applied after the adapters are set, so each index refers to the loaded
        // items.
        spinnerCustomer.setSelection(cidPos);
        spinnerBranch.setSelection(brncdPos);
        spinnerStatus.setSelection(statusPos);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomDialog);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        AlertDialog alertDialog = dialogBuilder.create();
        // Back cancels the dialog but an outside tap does not; neither path reloads the list.
        alertDialog.setCanceledOnTouchOutside(false);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Apply dismisses the dialog and reloads from page 1 with whatever the spinner listeners
        // stored.
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                loadFirstPage();
            }
        });
        alertDialog.show();
        // Sizing runs after show() and sets the window to 90% of screen width and 80% of screen
        // height. Example: a 1080x2340 display gives a 972x1872 dialog.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
        int dialogWindowWidth = (int) (displayWidth * 0.9f);
        int dialogWindowHeight = (int) (displayHeight * 0.8f);
        layoutParams.width = dialogWindowWidth;
        layoutParams.height = dialogWindowHeight;
        alertDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Starts the salesperson request and returns spinnerSalespersonList at once, before the
     * response arrives. The caller's adapter sees the rows only after the response refills that
     * list and notifies it. The progress HUD covers the screen until either callback dismisses it.
     */
    private ArrayList<GetSetSpinnerData> getSalesPersonList() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://distributor.example/app/saleperson_list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                spinnerSalespersonList.clear();
                spinnerSalespersonList.add(new GetSetSpinnerData("", "Select"));
                hud.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.getBoolean("error")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("saleperson_List");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // The spid value serves as both the id and the label.
                            spinnerSalespersonList.add(new GetSetSpinnerData(obj.getString("spid"), obj.getString("spid")));
                        }
                    } else {
                        ShowErrorDialog.showError(ActivityDueList.this, "Oops...", jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowErrorDialog.showError(ActivityDueList.this, "Oops...", e.getMessage());
                }
                // Runs after the success, error-flag and parse-failure paths alike, so the spinner
                // reflects the list contents in every onResponse case.
                salespersonAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                ShowErrorDialog.showError(ActivityDueList.this, "Oops...", error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Only the username is posted, so the list is not narrowed by the chosen filters.
                map.put("unm", controller.getPersonUsername());
                return map;
            }
        };
        int socketTimeout = 500000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);

        return spinnerSalespersonList;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to the views
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // Separate if statements, but the three buttons are distinct objects, so at most one
        // branch runs. Reload repeats the first-page load with the current filters.
        if (v == filterBtn) openFilterDialog();
        if (v == backBtn) onBackPressed();
        if (v == reloadBtn) loadFirstPage();
    }
}
