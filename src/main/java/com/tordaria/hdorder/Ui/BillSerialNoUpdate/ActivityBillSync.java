/*
 * Shows a paged list of bills fetched from a remote endpoint with Volley POST requests, narrowed
 * by date range, customer, branch and salesperson filters. loadFirstPage resets the paging state
 * and replaces the list. The scroll listener advances currentPage and calls loadNextPage, which
 * appends the next page. Both requests read the shared filter fields and currentPage when Volley
 * builds the body. The filter dialog writes those fields as the user picks values, and its apply
 * button calls loadFirstPage again. isLoading and isLastPage are the flags the scroll listener
 * reads, and each response callback updates them.
 */
package com.tordaria.hdorder.Ui.BillSerialNoUpdate;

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
import com.tordaria.hdorder.Adapter.AdapterBillSyncLoadMore;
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

public class ActivityBillSync extends AppCompatActivity implements View.OnClickListener {
    ImageButton backBtn,filterBtn;
    /**
     * Built during field initialisation with this activity as its context; it supplies the
     * username sent with every request, the user level and the local customer and branch lists.
     */
    DBController controller = new DBController(this);
    RecyclerView recyclerProject;
    ProgressBar progressBar;
    FrameLayout noData;
    TextView reloadBtn;
    /**
     * Scratch buffer for the rows parsed from a single response; it is cleared at the start of
     * every response before being filled and handed to the adapter through addAll.
     */
    ArrayList<GetSetBills> itemList=new ArrayList<>();
    /**
     * Holds the most recently parsed row; each loop iteration replaces it with a fresh object, so
     * rows already added to itemList are not overwritten.
     */
    GetSetBills bill = new GetSetBills();
    AdapterBillSyncLoadMore adapter;
    private KProgressHUD hud;

    LinearLayoutManager linearLayoutManager;
    /**
     * Pages are numbered from 1, and currentPage is sent to the server as pgno.
     */
    private static final int PAGE_START = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * The value 5 applies only until the first successful response replaces it with the server's
     * page count.
     */
    private int TOTAL_PAGES = 5;
    private int currentPage = PAGE_START;

    /**
     * Filter values sent with every bill request; the customer, branch and salesperson values stay
     * empty until picked, and the dates are set in onCreate.
     */
    String sCid="",sFdt="",sTdt="",sBrncd="",sSalesPerson="";
    /**
     * Spinner positions remembered so that reopening the filter dialog shows the previous customer
     * and branch choices.
     */
    int cidPos=0,brncdPos=0;
    /**
     * Overwritten with today's date every time either date picker opens.
     */
    private int mYear;
    private int mDay;
    private int mMonth;

    ArrayList<GetSetSpinnerData> branchList=new ArrayList<>();
    ArrayList<GetSetSpinnerData> customerList=new ArrayList<>();
    ArrayList<GetSetSpinnerData> spinnerSalespersonList=new ArrayList<>();
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views inflated by this activity pass through ViewPump's
        // inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_sync);
        // The digit 1 is not a pattern letter, so it is emitted literally and the default range
        // runs from the first of the current month to today; on day 17 of month 3 this gives
        // "1-3-yyyy" and "17-3-yyyy", matching the unpadded format the date pickers write.
        sFdt=new SimpleDateFormat("1-M-yyyy", Locale.getDefault()).format(new Date());
        sTdt=new SimpleDateFormat("d-M-yyyy", Locale.getDefault()).format(new Date());
        // initElements finds the views that onClickElements attaches listeners to, so it has to
        // run first; it also starts the first load.
        initElements();
        onClickElements();
    }

    private void initElements() {
        // Built once and not cancellable; only getSalesPersonList shows and dismisses it.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
        backBtn = findViewById(R.id.backBtn);
        filterBtn = findViewById(R.id.filterBtn);
        reloadBtn = findViewById(R.id.reloadBtn);
        recyclerProject = findViewById(R.id.recyclerProject);
        progressBar = findViewById(R.id.progressBar);
        noData = findViewById(R.id.noData);

        adapter = new AdapterBillSyncLoadMore(this);

        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerProject.setLayoutManager(linearLayoutManager);
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        recyclerProject.setAdapter(adapter);
        // The three getters below expose this activity's paging fields to the listener, so the
        // listener always sees the current values rather than copies.
        recyclerProject.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Marked busy before the page advances so that further scroll events report
                // loading until loadNextPage's success or failure callback clears the flag.
                isLoading = true;
                // Advanced before the request is built so getParams sends the new page number;
                // both failure paths in loadNextPage step it back.
                currentPage += 1;

                // load the next page after a short delay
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

    private void loadFirstPage() {
        // Resetting the paging state here makes reload and filter start again from page 1 with
        // scrolling re-enabled.
        currentPage = PAGE_START;
        isLastPage = false;
        isLoading = false;
        // Only the progress bar is visible until a response arrives; every callback path then
        // shows either the list or the no-data view.
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);

        StringRequest request=new StringRequest(Request.Method.POST, "https://distributor.example/app/bill_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response",response);
                        // Both the buffer and the adapter are emptied, so a reload replaces the
                        // earlier pages instead of appending to them.
                        itemList.clear();
                        adapter.clearAll();
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            if(!jsonObject.getBoolean("error")){
                                // The server's page count replaces the default and decides when
                                // paging stops.
                                TOTAL_PAGES=Integer.parseInt(jsonObject.getString("page"));

                                JSONArray billArray=jsonObject.getJSONArray("order");
                                for (int z = 0; z<billArray.length(); z++)
                                {
                                    JSONObject obj = billArray.getJSONObject(z);
                                    bill=new GetSetBills();
                                    bill.setDt(obj.getString("dt"));
                                    bill.setBlno(obj.getString("blno"));
                                    bill.setNm(obj.getString("nm"));
                                    bill.setNamm(obj.getString("namm"));
                                    itemList.add(bill);
                                }
                                adapter.addAll(itemList);
                                // A footer is added only when more pages remain: with page 3 from
                                // the server, page 1 gets a footer; with page 1 from the server,
                                // isLastPage is set and scrolling stops asking for more.
                                if (currentPage < TOTAL_PAGES) adapter.addLoadingFooter();
                                else {
                                    isLastPage = true;
                                }

                                progressBar.setVisibility(View.GONE);
                                recyclerProject.setVisibility(View.VISIBLE);
                                noData.setVisibility(View.GONE);
                            }else {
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
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or timeout failures also fall back to the no-data view; nothing
                        // retries automatically apart from the retry policy.
                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("unm", controller.getPersonUsername());
                map.put("cid", sCid);
                map.put("fdt", sFdt);
                map.put("tdt", sTdt);
                map.put("bcd", sBrncd);
                map.put("pgno", String.valueOf(currentPage));
                map.put("sale_per", sSalesPerson);
                return map;
            }
        };
        // 500000 ms timeout with one retry; with a backoff multiplier of 1, Volley's default
        // policy raises the timeout to 1000000 ms for the retry.
        request.setRetryPolicy(new DefaultRetryPolicy(500000,1,1f));
        // Queued on the shared RequestHandler queue; the response callbacks run on the main
        // thread, which is why they can change views directly.
        RequestHandler.getInstance(this).addToRequestQueue(request);
    }

    private void loadNextPage() {

        StringRequest request=new StringRequest(Request.Method.POST, "https://distributor.example/app/bill_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only the rows of the new page go into the buffer, and the adapter
                        // appends them after the pages already shown.
                        itemList.clear();
                        Log.d("response",response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            if(!jsonObject.getBoolean("error")){
                                JSONArray billArray=jsonObject.getJSONArray("order");
                                for (int z = 0; z<billArray.length(); z++)
                                {
                                    JSONObject obj = billArray.getJSONObject(z);
                                    bill=new GetSetBills();
                                    bill.setDt(obj.getString("dt"));
                                    bill.setBlno(obj.getString("blno"));
                                    bill.setNm(obj.getString("nm"));
                                    bill.setNamm(obj.getString("namm"));
                                    itemList.add(bill);
                                }
                                // The footer is removed before the new rows are appended, so that
                                // when it is added again it ends up last; clearing isLoading lets
                                // the listener trigger the next page.
                                adapter.removeLoadingFooter();
                                isLoading = false;
                                isLastPage = false;
                                adapter.addAll(itemList);

                                // Exact comparison with the server's count: with 3 pages, page 2
                                // adds a footer and page 3 sets isLastPage.
                                if (currentPage != TOTAL_PAGES) adapter.addLoadingFooter();
                                else isLastPage = true;
                            }else {
                                // A server-side error on a later page is treated as the end of the
                                // list.
                                adapter.removeLoadingFooter();
                                isLastPage = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Stepping the page back means the next scroll asks for the same page
                            // number again, and clearing isLoading allows that attempt; the
                            // loading footer stays in place.
                            currentPage -= 1;
                            isLoading = false;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Same rollback as for bad JSON, so a network failure can be retried by
                        // scrolling.
                        currentPage -= 1;
                        isLoading = false;
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("unm", controller.getPersonUsername());
                map.put("cid", sCid);
                map.put("fdt", sFdt);
                map.put("tdt", sTdt);
                map.put("bcd", sBrncd);
                map.put("pgno", String.valueOf(currentPage));
                map.put("sale_per", sSalesPerson);
                return map;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(500000,1,1f));
        RequestHandler.getInstance(this).addToRequestQueue(request);
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        reloadBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The checks compare identity with the stored buttons, and a view matches at most one of
        // them.
        if(v==backBtn){
            onBackPressed();
        }
        if(v==filterBtn){
            openFilterDialog();
        }
        if(v==reloadBtn){
            // Reload keeps the current filter values and fetches page 1 again.
            loadFirstPage();
        }
    }

    private void openFilterDialog() {
        // The layout is inflated fresh on each opening; the local filterBtn here shadows the field
        // of the same name and refers to the dialog's apply button.
        View view1 = this.getLayoutInflater().inflate(R.layout.layout_bill_filter, null);
        TextView closeBtn=view1.findViewById(R.id.closeBtn);
        TextView filterBtn=view1.findViewById(R.id.filterBtn);
        EditText fdt=view1.findViewById(R.id.fdt);
        EditText tdt=view1.findViewById(R.id.tdt);
        SearchableSpinner spinnerBranch=view1.findViewById(R.id.spinnerBranch);
        SearchableSpinner spinnerCustomer=view1.findViewById(R.id.spinnerCustomer);
        SearchableSpinner spinnerSalesperson=view1.findViewById(R.id.spinnerSalesperson);

        customerList.clear();
        branchList.clear();

        fdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens at today's date, not at the date already in the field.
                Calendar cal = Calendar.getInstance();
                mYear = cal.get(Calendar.YEAR);
                mMonth = cal.get(Calendar.MONTH);
                mDay = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(
                        ActivityBillSync.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                // DatePicker months start at 0, so 1 is added: day 5 of month
                                // index 0 becomes "5-1-yyyy", the same unpadded format as the
                                // defaults from onCreate.
                                fdt.setText(dayOfMonth + "-" + (month+1) + "-" + year);
                                sFdt=dayOfMonth + "-" + (month+1) + "-" + year;
                            }
                        }, mYear, mMonth, mDay);
                dialog.show();

            }
        });
        tdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                mYear = cal.get(Calendar.YEAR);
                mMonth = cal.get(Calendar.MONTH);
                mDay = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(
                        ActivityBillSync.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                tdt.setText(dayOfMonth + "-" + (month+1) + "-" + year);
                                sTdt=dayOfMonth + "-" + (month+1) + "-" + year;
                            }
                        }, mYear, mMonth, mDay);
                dialog.show();
            }
        });

        // Sales person
        spinnerSalesperson.setTitle("Select person");
        // getSalesPersonList returns this same list instance before its request finishes; the
        // response callback clears and refills that instance in place.
        spinnerSalespersonList.add(new GetSetSpinnerData("","Select"));
        ArrayAdapter salespersonAdapter=new ArrayAdapter<GetSetSpinnerData>(this,android.R.layout.simple_spinner_item,getSalesPersonList());
        salespersonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSalesperson.setAdapter(salespersonAdapter);
        spinnerSalesperson.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder entry carries an empty id, so choosing "Select" clears the
                // salesperson filter.
                GetSetSpinnerData setSpinnerData=(GetSetSpinnerData)parent.getSelectedItem();
                sSalesPerson=setSpinnerData.getSl();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Customer
        if(controller.getPersonLvl().equals("-1")){
            customerList=controller.getAllCustomer();
        }else {
            customerList=controller.getCustomerAgainstUsername(controller.getPersonUsername());
        }
        spinnerCustomer.setTitle("Select Customer");
        ArrayAdapter customerAdapter=new ArrayAdapter<GetSetSpinnerData>(this,android.R.layout.simple_spinner_item,customerList);
        customerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCustomer.setAdapter(customerAdapter);
        spinnerCustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GetSetSpinnerData setSpinnerData=(GetSetSpinnerData)parent.getSelectedItem();
                // The position is stored together with the id so the choice can be restored the
                // next time the dialog opens.
                sCid=setSpinnerData.getSl();
                cidPos=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Branch
        branchList=controller.getAllBranch();
        spinnerBranch.setTitle("Select Branch");
        ArrayAdapter branchAdapter=new ArrayAdapter<GetSetSpinnerData>(this,android.R.layout.simple_spinner_item,branchList);
        branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBranch.setAdapter(branchAdapter);
        spinnerBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GetSetSpinnerData setSpinnerData=(GetSetSpinnerData)parent.getSelectedItem();
                sBrncd=setSpinnerData.getSl();
                brncdPos=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // The filter fields are written as soon as a value is picked, so the dialog shows the
        // current filter, and closing it without applying still leaves the picks for the next
        // load.
        fdt.setText(sFdt);
        tdt.setText(sTdt);
        // Restores the customer and branch positions saved by the listeners; setting these
        // selections fires onItemSelected, which writes the same ids back.
        spinnerBranch.setSelection(brncdPos);
        spinnerCustomer.setSelection(cidPos);

        // The back button can cancel the dialog, but touches outside it cannot.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        builder.setView(view1);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Applying closes the dialog and restarts paging from page 1 with the filter fields
        // already set by the listeners.
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loadFirstPage();
            }
        });
        dialog.show();

        // The window size can only be changed after show(); 90% width and 80% height of a
        // 1080x2340 display gives 972x1872 pixels.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        int dialogWidth = (int)(width * 0.90f);
        int dialogHeight = (int)(height * 0.80f);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the current attributes keeps the dialog's other window settings, and only the
        // size changes.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = dialogWidth;
        layoutParams.height = dialogHeight;
        dialog.getWindow().setAttributes(layoutParams);
    }


    private ArrayList<GetSetSpinnerData> getSalesPersonList() {
        // The HUD blocks input while the list loads; both the success and the error callbacks
        // dismiss it.
        hud.show();
        StringRequest request=new StringRequest(Request.Method.POST, "https://distributor.example/app/saleperson_list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response",response);
                spinnerSalespersonList.clear();
                // The placeholder is added back after clearing so it stays at position 0 with an
                // empty id.
                spinnerSalespersonList.add(new GetSetSpinnerData("","Select"));
                hud.dismiss();
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    if(!jsonObject.getBoolean("error")){
                        JSONArray salespersonArray=jsonObject.getJSONArray("saleperson_List");
                        for (int z = 0; z<salespersonArray.length(); z++)
                        {
                            JSONObject obj = salespersonArray.getJSONObject(z);
                            // The spid value is used as both the id sent to the server and the
                            // label shown in the spinner.
                            spinnerSalespersonList.add(new GetSetSpinnerData(obj.getString("spid"),obj.getString("spid")));
                        }
                    }else {
                        ShowErrorDialog.showError(ActivityBillSync.this,"Oops...",jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowErrorDialog.showError(ActivityBillSync.this,"Oops...",e.getMessage());
                }
            }
        }, error -> {
            hud.dismiss();
            ShowErrorDialog.showError(ActivityBillSync.this,"Oops...",error.getMessage());
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("unm", controller.getPersonUsername());
                return map;
            }
        };
        RequestHandler.getInstance(ActivityBillSync.this).addToRequestQueue(request);
        // Returns at once, before the request completes, so the caller receives the
        // placeholder-only list, which the callback fills later.
        return spinnerSalespersonList;
    }

}
