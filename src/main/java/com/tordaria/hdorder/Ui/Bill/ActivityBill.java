/*
 * Shows a paged list of bills fetched by POST, with running bill-count and amount totals, and
 * offers a filter dialog for date range, branch, customer and salesperson. onCreate sets the
 * default date range. initElements then wires the RecyclerView and its scroll listener and calls
 * loadFirstPage. Scrolling advances currentPage and, after a short delay, calls loadNextPage. Both
 * loaders send the same filter fields held on the activity, so values picked in the dialog take
 * effect only when apply or reload calls loadFirstPage again. The loaders and the scroll listener
 * share the isLoading, isLastPage, currentPage and TOTAL_PAGES fields, and these decide when
 * another page may be requested.
 */
package com.tordaria.hdorder.Ui.Bill;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.tordaria.hdorder.Adapter.AdapterBIllsLoadMore;
import com.tordaria.hdorder.GetSet.GetSetBills;
import com.tordaria.hdorder.GetSet.GetSetSpinnerData;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.PaginationScrollListener;
import com.tordaria.hdorder.UtilHelper.RequestHandler;
import com.tordaria.hdorder.UtilHelper.ShowErrorDialog;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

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

/**
 * Handles its own back, filter and reload clicks through onClick, which is registered for those
 * three buttons in onClickElements.
 */
public class ActivityBill extends AppCompatActivity implements View.OnClickListener{


    ImageButton backBtn, filterBtn;
    /**
     * These views are static, so they are reachable through the class rather than an instance, and
     * each new instance overwrites them with its own views in initElements.
     */
    public static LinearLayout total_content;
    public static TextView no_bills;
    TextView reloadBtn;
    public static TextView total_amount;
    RecyclerView recyclerProject;
    ProgressBar progressBar;
    FrameLayout noData;

    LinearLayoutManager linearLayoutManager;
    AdapterBIllsLoadMore adapter;
    /**
     * Local database helper that supplies the username, the user level, and the customer and
     * branch lists used by requests and spinners.
     */
    DBController controller = new DBController(this);
    /**
     * Scratch buffer for one response's parsed rows: each loader clears it before parsing and then
     * hands it to the adapter with addAll.
     */
    ArrayList<GetSetBills> itemList = new ArrayList<>();
    GetSetBills bill = new GetSetBills();
    /**
     * Exposed to the pagination scroll listener through isLoading() and isLastPage();
     * loadFirstPage resets both flags and the response handlers update them.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private static final int PAGE_START = 1;
    /**
     * Starts at 5, but every successful first-page response replaces it with the page count the
     * server reports.
     */
    private int TOTAL_PAGES = 5;
    /**
     * One-based page number sent as pgno; the value sent is whatever this field holds when
     * getParams is called for the request.
     */
    private int currentPage = PAGE_START;
    /**
     * Filter values sent with every bill request. Dates are day-month-year without zero padding,
     * and the other fields hold the id of the chosen spinner entry.
     */
    String sCid = "", sFdt = "", sTdt="", sBrncd = "", sSalesPerson = "";
    /**
     * Spinner positions of the last chosen customer and branch, used to reselect them when the
     * filter dialog is rebuilt.
     */
    int cidPos = 0, brncdPos = 0;

    ArrayList<GetSetSpinnerData> branchList = new ArrayList<>();
    ArrayList<GetSetSpinnerData> customerList = new ArrayList<>();
    ArrayList<GetSetSpinnerData> spinnerSalespersonList = new ArrayList<>();
    /**
     * Recreated each time the filter dialog opens, and refreshed by the salesperson response
     * handler.
     */
    ArrayAdapter<GetSetSpinnerData> spinnerSalespersonAdapter;

    /**
     * Running totals across loaded pages: the first page resets and sets them, and each next page
     * adds its own figures.
     */
    double total_amount_val = 0;
    int total_bills_val = 0;

    /**
     * Today's date, refreshed each time a date field is tapped and passed to the picker as its
     * initial date.
     */
    private int mDay;
    private int mMonth;
    private int mYear;

    /**
     * Non-cancellable dimmed spinner, shown only while the salesperson list is being fetched.
     */
    private KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);


        Date currentDate = new Date();
        Locale loc = Locale.getDefault();
        // The day part of this pattern is a literal 1, not a date field, so the default range runs
        // from the first of the current month to today. With day 5 in month 3, fdt reads 1-3 and
        // tdt reads 5-3, each followed by the year.
        sFdt = new SimpleDateFormat("1-M-yyyy",loc).format(currentDate);
        sTdt = new SimpleDateFormat("d-M-yyyy",loc).format(currentDate);

        // initElements ends by calling loadFirstPage, so the views are bound before the first
        // request goes out; the click listeners are attached after it.
        initElements();
        onClickElements();

    }

    private void initElements()
    {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false).setDimAmount(0.5f);

        backBtn = findViewById(R.id.backBtn);
        filterBtn = findViewById(R.id.filterBtn);
        total_content = findViewById(R.id.total_content);
        total_amount = findViewById(R.id.total_amount);
        no_bills = findViewById(R.id.no_bills);
        reloadBtn = findViewById(R.id.reloadBtn);
        recyclerProject = findViewById(R.id.recyclerProject);
        progressBar = findViewById(R.id.progressBar);
        noData = findViewById(R.id.noData);

        adapter = new AdapterBIllsLoadMore(this);
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerProject.setLayoutManager(linearLayoutManager);
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        recyclerProject.setAdapter(adapter);
        // The anonymous listener reads the pagination fields through its overrides and reports the
        // server's page count through getTotalPageCount.
        recyclerProject.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // The page is marked as loading and advanced before the request is sent. This lets
                // isLoading() report the fetch in progress and gives getParams the new page
                // number; the failure handlers in loadNextPage undo the increment.
                isLoading = true;
                currentPage += 1;

                // Runs loadNextPage 100 ms later through a Handler instead of directly inside the
                // scroll callback.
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

        loadFirstPage();
    }

    /**
     * Restarts paging from page 1 with the current filter fields. It hides the list and totals
     * behind the progress bar and posts page 1. On success it replaces all items and totals; on an
     * error flag, malformed JSON or a network failure it shows the no-data view instead.
     */
    private void loadFirstPage() {
        currentPage = PAGE_START;
        isLoading = false;
        isLastPage = false;
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        total_content.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders.example/app/bill_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("response", response);
                        try {
                            // Clearing both the buffer and the adapter drops the pages shown
                            // before, along with any loading footer, before the new first page is
                            // added.
                            itemList.clear();
                            adapter.clearAll();
                            JSONObject jsonObject = new JSONObject(response);
                            // When error is false the body must also carry page, total_am, no_bill
                            // and an order array; a missing key throws JSONException and lands in
                            // the no-data branch.
                            if (!jsonObject.getBoolean("error")) {

                                // Server-reported page count, compared below with currentPage to
                                // decide whether a loading footer is needed.
                                TOTAL_PAGES = Integer.parseInt(jsonObject.getString("page"));
                                total_bills_val = 0;
                                total_amount_val = 0;

                                // The totals are zeroed just above and then added to, so they
                                // equal this page's figures. With total_am 1500.5 and no_bill 10,
                                // the screen shows 10 bills and 1500.5. no_bill is parsed as a
                                // double and truncated, so 10.0 also gives 10.
                                total_amount_val += Double.parseDouble(jsonObject.getString("total_am"));
                                total_bills_val = (int) (total_bills_val + Double.parseDouble(jsonObject.getString("no_bill")));

                                no_bills.setText(String.valueOf(total_bills_val));
                                total_amount.setText(String.valueOf(total_amount_val));

                                // Each order object must have dt, blno, nm and namm strings, and a
                                // fresh GetSetBills per row keeps the list entries distinct.
                                JSONArray jsonArray = jsonObject.getJSONArray("order");
                                for(int i=0;i<jsonArray.length();i++)
                                {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    bill = new GetSetBills();
                                    bill.setDt(object.getString("dt"));
                                    bill.setBlno(object.getString("blno"));
                                    bill.setNm(object.getString("nm"));
                                    bill.setNamm(object.getString("namm"));
                                    itemList.add(bill);
                                }
                                adapter.addAll(itemList);
                                // A loading footer is appended only while pages remain; with a
                                // single page, isLastPage is set and no footer shows.
                                if (currentPage < TOTAL_PAGES) adapter.addLoadingFooter();
                                else {
                                    isLastPage = true;
                                }

                                progressBar.setVisibility(View.GONE);
                                recyclerProject.setVisibility(View.VISIBLE);
                                noData.setVisibility(View.GONE);
                                total_content.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                progressBar.setVisibility(View.GONE);
                                recyclerProject.setVisibility(View.GONE);
                                noData.setVisibility(View.VISIBLE);
                                total_content.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            recyclerProject.setVisibility(View.GONE);
                            noData.setVisibility(View.VISIBLE);
                            total_content.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                        total_content.setVisibility(View.GONE);
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // Logs the whole filter set joined by dashes.
                Log.d("asdasdasdadasdasd",controller.getPersonUsername() + "-" +sCid+"-"+sFdt + "-"+sTdt + "-"+ sBrncd + "-"+ String.valueOf(currentPage) + "-"+ sSalesPerson);

                params.put("unm",controller.getPersonUsername());
                // Apart from unm, every value comes from the shared filter fields, and pgno is 1
                // here because loadFirstPage reset currentPage.
                params.put("cid",sCid);
                params.put("fdt",sFdt);
                params.put("tdt",sTdt);
                params.put("bcd",sBrncd);
                params.put("pgno",String.valueOf(currentPage));
                params.put("sale_per",sSalesPerson);
                return params;
            }
        };
        // Initial timeout of 500000 ms, which is 500 seconds, with Volley's default retry count
        // and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared request queue; Volley delivers the callbacks on the main thread, so
        // they update views directly.
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Fetches the page currentPage now points to, which the scroll listener has already advanced,
     * and appends it under the existing rows. On success it swaps the loading footer for the new
     * rows and adds a footer again unless this was the last page. On malformed JSON or a network
     * error it steps currentPage back, clears isLoading so that page number can be requested
     * again, and shows an error dialog.
     */
    private void loadNextPage()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders.example/app/bill_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Only the buffer is cleared here, so the adapter keeps the earlier pages.
                        itemList.clear();
                        Log.d("response", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (!jsonObject.getBoolean("error")) {

                                // Unlike the first page, these figures are added to the running
                                // totals. After a first page of 10 bills and 1500.5, a next page
                                // with no_bill 3 and total_am 200 shows 13 and 1700.5.
                                total_amount_val += Double.parseDouble(jsonObject.getString("total_am"));
                                total_bills_val = (int) (total_bills_val + Double.parseDouble(jsonObject.getString("no_bill")));

                                no_bills.setText(String.valueOf(total_bills_val));
                                total_amount.setText(String.valueOf(total_amount_val));

                                JSONArray jsonArray = jsonObject.getJSONArray("order");
                                for(int i=0;i<jsonArray.length();i++)
                                {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    bill = new GetSetBills();
                                    bill.setDt(object.getString("dt"));
                                    bill.setBlno(object.getString("blno"));
                                    bill.setNm(object.getString("nm"));
                                    bill.setNamm(object.getString("namm"));
                                    itemList.add(bill);
                                }

                                // The footer left by the previous page is removed before the new
                                // rows are appended, so a footer added afterwards is again the
                                // last row.
                                adapter.removeLoadingFooter();
                                isLoading = false;
                                isLastPage = false;
                                adapter.addAll(itemList);
                                // Reaching the server's page count ends paging: with 3 pages, no
                                // footer is added after page 3 and isLastPage is set.
                                if (currentPage != TOTAL_PAGES) adapter.addLoadingFooter();
                                else isLastPage = true;


                            }
                            else
                            {
                                // A response flagged as an error removes the footer and marks
                                // paging as finished.
                                adapter.removeLoadingFooter();
                                isLastPage = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            isLoading = false;
                            // Undoing the increment from loadMoreItems means the next load uses
                            // this same page number again.
                            currentPage -= 1;
                            ShowErrorDialog.showError(ActivityBill.this,"Oops...", e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        isLoading = false;
                        currentPage -= 1;
                        ShowErrorDialog.showError(ActivityBill.this,"Oops...", volleyError.getMessage());
                    }
                }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("unm",controller.getPersonUsername());
                params.put("cid",sCid);
                params.put("fdt",sFdt);
                params.put("tdt",sTdt);
                params.put("bcd",sBrncd);
                params.put("pgno",String.valueOf(currentPage));
                params.put("sale_per",sSalesPerson);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void onClickElements()
    {
        backBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        reloadBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == backBtn)
        {
            onBackPressed();
        }
        if (view == filterBtn)
        {
            openFilterDialog();
        }
        if (view == reloadBtn)
        {
            // Reload fetches page 1 again with the current filters, replacing the loaded pages and
            // the totals.
            loadFirstPage();
        }
    }


    /**
     * Builds a fresh filter dialog each time it opens. The date pickers and spinner listeners
     * write straight into the shared filter fields, so choices persist even when the dialog is
     * closed without applying. Only the apply button calls loadFirstPage to use them.
     */
    private void openFilterDialog()
    {
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.layout_bill_filter, null);

        TextView closeBtn = convertView.findViewById(R.id.closeBtn);
        TextView applyBtn = convertView.findViewById(R.id.filterBtn);
        final EditText fdt = convertView.findViewById(R.id.fdt);
        final EditText tdt = convertView.findViewById(R.id.tdt);
        final SearchableSpinner spinnerBranch = convertView.findViewById(R.id.spinnerBranch);
        final SearchableSpinner spinnerCustomer = convertView.findViewById(R.id.spinnerCustomer);
        final SearchableSpinner spinnerSalesperson = convertView.findViewById(R.id.spinnerSalesperson);

        customerList.clear();
        branchList.clear();

        fdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker always opens on today's date, not on the date already shown in the
                // field.
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR); // current year
                mMonth = c.get(Calendar.MONTH); // current month
                mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                // date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(ActivityBill.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                fdt.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                                // Uses the same d-M-yyyy shape as the default. The picker's month
                                // is 0-based and is shifted by one, so month index 2 becomes 3.
                                sFdt = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        tdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR); // current year
                mMonth = c.get(Calendar.MONTH); // current month
                mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                // date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(ActivityBill.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                tdt.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                                // Sets the end of the range in the same format as the start date.
                                sTdt = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });
        spinnerSalesperson.setTitle("Select person");
        // Placeholder entry with an empty id, so choosing it sends an empty sale_per.
        spinnerSalespersonList.add(new GetSetSpinnerData("","Select"));
        // getSalesPersonList returns this same list object at once and fills it when the response
        // arrives; the adapter shares the list and is refreshed by notifyDataSetChanged.
        spinnerSalespersonAdapter = new ArrayAdapter<>(ActivityBill.this, android.R.layout.simple_spinner_item, getSalesPersonList());
        spinnerSalespersonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSalesperson.setAdapter(spinnerSalespersonAdapter);
        spinnerSalesperson.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GetSetSpinnerData data = (GetSetSpinnerData) parent.getSelectedItem();
                // The chosen entry's id becomes the sale_per parameter for the next load.
                sSalesPerson = data.getSl();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Level -1 sees every customer; any other level sees only the customers tied to the
        // logged-in username.
        if (controller.getPersonLvl().equals("-1"))
        {
            customerList = controller.getAllCustomer();
        }
        else
        {
            customerList = controller.getCustomerAgainstUsername(controller.getPersonUsername());
        }

        spinnerCustomer.setTitle("Select Customer");
        ArrayAdapter<GetSetSpinnerData> spinnerCustomerAdapter = new ArrayAdapter<GetSetSpinnerData>(ActivityBill.this, android.R.layout.simple_spinner_item, customerList);
        spinnerCustomerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCustomer.setAdapter(spinnerCustomerAdapter);
        spinnerCustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GetSetSpinnerData data = (GetSetSpinnerData) parent.getSelectedItem();
                // The position is kept with the id so the same entry can be reselected next time
                // the dialog opens.
                sCid = data.getSl();
                cidPos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Branches come from the local database for every user level, unlike customers.
        branchList = controller.getAllBranch();
        spinnerBranch.setTitle("Select Branch");
        ArrayAdapter<GetSetSpinnerData> branchAdapter = new ArrayAdapter<GetSetSpinnerData>(ActivityBill.this, android.R.layout.simple_spinner_item, branchList);
        branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBranch.setAdapter(branchAdapter);
        spinnerBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GetSetSpinnerData data = (GetSetSpinnerData) parent.getSelectedItem();
                sBrncd = data.getSl();
                brncdPos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        //SET INITIAL DATA
        fdt.setText(sFdt);
        // The fields show the current filter strings, so a reopened dialog shows the last chosen
        // dates, or the default range if none was chosen.
        tdt.setText(sTdt);

        // Restores the last chosen branch and customer by their positions in the freshly loaded
        // lists.
        spinnerBranch.setSelection(brncdPos);
        spinnerCustomer.setSelection(cidPos);


        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.CustomDialog);
        // this is set the view from XML inside AlertDialog
        alertDialog.setView(convertView);
        // back button may cancel; outside touch is disabled below
        alertDialog.setCancelable(true);
        final androidx.appcompat.app.AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Dismisses the dialog first, then reloads page 1 with whatever the listeners stored in
        // the filter fields.
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                loadFirstPage();
            }
        });
        dialog.show();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the window's attributes and overrides only the size, setting it to 90% of screen
        // width and 80% of screen height; a 1080 by 2340 pixel screen gives 972 by 1872.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = (int) (deviceWidth * 0.90f);
        layoutParams.height = (int) (deviceHeight * 0.80f);
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Starts an asynchronous POST for the user's salespersons and returns the shared list at once
     * with whatever it already holds. The response rebuilds the list as the Select placeholder
     * plus one entry per spid, then notifies the adapter. The progress HUD stays up until either
     * callback dismisses it.
     */
    private ArrayList<GetSetSpinnerData> getSalesPersonList()
    {
        hud.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders.example/app/saleperson_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response",response);
                        spinnerSalespersonList.clear();
                        spinnerSalespersonList.add(new GetSetSpinnerData("","Select"));
                        // The HUD is dismissed before parsing, so it is hidden whether parsing
                        // succeeds or fails.
                        hud.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if(!jsonObject.getBoolean("error"))
                            {
                                // Each entry uses spid both as the id that is sent and as the
                                // label that is shown.
                                JSONArray jsonArray = jsonObject.getJSONArray("saleperson_List");
                                for (int i=0;i < jsonArray.length(); i++)
                                {
                                    JSONObject sr = jsonArray.getJSONObject(i);
                                    spinnerSalespersonList.add(new GetSetSpinnerData(sr.getString("spid"), sr.getString("spid")));
                                }
                            }
                            else
                            {
                                ShowErrorDialog.showError(ActivityBill.this,"Oops...", jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowErrorDialog.showError(ActivityBill.this,"Oops...", e.getMessage());
                        }
                        // Runs after success, an error flag or malformed JSON, so in those cases
                        // the spinner shows at least the placeholder.
                        spinnerSalespersonAdapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure leaves the list as it was and does not notify the
                        // adapter.
                        hud.dismiss();
                        ShowErrorDialog.showError(ActivityBill.this,"Oops...", error.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Only the username is sent, so the salesperson list is not narrowed by the other
                // filters.
                params.put("unm",controller.getPersonUsername());

                return params;
            }
        };
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
        return spinnerSalespersonList;
    }
    @Override
    protected void attachBaseContext(Context newBase){
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
