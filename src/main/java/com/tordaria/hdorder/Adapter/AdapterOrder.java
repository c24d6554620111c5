/*
 * Shows a list of orders and, when a row is tapped, opens a dialog that loads and lists that
 * order's line items. onBindViewHolder fills each row from the static itemList and attaches a
 * click listener. The listener builds the dialog layout and creates an AdapterOrderDetails over an
 * empty detail list. getAllOrderDtls then posts the order number to the server and fills that same
 * list when the reply arrives. The count field numbers the detail rows and is shared by every
 * request this adapter starts, and getFilter wraps filterList in a FilterOrder that is given this
 * adapter.
 */
package com.tordaria.hdorder.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.hdorder.Filter.FilterOrder;
import com.tordaria.hdorder.GetSet.GetSetMyOrder;
import com.tordaria.hdorder.GetSet.GetSetOrderDetails;
import com.tordaria.hdorder.Holder.HolderOrder;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.ItemClickListener;
import com.tordaria.hdorder.UtilHelper.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per order. Tapping a row opens a dialog that lists that order's details, fetched from
 * the server. itemList and filterList are static and shared across instances.
 */
public class AdapterOrder extends RecyclerView.Adapter<HolderOrder> implements Filterable {

    Context mContext;
    public static ArrayList<GetSetMyOrder> itemList, filterList;
    /**
     * Running 1-based row number given to each parsed detail; it is reset before each request and
     * again at the start of each response.
     */
    int count = 0;
    private KProgressHUD hud;
    FilterOrder filter;
    public AdapterOrder(Context ctx, ArrayList<GetSetMyOrder> itemList){
        this.mContext = ctx;
        this.itemList = itemList;
        this.filterList = itemList;
        hud = KProgressHUD.create(ctx).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false).setDimAmount(0.5f);
    }

    @NonNull
    @Override
    public HolderOrder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, null);
        HolderOrder holder = new HolderOrder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull HolderOrder holder, int position) {

        holder.party.setText(itemList.get(position).getCust_nm());
        holder.ord_no.setText(itemList.get(position).getOrd_no());
        holder.dttm.setText(itemList.get(position).getDt());
        holder.stat.setText(itemList.get(position).getStat());

        // A new listener is attached on every bind. The order number is looked up by pos in the
        // static itemList when the click happens, not when the row was bound.
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(final View v, final int pos) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent because the view becomes the dialog's content through
                // setView.
                View alertLayout = inflater.inflate(R.layout.layout_order_details, null);

                RecyclerView recyclerProject = alertLayout.findViewById(R.id.recyclerProject);
                ProgressBar progressBar = alertLayout.findViewById(R.id.progressBar);
                FrameLayout noData = alertLayout.findViewById(R.id.noData);

                ImageButton close = alertLayout.findViewById(R.id.closeBtn);

                final ArrayList<GetSetOrderDetails> detailList = new ArrayList<>();

                recyclerProject.setLayoutManager(new LinearLayoutManager(mContext));
                recyclerProject.setItemAnimator(new DefaultItemAnimator());

                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
                recyclerProject.addItemDecoration(dividerItemDecoration);

                // getAllOrderDtls returns detailList right away and still empty, so the details
                // adapter holds the same list object that the response callback later fills.
                AdapterOrderDetails adapter = new AdapterOrderDetails(mContext, getAllOrderDtls(progressBar, recyclerProject, noData, itemList.get(pos).getOrd_no(), detailList));
                recyclerProject.setAdapter(adapter);

                final AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                alert.setView(alertLayout);
                alert.setCancelable(true);

                final AlertDialog dialog = alert.create();
                // A back press can still cancel the dialog, since it is cancelable, but taps
                // outside it do not close it; the close button dismisses it explicitly.
                dialog.setCanceledOnTouchOutside(false);

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports its own view type, equal to its position, so holders are not shared
        // between positions.
        return position;
    }

    @Override
    public Filter getFilter() {
        // Built once and kept; it captures filterList as it was on the first call.
        if(filter==null) filter=new FilterOrder(filterList, this);
        return filter;
    }

    /**
     * Shows the spinner at once and returns detailList empty. The POST runs asynchronously, and its
     * callbacks clear and refill that list and choose which of the three views is visible.
     */
    private ArrayList<GetSetOrderDetails> getAllOrderDtls(final ProgressBar progressBar, final RecyclerView recyclerProject, final FrameLayout noData, final String blno, final ArrayList<GetSetOrderDetails> detailList){

        // The spinner is shown only until a callback runs; each callback path ends by hiding it
        // and showing either the list or the noData frame.
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);

        count = 0;
        // The order is sent as a POST to bill_dtls.php. The reply is parsed as a JSON object with
        // a boolean "error" and, when that is false, a "Bill_Detail_List" array.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app-server.example/hd/app_update/bill_dtls.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Cleared before parsing so the list holds only this response's entries,
                        // numbered from 1 even when another order's request was answered between.
                        detailList.clear();
                        count = 0;
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A missing or non-boolean "error" key throws JSONException and falls
                            // to the catch below, which shows noData.
                            if (!obj.getBoolean("error")) {

                                JSONArray detailArray = obj.getJSONArray("Bill_Detail_List");
                                // Example: an array of three entries yields details numbered "1",
                                // "2" and "3", in array order. An empty array still takes this
                                // branch and shows the list with no rows.
                                for (int i = 0; i < detailArray.length(); i++) {
                                    JSONObject detailObject = detailArray.getJSONObject(i);
                                    final GetSetOrderDetails detail = new GetSetOrderDetails();

                                    count++;
                                    detail.setNum(String.valueOf(count));
                                    // getString throws if a key is absent; entries added before
                                    // that point stay in detailList while the catch shows noData.
                                    detail.setSl(detailObject.getString("sl"));
                                    detail.setCat(detailObject.getString("cat"));
                                    detail.setScat(detailObject.getString("scat"));
                                    detail.setPrsl(detailObject.getString("prsl"));
                                    detail.setPcs(detailObject.getString("pcs"));
                                    detailList.add(detail);
                                }

                                progressBar.setVisibility(View.GONE);
                                recyclerProject.setVisibility(View.VISIBLE);
                                noData.setVisibility(View.GONE);

                            } else {
                                // Reached when the server sets "error" to true; detailList stays
                                // empty after the clear above.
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

                        // Any Volley failure, such as a network error or a non-success HTTP
                        // status, shows noData and leaves detailList as it was.
                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // Sent as a form field of the POST body; the value is the order number of the
                // tapped row.
                params.put("blno", blno );
                return params;

            }
        };
        RequestHandler.getInstance(mContext).addToRequestQueue(stringRequest);

        return detailList;
    }
}
