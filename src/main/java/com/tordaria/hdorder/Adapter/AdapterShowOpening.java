/*
 * Lists stock openings saved on the device, each with a remark and a date, and lets each one be
 * deleted, uploaded or opened in a detail dialog. The upstat string chooses between the upload
 * button and the check mark. Delete, upload and details all find the opening's products by its tsl
 * through DBController. Uploading flattens those products into one string and posts it along with
 * the remark, date and username. On success the opening is marked uploaded in the database and in
 * the row. The detail dialog fills a nested RecyclerView through AdapterShowProducts and is sized
 * to 90% of the screen width and 80% of its height.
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
import com.tordaria.hdorder.GetSet.GetSetOpening;
import com.tordaria.hdorder.GetSet.GetSetShowProducts;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.Opening.ActivityManageOpening;
import com.tordaria.hdorder.UtilHelper.Connectivity;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.ItemClickListener;
import com.tordaria.hdorder.UtilHelper.RecyclerViewMargin;
import com.tordaria.hdorder.UtilHelper.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterShowOpening extends RecyclerView.Adapter<AdapterShowOpening.HolderShowOpening> {

    Context c;
    ArrayList<GetSetOpening> itemList;
    DBController controller;
    private KProgressHUD hud;

    public AdapterShowOpening(Context c, ArrayList<GetSetOpening> itemList) {
        this.c = c;
        this.itemList = itemList;
        controller=new DBController(c);

        // One non-cancellable spinner is shared by all rows. It is shown before each upload and
        // dismissed in both the success and the error listener.
        hud = KProgressHUD.create(c)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(.5f);
    }

    @NonNull
    @Override
    public HolderShowOpening onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent, the root's layout_* attributes in item_show_opening are not applied
        // from the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_opening, null);

        return new HolderShowOpening(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderShowOpening holder, int position) {
        GetSetOpening dataItem=itemList.get(position);

        holder.remark.setText(dataItem.getRemark());
        // The row prefixes the date with "Date: ", while the detail dialog shows the raw value.
        holder.date.setText("Date: "+dataItem.getDate());

        //checking status
        if(dataItem.getUpstat().equals("1")){
            // upstat "1" marks an opening already uploaded: the check mark shows and upload hides.
            // Any other value offers upload. Delete is visible either way.
            holder.checkBtn.setVisibility(View.VISIBLE);
            holder.uploadBtn.setVisibility(View.GONE);
            holder.delBtn.setVisibility(View.VISIBLE);
        }else{
            holder.checkBtn.setVisibility(View.GONE);
            holder.uploadBtn.setVisibility(View.VISIBLE);
            holder.delBtn.setVisibility(View.VISIBLE);
        }

        holder.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Deleting the opening
                AlertView alert = new AlertView("Delete Opening?", "Do you want to delete this opening?", AlertStyle.DIALOG);
                alert.addAction(new AlertAction("Yes, Delete", AlertActionStyle.NEGATIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {
                        // Deletes by the tsl of the item captured at bind time. It then removes
                        // the row at the bound position; the database delete comes first, while
                        // that index still names this opening.
                        controller.deleteOpening(dataItem.getTsl());
                        removeAt(position);
                    }
                }));
                alert.addAction(new AlertAction("No", AlertActionStyle.DEFAULT, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {

                    }
                }));
                // The context must be an AppCompatActivity; otherwise this cast throws
                // ClassCastException.
                alert.show((AppCompatActivity) c);
            }
        });

        holder.uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Uploading the saved opening
                AlertView alert = new AlertView("Upload Opening", "Do you want to upload this opening? you will not be able to access after uploading.", AlertStyle.DIALOG);
                alert.addAction(new AlertAction("Yes, Upload", AlertActionStyle.POSITIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {
                        // Without a network, only an information dialog appears; the spinner stays
                        // hidden and no request is built.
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
                            List<GetSetShowProducts> productList = new ArrayList<>();
                            // Reads the opening's products from the local database by tsl, the
                            // same lookup the detail dialog uses.
                            productList = controller.getProductsAgainstopening(dataItem.getTsl());

                            String productId = "";
                            // Each product becomes brand#category#model#godown#scanval#qty, and
                            // products are joined with "@@". For example, two products (A, C1, M1,
                            // G1, S1, 2) and (B, C2, M2, G1, S2, 5) give
                            // "A#C1#M1#G1#S1#2@@B#C2#M2#G1#S2#5". No products gives "".
                            for (GetSetShowProducts details : productList) {
                                if (productId.equals(""))
                                    productId = details.getBrand() + "#" + details.getCategory() + "#" + details.getModel() + "#" + details.getGodown() + "#" + details.getScanval() + "#" + details.getQty();
                                else
                                    productId = productId + "@@" + details.getBrand() + "#" + details.getCategory() + "#" + details.getModel() + "#" + details.getGodown() + "#" + details.getScanval() + "#" + details.getQty();
                            }


                            final String finalProductList = productId;

                            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders.example/app/openings.php", new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d("response", response);
                                    hud.dismiss();
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);

                                        // A boolean "error" of false counts as success. A missing
                                        // key or unparsable reply goes to the JSONException
                                        // handler, which shows the exception text.
                                        if (!jsonObject.getBoolean("error")) {

                                            Toast.makeText(c, "Uploaded Successfully", Toast.LENGTH_SHORT).show();
                                            // Only the upload status is written here; unlike the
                                            // bill upload, no change-status columns are touched.
                                            controller.updateOpeningUploadStat(dataItem.getTsl(), "1");
                                            // The captured item and the holder are updated in
                                            // place, so the row switches to the check mark without
                                            // notifying the adapter.
                                            dataItem.setUpstat("1");
                                            holder.checkBtn.setVisibility(View.VISIBLE);
                                            holder.uploadBtn.setVisibility(View.GONE);
                                        } else {
                                            // The server's message is shown and the opening stays
                                            // unuploaded, so upload can be tried again.
                                            Toast.makeText(c, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(c, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On a Volley failure, the spinner is dismissed and the error
                                    // text is shown; local status is unchanged.
                                    hud.dismiss();
                                    Toast.makeText(c, error.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    Map<String, String> params = new HashMap<>();
                                    // The body identifies the opening by remark and date, not by
                                    // tsl, and adds the product string and the stored username.
                                    params.put("remk", dataItem.getRemark());
                                    params.put("dt", dataItem.getDate());
                                    params.put("pttl", finalProductList);
                                    params.put("unm", controller.getPersonUsername());

                                    return params;
                                }
                            };
                            // Queued on the shared RequestHandler queue. Volley runs the listeners
                            // on the main thread, so they may update views.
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

        //Showing details of opening
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Uses the item captured at bind time, so the position argument from the holder is
                // not used.
                showDetails(dataItem.getTsl(), dataItem.getRemark(), dataItem.getDate());
            }
        });

    }

    /**
     * Removes the item, notifies the removal and rebinds every later row so their indexes stay
     * current. An empty list hides ActivityManageOpening's static recycler and shows its noData
     * view, which that screen must have set.
     */
    public void removeAt(int pos) {
        itemList.remove(pos);
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos, itemList.size());

        if(itemList.size() < 1){
            ActivityManageOpening.recyclerProject.setVisibility(View.GONE);
            ActivityManageOpening.noData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id equals the index and changes when earlier rows are deleted.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each index is its own view type, so RecyclerView only reuses a holder for the same
        // index.
        return position;
    }

    //Creating ViewHolder Class to initialize and hold widgets
    public class HolderShowOpening extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView remark, date;
        public ImageButton uploadBtn,  checkBtn, delBtn;
        public ItemClickListener itemClickListener;
        public HolderShowOpening(@NonNull View itemView) {
            super(itemView);

            remark = itemView.findViewById(R.id.remark);
            date = itemView.findViewById(R.id.date);
            uploadBtn = itemView.findViewById(R.id.uploadBtn);
            checkBtn = itemView.findViewById(R.id.checkBtn);
            delBtn = itemView.findViewById(R.id.delBtn);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the current layout position. onBindViewHolder always sets the listener
            // first, so it is not null by the time a tap arrives.
            this.itemClickListener.onItemClick(v, getLayoutPosition());
        }

        public void setItemClickListener(ItemClickListener ic) {
            this.itemClickListener = ic;
        }
    }

    //Showing the products of an opening in a dialog
    private void showDetails(String tsl, String remark, String date){
        // The dialog content is inflated through the context's inflater service without a parent,
        // since the dialog supplies its own window.
        LayoutInflater liInflater = (LayoutInflater) c.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        final View myView = liInflater.inflate(R.layout.layout_show_opening, null);

        final TextView closeBtn = myView.findViewById(R.id.closeBtn);
        final TextView remarkTxt = myView.findViewById(R.id.remark);
        final TextView dateTxt = myView.findViewById(R.id.date);

        remarkTxt.setText(remark);
        dateTxt.setText(date);

        //creating alert box to show detailed list of an opening
        final RecyclerView recycler = myView.findViewById(R.id.recycler);
        List<GetSetShowProducts> itemList = new ArrayList<>();
        // Reads the products from the database each time the dialog opens. This local list shadows
        // the adapter's itemList field.
        itemList = controller.getProductsAgainstopening(tsl);

        recycler.setLayoutManager(new LinearLayoutManager(c));
        recycler.setNestedScrollingEnabled(false);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.addItemDecoration(new RecyclerViewMargin(0, 1));
        // The cast assumes getProductsAgainstopening returns an ArrayList; any other List type
        // would throw ClassCastException here.
        recycler.setAdapter(new AdapterShowProducts(c, (ArrayList<GetSetShowProducts>) itemList));

        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(c, R.style.CustomDialog);
        alertDialog.setView(myView);
        // Back can cancel the dialog, but a touch outside cannot. The close button is the other
        // way out.
        alertDialog.setCancelable(true);
        final androidx.appcompat.app.AlertDialog show = alertDialog.create();
        show.setCanceledOnTouchOutside(false);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show.dismiss();
            }
        });

        // The size is set after show(), so the new width and height replace the ones the window
        // had when shown. Sizing needs c to be an Activity for its WindowManager.
        show.show();

        //setting the alert box size
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // With a 1080 × 2340 display, the dialog becomes 972 pixels wide (1080 × 0.90) and 1872
        // pixels tall (2340 × 0.80).
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copies the window's current attributes first, so only width and height change and every
        // other window setting is kept.
        params.copyFrom(show.getWindow().getAttributes());
        params.width = (int) (width * (float) 0.90);
        params.height = (int) (height * (float) 0.80);
        show.getWindow().setAttributes(params);
    }
}
