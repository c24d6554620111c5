/*
 * Shows a paged list of payment receipts fetched from a remote endpoint, filtered by date range,
 * status, customer, branch, ledger and salesperson. onCreate seeds the date range and calls
 * initElements, which wires a paginating RecyclerView and immediately runs loadFirstPage. Later
 * pages come from loadNextPage when the scroll listener asks for more. Both requests post the
 * filter fields, the page number and the last known total, and both share the currentPage,
 * isLoading, isLastPage, TOTAL_PAGES and fetchTotal state. The filter dialog rewrites the filter
 * fields and positions, and its apply button resets the total and restarts from the first page.
 */
package com.tordaria.hdorder.Ui.PaymentHistory;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.tordaria.hdorder.GetSet.GetSetPaymentHistoryList;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own back, filter and reload buttons, so onClick compares the
 * clicked view against each field.
 */
public class ActivityPaymentHistory extends AppCompatActivity implements View.OnClickListener {
    /**
     * Supplies the logged-in username and level sent with every request, and the local customer
     * and branch lists for the filter spinners.
     */
    DBController controller = new DBController(this);
    private KProgressHUD hud;
    RecyclerView recyclerProject;
    ProgressBar progressBar;
    FrameLayout noData;
    TextView reloadBtn;
    ImageButton backBtn, filterBtn;
    LinearLayout totalLayout;
    TextView totalAmountVal;
    AdapterNewPayHistory adapter;
    private static final int PAGE_START = 1;
    List<GetSetPaymentHistoryList> itemList = new ArrayList<>();
    /**
     * Scratch holder reassigned for each parsed JSON row, so each added list entry is a separate
     * object.
     */
    GetSetPaymentHistoryList payment = new GetSetPaymentHistoryList();
    private int mYear, mMonth, mDay;
    /**
     * Filter values posted with each list request; an empty string leaves that filter blank in the
     * request. sStat starts as "1", the Approved id in the status spinner.
     */
    String sStat = "1", sCid = "", sFdt = "", sTdt = "", sDldgr = "", sBrncd = "", sSalesPerson = "";
    /**
     * Spinner positions restored when the filter dialog reopens. statPos starts at 2 because
     * statusList is built as Select, Pending, Approved, so index 2 matches the initial sStat of
     * "1".
     */
    int statPos = 2, cidPos = 0, ldgrPos = 0, brncdPos = 0;
    ArrayList<GetSetSpinnerData> branchList = new ArrayList<GetSetSpinnerData>();
    ArrayList<GetSetSpinnerData> customerList = new ArrayList<GetSetSpinnerData>();
    ArrayList<GetSetSpinnerData> ledgerList = new ArrayList<GetSetSpinnerData>();
    ArrayList<GetSetSpinnerData> statusList = new ArrayList<GetSetSpinnerData>();
    ArrayList<GetSetSpinnerData> spinnerSalespersonList = new ArrayList<GetSetSpinnerData>();
    LinearLayoutManager linearLayoutManager;


    int totalAmount = 0;

    /**
     * Paging state shared by the two loaders and the scroll listener. TOTAL_PAGES starts at 5 and
     * is replaced by the server's "page" value on each successful first-page load, and fetchTotal
     * holds the server's "total" string that is shown and echoed back in later requests.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int TOTAL_PAGES = 5;
    private int currentPage = PAGE_START;
    private String fetchTotal = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);

        // Digits are not SimpleDateFormat pattern letters, so the leading 1 is printed as a
        // literal and the range starts on the first day of the current month; on day 15 of month 3
        // this yields "1-3-" followed by the year.
        SimpleDateFormat mdformat = new SimpleDateFormat("1-M-yyyy", Locale.getDefault());
        sFdt = mdformat.format(new Date());

        // Ends the range today in the same unpadded day-month-year form the date pickers produce,
        // so on day 15 of month 3 this yields "15-3-" followed by the year.
        SimpleDateFormat mdformat2 = new SimpleDateFormat("d-M-yyyy", Locale.getDefault());
        sTdt = mdformat2.format(new Date());

        // The dates must be set before initElements, because initElements ends by sending the
        // first-page request that posts sFdt and sTdt.
        initElements();
        onClickElements();
    }

    private void initElements() {
        // Non-cancellable spinner with a half-dim background, shown while the filter dialog's
        // salesperson and ledger lists load.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
        backBtn = findViewById(R.id.backBtn);
        filterBtn = findViewById(R.id.filterBtn);
        totalLayout = findViewById(R.id.totalLayout);
        totalAmountVal = findViewById(R.id.totalAmountVal);
        // The total row stays hidden until a successful response calls showTotalAmount.
        totalLayout.setVisibility(View.GONE);
        reloadBtn = findViewById(R.id.reloadBtn);
        noData = findViewById(R.id.noData);
        progressBar = findViewById(R.id.progressBar);
        recyclerProject = findViewById(R.id.recyclerProject);
        adapter = new AdapterNewPayHistory(this);
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerProject.setLayoutManager(linearLayoutManager);
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        recyclerProject.setAdapter(adapter);
        // These overrides expose the activity's paging state to the scroll listener and give it
        // loadMoreItems as the hook for fetching more rows.
        recyclerProject.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // The flag is set and the page advanced before the request goes out, so a second
                // scroll event meanwhile sees isLoading true, and getParams posts the new page
                // number.
                isLoading = true;
                currentPage += 1;
                // Defers the fetch by 100 ms on the current thread's looper instead of starting
                // the request from inside the scroll callback.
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
        // Starts the first request as soon as the list is wired, using the date range set in
        // onCreate.
        loadFirstPage();


    }

    /**
     * Appends the page held in currentPage. On success it swaps the loading footer for the new
     * rows and adds the footer back unless this was the last page. On failure it rolls currentPage
     * back so the next scroll retries the same page.
     */
    private void loadNextPage() {
        String URL = "https://orders.example/app/recv_list.php";
        StringRequest queue = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String ServerResponse) {
                // itemList is reused as a per-response buffer; clearing it first means
                // adapter.addAll receives only this page's rows, while the adapter keeps the
                // earlier pages.
                itemList.clear();
                Log.d("response", ServerResponse);

                try {
                    JSONObject jsonObject = new JSONObject(ServerResponse);
                    boolean error = jsonObject.getBoolean("error");

                    if (error == false) {
                        // The total is refreshed from each page response, and it is sent back as
                        // the "total" parameter on the next request.
                        fetchTotal = jsonObject.getString("total");
                        JSONArray paymentArray = jsonObject.getJSONArray("recv_details");
                        for (int i = 0; i < paymentArray.length(); i++) {
                            JSONObject paymentObject = paymentArray.getJSONObject(i);
                            payment = new GetSetPaymentHistoryList();
                            payment.setBlno(paymentObject.getString("blno"));
                            payment.setBrncd(paymentObject.getString("brncd"));
                            payment.setDt(paymentObject.getString("dt"));
                            payment.setCid(paymentObject.getString("cid"));
                            payment.setDldgr(paymentObject.getString("dldgr"));
                            payment.setPaymtd(paymentObject.getString("paymtd"));
                            payment.setTamm(paymentObject.getString("tamm"));
                            payment.setRefno(paymentObject.getString("refno"));
                            payment.setStat(paymentObject.getString("stat"));

                            itemList.add(payment);
                        }

                        // The footer is removed before the rows are added so the new rows land
                        // after the existing ones, and the footer is then re-added at the end if
                        // more pages follow.
                        adapter.removeLoadingFooter();
                        isLoading = false;
                        isLastPage = false;
                        adapter.addAll(itemList);
                        // With TOTAL_PAGES 3, page 2 gets a footer and page 3 sets isLastPage,
                        // after which the scroll listener sees the last page through isLastPage().
                        if (currentPage != TOTAL_PAGES) {
                            adapter.addLoadingFooter();
                        } else {
                            isLastPage = true;
                        }
                        showTotalAmount();
                    } else {
                        // An error flag from the server on a later page is treated as the end of
                        // the list, so only the footer is removed and no more pages are requested.
                        adapter.removeLoadingFooter();
                        isLastPage = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                isLoading = false;
                // Undoes the increment made in loadMoreItems so the failed page number is
                // requested again on the next scroll.
                currentPage -= 1;
            }
        }) {
            // Volley calls getParams when it builds the request body, so the field values at that
            // moment are what is posted, including the page number just advanced by loadMoreItems.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("unm", controller.getPersonUsername());
                params.put("lvl", controller.getPersonLvl());
                params.put("stat", sStat);
                params.put("cid", sCid);
                params.put("fdt", sFdt);
                params.put("tdt", sTdt);
                params.put("dldgr", sDldgr);
                params.put("brncd", sBrncd);
                params.put("sale_per", sSalesPerson);
                params.put("pgno", String.valueOf(currentPage));
                params.put("total", fetchTotal);
                return params;
            }
        };

        // Sets a 500000 ms (500 second) socket timeout with Volley's default retry count and
        // backoff multiplier, so a slow report query is not cut off quickly.
        queue.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestHandler.getInstance(this).addToRequestQueue(queue);
    }

    /**
     * Resets paging to page 1 and replaces the whole list. The progress bar is the only visible
     * view until the response decides between the list and the no-data panel. Any response error,
     * JSON error or network failure ends on the no-data panel, whose reload button calls this
     * method again.
     */
    private void loadFirstPage() {

        // Resetting these before the request makes a filter change or reload start from page 1
        // even if a later page had been reached.
        currentPage = PAGE_START;
        isLoading = false;
        isLastPage = false;
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        totalLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        String URL = "https://orders.example/app/recv_list.php";
        StringRequest queue = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String ServerResponse) {
                itemList.clear();
                // Clearing the adapter here, and not before the request, keeps the old rows on
                // screen until new data arrives.
                adapter.clearAll();
                Log.d("response", ServerResponse);

                try {
                    JSONObject jsonObject = new JSONObject(ServerResponse);
                    boolean error = jsonObject.getBoolean("error");

                    if (error == false) {
                        // The server's page count sets the paging limit for this filter; if it
                        // reports 1, the else branch marks the list as finished immediately and no
                        // footer is shown.
                        TOTAL_PAGES = Integer.parseInt(jsonObject.getString("page"));
                        fetchTotal = jsonObject.getString("total");
                        JSONArray paymentArray = jsonObject.getJSONArray("recv_details");
                        for (int i = 0; i < paymentArray.length(); i++) {
                            JSONObject paymentObject = paymentArray.getJSONObject(i);
                            payment = new GetSetPaymentHistoryList();
                            payment.setBlno(paymentObject.getString("blno"));
                            payment.setBrncd(paymentObject.getString("brncd"));
                            payment.setDt(paymentObject.getString("dt"));
                            payment.setCid(paymentObject.getString("cid"));
                            payment.setDldgr(paymentObject.getString("dldgr"));
                            payment.setPaymtd(paymentObject.getString("paymtd"));
                            payment.setTamm(paymentObject.getString("tamm"));
                            payment.setRefno(paymentObject.getString("refno"));
                            payment.setStat(paymentObject.getString("stat"));


                            itemList.add(payment);
                        }

                        adapter.addAll(itemList);
                        // With TOTAL_PAGES 4 and currentPage 1 the footer is added so scrolling
                        // can trigger page 2.
                        if (currentPage < TOTAL_PAGES) {
                            adapter.addLoadingFooter();
                        } else {
                            adapter.removeLoadingFooter();
                            isLastPage = true;
                        }
                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.VISIBLE);
                        noData.setVisibility(View.GONE);

                        showTotalAmount();
                    } else {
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
                progressBar.setVisibility(View.GONE);
                recyclerProject.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("unm", controller.getPersonUsername());
                params.put("lvl", controller.getPersonLvl());
                params.put("stat", sStat);
                params.put("cid", sCid);
                params.put("fdt", sFdt);
                params.put("tdt", sTdt);
                params.put("dldgr", sDldgr);
                params.put("brncd", sBrncd);
                params.put("sale_per", sSalesPerson);
                params.put("pgno", String.valueOf(currentPage));
                params.put("total", fetchTotal);
                return params;
            }
        };

        queue.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestHandler.getInstance(this).addToRequestQueue(queue);
    }

    /**
     * Prefixes the rupee sign to the server's total string as received.
     */
    @SuppressLint("SetTextI18n")
    private void showTotalAmount() {
        totalAmountVal.setText("₹ " + fetchTotal);
        totalLayout.setVisibility(View.VISIBLE);
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        reloadBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            onBackPressed();
        }
        if (v == filterBtn) {
            openFilterDialog();
        }
        // Reload does not clear fetchTotal, so the last received total is posted with the
        // first-page request, unlike the filter dialog's apply button.
        if (v == reloadBtn) {
            loadFirstPage();
        }
    }

    /**
     * Builds and shows the filter dialog. Date fields and spinners write straight into the
     * activity's filter fields and saved positions when the user picks a value, so closing the
     * dialog keeps those picks. Only the apply button triggers a new first-page load. The ledger
     * and salesperson lists are fetched from the server each time the dialog opens.
     */
    private void openFilterDialog() {
        View view = getLayoutInflater().inflate(R.layout.layout_payment_filter, null);
        TextView closeBtn = view.findViewById(R.id.closeBtn);
        TextView applyBtn = view.findViewById(R.id.filterBtn);
        EditText fdt = view.findViewById(R.id.fdt);
        EditText tdt = view.findViewById(R.id.tdt);
        SearchableSpinner spinnerBranch = view.findViewById(R.id.spinnerBranch);
        SearchableSpinner spinnerCustomer = view.findViewById(R.id.spinnerCustomer);
        SearchableSpinner spinnerLedger = view.findViewById(R.id.spinnerLedger);
        SearchableSpinner spinnerStatus = view.findViewById(R.id.spinnerStatus);
        SearchableSpinner spinnerSalesPerson = view.findViewById(R.id.spinnerSalesperson);

        // The lists are emptied so each opening rebuilds them, and the "Select" placeholders added
        // below are not duplicated.
        customerList.clear();
        ledgerList.clear();
        statusList.clear();
        branchList.clear();
        fdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each picker opens on today's date, not on the date currently in the field.
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(ActivityPaymentHistory.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // DatePickerDialog reports months from 0, so picking the 5th of
                                // the ninth month gives monthOfYear 8 and the text "5-9-" followed
                                // by the year, the same form as the defaults set in onCreate.
                                int month = monthOfYear + 1;
                                fdt.setText(dayOfMonth + "-" + month + "-" + year);
                                sFdt = dayOfMonth + "-" + month + "-" + year;
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        tdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(ActivityPaymentHistory.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                int month = monthOfYear + 1;
                                tdt.setText(dayOfMonth + "-" + month + "-" + year);
                                sTdt = dayOfMonth + "-" + month + "-" + year;
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });
        // A level of "-1" sees every customer, and any other level sees only the customers linked
        // to its username.
        if (controller.getPersonLvl().equals("-1")) {
            customerList = controller.getAllCustomer();
        } else {
            customerList = controller.getCustomerAgainstUsername(controller.getPersonUsername());
        }

        spinnerCustomer.setTitle("Select Customer");
        ArrayAdapter<GetSetSpinnerData> adapterCustomer = new ArrayAdapter<GetSetSpinnerData>(ActivityPaymentHistory.this, android.R.layout.simple_spinner_item, customerList);
        adapterCustomer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCustomer.setAdapter(adapterCustomer);
        spinnerCustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The spinner shows each item's display text, while the posted filter value is its
                // getSl() id; the position is saved so the choice can be restored next time.
                GetSetSpinnerData selected = (GetSetSpinnerData) parent.getSelectedItem();
                sCid = (selected.getSl());
                cidPos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Branches are the full local list for every user level.
        branchList = controller.getAllBranch();

        spinnerBranch.setTitle("Select Branch");
        ArrayAdapter<GetSetSpinnerData> adapterBranch = new ArrayAdapter<GetSetSpinnerData>(ActivityPaymentHistory.this, android.R.layout.simple_spinner_item, branchList);
        adapterBranch.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBranch.setAdapter(adapterBranch);
        spinnerBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                GetSetSpinnerData selected = (GetSetSpinnerData) parent.getSelectedItem();
                sBrncd = (selected.getSl());
                brncdPos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerLedger.setTitle("Select Ledger");
        // The "Select" entry with an empty id goes in first, so it stays at index 0 and the
        // server's ledgers are appended after it.
        ledgerList.add(new GetSetSpinnerData("", "Select"));
        // getLedgerList returns the same ledgerList field right away, while its rows are added
        // later by the response callback.
        ledgerList = getLedgerList(spinnerLedger);
        ArrayAdapter<GetSetSpinnerData> adapterLedger = new ArrayAdapter<GetSetSpinnerData>(ActivityPaymentHistory.this, android.R.layout.simple_spinner_item, ledgerList);
        adapterLedger.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLedger.setAdapter(adapterLedger);
        spinnerLedger.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                GetSetSpinnerData selected = (GetSetSpinnerData) parent.getSelectedItem();
                sDldgr = (selected.getSl());
                ldgrPos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerStatus.setTitle("Select status");
        // Status ids are "" for no filter, "0" for Pending and "1" for Approved, matching the
        // default sStat of "1" at index 2.
        statusList.add(new GetSetSpinnerData("", "Select"));
        statusList.add(new GetSetSpinnerData("0", "Pending"));
        statusList.add(new GetSetSpinnerData("1", "Approved"));

        ArrayAdapter<GetSetSpinnerData> adapterStatus = new ArrayAdapter<GetSetSpinnerData>(ActivityPaymentHistory.this, android.R.layout.simple_spinner_item, statusList);
        adapterStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStatus.setAdapter(adapterStatus);
        spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                GetSetSpinnerData selected = (GetSetSpinnerData) parent.getSelectedItem();
                sStat = (selected.getSl());
                statPos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerSalesPerson.setTitle("Select person");
        // Gives the list its placeholder until the response callback clears it and re-adds the
        // placeholder plus the server's rows.
        spinnerSalespersonList.add(new GetSetSpinnerData("", "Select"));

        // getSalesPersonList returns spinnerSalespersonList right away, and its entries are
        // replaced once the response arrives.
        ArrayAdapter<GetSetSpinnerData> adapterSalesPerson = new ArrayAdapter<GetSetSpinnerData>(ActivityPaymentHistory.this, android.R.layout.simple_spinner_item, getSalesPersonList());
        adapterSalesPerson.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSalesPerson.setAdapter(adapterSalesPerson);
        spinnerSalesPerson.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                GetSetSpinnerData selected = (GetSetSpinnerData) parent.getSelectedItem();
                sSalesPerson = (selected.getSl());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Set value
        fdt.setText(sFdt);
        tdt.setText(sTdt);
        // Restores the saved positions; the ledger position is restored instead inside
        // getLedgerList once its rows have arrived.
        spinnerBranch.setSelection(brncdPos);
        spinnerCustomer.setSelection(cidPos);
        spinnerStatus.setSelection(statPos);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomDialog);
        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(true);
        AlertDialog dialog = dialogBuilder.create();
        // Cancelable by the back key but not by a tap outside, so a stray touch does not discard
        // the filter dialog.
        dialog.setCanceledOnTouchOutside(false);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Clearing the stored total before reloading means the first-page request for the
                // new filter posts an empty total.
                fetchTotal = "";
                loadFirstPage();
            }
        });
        dialog.show();

        // The window size can only be applied after show(). On a 1080 by 2340 pixel screen the
        // dialog becomes 972 by 1872 pixels, 90% of the width and 80% of the height.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        int dialogWindowWidth = (int) (displayWidth * 0.9f);
        int dialogWindowHeight = (int) (displayHeight * 0.8f);
        layoutParams.width = dialogWindowWidth;
        layoutParams.height = dialogWindowHeight;
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Fetches salespeople for the logged-in user and fills spinnerSalespersonList. The list object
     * is returned before the request completes, and the callback later clears it and adds the
     * placeholder and the server's rows. A server error, a JSON error or a network failure each
     * show an error dialog.
     */
    private ArrayList<GetSetSpinnerData> getSalesPersonList() {
        hud.show();
        String URL = "https://orders.example/app/saleperson_list.php";
        StringRequest queue = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String ServerResponse) {
                Log.d("Response", ServerResponse);
                spinnerSalespersonList.clear();
                spinnerSalespersonList.add(new GetSetSpinnerData("", "Select"));
                hud.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(ServerResponse);
                    boolean error = jsonObject.getBoolean("error");

                    if (error == false) {
                        JSONArray salesPersonArray = jsonObject.getJSONArray("saleperson_List");
                        for (int i = 0; i < salesPersonArray.length(); i++) {
                            JSONObject salesPersonObject = salesPersonArray.getJSONObject(i);
                            // The "spid" value is used for both the id and the displayed text, so
                            // the spinner shows the raw salesperson id.
                            spinnerSalespersonList.add(new GetSetSpinnerData(salesPersonObject.getString("spid"), salesPersonObject.getString("spid")));
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        ShowErrorDialog.showError(ActivityPaymentHistory.this, "Oops...", message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowErrorDialog.showError(ActivityPaymentHistory.this, "Oops...", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress HUD is dismissed on both the success and error paths so it cannot
                // stay on screen after a failure.
                hud.dismiss();
                ShowErrorDialog.showError(ActivityPaymentHistory.this, "Oops...", error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("unm", controller.getPersonUsername());
                return params;
            }
        };

        queue.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestHandler.getInstance(this).addToRequestQueue(queue);
        return spinnerSalespersonList;
    }

    /**
     * Fetches ledgers for the logged-in user and appends them to ledgerList after the placeholder.
     * It returns that same list at once, before the request completes. The spinner is passed in so
     * the saved ledger position can be restored after the rows exist.
     */
    private ArrayList<GetSetSpinnerData> getLedgerList(SearchableSpinner spinnerLedger) {

        hud.show();
        String URL = "https://orders.example/app/ladgr_list.php";
        StringRequest queue = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String ServerResponse) {
                Log.d("Response", ServerResponse);
                hud.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(ServerResponse);
                    boolean error = jsonObject.getBoolean("error");

                    if (error == false) {
                        JSONArray ledgerArray = jsonObject.getJSONArray("ledger_details");
                        for (int i = 0; i < ledgerArray.length(); i++) {
                            JSONObject ledgerObject = ledgerArray.getJSONObject(i);
                            // Each ledger is stored with "sl" as the posted id and "nm" as the
                            // displayed name.
                            ledgerList.add(new GetSetSpinnerData(ledgerObject.getString("sl"), ledgerObject.getString("nm")));
                        }

                        // restore the previous ledger selection only if it still exists
                        if (ledgerList.size() > ldgrPos) {
                            spinnerLedger.setSelection(ldgrPos);
                        }

                    } else {
                        String message = jsonObject.getString("message");
                        ShowErrorDialog.showError(ActivityPaymentHistory.this, "Oops...", message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowErrorDialog.showError(ActivityPaymentHistory.this, "Oops...", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                ShowErrorDialog.showError(ActivityPaymentHistory.this, "Oops...", error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("unm", controller.getPersonUsername());
                return params;
            }
        };

        queue.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestHandler.getInstance(this).addToRequestQueue(queue);
        // The returned reference is the field itself, so the caller's assignment leaves ledgerList
        // pointing at the same list the callback fills.
        return ledgerList;
    }

    /**
     * Wraps the base context with ViewPump so its interceptors apply to views inflated by this
     * activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
