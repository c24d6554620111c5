/*
 * Lists the bills added to a pending payment and lets the user remove one from both the server and
 * the list. Each row shows a 1-based number, the bill number, its amount and its discount. After
 * the user confirms a delete, removeFromServer posts the item's serial. Only on a successful reply
 * is the row removed and refreshData called, which asks the server for the new remaining amount
 * and writes it into ActivityPayment's static view. The adapter reads and writes several static
 * fields of ActivityPayment, so that screen must be hosting it. The context must also be an
 * AppCompatActivity for the dialog.
 */
package com.tordaria.hdorder.Adapter;

import android.content.Context;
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
import com.tordaria.hdorder.GetSet.GetSetBillTemp;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.Payment.ActivityPayment;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterTempBill extends RecyclerView.Adapter<AdapterTempBill.HolderAddProducts> {

    /**
     * Holds only the label number of the row bound last; each bind sets it to position plus one
     * before building the text.
     */
    int count=0;
    Context context;
    ArrayList<GetSetBillTemp> itemList;
    DBController controller;
    /**
     * Spinner shown only while refreshData waits; the delete request itself runs without it.
     */
    private KProgressHUD hud;

    public AdapterTempBill(Context context, ArrayList<GetSetBillTemp> itemList) {
        this.context = context;
        this.itemList = itemList;
        controller=new DBController(context);
        hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
    }

    @NonNull
    @Override
    public HolderAddProducts onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_products, null);
        return new HolderAddProducts(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final HolderAddProducts holder, final int position) {
        final GetSetBillTemp item=itemList.get(position);
        // Rows are numbered from 1. At position 0, bill B12 with amount 500 shows as "1] B12 (Rs.
        // 500/-)".
        count=position+1;
        holder.name.setText(count+"] "+item.getBlno()+" (Rs. "+item.getAmm()+"/-)");
        holder.discount.setText("Discount - "+item.getDislam()+" (Rs. "+item.getDamm()+"/-)");

        holder.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertView alert = new AlertView("Delete this Item ?", "", AlertStyle.DIALOG);
                // The row disappears only after the server confirms the delete, not as soon as Yes
                // is pressed.
                alert.addAction(new AlertAction("Yes", AlertActionStyle.NEGATIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {
                        //remove an item from server
                        removeFromServer(item.getSl(), item);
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
    }

    /**
     * Posts the bill's serial as tsl, with the stored username. When "error" is false, it removes
     * the item and refreshes the remaining amount. Otherwise it toasts the server's message or the
     * parse or network error and leaves the list unchanged.
     */
    private void removeFromServer(final String tsl, final GetSetBillTemp item) {
        final StringRequest request=new StringRequest(Request.Method.POST, "https://orders.example/app/recv_del.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    if(!jsonObject.getBoolean("error")) {
                        Toast.makeText(context, "Remove from list", Toast.LENGTH_SHORT).show();
                        // The item is found again by identity when the reply arrives, since
                        // earlier removals may have shifted its index. If it is already gone, only
                        // the refresh runs.
                        if(itemList.contains(item)) {
                            removeAt(itemList.indexOf(item));
                        }
                        refreshData();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("tsl", tsl);
                params.put("unm", controller.getPersonUsername());
                return params;
            }
        };
        RequestHandler.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Asks the server for the payment's remaining amount, using the customer, branch and total
     * received amount that ActivityPayment currently holds. The returned "ramm" goes into
     * ActivityPayment's rest_amount view.
     */
    private void refreshData() {
        hud.show();
        final StringRequest request=new StringRequest(Request.Method.POST, "https://orders.example/app/recv_temp.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hud.dismiss();
                Log.d("Response", response);
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    if(!jsonObject.getBoolean("error")) {
                        ActivityPayment.rest_amount.setText(jsonObject.getString("ramm"));
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("cid", ActivityPayment.sCustomer);
                params.put("brncd", ActivityPayment.sBranch);
                // The total is read from the view's text when the request is built, with
                // surrounding spaces trimmed.
                params.put("tamm", ActivityPayment.total_receive_amount.getText().toString().trim());
                params.put("unm", controller.getPersonUsername());
                return params;
            }
        };
        RequestHandler.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Removes the row and rebinds the rows after it. When none remain, ActivityPayment's second
     * add button is hidden and its first is shown.
     */
    public void removeAt(int pos) {
        itemList.remove(pos);
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos, itemList.size());
        if(itemList.size()<1) {
            ActivityPayment.addNewBtn2.setVisibility(View.GONE);
            ActivityPayment.addNewBtn1.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position gives every row its own view type, so a holder is reused only for the
     * same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class HolderAddProducts extends RecyclerView.ViewHolder {
        public TextView name, discount;
        public ImageButton delBtn;

        public HolderAddProducts(View itemView) {
            super(itemView);
            name=itemView.findViewById(R.id.name);
            delBtn=itemView.findViewById(R.id.delBtn);
            discount=itemView.findViewById(R.id.discount);
        }
    }
}
