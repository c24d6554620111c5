/*
 * Shows bills as list rows and can hold one progress row at the end, then opens a details dialog
 * for a tapped bill. Bills are appended with add or addAll; addLoadingFooter and
 * removeLoadingFooter add and drop a placeholder entry, and together with the isLoadingAdded flag
 * this makes getItemViewType return LOADING for the last row. A tap calls showDetails, which
 * builds a dialog whose inner AdapterBillDetails shares a list that getData fills from a Volley
 * POST. The dialog's view button starts ActivityBillViewToPdf with the bill's blno.
 */
package com.tordaria.hdorder.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.tordaria.hdorder.Ui.Bill.ActivityBillViewToPdf;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.ItemClickListener;
import com.tordaria.hdorder.UtilHelper.RecyclerViewMargin;
import com.tordaria.hdorder.UtilHelper.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterBIllsLoadMore extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so one list is shared by every instance of this adapter, and each constructor call
     * replaces it with a new empty list.
     */
    public static ArrayList<GetSetBills> itemList;
    /**
     * View types returned by getItemViewType: onCreateViewHolder inflates a bill row for ITEM and
     * a progress row for LOADING.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    /**
     * Used by getData to read the username sent with each details request.
     */
    DBController controller;
    Context c;
    /**
     * True while the last entry of itemList is the blank footer placeholder rather than a bill.
     */
    private boolean isLoadingAdded = false;

    public AdapterBIllsLoadMore(Context context) {
        this.c = context;
        itemList = new ArrayList<>();
        controller=new DBController(c);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null only for a type other than ITEM or LOADING, and getItemViewType returns no
        // other value.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v2;
        switch (viewType) {
            case ITEM:
                v2 = inflater.inflate(R.layout.item_bil, parent, false);
                viewHolder = new HolderBills(v2);
                break;
            case LOADING:
                v2 = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(v2);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ITEM:
                final HolderBills holder = (HolderBills) holder1;
                // The click listener below captures this item, so a tap opens details for the bill
                // bound here rather than looking it up by the position the holder reports.
                final GetSetBills item = itemList.get(position);

                holder.name.setText(item.getNm());
                holder.date.setText(item.getDt());
                holder.billno.setText(item.getBlno());
                holder.amount.setText("\u20B9 "+item.getNamm());

                // Set on every bind, replacing the listener for whichever bill the recycled holder
                // showed before.
                holder.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View v, int pos) {
                        showDetails(item.getBlno());
                    }
                });
                break;
            case LOADING:
                LoadingVH loadingVH = (LoadingVH) holder1;
                loadingVH.progress.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 10 bills plus a footer make 11 entries, so position 10 gives LOADING and
        // positions 0 to 9 give ITEM.
        return (position == itemList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public void add(GetSetBills mc) {
        itemList.add(mc);
        // Only the new last position is notified, so existing rows are not bound again.
        notifyItemInserted(itemList.size() - 1);
    }

    /**
     * Each bill is inserted and notified one at a time through add.
     */
    public void addAll(List<GetSetBills> mcList) {
        for (GetSetBills mc : mcList) {
            add(mc);
        }
    }

    public void remove(GetSetBills city) {
        // indexOf compares with equals; if the bill is not in the list, position is -1 and nothing
        // changes.
        int position = itemList.indexOf(city);
        if (position > -1) {
            itemList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Removes entries from the front one at a time, each with its own removal notification,
     * whereas clearAll drops everything with a single full refresh.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public void clearAll() {
        isLoadingAdded = false;
        itemList.clear();
        this.notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    /**
     * The footer is an empty GetSetBills appended to itemList, so getItemCount includes it.
     */
    public void addLoadingFooter() {
        // The flag is set before add so that, when add notifies the insertion, getItemViewType
        // already reports the new last row as LOADING.
        isLoadingAdded = true;
        add(new GetSetBills());
    }

    /**
     * Precondition: the list must not be empty, or getItem(-1) throws IndexOutOfBoundsException.
     * The last entry is removed whatever it holds, so the footer has to be the last entry for it
     * alone to go.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        int position = itemList.size() - 1;
        GetSetBills item = getItem(position);
        if (item != null) {
            itemList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public GetSetBills getItem(int position) {
        return itemList.get(position);
    }

    /**
     * Finds the bill row's views once per created view and forwards a tap anywhere on the row to
     * the listener set in onBindViewHolder.
     */
    public class HolderBills extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ItemClickListener itemClickListener;

        public TextView name;
        public TextView billno;
        public TextView date;
        public TextView amount;
        public LinearLayout content;

        public HolderBills(@org.jetbrains.annotations.NotNull View itemView) {
            super(itemView);
            name=itemView.findViewById(R.id.name);
            billno=itemView.findViewById(R.id.billno);
            date=itemView.findViewById(R.id.date);
            amount=itemView.findViewById(R.id.amount);
            content=itemView.findViewById(R.id.content);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener set in onBindViewHolder ignores this position and uses the bill it
            // captured.
            itemClickListener.onItemClick(v,getLayoutPosition());
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }

    protected class LoadingVH extends RecyclerView.ViewHolder {
        private ProgressBar progress;

        public LoadingVH(View itemView) {
            super(itemView);
            progress = itemView.findViewById(R.id.progress);
        }
    }

    /**
     * Builds the details dialog for one bill, titled with blno. Its inner list is filled
     * asynchronously by getData, the close button dismisses it and the view button opens the PDF
     * screen. Back can cancel it, but a touch outside does not.
     */
    private void showDetails(final String blno) {
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.layout_bill_details, null);

        final TextView closeBtn = dialoglayout.findViewById(R.id.closeBtn);
        final TextView viewBtn = dialoglayout.findViewById(R.id.viewBtn);
        final  TextView title = dialoglayout.findViewById(R.id.title);
        title.setText(blno);
        final RecyclerView recyclerView = dialoglayout.findViewById(R.id.recyclerProject);
        final ProgressBar progressbar=dialoglayout.findViewById(R.id.progressBar);
        final ArrayList<GetSetBIllDetails> detailList=new ArrayList<>();

        recyclerView.setLayoutManager(new LinearLayoutManager(c));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new RecyclerViewMargin(0, 1));
        // getData returns detailList at once, still empty, and AdapterBillDetails keeps that same
        // list object, so the entries added on response are the ones it shows.
        AdapterBillDetails adapter = new AdapterBillDetails(c,getData(recyclerView, progressbar,blno,detailList));
        recyclerView.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(c,R.style.CustomDialog);
        builder.setView(dialoglayout);
        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        viewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(c,ActivityBillViewToPdf.class);
                i.putExtra("blno",blno);
                c.startActivity(i);
            }
        });
        dialog.show();

        // The size is set after show from the host activity's display metrics, so the context must
        // be an Activity. Example: a 1080 x 2000 pixel display gives a 972 x 1600 dialog.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)c).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (width * 0.9f);
        lp.height = (int) (height * 0.8f);
        dialog.getWindow().setAttributes(lp);
    }

    // Returns the given list right away; it is filled when the server responds.
    private ArrayList<GetSetBIllDetails> getData(final RecyclerView rv, final ProgressBar pb, final String blno,final ArrayList<GetSetBIllDetails> detailList ) {
        // The spinner shows and the list hides until the request ends; every outcome below hides
        // the spinner again.
        pb.setVisibility(View.VISIBLE);
        rv.setVisibility(View.GONE);

        StringRequest stringRequest=new StringRequest(Request.Method.POST,"https://distributor.example/app/bill_dtl.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response",response);
                        detailList.clear();

                        try {
                            JSONObject j = new JSONObject(response);
                            // A missing error key, a missing order_details array or a missing
                            // field in any entry throws JSONException and lands in the catch
                            // block; entries added before the throw stay in the list, but the list
                            // stays hidden.
                            boolean error = j.getBoolean("error");

                            // On success each field of each entry is copied as a string into a new
                            // GetSetBIllDetails, in array order.
                            if (!error){
                                JSONArray ja = j.getJSONArray("order_details");
                                for (int i=0;i<ja.length();i++){
                                    JSONObject jo = ja.getJSONObject(i);
                                    GetSetBIllDetails blDT = new GetSetBIllDetails();

                                    blDT.setSl(jo.getString("sl"));
                                    blDT.setPnm(jo.getString("pnm"));
                                    blDT.setHsn(jo.getString("hsn"));
                                    blDT.setSerial(jo.getString("serial"));
                                    blDT.setQty(jo.getString("qty"));
                                    blDT.setRate(jo.getString("rate"));
                                    blDT.setTotal(jo.getString("total"));
                                    blDT.setDis(jo.getString("dis"));
                                    blDT.setTax_amm(jo.getString("tax_amm"));
                                    blDT.setCgst_rt(jo.getString("cgst_rt"));
                                    blDT.setCgst_am(jo.getString("cgst_am"));
                                    blDT.setSgst_rt(jo.getString("sgst_rt"));
                                    blDT.setSgst_am(jo.getString("sgst_am"));
                                    blDT.setIgst_rt(jo.getString("igst_rt"));
                                    blDT.setIgst_am(jo.getString("igst_am"));
                                    blDT.setNet_am(jo.getString("net_am"));
                                    detailList.add(blDT);
                                }
                                pb.setVisibility(View.GONE);
                                rv.setVisibility(View.VISIBLE);
                            } else {
                                pb.setVisibility(View.GONE);
                                rv.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            pb.setVisibility(View.GONE);
                            rv.setVisibility(View.GONE);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pb.setVisibility(View.GONE);
                rv.setVisibility(View.GONE);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> param = new HashMap<>();
                param.put("blno",blno);
                param.put("unm",controller.getPersonUsername());
                return param;
            }
        };

        // Queued through RequestHandler.getInstance; the listeners run later, after this method
        // has already returned the list.
        RequestHandler.getInstance(c).addToRequestQueue(stringRequest);
        return detailList;
    }
}
