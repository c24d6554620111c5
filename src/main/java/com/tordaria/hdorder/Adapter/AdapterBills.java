/*
 * Lists bills and, when the last row is bound, writes the list's total amount and bill count into
 * ActivityBill's static text views. Tapping a row opens a dialog sized to most of the screen, and
 * getData fills that dialog's inner list. getData hides the list behind a progress bar and posts
 * the bill number and stored username with Volley. On response it fills the detail list and shows
 * or hides the views. The bill list comes from the caller and is only read here.
 */
package com.tordaria.hdorder.Adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tordaria.hdorder.GetSet.GetSetBIllDetails;
import com.tordaria.hdorder.GetSet.GetSetBills;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.Bill.ActivityBill;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.ItemClickListener;
import com.tordaria.hdorder.UtilHelper.RecyclerViewMargin;
import com.tordaria.hdorder.UtilHelper.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterBills extends RecyclerView.Adapter<AdapterBills.HolderBills> {

    /**
     * Row holder; a click passes its layout position to the ItemClickListener set in
     * onBindViewHolder, which ignores it and uses the bill captured at bind time.
     */
    public class HolderBills extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView name, billno, date, amount;
        public LinearLayout content;
        public ItemClickListener itemClickListener;

        public HolderBills(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            billno = itemView.findViewById(R.id.billno);
            date = itemView.findViewById(R.id.date);
            amount = itemView.findViewById(R.id.amount);
            content = itemView.findViewById(R.id.content);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            this.itemClickListener.onItemClick(view, getLayoutPosition());
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }

    /**
     * Summed over the whole list in onBindViewHolder when the last row is bound.
     */
    double total_amount = 0;
    /**
     * Number of bills, counted in the same loop as total_amount.
     */
    int total_bills = 0;
    Context context;
    /**
     * Held by reference from the caller; this adapter only reads it.
     */
    ArrayList<GetSetBills> itemList;
    DBController controller;

    public AdapterBills(Context context, ArrayList<GetSetBills> itemList) {
        this.context = context;
        this.itemList = itemList;
        controller = new DBController(context);
    }

    @NonNull
    @Override
    public HolderBills onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item root's layout_ attributes are not applied.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bil, null);
        return new HolderBills(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderBills holder, int position) {
        final GetSetBills item = itemList.get(position);

        // ActivityBill's views are updated only when the last position is bound. Totals are
        // computed over the whole list so rebinding rows does not count them twice.
        if (position == itemList.size() - 1) {
            // Example: three bills with getNamm 100, 250.5 and 49.5 give total_amount 400.0 and
            // total_bills 3; each getNamm must parse as a double or parseDouble throws
            // NumberFormatException.
            total_amount = 0;
            total_bills = 0;
            for (GetSetBills bill : itemList) {
                total_amount += Double.parseDouble(bill.getNamm());
                total_bills++;
            }
            // Written through static fields on ActivityBill, so that screen's views must exist
            // when the last row binds.
            ActivityBill.total_amount.setText(String.valueOf(total_amount));
            ActivityBill.no_bills.setText(String.valueOf(total_bills));
        }

        holder.name.setText(item.getNm());
        holder.date.setText(item.getDt());
        holder.billno.setText(item.getBlno());
        holder.amount.setText("\u20B9 " + item.getNamm());

        // Set on each bind so a click opens details for the bill now bound here.
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showDetails(item.getBlno());
            }
        });

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so a bill's id changes when rows move.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView keeps a separate pool per row and
        // never reuses one row's holder at another position.
        return position;
    }

    /**
     * Builds the detail dialog. The title shows blno, and the inner RecyclerView gets a vertical
     * layout and the list returned by getData, which is still empty when the adapter is made.
     */
    private void showDetails(String blno) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_bill_details, null);

        final TextView closeBtn = customView.findViewById(R.id.closeBtn);
        final TextView title = customView.findViewById(R.id.title);

        title.setText(blno);

        RecyclerView recycler = customView.findViewById(R.id.recyclerProject);
        ProgressBar progressBar = customView.findViewById(R.id.progressBar);
        ArrayList<GetSetBIllDetails> detailList = new ArrayList<>();

        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.setNestedScrollingEnabled(false);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.addItemDecoration(new RecyclerViewMargin(0, 1));

        // getData starts the request and returns the list at once; the response listener later
        // fills that same list object.
        AdapterBillDetails adapter = new AdapterBillDetails(context, getData(recycler, progressBar, blno, detailList));
        recycler.setAdapter(adapter);


        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
        builder.setView(customView);
        // Back can cancel the dialog, but touches outside it do not (set below); closeBtn also
        // dismisses it.
        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Shown first, then resized. Example: a 1080 by 1920 px display gives a window 972 px wide
        // (0.9) and 1536 px tall (0.8).
        dialog.show();
        // The cast below needs context to be an Activity, otherwise it throws ClassCastException.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (screenWidth * 0.9f);
        lp.height = (int) (screenHeight * 0.8f);
        dialog.getWindow().setAttributes(lp);
    }

    private ArrayList<GetSetBIllDetails> getData(final RecyclerView recycler, final ProgressBar progressBar, final String blno, final ArrayList<GetSetBIllDetails> detailList) {
        // The detail list stays hidden behind the progress bar until a response or an error
        // arrives.
        progressBar.setVisibility(View.VISIBLE);
        recycler.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders.example/app/bill_dtl.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ServerResponse) {
                        Log.d("Response", ServerResponse);
                        // Cleared on each response before filling, so a repeated response does not
                        // append duplicates.
                        detailList.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(ServerResponse);
                            boolean error = jsonObject.getBoolean("error");
                            if (!error) {
                                // Each order_details entry must hold all sixteen string fields
                                // read below; a missing key throws JSONException, leaving any
                                // entries added so far in the list and the list view hidden.
                                JSONArray detailArray = jsonObject.getJSONArray("order_details");
                                for (int i = 0; i < detailArray.length(); i++) {
                                    JSONObject detailObject = detailArray.getJSONObject(i);
                                    GetSetBIllDetails billDetail = new GetSetBIllDetails();
                                    billDetail.setSl(detailObject.getString("sl"));
                                    billDetail.setPnm(detailObject.getString("pnm"));
                                    billDetail.setHsn(detailObject.getString("hsn"));
                                    billDetail.setSerial(detailObject.getString("serial"));
                                    billDetail.setQty(detailObject.getString("qty"));
                                    billDetail.setRate(detailObject.getString("rate"));
                                    billDetail.setTotal(detailObject.getString("total"));
                                    billDetail.setDis(detailObject.getString("dis"));
                                    billDetail.setTax_amm(detailObject.getString("tax_amm"));
                                    billDetail.setCgst_rt(detailObject.getString("cgst_rt"));
                                    billDetail.setCgst_am(detailObject.getString("cgst_am"));
                                    billDetail.setSgst_rt(detailObject.getString("sgst_rt"));
                                    billDetail.setSgst_am(detailObject.getString("sgst_am"));
                                    billDetail.setIgst_rt(detailObject.getString("igst_rt"));
                                    billDetail.setIgst_am(detailObject.getString("igst_am"));
                                    billDetail.setNet_am(detailObject.getString("net_am"));
                                    detailList.add(billDetail);

                                }
                                // Made visible only after every entry has been added.
                                progressBar.setVisibility(View.GONE);
                                recycler.setVisibility(View.VISIBLE);

                            } else {
                                // Server error flag: progress bar and list are both hidden, and no
                                // message is shown.
                                progressBar.setVisibility(View.GONE);
                                recycler.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            recycler.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network or server failure: same hidden state as a server error.
                        progressBar.setVisibility(View.GONE);
                        recycler.setVisibility(View.GONE);
                    }
                }) {
            // Same form fields as the bill download: the bill number and the stored username.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("blno", blno);
                params.put("unm", controller.getPersonUsername());
                return params;
            }

        };
        RequestHandler.getInstance(context).addToRequestQueue(stringRequest);
        // Returned before the request completes; it stays empty until onResponse runs.
        return detailList;
    }
}
