/*
 * Shows the user's orders in a RecyclerView, one row per order with name, date, bill number,
 * invoice and status. A row whose status is "Pending" can be cancelled after a Yes/No alert, which
 * POSTs the bill number and the stored username to a cancel endpoint. Tapping a row opens a dialog
 * sized to 90% by 80% of the screen that lists the order's lines; getData fetches them from a
 * details endpoint using the same two parameters. The constructor creates one DBController for the
 * username and one spinner HUD that every cancel request shows and then dismisses. The context is
 * cast to AppCompatActivity and to Activity, so it must be an activity.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.tordaria.hdorder.GetSet.GetSetMyOrderDetails;
import com.tordaria.hdorder.GetSet.GetSetMyOrderLIst;
import com.tordaria.hdorder.R;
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

public class AdapterMyOrderList extends RecyclerView.Adapter<AdapterMyOrderList.HolderMyOrderList> {
    Context c;
    ArrayList<GetSetMyOrderLIst> itemList;
    /**
     * Supplies the username sent as "unm" in both request bodies; it is created once per adapter,
     * in the constructor.
     */
    DBController controller;
    /**
     * A single progress overlay shared by all rows; setCancellable(false) keeps the user from
     * dismissing it, so only the response or error listener of a cancel request hides it.
     */
    private KProgressHUD hud;

    public AdapterMyOrderList(Context c, ArrayList<GetSetMyOrderLIst> itemList) {
        this.c = c;
        this.itemList = itemList;
        controller = new DBController(c);
        hud = KProgressHUD
                .create(c)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
    }

    @NonNull
    @Override
    public HolderMyOrderList onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        // Inflates with attachToRoot false, so the parent supplies layout params while the
        // RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_order_list, parent, false);
        final HolderMyOrderList holder = new HolderMyOrderList(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final HolderMyOrderList holder, final int position) {
        // Held as final so that the listeners below, which run later, act on the order bound to
        // this position.
        final GetSetMyOrderLIst item = itemList.get(position);
        holder.name.setText(item.getNm());
        holder.date.setText(item.getDt());
        holder.bill.setText(item.getBlno());
        holder.invoice.setText(item.getInv());
        holder.stat.setText(item.getStat());

        // A new listener is set on every bind and replaces the one from the holder's previous use,
        // so a recycled row opens the details of the order it now shows.
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showDetails(item.getBlno());
            }
        });

        // The button is hidden first and shown only for the exact, case-sensitive status
        // "Pending". Every other status, including the "Canceled" written after a successful
        // cancel, leaves it hidden.
        holder.cancelBtn.setVisibility(View.GONE);
        if (item.getStat().equals("Pending")) {
            holder.cancelBtn.setVisibility(View.VISIBLE);
        } else {
            holder.cancelBtn.setVisibility(View.GONE);
        }

        holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes sends the cancel request. No has an empty handler and only closes the alert.
                final AlertView alert = new AlertView("Cancel Order", "Do you want to cancel this order?", AlertStyle.DIALOG);
                alert.addAction(new AlertAction("Yes", AlertActionStyle.NEGATIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {
                        // Shown before the request is queued and dismissed first in both
                        // listeners, so it covers one round trip.
                        hud.show();
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders.example/app/order_del.php",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        hud.dismiss();
                                        try {
                                            JSONObject obj = new JSONObject(response);
                                            Log.v("Response", response);
                                            // The server signals success with "error": false; when
                                            // it is true, nothing changes and no message appears.
                                            // A missing "error" key or a non-JSON body throws
                                            // JSONException and goes to the catch block.
                                            if (!obj.getBoolean("error")) {
                                                Toast.makeText(c, "Ordered Canceled", Toast.LENGTH_SHORT).show();
                                                // Updates the visible row and the backing item
                                                // together, so a later rebind of this position still
                                                // shows "Canceled" with the button hidden.
                                                holder.cancelBtn.setVisibility(View.GONE);
                                                holder.stat.setText("Canceled");
                                                item.setStat("Canceled");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(c, "Something went wrong", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        hud.dismiss();
                                        error.printStackTrace();
                                        Toast.makeText(c, "Something went wrong", Toast.LENGTH_SHORT).show();
                                    }
                                }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();
                                params.put("blno", itemList.get(position).getBlno());
                                params.put("unm", controller.getPersonUsername());
                                return params;
                            }
                        };
                        RequestHandler.getInstance(c).addToRequestQueue(stringRequest);
                    }
                }));
                alert.addAction(new AlertAction("No", AlertActionStyle.DEFAULT, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {

                    }
                }));
                // This cast throws ClassCastException unless the adapter's context is an
                // AppCompatActivity.
                alert.show((AppCompatActivity) c);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so a holder is reused only for the same index; every
     * type inflates the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Caches the row's six text views and forwards taps on the whole row to the listener that
     * onBindViewHolder sets.
     */
    public class HolderMyOrderList extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView name, bill, date, stat, invoice, cancelBtn;
        public ItemClickListener itemClickListener;

        public HolderMyOrderList(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            bill = itemView.findViewById(R.id.bill);
            date = itemView.findViewById(R.id.date);
            stat = itemView.findViewById(R.id.stat);
            invoice = itemView.findViewById(R.id.invoice);
            cancelBtn = itemView.findViewById(R.id.cancelBtn);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is set in onBindViewHolder before the row is shown; the current layout
            // position is passed on, but the listener in this file ignores it and uses its
            // captured item.
            itemClickListener.onItemClick(v, getLayoutPosition());
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }

    /**
     * Builds the details popup for one bill number: the title is blno, and the list's adapter
     * wraps a list that getData fills asynchronously while a progress bar stands in for the list.
     */
    private void showDetails(String blno) {
        // Inflated without a parent because the dialog provides the window, so the root's XML
        // layout params are not applied.
        View popupLayout = ((LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_my_order_details, null);

        TextView closeButton = popupLayout.findViewById(R.id.closeBtn);
        TextView commonTitle = popupLayout.findViewById(R.id.title);
        RecyclerView recyclerDetails = popupLayout.findViewById(R.id.recyclerProject);
        ProgressBar progressBar = popupLayout.findViewById(R.id.progressBar);

        ArrayList<GetSetMyOrderDetails> getSetMyOrderDetailsArrayList = new ArrayList<>();

        commonTitle.setText(blno);

        recyclerDetails.setLayoutManager(new LinearLayoutManager(c));
        recyclerDetails.setNestedScrollingEnabled(false);
        recyclerDetails.setItemAnimator(new DefaultItemAnimator());
        recyclerDetails.addItemDecoration(new RecyclerViewMargin(0, 1));

        // getData returns the list it was given at once, still empty; the adapter keeps that
        // reference, and the response listener fills it in place before making the recycler
        // visible.
        AdapterMyOrderDetails adapterDetails = new AdapterMyOrderDetails(c, getData(recyclerDetails, progressBar, blno, getSetMyOrderDetailsArrayList));
        recyclerDetails.setAdapter(adapterDetails);

        AlertDialog.Builder alert = new AlertDialog.Builder(c, R.style.CustomDialog);
        alert.setView(popupLayout);
        alert.setCancelable(true);

        final AlertDialog dialogPopUp = alert.create();
        // Outside taps do nothing, but setCancelable(true) still lets the back button close the
        // dialog, as closeBtn does.
        dialogPopUp.setCanceledOnTouchOutside(false);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopUp.dismiss();
            }
        });
        // The size is set after show(), once the dialog's window has attributes that can be copied
        // and overridden.
        dialogPopUp.show();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogPopUp.getWindow().getAttributes());

        // Example: on a 1080x1920 screen the dialog becomes 972 by 1536 pixels; the int casts drop
        // any fraction.
        int dialogWindowWidth = (int) (width * 0.9f);
        int dialogWindowHeight = (int) (height * 0.8f);

        lp.width = dialogWindowWidth;
        lp.height = dialogWindowHeight;

        dialogPopUp.getWindow().setAttributes(lp);
    }

    /**
     * Starts the details request and returns detailList at once; the rows arrive later through the
     * response listener, which also switches the progress bar and the recycler between visible and
     * gone.
     */
    private ArrayList<GetSetMyOrderDetails> getData(final RecyclerView recycler, final ProgressBar progressBar, final String blno,
                                                    final ArrayList<GetSetMyOrderDetails> detailList) {
        // The list stays hidden behind the spinner until a reply arrives. Every outcome hides the
        // spinner, and only a successful parse shows the list.
        progressBar.setVisibility(View.VISIBLE);
        recycler.setVisibility(View.GONE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders.example/app/order_details.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        // Cleared first so that the list holds only the rows from this response.
                        detailList.clear();
                        try {
                            JSONObject rootObject = new JSONObject(response);
                            if (!rootObject.getBoolean("error")) {
                                JSONArray array = rootObject.getJSONArray("order_details");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    GetSetMyOrderDetails detail = new GetSetMyOrderDetails();
                                    // Each entry needs all five string keys; a missing key throws,
                                    // which leaves the rows added so far in the list but keeps the
                                    // recycler hidden.
                                    detail.setSl(jsonObject.getString("sl"));
                                    detail.setCat(jsonObject.getString("cat"));
                                    detail.setScat(jsonObject.getString("scat"));
                                    detail.setPnm(jsonObject.getString("pnm"));
                                    detail.setQty(jsonObject.getString("qty"));
                                    detailList.add(detail);
                                }
                                progressBar.setVisibility(View.GONE);
                                recycler.setVisibility(View.VISIBLE);
                            } else {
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
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        recycler.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("blno", blno);
                params.put("unm", controller.getPersonUsername());
                return params;
            }
        };
        RequestHandler.getInstance(c).addToRequestQueue(stringRequest);
        // Still empty at this point; the caller must not expect rows until the response listener
        // runs.
        return detailList;
    }
}
