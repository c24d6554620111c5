/*
 * Shows bills saved in the local database as rows, and lets the user open, delete or upload each
 * one. Each row's marker colour and buttons follow two status strings on the bill: change_stat
 * picks the colour, and up_stat decides whether the upload button or the check mark appears.
 * Deleting removes the bill through DBController and then drops the row with removeAt, which
 * switches the list screen's static views to the empty state once nothing is left. Uploading reads
 * the bill's product lines from DBController and posts them with Volley. On a success reply the
 * bill is marked uploaded both in the database and in the visible row.
 */
package com.tordaria.hdorder.Adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.tordaria.hdorder.GetSet.GetSetSavedBillDetails;
import com.tordaria.hdorder.GetSet.GetSetSavedBills;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.BillSerialNoUpdate.ActivityBillUpdateDetails;
import com.tordaria.hdorder.Ui.BillSerialNoUpdate.ActivityBillUpdateList;
import com.tordaria.hdorder.UtilHelper.Connectivity;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.ItemClickListener;
import com.tordaria.hdorder.UtilHelper.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterSavedBillList extends RecyclerView.Adapter<AdapterSavedBillList.HolderBills>{

    /**
     * One spinner is shared by all rows. It is not cancellable, so it stays up until the upload
     * callback runs; it is shown before each request and dismissed in both the success and the
     * error listener.
     */
    private KProgressHUD hud;

    Context c;
    ArrayList<GetSetSavedBills> itemList;
    DBController controller;
    public AdapterSavedBillList(Context c, ArrayList<GetSetSavedBills> itemList) {
        this.c = c;
        this.itemList = itemList;
        // Built from the same context as the adapter. It handles the deletes, the product lookup
        // and the status updates, and supplies the username sent with uploads.
        controller=new DBController(c);

        hud = KProgressHUD.create(c)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(.5f);
    }

    @NonNull
    @Override
    public HolderBills onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root's layout_* attributes in
        // item_saved_bill_list are not applied from the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved_bill_list, null);

        return new HolderBills(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderBills holder, int position) {
        GetSetSavedBills dataItem=itemList.get(position);

        holder.name.setText(dataItem.getCust_nm());
        holder.date.setText(dataItem.getPdts());
        holder.billno.setText(dataItem.getBlno());
        // The amount is shown as stored, with only the rupee sign and a space in front, and no
        // number formatting.
        holder.amount.setText("₹ "+dataItem.getPayam());


        // change_stat "1" gets the notify colour. "2", which a successful upload writes, gets the
        // uploaded colour. Any other value resets the row to white, which matters because recycled
        // holders keep their last colour.
        if(itemList.get(position).getChange_stat().equals("1")){
            holder.notify.setBackgroundColor(c.getResources().getColor(R.color.notify));
        }else if(itemList.get(position).getChange_stat().equals("2")){
            holder.notify.setBackgroundColor(c.getResources().getColor(R.color.uploaded));
        }else{
            holder.notify.setBackgroundColor(c.getResources().getColor(R.color.white));
        }


        //checking status
        if(itemList.get(position).getUp_stat().equals("1")){
            // up_stat "1" means the bill was already uploaded: the check mark shows and upload
            // hides. Any other value offers upload. Delete stays visible in both cases.
            holder.checkBtn.setVisibility(View.VISIBLE);
            holder.uploadBtn.setVisibility(View.GONE);
            holder.delBtn.setVisibility(View.VISIBLE);
        }else{
            holder.checkBtn.setVisibility(View.GONE);
            holder.uploadBtn.setVisibility(View.VISIBLE);
            holder.delBtn.setVisibility(View.VISIBLE);
        }

        // Only bills whose up_stat is exactly "0" open the details screen, with the bill number
        // passed under the "bilno" key. The status is read at the bound position, while the bill
        // number comes from position1, the layout position the holder reports.
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position1) {
                //Navigate to Details
                if(itemList.get(position).getUp_stat().equals("0")){
                    Intent intent=new Intent(c, ActivityBillUpdateDetails.class );
                    intent.putExtra("bilno", itemList.get(position1).getBlno());
                    c.startActivity(intent);
                }else{
                    Toast.makeText(c, "Please download again to modify", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Deleting the saved bill
                AlertView alert = new AlertView("Delete?", "Do you want to delete this data?", AlertStyle.DIALOG);
                alert.addAction(new AlertAction("Yes, Delete", AlertActionStyle.NEGATIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {
                        // The database row is deleted by bill number before removeAt runs, because
                        // removeAt shifts the list and the same index would then point at another
                        // bill.
                        controller.deleteSavedBill(itemList.get(position).getBlno());
                        removeAt(position);
                    }
                }));
                alert.addAction(new AlertAction("No", AlertActionStyle.DEFAULT, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {

                    }
                }));
                // The cast needs the adapter to be created with an AppCompatActivity as its
                // context; any other Context throws ClassCastException here.
                alert.show((AppCompatActivity) c);
            }
        });

        holder.uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Uploading the saved bill
                AlertView alert = new AlertView("Upload Data", "Do you want to upload this data? you will not be able to access after uploading.", AlertStyle.DIALOG);
                alert.addAction(new AlertAction("Yes, Upload", AlertActionStyle.POSITIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {
                        // When offline, only an information dialog appears; the spinner is not
                        // shown and nothing is sent.
                        if(!Connectivity.isConnected(c)){
                            AlertView alert = new AlertView("No Network Found", "To use this feature you need to connect network", AlertStyle.DIALOG);
                            alert.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                }
                            }));
                            alert.show((AppCompatActivity) c);
                        }else {
                            hud.show();
                            List<GetSetSavedBillDetails> productList = new ArrayList<>();
                            productList = controller.getAllBillsDetails(itemList.get(position).getBlno());

                            final String blno=itemList.get(position).getBlno();
                            String productId = "";
                            // Builds the pttl value by joining each detail as sl#prsl#betno, with
                            // "@@" between details. For example, details (1, 10, B1) and (2, 11,
                            // B2) give "1#10#B1@@2#11#B2". An empty product list sends "".
                            for (GetSetSavedBillDetails details : productList) {
                                if (productId.equals(""))
                                    productId = details.getSl()+"#"+details.getPrsl()+"#"+details.getBetno();
                                else
                                    productId = productId+"@@"+details.getSl()+"#"+details.getPrsl()+"#"+details.getBetno();
                            }


                            // Copied into a final local so the anonymous request class can read it
                            // in getParams.
                            final String finalProductList = productId;

                            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders.example/app/billings.php" ,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            Log.d("response", response);
                                            hud.dismiss();
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);

                                                // The reply must be a JSON object with a boolean
                                                // "error", where false means success. A missing key
                                                // or non-JSON text throws a JSONException, which the
                                                // catch below shows as a toast.
                                                if (!jsonObject.getBoolean("error")) {

                                                    Toast.makeText(c, "Uploaded Successfully", Toast.LENGTH_SHORT).show();
                                                    // Three statuses are written. Upload status becomes
                                                    // "1", and the list and product change statuses
                                                    // become "2". A later rebind then shows the check
                                                    // mark and the uploaded colour.
                                                    controller.updateBillUploadStat(blno, "1");
                                                    controller.updateBillListChangeStat(blno, "2");
                                                    controller.updateBillProductAllChangeStat(blno, "2");

                                                    // The in-memory item and the bound holder are
                                                    // updated directly, so the row changes at once
                                                    // without notifying the adapter.
                                                    itemList.get(position).setUp_stat("1");
                                                    holder.checkBtn.setVisibility(View.VISIBLE);
                                                    holder.uploadBtn.setVisibility(View.GONE);
                                                    holder.notify.setBackgroundColor(c.getResources().getColor(R.color.uploaded));
                                                } else {
                                                    // The server's "message" is shown and no local
                                                    // status changes, so the bill keeps its upload
                                                    // button and can be sent again.
                                                    Toast.makeText(c, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Toast.makeText(c, e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                    , new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On a network or HTTP failure, the spinner is dismissed and
                                    // the bill stays unuploaded.
                                    hud.dismiss();
                                    Toast.makeText(c, error.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                            ) {
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    // Volley sends these pairs as the form-encoded POST body: the
                                    // bill number, the flattened product string and the username
                                    // stored in the local database.
                                    Map<String, String> params = new HashMap<>();
                                    params.put("blno", blno);
                                    params.put("pttl", finalProductList);
                                    params.put("unm", controller.getPersonUsername());

                                    return params;
                                }
                            };
                            // Added to the app-wide queue held by RequestHandler. Volley delivers
                            // both listeners on the main thread, which is why they can touch views
                            // directly.
                            RequestHandler.getInstance(c).addToRequestQueue(stringRequest);
                        }
                    }
                }));
                alert.addAction(new AlertAction("No", AlertActionStyle.NEGATIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {
                    }
                }));
                alert.show((AppCompatActivity) c);
            }
        });
    }

    /**
     * Removes the item and notifies the removal. It then marks every later row as changed, so
     * those rows rebind with their new indexes. When the list becomes empty, it hides the static
     * recycler of ActivityBillUpdateList and shows its noData view; both must already be set by
     * that screen.
     */
    public void removeAt(int pos) {
        itemList.remove(pos);
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos, itemList.size());

        if(itemList.size() < 1){
            ActivityBillUpdateList.recyclerProject.setVisibility(View.GONE);
            ActivityBillUpdateList.noData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so it is not stable once rows are removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives each index its own type. A holder is then
        // only reused for the same index.
        return position;
    }
    //Creating ViewHolder Class to initialize and hold widgets
    public class HolderBills extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView name, date, billno, amount;
        public LinearLayout content;
        public View notify;
        public ImageButton uploadBtn,  checkBtn, delBtn;
        public ItemClickListener itemClickListener;
        public HolderBills(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            billno = itemView.findViewById(R.id.billno);
            date = itemView.findViewById(R.id.date);
            amount = itemView.findViewById(R.id.amount);
            content = itemView.findViewById(R.id.content);
            notify = itemView.findViewById(R.id.notify);
            uploadBtn = itemView.findViewById(R.id.uploadBtn);
            checkBtn = itemView.findViewById(R.id.checkBtn);
            delBtn = itemView.findViewById(R.id.delBtn);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the position as currently laid out. The listener is always set in
            // onBindViewHolder before the row can be tapped.
            this.itemClickListener.onItemClick(v, getLayoutPosition());
        }

        public void setItemClickListener(ItemClickListener ic) {
            this.itemClickListener = ic;
        }
    }
}
