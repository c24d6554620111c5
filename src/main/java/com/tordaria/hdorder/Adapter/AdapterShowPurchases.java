/*
 * Lists locally stored purchases and lets the user edit, delete, upload or inspect each one. Row
 * text comes from the GetSetPurchase list, and the supplier, GSTIN and branch ids are turned into
 * display text through DBController. The upload flag "1" decides which action buttons show. Delete
 * removes the purchase from the local database and from the list. Upload posts the purchase and
 * its products with Volley and marks it uploaded only when the server reports success. A row tap
 * opens a dialog with the purchase header and its products in an AdapterShowProducts. The context
 * must be an AppCompatActivity, because dialogs are shown through casts to it and to Activity.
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
import android.widget.ImageButton;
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
import com.tordaria.hdorder.GetSet.GetSetPurchase;
import com.tordaria.hdorder.GetSet.GetSetShowProducts;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.Purchase.ActivityPurchaseEdit;
import com.tordaria.hdorder.Ui.Purchase.ActivityPurchaseShow;
import com.tordaria.hdorder.UtilHelper.Connectivity;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.ItemClickListener;
import com.tordaria.hdorder.UtilHelper.RecyclerViewMargin;
import com.tordaria.hdorder.UtilHelper.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterShowPurchases extends RecyclerView.Adapter<AdapterShowPurchases.HolderShowPurchases> {

    Context context;
    ArrayList<GetSetPurchase> itemList;
    /**
     * Local database access used for name lookups, deletion, the upload flag and the username sent
     * with uploads.
     */
    DBController controller;
    /**
     * Spinner shown while an upload request is in flight. The user cannot cancel it, so both the
     * response and error listeners dismiss it.
     */
    private KProgressHUD hud;

    public AdapterShowPurchases(Context context, ArrayList<GetSetPurchase> itemList) {
        this.context = context;
        this.itemList = itemList;
        controller=new DBController(context);
        hud= KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
    }

    @NonNull
    @Override
    public HolderShowPurchases onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_purchases, null);
        return new HolderShowPurchases(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final HolderShowPurchases holder, final int position) {
        // Kept final so the click listeners, which run later, act on the purchase bound to this
        // row.
        final GetSetPurchase dataItem = itemList.get(position);

        // The stored supplier value is an id; the row shows the name DBController maps it to.
        holder.supplier.setText(controller.getSupplierName(dataItem.getSupplier()));
        holder.invoice.setText("Invoice No: "+dataItem.getInvoice());
        holder.date.setText("Date: "+dataItem.getDate());

        // An upstat of "1" means already uploaded, so only the check mark and delete remain and
        // the purchase can no longer be edited or uploaded again. Any other value shows upload,
        // edit and delete.
        if (dataItem.getUpstat().equals("1")) {
            holder.checkBtn.setVisibility(View.VISIBLE);
            holder.uploadBtn.setVisibility(View.GONE);
            holder.editBtn.setVisibility(View.GONE);
            holder.delBtn.setVisibility(View.VISIBLE);
        } else {
            holder.checkBtn.setVisibility(View.GONE);
            holder.uploadBtn.setVisibility(View.VISIBLE);
            holder.editBtn.setVisibility(View.VISIBLE);
            holder.delBtn.setVisibility(View.VISIBLE);
        }

        holder.editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the edit screen with the purchase's serial, supplier, GSTIN, branch,
                // invoice and date as extras; the date travels under the key "data".
                Intent intent=new Intent(context, ActivityPurchaseEdit.class);
                intent.putExtra("tsl", dataItem.getTsl());
                intent.putExtra("supplier", dataItem.getSupplier());
                intent.putExtra("gstin", dataItem.getGstin());
                intent.putExtra("branch",dataItem.getBranch());
                intent.putExtra("invoice", dataItem.getInvoice());
                intent.putExtra("data", dataItem.getDate());
                context.startActivity(intent);
            }
        });

        holder.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertView alert = new AlertView("Delete Purchase?", "Do you want to delete this purchase?", AlertStyle.DIALOG);
                alert.addAction(new AlertAction("Yes, Delete", AlertActionStyle.NEGATIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {
                        // Deletes the purchase from the local database by its serial, then drops
                        // the row here, which may switch the screen to its empty state.
                        controller.deletePurchase(dataItem.getTsl());
                        removeAt(position);
                    }
                }));
                alert.addAction(new AlertAction("No", AlertActionStyle.DEFAULT, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {

                    }
                }));
                alert.show((AppCompatActivity) context);
            }
        });

        holder.uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertView alert = new AlertView("Upload Purchase", "Do you want to upload this purchase? you will not be able to access after uploading.", AlertStyle.DIALOG);
                alert.addAction(new AlertAction("Yes, Upload", AlertActionStyle.POSITIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {
                        // Upload needs a network connection; without one the user only sees a
                        // notice, and nothing is sent or changed.
                        if (!Connectivity.isConnected(context)) {
                            AlertView alert = new AlertView("No Network Found", "To use this feature you need to connect network", AlertStyle.DIALOG);
                            alert.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {

                                }
                            }));
                            alert.show((AppCompatActivity) context);
                        } else {
                            // The spinner stays up until the server answers or Volley reports an
                            // error.
                            hud.show();

                            ArrayList<GetSetShowProducts> plist=new ArrayList<>();
                            // The purchase's products are read from the local database by the
                            // purchase serial.
                            plist=controller.getProductsAgainstPurchse(dataItem.getTsl());

                            // brand#category#model#godown#scanval#qty per product, joined by "@@"
                            String pttl="";
                            // The first entry is added without a separator, so the string never
                            // starts with "@@". With no products the loop never runs, and pttl is
                            // still posted as an empty string.
                            for (GetSetShowProducts pitem : plist) {
                                if(pttl.equals("")) {
                                    pttl=pitem.getBrand()+"#"+pitem.getCategory()+"#"+pitem.getModel()+"#"+pitem.getGodown()+"#"+pitem.getScanval()+"#"+pitem.getQty();
                                } else {
                                    pttl=pttl+"@@"+pitem.getBrand()+"#"+pitem.getCategory()+"#"+pitem.getModel()+"#"+pitem.getGodown()+"#"+pitem.getScanval()+"#"+pitem.getQty();
                                }
                            }
                            // Copied into a final local so that getParams in the anonymous request
                            // can read it.
                            final String finalProductList=pttl;

                            StringRequest request=new StringRequest(Request.Method.POST, "https://orders.example/app/purchase.php", new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d("response", response);
                                    hud.dismiss();
                                    try {
                                        // The reply must be JSON with a boolean "error" and, on
                                        // failure, a "message" that is shown to the user. A reply
                                        // that is not such JSON ends in the catch, and the parse
                                        // message is toasted.
                                        JSONObject jsonResponse=new JSONObject(response);
                                        if(!jsonResponse.getBoolean("error")) {
                                            Toast.makeText(context, "Uploaded Successfully", Toast.LENGTH_SHORT).show();
                                            // On success the flag is set to "1" both in the
                                            // database and on the in-memory item, so a later
                                            // rebind shows the same buttons. This holder's buttons
                                            // also switch to the uploaded look right away, without
                                            // waiting for a rebind.
                                            controller.updateUploadStat(dataItem.getTsl(), "1");
                                            dataItem.setUpstat("1");
                                            holder.checkBtn.setVisibility(View.VISIBLE);
                                            holder.uploadBtn.setVisibility(View.GONE);
                                            holder.editBtn.setVisibility(View.GONE);
                                        } else {
                                            Toast.makeText(context, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A network or HTTP failure leaves the purchase marked as not
                                    // uploaded, so the upload button stays available for a retry.
                                    hud.dismiss();
                                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }){
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("sup", dataItem.getSupplier());
                                    params.put("branch", dataItem.getBranch());
                                    params.put("inv", dataItem.getInvoice());
                                    params.put("dt", dataItem.getDate());
                                    params.put("gstin", dataItem.getGstin());
                                    Log.d("finalProductList", finalProductList);
                                    params.put("pttl", finalProductList);
                                    params.put("unm", controller.getPersonUsername());
                                    return params;
                                }
                            };
                            // Queued on the shared request queue; Volley runs the listeners above
                            // later, on the main thread.
                            RequestHandler.getInstance(context).addToRequestQueue(request);
                        }
                    }
                }));
                alert.addAction(new AlertAction("No", AlertActionStyle.NEGATIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {

                    }
                }));
                alert.show((AppCompatActivity) context);
            }
        });

        // The holder keeps this listener and calls it from its own onClick, so a tap anywhere on
        // the row opens the details of the purchase bound here.
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // Like the supplier, the GSTIN and branch values are ids, resolved to display text
                // before they are shown.
                showDetails(dataItem.getTsl(), controller.getSupplierName(dataItem.getSupplier()), controller.getGstinNumber(dataItem.getGstin()), controller.getBranchName(dataItem.getBranch()), dataItem.getInvoice(), dataItem.getDate());
            }
        });
    }

    /**
     * When the list becomes empty, this hides the recycler and shows the no-data view through
     * static fields of ActivityPurchaseShow. That screen must therefore be the one hosting this
     * list.
     */
    public void removeAt(int pos) {
        itemList.remove(pos);
        notifyItemRemoved(pos);
        // Marks the rows from pos onward as changed so they rebind and their listeners capture
        // their new positions. Example: removing pos 2 from 5 rows leaves 4 and rebinds from index
        // 2.
        notifyItemRangeChanged(pos, itemList.size());

        if(itemList.size()<1) {
            ActivityPurchaseShow.recyclerProject.setVisibility(View.GONE);
            ActivityPurchaseShow.noData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Ids equal positions, so they shift when a row is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position gives every row its own view type. RecyclerView then reuses a holder
     * only for the same position and inflates a new one for each other position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Row holder that finds its text views and action buttons once and forwards taps on the whole
     * row to an ItemClickListener.
     */
    public class HolderShowPurchases extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView supplier, invoice, date;
        public ImageButton uploadBtn, checkBtn, delBtn, editBtn;
        public ItemClickListener itemClickListener;

        public HolderShowPurchases(View itemView) {
            super(itemView);

            supplier=itemView.findViewById(R.id.supplier);
            invoice=itemView.findViewById(R.id.invoice);
            date=itemView.findViewById(R.id.date);
            uploadBtn=itemView.findViewById(R.id.uploadBtn);
            checkBtn=itemView.findViewById(R.id.checkBtn);
            delBtn=itemView.findViewById(R.id.delBtn);
            editBtn=itemView.findViewById(R.id.editBtn);
            itemView.setOnClickListener(this);
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            // Calls the listener that onBindViewHolder set, passing the row's current layout
            // position.
            this.itemClickListener.onItemClick(v, getLayoutPosition());
        }
    }

    /**
     * Builds a details dialog from the header texts and a nested product list read from the
     * database by the purchase serial, then shows it.
     */
    private void showDetails(String tsl, String supplier, String gstin, String branch, String invoice, String date) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View popUpView = inflater.inflate(R.layout.layout_show_purchase_details, null, false);
        TextView closeBtn=popUpView.findViewById(R.id.closeBtn);

        TextView supplierText=popUpView.findViewById(R.id.supplier);
        TextView gstinText=popUpView.findViewById(R.id.gstin);
        TextView branchText=popUpView.findViewById(R.id.branch);
        TextView invoiceText=popUpView.findViewById(R.id.invoice);
        TextView dateText=popUpView.findViewById(R.id.date);

        supplierText.setText(supplier);
        gstinText.setText(gstin);
        branchText.setText(branch);
        invoiceText.setText(invoice);
        dateText.setText(date);

        RecyclerView recycler = popUpView.findViewById(R.id.recycler);
        ArrayList<GetSetShowProducts> list = new ArrayList<>();
        list = controller.getProductsAgainstPurchse(tsl);

        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.setNestedScrollingEnabled(false);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.addItemDecoration(new RecyclerViewMargin(0, 1));
        AdapterShowProducts adapter = new AdapterShowProducts(context, list);
        recycler.setAdapter(adapter);

        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.CustomDialog);
        alert.setView(popUpView);
        alert.setCancelable(true);
        final AlertDialog dialog = alert.create();
        // Back can still close the dialog, but touches outside it do not; the close text also
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

        // Once shown, the dialog window is resized from the display metrics to 90% of the width
        // and 80% of the height, truncated to whole pixels. A 1080 by 1920 display gives a 972 by
        // 1536 dialog.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = (int) (width * 0.90f);
        layoutParams.height = (int) (height * 0.80f);

        dialog.getWindow().setAttributes(layoutParams);
    }
}
