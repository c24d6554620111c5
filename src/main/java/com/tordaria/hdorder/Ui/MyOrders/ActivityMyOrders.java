/*
 * Loads the user's orders by posting the stored username, fills itemList and shows it through
 * AdapterMyOrderList. fetchDataFromServer first shows the progress bar and hides both the list and
 * the empty view. The response then either fills the list and shows it, or ends in showNoData. A
 * true error flag, a malformed reply and a network error all end in the empty view. Reload runs
 * the same method, and each response clears itemList before filling it, so a reload replaces rows
 * instead of appending.
 */
package com.tordaria.hdorder.Ui.MyOrders;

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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tordaria.hdorder.Adapter.AdapterMyOrderList;
import com.tordaria.hdorder.GetSet.GetSetMyOrderLIst;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RecyclerViewMargin;
import com.tordaria.hdorder.UtilHelper.RequestHandler;
import com.tordaria.hdorder.UtilHelper.UrlConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's orders from the order list URL. A row opens the order's lines and a pending order can
 * be canceled, both through AdapterMyOrderList, which shows its dialogs on this activity. Reload
 * repeats the request.
 */
public class ActivityMyOrders extends AppCompatActivity implements View.OnClickListener {

    ImageButton backBtn;
    TextView reloadBtn;
    FrameLayout noData;
    ProgressBar progressBar;
    RecyclerView recyclerProject;
    /**
     * Built over itemList itself, so changing that list and then notifying the adapter is how rows
     * change.
     */
    AdapterMyOrderList adapter;

    DBController controller = new DBController(this);
    /**
     * Never reassigned, because the adapter holds this same list object; the response handler must
     * clear and refill it in place.
     */
    ArrayList<GetSetMyOrderLIst> itemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);

        backBtn = findViewById(R.id.backBtn);
        reloadBtn = findViewById(R.id.reloadBtn);
        noData = findViewById(R.id.noData);
        progressBar = findViewById(R.id.progressBar);
        recyclerProject = findViewById(R.id.recyclerProject);
        recyclerProject.setLayoutManager(new LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        recyclerProject.addItemDecoration(new RecyclerViewMargin(0, 1));
        adapter = new AdapterMyOrderList(this, itemList);
        recyclerProject.setAdapter(adapter);

        backBtn.setOnClickListener(this);
        reloadBtn.setOnClickListener(this);
        fetchDataFromServer();
    }

    private void fetchDataFromServer() {
        // Both the list and the empty view are hidden while loading, so stale rows or an old empty
        // message don't show under the spinner.
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_MY_ORDER_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared only when a response arrives; on a network error the old rows
                        // stay in the list, but showNoData hides it.
                        itemList.clear();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // When the error flag is true the list stays empty from the clear
                            // above and the empty view is shown.
                            if (!obj.getBoolean("error")) {
                                // A missing key throws JSONException partway through; for three
                                // orders where the third lacks "stat", two are added and then
                                // showNoData hides them.
                                JSONArray array = obj.getJSONArray("order_list");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject orderObject = array.getJSONObject(i);
                                    GetSetMyOrderLIst item = new GetSetMyOrderLIst();
                                    item.setBlno(orderObject.getString("blno"));
                                    item.setDt(orderObject.getString("dt"));
                                    item.setInv(orderObject.getString("inv"));
                                    item.setNm(orderObject.getString("nm"));
                                    item.setStat(orderObject.getString("stat"));
                                    itemList.add(item);
                                }
                                // The adapter is told about the new rows before the list is made
                                // visible again.
                                adapter.notifyDataSetChanged();
                                progressBar.setVisibility(View.GONE);
                                recyclerProject.setVisibility(View.VISIBLE);
                            } else {
                                showNoData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showNoData();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNoData();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The username from the local store is the only parameter the server gets to
                // choose the orders.
                params.put("unm", controller.getPersonUsername());
                return params;
            }
        };
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void showNoData() {
        // Notifies first, so the adapter matches the list's current contents when it is next
        // shown.
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view == backBtn) {
            onBackPressed();
        }
        // Reload isn't blocked while a request is still running; every reply clears and refills
        // itemList, so the last reply to arrive decides what is shown.
        if (view == reloadBtn) {
            fetchDataFromServer();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
