/*
 * Shows the logged-in salesperson's task list, fetched from a remote endpoint. onViewCreated sets
 * up the RecyclerView and calls fetchDataFromServer, which builds an AdapterTask around the list
 * returned by getData. getData only queues a Volley POST and returns itemList at once; the
 * response callback later fills that same list object and notifies the adapter. The progress bar,
 * list and noData text are toggled so that exactly one of them is visible in each state: loading,
 * loaded or failed. The reload button repeats the whole sequence with a new adapter.
 */
package com.tordaria.hdorder.Ui.DashboardFragments.SalesPerson;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.DashboardFragments.SalesPerson.Adapter.AdapterTask;
import com.tordaria.hdorder.Ui.DashboardFragments.SalesPerson.GetSet.GetSetTasks;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.DividerItemDecoration;
import com.tordaria.hdorder.UtilHelper.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSalesPerson extends Fragment implements View.OnClickListener {

    RecyclerView recyclerProject;
    ImageButton reloadBtn;
    /**
     * Created in onCreateView, before onViewCreated triggers the first request, so getParams can
     * read the username from it.
     */
    DBController controller;
    ArrayList<GetSetTasks> itemList = new ArrayList<>();
    /**
     * Holds each parsed row in turn; the loop assigns a fresh object per element, so list entries
     * do not share one instance.
     */
    GetSetTasks task = new GetSetTasks();
    AdapterTask adapter;
    TextView noData;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_sales_person, container, false);
        controller = new DBController(getActivity());

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        reloadBtn = view.findViewById(R.id.reloadBtn);
        reloadBtn.setOnClickListener(this);
        noData = view.findViewById(R.id.noData);
        progressBar = view.findViewById(R.id.progressBar);
        recyclerProject = view.findViewById(R.id.recyclerProject);

        recyclerProject.setNestedScrollingEnabled(false);
        recyclerProject.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        recyclerProject.addItemDecoration(new DividerItemDecoration(getContext()));

        fetchDataFromServer();
    }

    private void fetchDataFromServer() {
        // getData runs before the adapter field is assigned, but its callbacks fire later on the
        // main thread, by which time adapter refers to this new instance.
        adapter = new AdapterTask(getActivity(), getData());
        recyclerProject.setAdapter(adapter);
    }

    private ArrayList<GetSetTasks> getData() {

        // Loading state: only the progress bar shows until one of the callbacks below sets the
        // final state.
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://distributor.example/app/tssk_list.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        // The list is cleared only when a response arrives, so on reload the
                        // previous rows stay in itemList until then.
                        itemList.clear();
                        try {
                            JSONObject obj = new JSONObject(response);


                            // The expected shape is an object with a boolean error flag and a Task
                            // array; a missing key or a non-JSON body throws JSONException and
                            // lands in the catch below.
                            if (!obj.getBoolean("error")) {

                                JSONArray jsonArray = obj.getJSONArray("Task");


                                // Each element must carry all six string fields. getString throws
                                // on any missing one, and rows added before that point stay in the
                                // list.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    task = new GetSetTasks();

                                    task.setCustsl(json.getString("custsl"));
                                    task.setSl(json.getString("sl"));
                                    task.setCustnm(json.getString("custnm"));
                                    task.setLat(json.getString("lat"));
                                    task.setLng(json.getString("lng"));
                                    task.setStat(json.getString("stat"));

                                    itemList.add(task);
                                    adapter.notifyDataSetChanged();

                                }

                                // An error flag of false with an empty Task array still takes this
                                // branch, showing an empty list rather than noData.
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
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and timeouts end in the same noData state as a
                        // server-reported error.
                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Sent as a form field named unm. Volley calls getParams when it builds the
                // request body, so the username is read then, not when the request object is
                // created.
                params.put("unm", controller.getPersonUsername());
                return params;
            }
        };

        // The timeout is in milliseconds, so each attempt may wait 500 seconds before Volley's
        // default retry count and backoff multiplier apply.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Adding request to the queue
        RequestHandler.getInstance(getContext()).addToRequestQueue(stringRequest);

        // Returned before the request completes, so the caller gets the list empty on first load,
        // or still holding the previous rows on reload; it is filled in place later.
        return itemList;
    }

    @Override
    public void onClick(View view) {
        if (view == reloadBtn) {
            // Builds a new adapter and sends a fresh request on each press.
            fetchDataFromServer();

        }

    }
}
