/*
 * Shows one card per payment in a list, and lets the user cancel pending payments or open a dialog
 * with a payment's details. The constructor shares one spinner overlay and one DBController across
 * all rows; the controller supplies the username sent with every server request. Binding a row
 * connects a row tap to showDetails and, for "Pending" rows, a cancel button to a confirm dialog
 * that POSTs the cancellation. showDetails builds a dialog whose list is filled by getData, which
 * returns the list at once and fills it when the server response arrives.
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
import com.tordaria.hdorder.GetSet.GetSetPaymentDetails;
import com.tordaria.hdorder.GetSet.GetSetPaymentHistoryList;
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

public class AdapterPaymentHIstoryList extends  RecyclerView.Adapter<AdapterPaymentHIstoryList.HolderPaymentHistory> {



    /**
     * Rows are read by adapter position, and a successful cancel changes the status of the
     * matching item in this list.
     */
    ArrayList<GetSetPaymentHistoryList> itemList;
    Context c;
    DBController controller;
    /**
     * A single overlay shared by every row, so only one cancel request at a time is shown as in
     * progress.
     */
    private KProgressHUD hud;

    public AdapterPaymentHIstoryList(Context c, ArrayList<GetSetPaymentHistoryList> itemList) {
        this.c = c;
        this.itemList = itemList;
        controller = new DBController(c);

         // Not cancellable, so the user can't dismiss the spinner while a cancel request is in
         // flight; the screen behind is dimmed by half.
         hud   = KProgressHUD.create(c)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is only reused for
        // the same position.
        return position;
    }

    @Override
    @NonNull
    public HolderPaymentHistory onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // With a null parent, the layout_ attributes on the XML root are not applied to the row
        // view.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_payment_history_list, null);
        HolderPaymentHistory listHolder = new HolderPaymentHistory(v);
        return listHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull HolderPaymentHistory holder, int position) {

        // Kept final so the click and cancel listeners below act on this row's item even after the
        // holder is bound again.
        final GetSetPaymentHistoryList item = itemList.get(position);

        holder.customer.setText(item.getCid());
        holder.billno.setText("Bill No: " + item.getBlno());
        holder.date.setText("Date: " + item.getDt());
        holder.status.setText("Status : " + item.getStat());
        holder.amount.setText("\u20b9 " + item.getTamm());

        // Replaced on every bind, so a tap always opens the details for the bill number bound most
        // recently.
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                showDetails(item.getBlno());
            }
        });


        holder.cancelBtn.setVisibility(View.GONE);

        // Only a status of exactly "Pending" shows the cancel button; "Canceled", or any other
        // value, hides it.
        if (item.getStat().equals("Pending")) {
            holder.cancelBtn.setVisibility(View.VISIBLE);
        } else {
            holder.cancelBtn.setVisibility(View.GONE);
        }



        // "Yes" sends the cancel request; "No" closes the dialog and does nothing else.
        holder.cancelBtn.setOnClickListener(view -> {

            AlertView cancelAlert = new AlertView("Cancel Payment", "Do you want to cancel this payment?", AlertStyle.DIALOG);

            cancelAlert.addAction(new AlertAction("Yes", AlertActionStyle.NEGATIVE, new AlertActionListener() {
                @Override
                public void onActionClick(AlertAction action) {


                    // Shown before the request is queued and dismissed in both the success and
                    // error callbacks.
                    hud.show();

                    StringRequest request = new StringRequest(Request.Method.POST, "https://distributor.example/app/payment_cancel.php", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            hud.dismiss();

                            try {

                                JSONObject jsonObject = new JSONObject(response);

                                Log.v("Response", response);

                                // A missing "error" key throws JSONException, which ends in the
                                // "Something went wrong" toast.
                                boolean err = jsonObject.getBoolean("error");

                                // When the server reports an error, no toast is shown and the row
                                // keeps its current status.
                                if (!err) {

                                    Toast.makeText(c, "Payment Canceled", Toast.LENGTH_SHORT).show();
                                    // The views and the model item are both updated, so a later
                                    // rebind also shows "Canceled" and hides the button, because
                                    // the status is no longer "Pending".
                                    holder.cancelBtn.setVisibility(View.GONE);
                                    holder.status.setText("Canceled");
                                    item.setStat("Canceled");

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();

                                Toast.makeText(c, "Something went wrong", Toast.LENGTH_SHORT).show();

                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            hud.dismiss();

                            error.printStackTrace();
                            Toast.makeText(c, "Something went wrong", Toast.LENGTH_SHORT).show();

                        }
                    })
                    {

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {

                            Map<String, String> params = new HashMap<>();
                            // Built when the request is sent, using the item at the position
                            // captured at bind time together with the stored username.
                            params.put("blno", itemList.get(position).getBlno());
                            params.put("unm", controller.getPersonUsername());

                            return params;

                        }
                    };

                    // Volley runs the request off the main thread and delivers both callbacks on
                    // the main thread, so they can touch views directly.
                    RequestHandler.getInstance(c).addToRequestQueue(request);

                }
            }));

            cancelAlert.addAction(new AlertAction("No", AlertActionStyle.DEFAULT, new AlertActionListener() {
                @Override
                public void onActionClick(AlertAction action) {

                }
            }));

            // The context given to the constructor must be an AppCompatActivity, or this cast
            // throws ClassCastException.
            cancelAlert.show((AppCompatActivity) c);

        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }


    /**
     * Holds one row's views and passes a tap on the whole row to the ItemClickListener set during
     * binding.
     */
    public class HolderPaymentHistory extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView customer, billno, date, status, amount, cancelBtn;
        public ItemClickListener itemClickListener;

        public HolderPaymentHistory(View itemView) {
            super(itemView);

            customer = itemView.findViewById(R.id.customer);
            billno = itemView.findViewById(R.id.billno);
            date = itemView.findViewById(R.id.date);
            status = itemView.findViewById(R.id.status);
            amount = itemView.findViewById(R.id.amount);
            cancelBtn = itemView.findViewById(R.id.cancelBtn);


            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The listener set in onBindViewHolder ignores this position and uses the item it
            // captured instead.
            this.itemClickListener.onItemClick(view, getLayoutPosition());
        }


        public void setItemClickListener(ItemClickListener ic)
        {
            this.itemClickListener=ic;
        }

    }



    /**
     * Shows a dialog titled with the bill number, holding a list of that bill's details that load
     * asynchronously.
     */
    private void showDetails(String title) {

        LayoutInflater layoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.layout_payment_details, null);

        TextView closeBtn = dialogView.findViewById(R.id.closeBtn);
        TextView txtTitle = dialogView.findViewById(R.id.title);
        txtTitle.setText(title);

        RecyclerView recyclerProject = dialogView.findViewById(R.id.recyclerProject);
        ProgressBar progressBar = dialogView.findViewById(R.id.progressBar);
        ArrayList<GetSetPaymentDetails> detailList = new ArrayList<>();

        recyclerProject.setLayoutManager(new LinearLayoutManager(c));
        recyclerProject.setNestedScrollingEnabled(false);
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        recyclerProject.addItemDecoration(new RecyclerViewMargin(0, 1));
        // getData returns the empty list at once and starts the request; the adapter holds that
        // same list instance, which the response fills in place.
        final AdapterPaymentDetails detailAdapter = new AdapterPaymentDetails(c, getData(recyclerProject, progressBar, title, detailList));
        recyclerProject.setAdapter(detailAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(c, R.style.CustomDialog);
        builder.setView(dialogView);
        builder.setCancelable(true);

        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        // The dialog can still be closed with the back button, but not by tapping outside it; the
        // close button dismisses it.
        alertDialog.setCanceledOnTouchOutside(false);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

        // The context must be an Activity for this cast to work.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
        // Sizes the dialog from the display, e.g. a 1080 x 2340 display gives 972 x 1872; copying
        // the current attributes first keeps all other window settings.
        layoutParams.width = (int) (width * 0.9f);
        layoutParams.height = (int) (height * 0.8f);
        alertDialog.getWindow().setAttributes(layoutParams);




    }

    /**
     * Shows the progress bar and hides the list, POSTs the bill number and username, then fills
     * detailList in place when the response arrives.
     */
    private ArrayList<GetSetPaymentDetails> getData(final RecyclerView recycler, final ProgressBar progressBar, final String blno, final ArrayList<GetSetPaymentDetails> detailList) {
        progressBar.setVisibility(View.VISIBLE);
        recycler.setVisibility(View.GONE);

        StringRequest request = new StringRequest(Request.Method.POST, "https://distributor.example/app/recv_details.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);

                // Cleared before parsing, so the list holds only the rows from this response.
                detailList.clear();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean err = jsonObject.getBoolean("error");
                    if (!err) {

                        JSONArray jsonArray = jsonObject.getJSONArray("recv_details");

                        // Each array element becomes one GetSetPaymentDetails with six string
                        // fields; a missing key throws and sends control to the catch block,
                        // keeping the rows already added.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject dataObject = jsonArray.getJSONObject(i);
                            GetSetPaymentDetails paymentDetail = new GetSetPaymentDetails();

                            paymentDetail.setSl(dataObject.getString("sl"));
                            paymentDetail.setBlno(dataObject.getString("blno"));
                            paymentDetail.setAmm(dataObject.getString("amm"));
                            paymentDetail.setDislam(dataObject.getString("dislam"));
                            paymentDetail.setDamm(dataObject.getString("damm"));
                            paymentDetail.setRemk(dataObject.getString("remk"));

                            detailList.add(paymentDetail);

                        }

                        progressBar.setVisibility(View.GONE);
                        recycler.setVisibility(View.VISIBLE);

                    } else {

                        // On a server error, on a parse failure and on a network failure alike,
                        // both the progress bar and the list are hidden, leaving the dialog body
                        // empty.
                        progressBar.setVisibility(View.GONE);
                        recycler.setVisibility(View.GONE);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    recycler.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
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

        RequestHandler.getInstance(c).addToRequestQueue(request);

        return detailList;
    }
}
