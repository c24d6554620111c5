/*
 * Loads the user's rate chart rows from the server and shows them in a list, with an empty-state
 * panel and a reload button. fetchDataFromServer hands getData's list to a new AdapterRateChart.
 * getData returns that list at once and queues a POST, and the response later fills the same list
 * object in place and notifies the adapter. Because the adapter and the response share itemList,
 * it is cleared and refilled rather than replaced. A failed request, a response flagged as error,
 * or malformed JSON all end by showing the noData panel.
 */
package com.tordaria.hdorder.Ui.RateChart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.tordaria.hdorder.Adapter.AdapterRateChart;
import com.tordaria.hdorder.GetSet.GetSetRateChart;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RecyclerViewMargin;
import com.tordaria.hdorder.UtilHelper.RequestHandler;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRateChart extends AppCompatActivity implements View.OnClickListener {

    ImageButton backBtn;
    TextView reloadBtn;
    FrameLayout noData;
    ProgressBar progressBar;
    AdapterRateChart adapter;
    RecyclerView recyclerProject;
    private KProgressHUD hud;

    // Use this to load data from db
    DBController controller = new DBController(this);
    /**
     * Shared by the adapter and the response listener. The listener fills it after getData has
     * already handed it to the adapter.
     */
    ArrayList<GetSetRateChart> itemList = new ArrayList<>();
    /**
     * Holds the row parsed most recently, and each response row gets a fresh instance.
     */
    GetSetRateChart rateChart = new GetSetRateChart();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_chart);

        initElements();
        onClickElements();
    }

    private void initElements() {
        hud = KProgressHUD.create(ActivityRateChart.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
        backBtn = findViewById(R.id.backBtn);
        reloadBtn = findViewById(R.id.reloadBtn);
        noData = findViewById(R.id.noData);
        progressBar = findViewById(R.id.progressBar);
        recyclerProject = findViewById(R.id.recyclerProject);
        recyclerProject.setLayoutManager(new LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        // Vertical spacing
        int vertical_space = 0, horizontal_space = 1;
        RecyclerViewMargin itemDecorator = new RecyclerViewMargin(vertical_space, horizontal_space);
        recyclerProject.addItemDecoration(itemDecorator);
        // This is the initial load, and reloadBtn runs the same path again.
        fetchDataFromServer();
    }

    private void fetchDataFromServer() {
        // The adapter receives the list before the response has arrived. Rows appear when the
        // queued response fills it.
        adapter = new AdapterRateChart(ActivityRateChart.this,getData());
        recyclerProject.setAdapter(adapter);
    }

    // Use this to load data from server
    private ArrayList<GetSetRateChart> getData() {
        // Loading state: only the progress bar is visible until one of the listeners runs.
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders.example/app/rate_chart.php",
                new Response.Listener<String>() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onResponse(String response) {
                        // Cleared first so a reload replaces the rows from the previous response
                        // instead of appending to them.
                        itemList.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The server reports failure through the boolean "error" field. When
                            // it is true, rate_details is not read, and the emptied list sits
                            // behind the noData panel.
                            boolean error = jsonObject.getBoolean("error");
                            if (!error) {
                                JSONArray jsonArray = jsonObject.getJSONArray("rate_details");
                                // Each element needs sl, title, path, typ and typ_nm. A missing
                                // key throws JSONException, which jumps to the catch and shows
                                // noData, while rows parsed before it stay in the list.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // A new object per row. Reusing rateChart would make every list entry
                                    // the same instance.
                                    rateChart = new GetSetRateChart();
                                    rateChart.setSl(object.getString("sl"));
                                    rateChart.setTitle(object.getString("title"));
                                    rateChart.setPath(object.getString("path"));
                                    rateChart.setTyp(object.getString("typ"));
                                    rateChart.setTyp_nm(object.getString("typ_nm"));
                                    itemList.add(rateChart);
                                    // adapter is the one created by the latest fetchDataFromServer
                                    // call, and it wraps this same itemList.
                                    adapter.notifyDataSetChanged();
                                }
                                // An empty rate_details array still takes this branch, so the list
                                // is shown with no rows and noData stays hidden.
                                progressBar.setVisibility(View.GONE);
                                recyclerProject.setVisibility(View.VISIBLE);
                                noData.setVisibility(View.GONE);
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
                // Network failure or timeout shows the empty panel. itemList is not cleared on
                // this path, so it keeps whatever it held before.
                progressBar.setVisibility(View.GONE);
                recyclerProject.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }
        })

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("unm", controller.getPersonUsername());
                return param;
            }
        };
        // The timeout is 500000 ms, which is 500 seconds per attempt, with Volley's default retry
        // count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared queue from RequestHandler. The call returns at once, and the
        // listeners run later on the main thread.
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
        // Returned before the response arrives: empty on first load, and still holding the
        // previous rows on a reload.
        return itemList;
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        reloadBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view==backBtn){
            onBackPressed();
        }
        if(view==reloadBtn){
            // Builds a new adapter around the same list and sends the request again.
            fetchDataFromServer();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context with ViewPump so view inflation here goes through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
