/*
 * Shows a paged list of bills, and tapping one downloads that bill's data into the local database.
 * Rows live in the static itemList. Callers page with add or addAll and bracket each page load
 * with addLoadingFooter and removeLoadingFooter, which append and drop an empty placeholder that
 * getItemViewType turns into a spinner row. Tapping a bill row asks for confirmation. downloadBill
 * then posts the bill number and stored username with Volley and hands the returned bill and
 * detail arrays to DBController. The shared progress HUD hides once both parts are handled or once
 * any failure occurs.
 */
package com.tordaria.hdorder.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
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
import com.tordaria.hdorder.GetSet.GetSetBills;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.Connectivity;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.ItemClickListener;
import com.tordaria.hdorder.UtilHelper.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterBillSyncLoadMore extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so every instance shares one list; each constructor call replaces it with a new
     * empty list, which drops rows added through an earlier instance.
     */
    public static ArrayList<GetSetBills> itemList;
    Context context;
    private KProgressHUD hud;
    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    /**
     * True while the last element of itemList is the placeholder added by addLoadingFooter.
     */
    private boolean isLoadingAdded = false;
    DBController controller;
    /**
     * Number of response parts (bill, then billdtl) handled for the current download; reset to 0
     * at the start of downloadBill and compared with 2 so dismissHud fires once.
     */
    int syncCount = 0;

    public AdapterBillSyncLoadMore(Context context) {
        this.context = context;
        itemList = new ArrayList<>();
        controller = new DBController(this.context);

        // One non-cancellable spinner with the background dimmed by half, reused for every
        // download; the user cannot close it, so each response path has to dismiss it.
        hud = KProgressHUD.create(this.context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null for a viewType other than ITEM or LOADING; getItemViewType produces only
        // those two.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM:
                View v1 = inflater.inflate(R.layout.item_bil, parent, false);
                viewHolder = new HolderBills(v1);
                break;
            case LOADING:
                View v2 = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(v2);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case ITEM:
                // The listener is replaced on each bind so it captures the bill now at this
                // position, not one from an earlier bind of a recycled holder.
                final HolderBills holderBills = (HolderBills) holder;
                final GetSetBills item = itemList.get(position);
                holderBills.name.setText(item.getNm());
                holderBills.date.setText(item.getDt());
                holderBills.billno.setText(item.getBlno());
                holderBills.amount.setText("\u20B9 " + item.getNamm());
                holderBills.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        final AlertView alertView = new AlertView("Download Bill - " + item.getBlno(), "Do you want to download this bill details?", AlertStyle.DIALOG);
                        alertView.addAction(new AlertAction("Yes! Download", AlertActionStyle.POSITIVE, new AlertActionListener() {
                            @Override
                            public void onActionClick(AlertAction action) {
                                downloadBill(item.getBlno());
                            }
                        }));
                        alertView.addAction(new AlertAction("No", AlertActionStyle.DEFAULT, new AlertActionListener() {
                            @Override
                            public void onActionClick(AlertAction action) {

                            }
                        }));
                        // The cast requires context to be an AppCompatActivity, otherwise it
                        // throws ClassCastException.
                        alertView.show((AppCompatActivity) context);
                    }
                });
                break;
            case LOADING:
                LoadingVH loadingVH = (LoadingVH) holder;
                // The footer row only needs its spinner made visible; it shows no bill data.
                loadingVH.progress.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Posts blno and the stored username; the response must hold a boolean error and, when false,
     * bill and billdtl values that are arrays or the text []. The HUD stays up until syncCount
     * reaches 2, or until an error flag, JSON failure or Volley error dismisses it with a toast.
     */
    private void downloadBill(final String blno) {
        // Reset before the request so a new download counts its two parts from zero.
        syncCount = 0;
        // Offline, no request is sent and the HUD is never shown; only the network alert appears.
        if (Connectivity.isConnected(context)) {
            hud.show();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders.example/app/billing_sync.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String ServerResponse) {
                            Log.d("response", ServerResponse);
                            try {
                                JSONObject jsonObject = new JSONObject(ServerResponse);
                                boolean error = jsonObject.getBoolean("error");
                                if (!error) {
                                    // Compares the value's text form with [] to skip an empty
                                    // array without calling sync_bill; a missing key makes
                                    // getString throw JSONException, which is handled below.
                                    if (!jsonObject.getString("bill").equals("[]")) {
                                        JSONArray billArray = jsonObject.getJSONArray("bill");
                                        controller.sync_bill(billArray);
                                        // Both branches count the part either way. Example: bill
                                        // has rows and billdtl is [], so syncCount goes from 0 to
                                        // 1 here and from 1 to 2 in the billdtl empty branch,
                                        // where dismissHud runs once.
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

                                    // Same handling for the detail rows, which go to sync_billdtl;
                                    // with bill counted just before, this is where syncCount
                                    // reaches 2.
                                    if (!jsonObject.getString("billdtl").equals("[]")) {
                                        JSONArray billDetailArray = jsonObject.getJSONArray("billdtl");
                                        controller.sync_billdtl(billDetailArray);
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

                                } else {
                                    // Server-reported failure: the HUD closes without the success
                                    // toast and the server's message is shown.
                                    hud.dismiss();
                                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                // Malformed JSON or a missing key ends up here; the HUD closes and
                                // the exception message is shown.
                                hud.dismiss();
                                e.printStackTrace();
                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Network or server failure reported by Volley; closes the HUD and
                            // shows the error's message.
                            hud.dismiss();
                            Toast.makeText(context, volleyError.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }) {
                // Sent as form fields: the bill number chosen in the dialog and the username read
                // from DBController when Volley builds the body.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("blno", blno);
                    params.put("unm", controller.getPersonUsername());
                    return params;
                }

            };
            // Queued on the shared RequestHandler queue; the listeners above run later, after
            // downloadBill has returned.
            RequestHandler.getInstance(context).addToRequestQueue(stringRequest);
        } else {
            final AlertView alertView = new AlertView("No Network Connection", "Please turn on your network connection or check network settings", AlertStyle.DIALOG);
            alertView.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                @Override
                public void onActionClick(AlertAction action) {

                }
            }));
            alertView.show((AppCompatActivity) context);

        }
    }

    /**
     * Reached only once syncCount hits 2, so the success toast appears only after both bill and
     * billdtl were handled.
     */
    private void dismissHud() {
        hud.dismiss();
        Toast.makeText(context, "Successfully Downloaded Data", Toast.LENGTH_LONG).show();
    }

    /**
     * Row holder for bills; a click reports its layout position to whichever ItemClickListener
     * onBindViewHolder set last.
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


    @Override
    public int getItemCount() {
        // Counts the footer placeholder too while one is present.
        return (itemList == null) ? 0 : itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row can be the footer, and only while isLoadingAdded is true. Example:
        // three bills plus the footer give size 4, so position 3 is LOADING and 0 to 2 are ITEM.
        return (position == itemList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public void add(GetSetBills item) {
        itemList.add(item);
        // Appended at the end, so its index is the new size minus one.
        notifyItemInserted(itemList.size() - 1);
    }

    public void addAll(List<GetSetBills> bills) {
        // Adds one bill at a time, sending one insert notification per bill.
        for (GetSetBills result : bills) {
            add(result);
        }
    }

    public void remove(GetSetBills bill) {
        // indexOf matches with equals and takes the first hit; a bill not in the list leaves it
        // unchanged.
        int position = itemList.indexOf(bill);
        if (position > -1) {
            itemList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Flag cleared first; the footer placeholder, if present, is then removed like any other
        // row.
        isLoadingAdded = false;
        // Removes from the front one row at a time, each with its own removal notification, until
        // getItemCount is 0.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    /**
     * Same end state as clear but with a single notifyDataSetChanged instead of per-row removals.
     */
    public void clearAll() {
        isLoadingAdded = false;
        itemList.clear();
        notifyDataSetChanged();

    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public void addLoadingFooter() {
        // Set before add so getItemViewType types the new last row as LOADING.
        isLoadingAdded = true;
        // The footer is an empty GetSetBills appended to itemList, so it counts in getItemCount.
        add(new GetSetBills());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;

        // Removes whatever is last, so it expects the footer to be the last element; on an empty
        // list getItem(-1) throws IndexOutOfBoundsException.
        int position = itemList.size() - 1;
        GetSetBills item = getItem(position);

        // Null only if a null was stored; the empty footer object is not null, so it gets removed.
        if (item != null) {
            itemList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public GetSetBills getItem(int position) {
        return itemList.get(position);
    }

    /**
     * Holder for the footer row; only its ProgressBar is kept.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {

        private ProgressBar progress;

        public LoadingVH(View itemView) {
            super(itemView);

            progress = itemView.findViewById(R.id.progress);
        }
    }
}
