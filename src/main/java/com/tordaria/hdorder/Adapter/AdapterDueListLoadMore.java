/*
 * Shows due bills in a paginated list whose rows are backed by a static list shared by every
 * instance of this adapter. While more data is loading, a blank entry is appended as a footer; a
 * flag makes the last position render as a progress row instead of a bill row. Callers page by
 * adding the loading footer, removing it, and then appending the next batch with addAll. Tapping a
 * bill row opens a details dialog titled with its reference number. The dialog fills its list from
 * a POST request and offers a button that opens the bill view for that reference.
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
import com.tordaria.hdorder.GetSet.GetSetDueDetails;
import com.tordaria.hdorder.GetSet.GetSetDueList;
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

/**
 * The context must be an Activity for the dialog sizing cast.
 */
public class AdapterDueListLoadMore extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context c;
    /**
     * Static, and replaced by every constructor call, so creating another adapter empties what all
     * existing instances show.
     */
    public static ArrayList<GetSetDueList> itemList;
    DBController controller ;

    /**
     * The two view types returned by getItemViewType; ITEM rows are bills and LOADING is the
     * trailing progress row.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    /**
     * When true, the last list entry is the blank footer, not a bill.
     */
    private boolean isLoadingAdded = false;

    public AdapterDueListLoadMore(Context c) {
        this.c = c;
        itemList = new ArrayList<>();
        controller = new DBController(c);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Stays null only for a view type other than ITEM or LOADING, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder viewHolder= null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType){

            case ITEM:

                // Inflated against the parent without attaching, so the item XML's layout params
                // are kept.
                View view = inflater.inflate(R.layout.item_due_list, parent, false);
                viewHolder = new HolderDueList(view);

                break;

            case LOADING:

                View loadmore = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(loadmore);

                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        int viewType = getItemViewType(position);
        switch (viewType) {
            case ITEM:

                final HolderDueList holderDueList = (HolderDueList) holder;

                // For ITEM rows the position indexes straight into itemList, since the footer,
                // when present, is always the last entry.
                final GetSetDueList item = itemList.get(position);

                holderDueList.brand.setText(item.getBrand());
                holderDueList.date.setText(item.getDate());
                holderDueList.refno.setText(item.getRef_No());
                holderDueList.party.setText(item.getParty_Name());
                holderDueList.bill.setText(item.getBill_Value());
                holderDueList.pending.setText(item.getPending());
                holderDueList.overdue.setText(item.getOverdue());

                // Even positions use rowEven and odd use rowOdd, counted over the whole list.
                if (position % 2 == 0) {
                    holderDueList.content.setBackgroundColor(c.getResources().getColor(R.color.rowEven));
                } else {
                    holderDueList.content.setBackgroundColor(c.getResources().getColor(R.color.rowOdd));
                }

                // The closure holds this row's item, so the reference used on tap is the one bound
                // here, not one looked up from pos.
                holderDueList.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View v, int pos) {

                        showDetails(item.getRef_No());

                    }
                });

                break;

            // The footer row only needs its progress bar visible; its blank list entry carries no
            // data to show.
            case LOADING:

                ((LoadingVH) holder).progress.setVisibility(View.VISIBLE);

                break;
        }
    }

    @Override
    public int getItemCount() {
        // Counts the footer entry too whenever it is present.
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is recognised only at the last index. If rows were added after the footer,
        // the footer would sit earlier and be bound as a blank bill row, so removeLoadingFooter
        // must come before addAll.
        return (position == itemList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public void add(GetSetDueList r) {
        itemList.add(r);
        // Each insert is announced at its own index, so a batch of n rows sends n separate insert
        // notifications.
        notifyItemInserted(itemList.size() - 1);
    }

    public void addAll(List<GetSetDueList> moveResults) {
        for (GetSetDueList result : moveResults) {
            add(result);
        }
    }

    public void remove(GetSetDueList r) {
        // indexOf finds the first element equal to r, and nothing happens when r is absent.
        int position = itemList.indexOf(r);
        if (position > -1) {
            itemList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        isLoadingAdded = false;
        // Removes from the front one entry at a time, each with its own removal notification,
        // until the list is empty; getItemCount is rechecked on each pass.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    /**
     * Empties the list in one step with a full refresh instead of per-item removal animations.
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
        // The flag is set before the add so that the inserted blank entry is bound as the progress
        // row.
        isLoadingAdded = true;
        add(new GetSetDueList());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;

        // Assumes the list is not empty; on an empty list getItem(-1) throws
        // IndexOutOfBoundsException.
        int position = itemList.size() - 1;
        GetSetDueList result = getItem(position);

        // The entry at the last index is removed without checking that it is the blank footer, so
        // the order of calls must keep the footer last.
        if (result != null) {
            itemList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Throws for an index outside 0 to size-1.
     */
    public GetSetDueList getItem(int position) {
        return itemList.get(position);
    }

    public class HolderDueList extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ItemClickListener itemClickListener;
        public TextView brand,date,refno,party,bill,pending,overdue;
        public LinearLayout content;

        public HolderDueList(@NonNull View itemView) {
            super(itemView);

            brand = itemView.findViewById(R.id.brand);
            date = itemView.findViewById(R.id.date);
            refno = itemView.findViewById(R.id.refno);
            party = itemView.findViewById(R.id.party);
            bill = itemView.findViewById(R.id.bill);
            pending = itemView.findViewById(R.id.pending);
            overdue = itemView.findViewById(R.id.overdue);
            content = itemView.findViewById(R.id.content);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is assigned in onBindViewHolder before the row can be tapped.
            this.itemClickListener.onItemClick(v, getLayoutPosition());
        }

        public void setItemClickListener(ItemClickListener ic) {
            this.itemClickListener = ic;
        }
    }

    /**
     * Holder for the footer row, which wraps only the progress bar.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {

        private ProgressBar progress;

        public LoadingVH(View itemView) {
            super(itemView);
            progress = itemView.findViewById(R.id.progress);
        }
    }

    /**
     * Builds the same details dialog as a plain row tap, plus a PDF button for the same reference.
     * The list, dialog, button handlers, show and resize happen in that order.
     */
    private void showDetails(final String blno){

        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_due_details, null);

        final TextView closeBtn = layout.findViewById(R.id.closeBtn);
        final TextView viewPdfBtn = layout.findViewById(R.id.viewPdf);
        TextView title = layout.findViewById(R.id.title);
        RecyclerView recycler = layout.findViewById(R.id.recyclerProject);
        final ProgressBar progressBar = layout.findViewById(R.id.progressBar);

        ArrayList<GetSetDueDetails> detailList = new ArrayList<>();

        title.setText(blno);

        recycler.setLayoutManager(new LinearLayoutManager(c));
        recycler.setNestedScrollingEnabled(false);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.addItemDecoration(new RecyclerViewMargin(0, 1));
        // getData returns detailList while it is still empty; the response callback fills this
        // same list later.
        AdapterDueDetails adapter = new AdapterDueDetails(c, getData(recycler,progressBar,blno,detailList));
        recycler.setAdapter(adapter);

        final AlertDialog.Builder builder = new AlertDialog.Builder(c,R.style.CustomDialog);

        builder.setView(layout);

        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();
        // Outside touches do not close the dialog; the back key can, because the builder is
        // cancelable.
        dialog.setCanceledOnTouchOutside(false);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        viewPdfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The bill view receives the reference under the extra "blno"; the details dialog
                // stays open behind it.
                Intent intent = new Intent(c,ActivityBillViewToPdf.class)
                        .putExtra("blno",blno);
                c.startActivity(intent);

            }
        });

        dialog.show();

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)c).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, a 1080×1920 display gives a dialog of 972×1536.
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        //This makes the dialog 90% of screen width
        lp.width = (int) (width * 0.9f);
        //This makes the dialog 80% of screen height
        lp.height = (int) (height * 0.8f);
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Shows the progress bar and hides the list, then queues a POST for the reference's detail
     * lines and returns the list untouched. The list is only filled, and made visible, inside the
     * response callback.
     */
    private ArrayList<GetSetDueDetails> getData(final RecyclerView recycler, final ProgressBar progressBar, final String blno, final ArrayList<GetSetDueDetails> detailList) {

        progressBar.setVisibility(View.VISIBLE);
        recycler.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://distributor.example/app/due_details.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("Response",response);

                        // Emptied before parsing so that a repeated response does not duplicate
                        // entries.
                        detailList.clear();

                        try {
                            JSONObject obj = new JSONObject(response);
                            // Rows are built only when "error" is false. If a key is missing,
                            // getString throws and the catch hides the list, even though the rows
                            // parsed so far stay in it.
                            if (!obj.getBoolean("error")) {
                                JSONArray array = obj.getJSONArray("details");

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject detailObject = array.getJSONObject(i);
                                    GetSetDueDetails dueDetail = new GetSetDueDetails();
                                    dueDetail.setVoucher_No(detailObject.getString("Voucher_No"));
                                    dueDetail.setDate(detailObject.getString("Date"));
                                    dueDetail.setLedger_Name(detailObject.getString("Ledger_Name"));
                                    dueDetail.setPayment_Method(detailObject.getString("Payment_Method"));
                                    dueDetail.setReference_No(detailObject.getString("Reference_No"));
                                    dueDetail.setRemark(detailObject.getString("Remark"));
                                    dueDetail.setDebit(detailObject.getString("Debit"));
                                    dueDetail.setCredit(detailObject.getString("Credit"));
                                    dueDetail.setBalance(detailObject.getString("balance"));
                                    detailList.add(dueDetail);
                                }
                                progressBar.setVisibility(View.GONE);
                                recycler.setVisibility(View.VISIBLE);

                            }else {
                                // A server-side error flag leaves both views hidden.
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

                        // A network or HTTP failure hides both views, the same as a server error.
                        progressBar.setVisibility(View.GONE);
                        recycler.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The reference goes in "blno" and the DBController username in "unm".
                Map<String, String> params = new HashMap<String, String>();
                params.put("blno", blno);
                params.put("unm", controller.getPersonUsername());
                return params;
            }

        };

        RequestHandler.getInstance(c).addToRequestQueue(stringRequest);

        return detailList;
    }
}
