/*
 * Shows stock transfers in a RecyclerView with the bill number, the source and destination names,
 * a status strip colored by change state, and buttons chosen by upload state. Tapping a row opens
 * the details screen only for a transfer whose upload state is "0". Delete removes the transfer
 * from the local database and from the list without contacting the server. Upload first asks for
 * confirmation and checks the network. It then reads the transfer's product lines from the local
 * database, packs them into one string and posts them with the bill number and username. When the
 * server reports success, the transfer and its lines are marked uploaded locally and the row is
 * updated in place.
 */
package com.tordaria.hdorder.Adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import com.tordaria.hdorder.GetSet.GetSetTrns;
import com.tordaria.hdorder.GetSet.GetSetTrnsDtls;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.StockTransfer.ActivityStockTransfer;
import com.tordaria.hdorder.Ui.StockTransfer.ActivityStockTransferDetails;
import com.tordaria.hdorder.UtilHelper.Connectivity;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.ItemClickListener;
import com.tordaria.hdorder.UtilHelper.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterTransfer extends RecyclerView.Adapter<AdapterTransfer.HolderTransfer> {

    /**
     * Assigned by reference, so removeAt and a successful upload change the caller's list too.
     */
    ArrayList<GetSetTrns> itemList;
    Context c;
    DBController controller;
    /**
     * A single non-cancellable spinner shared by all uploads; only the response or error callback
     * closes it.
     */
    private KProgressHUD hud;

    public AdapterTransfer(Context c, ArrayList<GetSetTrns> itemList) {
        this.c = c;
        this.itemList = itemList;
        controller = new DBController(c);
        hud = KProgressHUD.create(c)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
    }

    @NonNull
    @Override
    public HolderTransfer onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_transfer, null);
        HolderTransfer holderTransfer = new HolderTransfer(v);
        return holderTransfer;
    }

    @Override
    public void onBindViewHolder(@NonNull final HolderTransfer holderTransfer, final int position) {
        // Every listener below captures the bind-time position and reads itemList at click time,
        // not a copied item.
        holderTransfer.billno.setText("# " + itemList.get(position).getBlno());
        holderTransfer.fbcd.setText(itemList.get(position).getFbcd_nm());
        holderTransfer.tbcd.setText(itemList.get(position).getTbcd_nm());

        // A change state of "1" (changed locally) gets the notify color, "2" (uploaded) gets the
        // uploaded color, and any other value gets white; the state must be non-null because
        // equals is called on it.
        if (itemList.get(position).getChnage_stat().equals("1")) {
            //changed
            holderTransfer.notify.setBackgroundColor(c.getResources().getColor(R.color.notify));
        } else if (itemList.get(position).getChnage_stat().equals("2")) {
            //uploaded
            holderTransfer.notify.setBackgroundColor(c.getResources().getColor(R.color.uploaded));
        } else {
            //no changed
            holderTransfer.notify.setBackgroundColor(c.getResources().getColor(R.color.white));
        }

        // An upload state of "1" shows the check mark in place of the upload button; any other
        // value shows the upload button. Delete is visible in both cases.
        if (itemList.get(position).getUp_stat().equals("1")) {
            //uploaded
            holderTransfer.checkBtn.setVisibility(View.VISIBLE);
            holderTransfer.uploadBtn.setVisibility(View.GONE);
            holderTransfer.delBtn.setVisibility(View.VISIBLE);
        } else {
            //not uploaded
            holderTransfer.checkBtn.setVisibility(View.GONE);
            holderTransfer.uploadBtn.setVisibility(View.VISIBLE);
            holderTransfer.delBtn.setVisibility(View.VISIBLE);
        }

        // A new listener is set on every bind, so the holder's row click always uses the current
        // binding's data.
        holderTransfer.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {

                // Only an upload state of exactly "0" opens the details screen, with the bill
                // number under the "bilno" key; any other value only shows a toast.
                if (itemList.get(position).getUp_stat().equals("0")) {
                    Intent intent = new Intent(c, ActivityStockTransferDetails.class);
                    intent.putExtra("bilno", itemList.get(pos).getBlno());
                    c.startActivity(intent);
                }else {
                    Toast.makeText(c, "Please download again to modify", Toast.LENGTH_SHORT).show();
                }

            }
        });

        holderTransfer.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertView alert = new AlertView("Delete?", "Do you want to delete this data?", AlertStyle.DIALOG);
                alert.addAction(new AlertAction("Yes, Delete", AlertActionStyle.NEGATIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(final AlertAction action) {
                        // The transfer is deleted from the local database before the row is
                        // removed from the list; nothing is sent to the server.
                        controller.deleteStockTransfer(itemList.get(position).getBlno());
                        removeAt(position);
                    }
                }));
                alert.addAction(new AlertAction("No", AlertActionStyle.DEFAULT, new AlertActionListener() {
                    @Override
                    public void onActionClick(final AlertAction action) {
                    }
                }));
                // The adapter's context must be an AppCompatActivity for this cast to succeed.
                alert.show((AppCompatActivity) c);

            }
        });

        holderTransfer.uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final AlertView alert = new AlertView("Upload Data", "Do you want to upload this data? you will not be able to access after uploading.", AlertStyle.DIALOG);
                alert.addAction(new AlertAction("Yes, Upload", AlertActionStyle.POSITIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(final AlertAction action) {
                        // Without a connection only an information dialog appears; the spinner is
                        // not shown and no request is made.
                        if (!Connectivity.isConnected(c)) {
                            //no connection
                            final AlertView alert = new AlertView("No Network Found", "To use this feature you need to connect network", AlertStyle.DIALOG);
                            alert.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                @Override
                                public void onActionClick(final AlertAction action) {
                                }
                            }));
                            alert.show((AppCompatActivity) c);
                        } else {
                            // Shown before the database read, so the screen stays covered through
                            // the query and the request.
                            hud.show();
                            ArrayList<GetSetTrnsDtls> productList = new ArrayList<>();
                            // The empty list created above is replaced by the query result.
                            productList = controller.getProductsAgainsttransfer(itemList.get(position).getBlno());
                            //{sl}#{prsl}#{betno}@@{sl}#{prsl}#{betno}
                            String pttl = "", billNo;
                            billNo = itemList.get(position).getBlno();
                            // Joins each line as "sl#prsl#betno" separated by "@@"; for example,
                            // lines (1, 10, B1) and (2, 11, B2) give "1#10#B1@@2#11#B2". A
                            // transfer with no lines sends an empty string.
                            for (GetSetTrnsDtls trnsDtls : productList) {
                                if (pttl.equals("")) {
                                    //first
                                    pttl = trnsDtls.getSl() + "#" + trnsDtls.getPrsl() + "#" + trnsDtls.getBetno();
                                } else {
                                    //next items
                                    pttl = pttl + "@@" + trnsDtls.getSl() + "#" + trnsDtls.getPrsl() + "#" + trnsDtls.getBetno();
                                }

                            }
                            // Copied into a final local so that getParams in the anonymous request
                            // can read it.
                            final String finalPrList = pttl;
                            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                                    "https://orders.example/app/transfers.php", new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d("response", response);
                                    // Dismissed before parsing, so a malformed reply still
                                    // releases the screen.
                                    hud.dismiss();
                                    try {
                                        JSONObject json_data = new JSONObject(response);
                                        if (!json_data.getBoolean("error")) {
                                            // On success the transfer gets upload state "1", and
                                            // the transfer and all its lines get change state "2".
                                            // Then the in-memory item and this holder's views are
                                            // set directly rather than rebound.
                                            Toast.makeText(c, "Uploaded Successfully", Toast.LENGTH_SHORT).show();
                                            //mark transfer as uploaded
                                            controller.updateTransferUploadStat(billNo, "1");
                                            controller.updateTransferChangeStat(billNo, "2");
                                            controller.updateTransferProductAllChangeStat(billNo, "2");
                                            // Setting the item's upload state makes a later bind
                                            // show the check mark and keeps the details screen
                                            // closed for this transfer.
                                            itemList.get(position).setUp_stat("1");
                                            holderTransfer.checkBtn.setVisibility(View.VISIBLE);
                                            holderTransfer.uploadBtn.setVisibility(View.GONE);
                                            holderTransfer.notify.setBackgroundColor(c.getResources().getColor(R.color.uploaded));
                                        } else {
                                            // A server-reported error leaves the local database
                                            // and the row unchanged.
                                            Toast.makeText(c, json_data.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(c, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On a network or HTTP failure the spinner closes and nothing
                                    // is marked as uploaded.
                                    hud.dismiss();
                                    Toast.makeText(c, error.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {

                                    // Built when Volley sends the request, so the username is read
                                    // from the database at that point.
                                    Map<String, String> params = new HashMap<>();
                                    params.put("blno", billNo);
                                    params.put("pttl", finalPrList);
                                    params.put("unm", controller.getPersonUsername());
                                    return params;

                                }
                            };
                            RequestHandler.getInstance(c).addToRequestQueue(stringRequest);
                        }
                    }
                }));
                // Declining does nothing beyond closing the dialog.
                alert.addAction(new AlertAction("No", AlertActionStyle.NEGATIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(final AlertAction action) {
                    }
                }));
                alert.show((AppCompatActivity) c);

            }
        });


    }

    /**
     * Removes the row and rebinds the rows after it so their captured positions match again; when
     * the list becomes empty, the static list view on ActivityStockTransfer is hidden and its
     * noData view is shown.
     */
    public void removeAt(int position) {
        itemList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, itemList.size());
        if (itemList.size() < 1) {
            ActivityStockTransfer.recyclerProject.setVisibility(View.GONE);
            ActivityStockTransfer.noData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * The row index is used as the ID, so IDs shift when an earlier row is removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Each position is its own view type, so a holder is never reused for a different position.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }


    /**
     * Looks up the row's views and forwards a click anywhere on the row to the listener set in
     * onBindViewHolder.
     */
    public class HolderTransfer extends RecyclerView.ViewHolder implements View.OnClickListener {


        public TextView billno, fbcd, tbcd;
        public ItemClickListener itemClickListener;
        public View notify;
        public ImageButton uploadBtn, checkBtn, delBtn;

        public HolderTransfer(@NonNull View itemView) {
            super(itemView);
            billno = itemView.findViewById(R.id.billno);
            fbcd = itemView.findViewById(R.id.fbcd);
            tbcd = itemView.findViewById(R.id.tbcd);
            notify = itemView.findViewById(R.id.notify);
            uploadBtn = itemView.findViewById(R.id.uploadBtn);
            checkBtn = itemView.findViewById(R.id.checkBtn);
            delBtn = itemView.findViewById(R.id.delBtn);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Passes the holder's current layout position as pos; the listener must already be
            // set, which onBindViewHolder does on every bind.
            this.itemClickListener.onItemClick(view, getLayoutPosition());
        }

        public void setItemClickListener(ItemClickListener ic) {
            this.itemClickListener = ic;
        }
    }

}
