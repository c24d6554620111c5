/*
 * Lists the stock transfers held in the local database and downloads new ones from the server for
 * a chosen date range and godown. getData reads getAllTrns and shows either the list or noData,
 * and fetchDataFromServer wraps the result in a new AdapterTransfer on create, on resume and after
 * each download. Either download control opens a filter dialog that stores the dates and godown in
 * fields. Its filter button calls startDownload, which posts those fields and writes the two
 * returned sections, trns and trnsdtl, through DBController. syncCount tracks both sections so the
 * progress HUD closes with a success message.
 */
package com.tordaria.hdorder.Ui.StockTransfer;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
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
import com.tordaria.hdorder.Adapter.AdapterTransfer;
import com.tordaria.hdorder.GetSet.GetSetSpinnerData;
import com.tordaria.hdorder.GetSet.GetSetTrns;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.Connectivity;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RecyclerViewMargin;
import com.tordaria.hdorder.UtilHelper.RequestHandler;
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

public class ActivityStockTransfer extends AppCompatActivity implements View.OnClickListener {

    ImageButton backBtn;
    TextView downloadBtn2;
    ImageButton downloadBtn;
    /**
     * This is static, so it holds the view of the most recently created instance of this activity.
     */
    public static FrameLayout noData;
    ProgressBar progressBar;
    AdapterTransfer adapter;
    /**
     * This is static, like noData, and holds the list view of the latest instance.
     */
    public static RecyclerView recyclerProject;
    private KProgressHUD hud;

    // Use this to load data from db
    DBController controller = new DBController(this);
    /**
     * Counts the sections handled in the current download. It is reset to 0 for each download, and
     * the success message fires when it reaches 2.
     */
    int syncCount = 0;
    /**
     * Seeds for the date pickers, refreshed from the current date on every tap.
     */
    private int mYear, mMonth, mDay;
    /**
     * Filter values sent with the download. They outlive the dialog, so reopening it shows the
     * last choices. sBrncd stays empty until the spinner listener reports a selection.
     */
    String sFdt = "", sTdt = "", sBrncd = "";
    /**
     * Position of the last selected godown, restored into the spinner when the dialog reopens. It
     * is 0 on first open, which is the first godown.
     */
    int brncdPos = 0;
    ArrayList<GetSetSpinnerData> godownList = new ArrayList<>();
    ArrayList<GetSetTrns> itemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_transfer);
        // In "1-M-yyyy" the 1 is not a pattern letter, so it is copied as it is. The start date is
        // therefore day 1 of the current month, and the end date below is today, both in the
        // day-month-year form the pickers write.
        sFdt = new SimpleDateFormat("1-M-yyyy", Locale.getDefault()).format(new Date());
        sTdt = new SimpleDateFormat("d-M-yyyy", Locale.getDefault()).format(new Date());
        initElements();
        onClickElements();
    }

    private void initElements() {
        hud = KProgressHUD.create(ActivityStockTransfer.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
        backBtn = findViewById(R.id.backBtn);
        downloadBtn = findViewById(R.id.downloadBtn);
        downloadBtn2 = findViewById(R.id.downloadBtn2);
        noData = findViewById(R.id.noData);
        progressBar = findViewById(R.id.progressBar);
        recyclerProject = findViewById(R.id.recyclerProject);
        recyclerProject.setLayoutManager(new LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        // Vertical spacing
        int vertical_space = 0, horizontal_space = 1;
        RecyclerViewMargin itemDecorator = new RecyclerViewMargin(vertical_space, horizontal_space);
        recyclerProject.addItemDecoration(itemDecorator);
        // First load from the database. onResume runs after this, so on first start the table is
        // read twice.
        fetchDataFromServer();
    }

    private void fetchDataFromServer() {
        // getData sets the visibility of the progress bar, list and empty panel before the adapter
        // is attached.
        adapter = new AdapterTransfer(ActivityStockTransfer.this,getData());
        recyclerProject.setAdapter(adapter);
    }

    // Use this to load data from db
    private ArrayList<GetSetTrns> getData() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        itemList.clear();
        itemList = controller.getAllTrns();
        // A result of size 0 shows the noData panel, while one or more rows show the list. The
        // read has already returned, so the progress bar is hidden on both paths.
        if(itemList.size()<1){
            progressBar.setVisibility(View.GONE);
            recyclerProject.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        }else{
            progressBar.setVisibility(View.GONE);
            recyclerProject.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }
        return itemList;
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        downloadBtn2.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view==backBtn){
            onBackPressed();
        }
        // Both download controls open the same filter dialog.
        if(view==downloadBtn){
            openFilterDialog();
        }
        if(view==downloadBtn2){
            openFilterDialog();
        }
    }

    private void openFilterDialog() {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because the dialog built below provides the container.
        View alertLayout = inflater.inflate(R.layout.layout_transfer_filter, null);
        TextView closeBtn = alertLayout.findViewById(R.id.closeBtn);
        TextView filterBtn = alertLayout.findViewById(R.id.filterBtn);
        final EditText fdt = alertLayout.findViewById(R.id.fdt);
        final EditText tdt = alertLayout.findViewById(R.id.tdt);
        SearchableSpinner spinnerGodown = alertLayout.findViewById(R.id.spinnerGodown);
        // Emptied here, then replaced further down by the controller's godown list.
        godownList.clear();
        fdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker always opens on today's date, not on the date already in the field.
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR); // current year
                mMonth = c.get(Calendar.MONTH); // current month
                mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                DatePickerDialog datePickerDialog = new DatePickerDialog(ActivityStockTransfer.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                // DatePicker months are 0-based, hence month + 1. Picking day 5 of
                                // March gives month 2 and the text "5-3-" followed by the year,
                                // with no zero padding, which matches the format set in onCreate.
                                // The field and sFdt are set together, so the request sends what
                                // the field shows.
                                fdt.setText((day) + "-" + (month + 1) + "-" + year);
                                sFdt = (day) + "-" + (month + 1) + "-" + year;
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
                DatePickerDialog datePickerDialog = new DatePickerDialog(ActivityStockTransfer.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                tdt.setText((day) + "-" + (month + 1) + "-" + year);
                                // Same conversion as the start date. The field and sTdt are set
                                // together.
                                sTdt = (day) + "-" + (month + 1) + "-" + year;
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });
        // Spinner items are GetSetSpinnerData rows from the controller, and ArrayAdapter shows
        // each one through its toString.
        godownList = controller.getAllGodown();
        spinnerGodown.setTitle("Select Godown");
        ArrayAdapter<GetSetSpinnerData> godownAdapter = new ArrayAdapter<>(ActivityStockTransfer.this, android.R.layout.simple_spinner_item, godownList);
        godownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGodown.setAdapter(godownAdapter);
        spinnerGodown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected row's sl becomes the tbcd request value, and the position is saved
                // so the next dialog restores it.
                GetSetSpinnerData getSetSpinnerData = (GetSetSpinnerData) parent.getSelectedItem();
                sBrncd = getSetSpinnerData.getSl();
                brncdPos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Setting Values

        fdt.setText(sFdt);
        // Fills the dialog from the stored fields, so the dates and godown match what the last
        // download used or the defaults from onCreate.
        tdt.setText(sTdt);
        spinnerGodown.setSelection(brncdPos);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        builder.setView(alertLayout);
        // The back key can close the dialog, but a touch outside it cannot.
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the download starts, so it is gone when the HUD
                // appears.
                dialog.dismiss();
                startDownload();
            }
        });
        dialog.show();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // The window is sized to 90% of the screen width and 80% of its height, with the int casts
        // truncating. On a 1080 x 2400 pixel display that is 972 x 1920.
        int dialogWindowWidth = (int) (displayWidth * 0.9f);
        int dialogWindowHeight = (int) (displayHeight * 0.8f);
        layoutParams.width = dialogWindowWidth;
        layoutParams.height = dialogWindowHeight;
        dialog.getWindow().setAttributes(layoutParams);
    }

    private void startDownload() {
        // Reset so the count for this download starts from 0.
        syncCount = 0;
        // Without a connection no request is sent, and an alert with a single Ok action is shown
        // instead.
        if(Connectivity.isConnected(ActivityStockTransfer.this)){
            hud.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders.example/app/transfer_sync.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("response", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean error = jsonObject.getBoolean("error");
                                if (!error) {
                                    // An empty section arrives as "[]" and is skipped without
                                    // touching the database, but it still counts. Each of the two
                                    // sections adds exactly 1, so the count is 1 after trns and 2
                                    // after trnsdtl, which triggers dismissHud.
                                    if(!jsonObject.getString("trns").equals("[]")){
                                        JSONArray jsonArray = jsonObject.getJSONArray("trns");
                                        controller.sync_trns(jsonArray);
                                        syncCount++;
                                        if(syncCount==2){
                                            dismissHud();
                                        }
                                    }else{
                                        syncCount++;
                                        if(syncCount==2){
                                            dismissHud();
                                        }
                                    }
                                    // trnsdtl is handled the same way as trns. This second
                                    // increment is the one that brings syncCount to 2.
                                    if(!jsonObject.getString("trnsdtl").equals("[]")){
                                        JSONArray jsonArray = jsonObject.getJSONArray("trnsdtl");
                                        controller.sync_trnsdtl(jsonArray);
                                        syncCount++;
                                        if(syncCount==2){
                                            dismissHud();
                                        }
                                    }else{
                                        syncCount++;
                                        if(syncCount==2){
                                            dismissHud();
                                        }
                                    }
                                    // Reloads the list from the database after both sections are
                                    // handled, whether or not either one was empty.
                                    fetchDataFromServer();
                                } else {
                                    // On a server-side failure, the HUD closes and the server's
                                    // "message" text is shown. Neither section is written.
                                    hud.dismiss();
                                    Toast.makeText(ActivityStockTransfer.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                // Malformed JSON or a missing key also closes the HUD. If the
                                // failure comes after trns was written, that section stays written
                                // and trnsdtl is not.
                                hud.dismiss();
                                e.printStackTrace();
                                Toast.makeText(ActivityStockTransfer.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors close the HUD and show the message carried by the Volley
                    // error.
                    hud.dismiss();
                    Toast.makeText(ActivityStockTransfer.this, error.getMessage(), Toast.LENGTH_LONG).show();
                }
            })

            {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The request body holds the username from DBController, both dates as
                    // d-M-yyyy text, and the selected godown's sl under tbcd.
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("unm", controller.getPersonUsername());
                    param.put("fdt", sFdt);
                    param.put("tdt", sTdt);
                    param.put("tbcd", sBrncd);
                    return param;
                }
            };
            RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
        }else{
            AlertView alert = new AlertView("No Network Connection", "Please turn on your network connection or check network settings", AlertStyle.DIALOG);
            alert.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                @Override
                public void onActionClick(AlertAction action) {
                }
            }));
            alert.show(ActivityStockTransfer.this);
        }
    }

    /**
     * Runs once per download, when syncCount reaches 2.
     */
    private void dismissHud(){
        hud.dismiss();
        Toast.makeText(ActivityStockTransfer.this, "Successfully Downloaded Data", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context with ViewPump so view inflation here goes through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list from the database whenever the activity comes back to the foreground.
        fetchDataFromServer();
    }

}
