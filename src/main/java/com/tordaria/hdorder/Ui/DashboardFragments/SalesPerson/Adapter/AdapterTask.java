/*
 * Binds the salesperson's tasks to rows that show the customer name, a Pending or Done label, a
 * map button and a done button. The map button hands the task's latitude and longitude to any map
 * app as a geo URI, labelled with the customer name. The done button asks for confirmation, then
 * posts the stored username and the task's sl. On a success reply the task's stat becomes "1" in
 * place and the list redraws, which hides that row's done button. One non-cancellable progress
 * HUD, built in the constructor, covers each request, and both response paths dismiss it.
 */
package com.tordaria.hdorder.Ui.DashboardFragments.SalesPerson.Adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.DashboardFragments.SalesPerson.GetSet.GetSetTasks;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RequestHandler;
import com.tordaria.hdorder.UtilHelper.ShowErrorDialog;
import com.tordaria.hdorder.UtilHelper.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The salesperson's tasks (tssk_list.php): the customer, Pending (stat 0) or Done (stat 1), a map
 * of the customer's place, and Done for a pending task (update_task.php).
 */
public class AdapterTask extends RecyclerView.Adapter<AdapterTask.HolderTask> {
    /**
     * This context must also be an AppCompatActivity, because the done dialog is shown by casting
     * it; any other Context would throw ClassCastException on tap.
     */
    Context c;
    /**
     * Kept by reference, so updateTask's change to an item's stat is what the caller's list holds
     * too.
     */
    ArrayList<GetSetTasks> itemList;
    DBController controller;
    private KProgressHUD hud;

    public AdapterTask(Context c, ArrayList<GetSetTasks> itemList) {
        this.c = c;
        this.itemList = itemList;
        controller = new DBController(c);
        hud = KProgressHUD
                .create(c)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
    }

    @NonNull
    @Override
    public HolderTask onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task, null);
        return new HolderTask(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderTask holder, int position) {
        final GetSetTasks item = itemList.get(position);
        holder.name.setText(item.getCustnm());
        // Only the exact string "1" counts as done; "0" or any other value shows Pending and keeps
        // the done button visible, and a null stat throws NullPointerException here.
        holder.stat.setText(item.getStat().equals("1") ? "Done" : "Pending");
        holder.doneBtn.setVisibility(item.getStat().equals("1") ? View.GONE : View.VISIBLE);

        holder.mapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For lat "24.86" and lng "67.01" this gives geo:24.86,67.01?q=24.86,67.01(Name),
                // a pin at that point with the name as its label; only the name is encoded, so
                // spaces or brackets in it don't break the query.
                String place = item.getLat() + "," + item.getLng();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + place + "?q=" + place + "(" + Uri.encode(item.getCustnm()) + ")"));
                // startActivity throws ActivityNotFoundException when no installed app handles geo
                // URIs; catching it turns that into a toast instead of a crash.
                try {
                    c.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(c, "No map app found", Toast.LENGTH_LONG).show();
                }
            }
        });

        holder.doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertView alert = new AlertView("Task Done", "Is your visit to " + item.getCustnm() + " done?", AlertStyle.DIALOG);
                alert.addAction(new AlertAction("Yes", AlertActionStyle.POSITIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {
                        updateTask(item);
                    }
                }));
                // No has an empty listener, so choosing it sends no request and leaves the task
                // pending.
                alert.addAction(new AlertAction("No", AlertActionStyle.DEFAULT, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {
                    }
                }));
                alert.show((AppCompatActivity) c);
            }
        });
    }

    /**
     * Shows the HUD, then queues a POST on the shared RequestHandler queue; the reply arrives
     * later in one of the two listeners, each of which dismisses the HUD first.
     */
    private void updateTask(final GetSetTasks item) {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_SALESMAN_UPDATE_TASK,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        hud.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A reply without a boolean "error" key throws JSONException, which
                            // lands in the catch below and shows the parser's message.
                            if (!obj.getBoolean("error")) {
                                // The item is changed locally rather than refetched, and the whole
                                // set is redrawn because updateTask receives the item, not its
                                // position.
                                item.setStat("1");
                                notifyDataSetChanged();
                            } else {
                                ShowErrorDialog.showError(c, "Oops...", obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowErrorDialog.showError(c, "Oops...", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                ShowErrorDialog.showError(c, "Oops...", error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The server identifies the task by sl and the acting user by the username read
                // from the local store.
                params.put("unm", controller.getPersonUsername());
                params.put("sl", item.getSl());
                return params;
            }
        };
        RequestHandler.getInstance(c).addToRequestQueue(stringRequest);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class HolderTask extends RecyclerView.ViewHolder {
        /**
         * doneBtn is a TextView used as a button; its visibility is reset on every bind, so
         * recycled rows don't keep another task's state.
         */
        TextView name, stat, doneBtn;
        ImageButton mapBtn;

        public HolderTask(@NonNull View view) {
            super(view);
            name = view.findViewById(R.id.name);
            stat = view.findViewById(R.id.stat);
            mapBtn = view.findViewById(R.id.mapBtn);
            doneBtn = view.findViewById(R.id.doneBtn);
        }
    }
}
