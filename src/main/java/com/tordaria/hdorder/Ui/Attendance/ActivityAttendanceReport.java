/*
 * Shows the signed-in user's attendance rows for a date range. A summary of absent, excess and
 * penalty figures opens in a separate dialog. The date fields start at day 1 of the current month
 * and today. Picking a date only changes the text; the submit or reload button calls
 * fetchDataFromServer, which validates the range and gives the shared itemList to a new adapter.
 * getData starts a Volley POST and returns that list at once; the reply later clears and refills
 * it and stores the summary in attendanceStatus, which the status button needs. The progress bar,
 * list and no-data panel are switched so at most one is visible in each state.
 */
package com.tordaria.hdorder.Ui.Attendance;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.Attendance.adapter.AdapterAttendanceReport;
import com.tordaria.hdorder.Ui.Attendance.pojo.GetSetAttendanceReport;
import com.tordaria.hdorder.Ui.Attendance.pojo.GetSetAttendanceStatus;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.HelperFunctions;
import com.tordaria.hdorder.UtilHelper.RecyclerViewMargin;
import com.tordaria.hdorder.UtilHelper.RequestHandler;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.ParseException;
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

public class ActivityAttendanceReport extends AppCompatActivity implements View.OnClickListener {
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Set to today on every picker click, so the pickers open on today rather than on the date
     * already in the field.
     */
    private int mYear, mMonth, mDay;
    EditText fdt, tdt;
    ImageButton backBtn,submitBtn;
    private KProgressHUD hud;

    TextView reloadBtn;
    FrameLayout noData;
    ProgressBar progressBar;

    ImageButton statusBtn;
    RecyclerView recyclerProject;
    DBController controller = new DBController(this);
    /**
     * The one list every adapter shows. getData returns this same instance and the reply changes
     * it in place, so a freshly made adapter still sees rows added later.
     */
    ArrayList<GetSetAttendanceReport> itemList = new ArrayList<>();
    AdapterAttendanceReport adapter;
    /**
     * Reassigned for each parsed row; it only ever refers to the last row built.
     */
    GetSetAttendanceReport item = new GetSetAttendanceReport();
    /**
     * Summary from the last reply whose "error" was false. It is null until then and is not reset
     * by a later failed or empty load.
     */
    GetSetAttendanceStatus attendanceStatus = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_report);
        initElements();
        onClickElements();
    }

    @SuppressLint("SetTextI18n")
    private void initElements() {
        backBtn = findViewById(R.id.backBtn);
        fdt = findViewById(R.id.fdt);
        tdt = findViewById(R.id.tdt);
        submitBtn = findViewById(R.id.submitBtn);

        // The digit 1 is not a SimpleDateFormat pattern letter, so it is printed as is, giving day
        // 1 of the current month. The dd-MMM-yyyy parser in isDateRangeValid still reads a
        // single-digit day.
        fdt.setText(new SimpleDateFormat("1-MMM-yyyy", Locale.getDefault()).format(new Date()));
        tdt.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()));

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        backBtn = findViewById(R.id.backBtn);
        statusBtn = findViewById(R.id.statusBtn);

        reloadBtn = findViewById(R.id.reloadBtn);
        noData = findViewById(R.id.noData);
        progressBar = findViewById(R.id.progressBar);

        recyclerProject = findViewById(R.id.recyclerProject);
        recyclerProject.setLayoutManager(new LinearLayoutManager(ActivityAttendanceReport.this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        RecyclerViewMargin decoration = new RecyclerViewMargin(0, 1);
        recyclerProject.addItemDecoration(decoration);

        // All three panels start hidden; getData then shows the progress bar straight away.
        progressBar.setVisibility(View.GONE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);

        // Loads the default range as soon as the screen opens.
        fetchDataFromServer();
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        fdt.setOnClickListener(this);
        tdt.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        reloadBtn.setOnClickListener(this);
        statusBtn.setOnClickListener(this);
    }

    private void fetchDataFromServer() {
        String sFdt = fdt.getText().toString().trim();
        String sTdt = tdt.getText().toString().trim();
        // Only two blank fields give this hint. With one blank, parsing fails in isDateRangeValid
        // and the invalid-range toast appears instead.
        if (sFdt.equals("") && sTdt.equals("")) {
            Toast.makeText(this, "Please Select Date Range", Toast.LENGTH_SHORT).show();
        } else {
            if (isDateRangeValid(sFdt, sTdt)) {
                // getData runs first and queues the request before adapter is assigned. Volley
                // delivers the reply later on the main thread, so adapter is already set when
                // onResponse calls notifyDataSetChanged.
                adapter = new AdapterAttendanceReport(ActivityAttendanceReport.this, getData(sFdt, sTdt));
                recyclerProject.setAdapter(adapter);
            } else {
                Toast.makeText(ActivityAttendanceReport.this, "Invalid Date Range", Toast.LENGTH_SHORT).show();
            }
        }
    }
    private ArrayList<GetSetAttendanceReport> getData(String sFdt, String sTdt) {
        // Loading state: only the progress bar is visible until one of the listeners replaces it.
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://distributor.example/app/m_att_liat.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        // Cleared before parsing, so a reply with error true or malformed JSON
                        // leaves the list empty rather than holding the previous range.
                        itemList.clear();
                        try{
                            JSONObject responseObj = new JSONObject(response);
                            boolean error = responseObj.getBoolean("error");
                            if(!error){
                                // All seven summary keys must be present. A missing one throws
                                // before attendanceStatus is replaced, so the earlier summary
                                // stays.
                                GetSetAttendanceStatus obj = new GetSetAttendanceStatus();
                                obj.setAbsent(responseObj.getString("absent"));
                                obj.setEx_in(responseObj.getString("ex_in"));
                                obj.setPen_in(responseObj.getString("pen_in"));
                                obj.setPen_in1(responseObj.getString("pen_in1"));
                                obj.setEx_out(responseObj.getString("ex_out"));
                                obj.setPen_out(responseObj.getString("pen_out"));
                                obj.setPen_out1(responseObj.getString("pen_out1"));
                                // Stored before the rows are parsed, so a malformed row still
                                // leaves this new summary in place while the no-data panel is
                                // shown.
                                attendanceStatus = obj;
                                // Each element of "recv_details" becomes one row, in the order
                                // received. An empty array shows an empty list rather than the
                                // no-data panel.
                                JSONArray jsonarr = responseObj.getJSONArray("recv_details");
                                for (int i = 0; i < jsonarr.length(); i++) {
                                    JSONObject json = jsonarr.getJSONObject(i);

                                    item = new GetSetAttendanceReport();
                                    item.setDate(json.getString("date"));
                                    item.setIntime(json.getString("intime"));
                                    item.setOuttime(json.getString("outtime"));
                                    item.setIntmp(json.getString("intmp"));
                                    item.setOutmp(json.getString("outmp"));

                                    itemList.add(item);
                                    // Called once per added row, so the adapter refreshes after
                                    // each row.
                                    adapter.notifyDataSetChanged();
                                }
                                progressBar.setVisibility(View.GONE);
                                recyclerProject.setVisibility(View.VISIBLE);
                                noData.setVisibility(View.GONE);
                            }else{
                                // A reply with error true is shown the same way as having no data;
                                // its message is not read.
                                progressBar.setVisibility(View.GONE);
                                recyclerProject.setVisibility(View.GONE);
                                noData.setVisibility(View.VISIBLE);
                            }
                        } catch (final JSONException e) {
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
                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The username comes from the local profile stored at login. The two dates are
                // sent exactly as displayed in the fields.
                params.put("unm", controller.getPersonUsername());
                params.put("fdt", sFdt);
                params.put("tdt", sTdt);
                return params;
            }
        };
        // Initial timeout of 500000 ms (500 seconds) per attempt, with Volley's default retry
        // count and backoff multiplier. A slow report therefore has a long time before the error
        // listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //Adding Request
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
        // Returned before any reply arrives, so at this moment it may still hold rows from an
        // earlier load.
        return itemList;
    }
    @Override
    public void onClick(View v) {
        // The checks are separate ifs, but a view matches at most one of them.
        if (v == statusBtn) {
            // The summary dialog needs a successful load first; before one, a toast asks for a
            // reload.
            if(attendanceStatus!=null){
                showAttendanceStatus(attendanceStatus);
            }else{
                Toast.makeText(this, "Something Wrong, Please Reload", Toast.LENGTH_SHORT).show();
            }
        }
        if (v == reloadBtn) {
            fetchDataFromServer();
        }
        if (v == backBtn) {
            onBackPressed();
        }
        if (v == fdt) {
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(ActivityAttendanceReport.this,
                    new DatePickerDialog.OnDateSetListener() {
                        @SuppressLint("SetTextI18n")
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            // The picked date replaces the text but does not fetch. The range
                            // check later parses this text as dd-MMM-yyyy, so formatDate must
                            // produce that shape.
                            fdt.setText(HelperFunctions.formatDate(year, monthOfYear, dayOfMonth));
                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }
        if (v == tdt) {
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(ActivityAttendanceReport.this,
                    new DatePickerDialog.OnDateSetListener() {
                        @SuppressLint("SetTextI18n")
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            tdt.setText(HelperFunctions.formatDate(year, monthOfYear, dayOfMonth));
                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }
        if (v == submitBtn) {
            fetchDataFromServer();
        }
    }

    private void showAttendanceStatus(GetSetAttendanceStatus status) {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the dialog supplies its own window.
        View promptsView = li.inflate(R.layout.layout_attendance_report, null);

        TextView closeBtn = promptsView.findViewById(R.id.closeBtn);
        TextView total_absent = promptsView.findViewById(R.id.total_absent);
        TextView total_excess_in = promptsView.findViewById(R.id.total_excess_in);
        TextView total_penalty_in_1 = promptsView.findViewById(R.id.total_penalty_in_1);
        TextView total_penalty_in_2 = promptsView.findViewById(R.id.total_penalty_in_2);
        TextView total_excess_out = promptsView.findViewById(R.id.total_excess_out);
        TextView total_penalty_out_1 = promptsView.findViewById(R.id.total_penalty_out_1);
        TextView total_penalty_out_2 = promptsView.findViewById(R.id.total_penalty_out_2);

        total_absent.setText(status.getAbsent());
        total_excess_in.setText(status.getEx_in());
        total_penalty_in_1.setText(status.getPen_in());
        total_penalty_in_2.setText(status.getPen_in1());
        total_excess_out.setText(status.getEx_out());
        total_penalty_out_1.setText(status.getPen_out());
        total_penalty_out_2.setText(status.getPen_out1());

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.CustomDialog);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setCancelable(true);

        final AlertDialog dialog = alertDialogBuilder.create();
        // The dialog is cancelable, so back dismisses it, but touches outside it do not.
        dialog.setCanceledOnTouchOutside(false);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Sizes are applied after show() so they replace the ones set when the dialog is shown. On
        // a 1080 x 1920 screen the dialog becomes 972 x 1536 pixels.
        dialog.show();
        // size the dialog relative to the screen
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = (int) (width * 0.9f);
        layoutParams.height = (int) (height * 0.8f);
        dialog.getWindow().setAttributes(layoutParams);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Parses both texts as dd-MMM-yyyy and accepts the range when the start is on or before the
     * end. A range from day 5 back to day 1 of the same month is rejected. Text that cannot be
     * parsed returns false rather than throwing.
     */
    private boolean isDateRangeValid(String fromDate, String toDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            Date d1 = sdf.parse(fromDate);
            Date d2 = sdf.parse(toDate);
            if (d1.after(d2)) {
                return false;
            } else if (d1.before(d2)) {
                return true;
            } else if (d1.equals(d2)) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }
}
