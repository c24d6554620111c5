/*
 * Lists the items of a temporary order in a RecyclerView. Each row shows its 1-based number,
 * category and subcategory, plus a delete button. Pressing delete asks for confirmation, then
 * posts the item's serial and the stored username to the server. The row is removed locally
 * through removeAt only when the server's "error" flag is false. One progress spinner, shared by
 * all rows, covers the screen from sending until a reply or an error. When the list becomes empty,
 * the static buttons on ActivityPlaceOrder are swapped so that addNewBtn1 shows again.
 */
package com.tordaria.hdorder.Adapter;

import android.content.Context;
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
import com.tordaria.hdorder.GetSet.GetSetTempOrderItem;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.PlaceOrder.ActivityPlaceOrder;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterTempOrderItem extends RecyclerView.Adapter<AdapterTempOrderItem.HolderAddProducts> {

    /**
     * Assigned by reference in the constructor, so removeAt also shrinks the caller's list.
     */
    ArrayList<GetSetTempOrderItem> itemList;
    Context c;
    /**
     * Local database helper, used here only to read the username sent with each delete request.
     */
    DBController controller;
    /**
     * Built once and reused for every delete request; since it is not cancellable, only the
     * response or error callback closes it.
     */
    private KProgressHUD hud;

    public AdapterTempOrderItem(Context c, ArrayList<GetSetTempOrderItem> itemList) {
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
    public HolderAddProducts onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_add_products, null);
        HolderAddProducts holderAddProducts = new HolderAddProducts(v);
        return holderAddProducts;
    }

    @Override
    public void onBindViewHolder(@NonNull HolderAddProducts holderAddProducts, int i) {
        final GetSetTempOrderItem item = itemList.get(i);
        // Example: the third row (i = 2) with category "A" and subcategory "B" reads "3] A (B)".
        holderAddProducts.name.setText((i + 1) + "] " + item.getCat() + " (" + item.getScat() + ")");
        // The bind-time index is captured so the server callback can remove this same row once the
        // delete is confirmed.
        final int position = i;
        holderAddProducts.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertView alert = new AlertView("Delete this Item ?", "", AlertStyle.DIALOG);
                // Only "Yes" contacts the server; the "No" listener is empty, so the dialog just
                // closes.
                alert.addAction(new AlertAction("Yes", AlertActionStyle.NEGATIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(final AlertAction action) {
                        // delete
                        removeFromServer(item.getSl(), position);
                    }
                }));
                alert.addAction(new AlertAction("No", AlertActionStyle.DEFAULT, new AlertActionListener() {
                    @Override
                    public void onActionClick(final AlertAction action) {
                    }
                }));
                // The adapter's context must be an AppCompatActivity, otherwise this cast throws
                // ClassCastException.
                alert.show((AppCompatActivity) c);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Sends the delete as a form POST through the shared Volley queue; tsl is the item's serial
     * and pos is the row to drop on success.
     */
    private void removeFromServer(final String tsl, final int pos) {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://orders.example/app/temp_order_del.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is dismissed before parsing, so a malformed reply still releases the
                // screen.
                hud.dismiss();
                try {
                    JSONObject json_data = new JSONObject(response);
                    // The reply must be JSON with a boolean "error"; a non-JSON body or a missing
                    // key goes to the catch block, which shows the exception message.
                    if (!json_data.getBoolean("error")) {
                        Toast.makeText(c, "Remove from list", Toast.LENGTH_SHORT).show();
                        removeAt(pos);
                    } else {
                        // On a server-reported error the row stays, and the server's "message"
                        // text is shown.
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
                // On a network or HTTP failure the spinner closes and the row is kept.
                hud.dismiss();
                Toast.makeText(c, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("tsl", tsl);
                params.put("unm", controller.getPersonUsername());
                return params;
            }
        };
        RequestHandler.getInstance(c).addToRequestQueue(stringRequest);
    }

    /**
     * Removing the row and then notifying a range change makes the rows below rebind, which
     * renumbers their prefixes; for example, deleting the second of four rows turns "3]" and "4]"
     * into "2]" and "3]".
     */
    public void removeAt(int position) {
        itemList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, itemList.size());
        // Runs only after the last row is gone: addNewBtn2 is hidden and addNewBtn1 is shown.
        if (itemList.size() < 1) {
            //no data
            ActivityPlaceOrder.addNewBtn2.setVisibility(View.GONE);
            ActivityPlaceOrder.addNewBtn1.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The row index is used as the ID, so an item's ID changes when an earlier row is removed.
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
     * Holds the row's label and delete button, looked up once per inflated layout.
     */
    public class HolderAddProducts extends RecyclerView.ViewHolder {

        public TextView name;
        public ImageButton delBtn;

        public HolderAddProducts(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            delBtn = itemView.findViewById(R.id.delBtn);
        }
    }
}
