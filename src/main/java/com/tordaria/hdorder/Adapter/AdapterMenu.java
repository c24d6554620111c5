/*
 * Shows dashboard menu entries from a list of GetSetMenu items in a RecyclerView and turns a tap
 * on an entry into navigation to another screen. onCreateViewHolder inflates one row layout, and
 * onBindViewHolder fills its title and icon and installs a click listener. That listener chooses
 * what to do by parsing the item's sl string as an int. Entries 1 and 9 offer a two-choice dialog.
 * Entries 2 to 8, 10 and 11 open their screen only when Connectivity reports a connection, and
 * otherwise show a network dialog. Any other number shows an error dialog. Every dialog casts the
 * stored context to AppCompatActivity, so the adapter must be built with an activity of that type.
 */
package com.tordaria.hdorder.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.AlertView;
import com.irozon.alertview.interfaces.AlertActionListener;
import com.irozon.alertview.objects.AlertAction;
import com.tordaria.hdorder.GetSet.GetSetMenu;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.Bill.ActivityBill;
import com.tordaria.hdorder.Ui.DueList.ActivityDueList;
import com.tordaria.hdorder.Ui.MyOrders.ActivityMyOrders;
import com.tordaria.hdorder.Ui.Opening.ActivityManageOpening;
import com.tordaria.hdorder.Ui.Opening.ActivityOpening;
import com.tordaria.hdorder.Ui.Payment.ActivityPayment;
import com.tordaria.hdorder.Ui.PaymentHistory.ActivityPaymentHistory;
import com.tordaria.hdorder.Ui.PlaceOrder.ActivityPlaceOrder;
import com.tordaria.hdorder.Ui.Purchase.ActivityPurchase;
import com.tordaria.hdorder.Ui.Purchase.ActivityPurchaseShow;
import com.tordaria.hdorder.Ui.RateChart.ActivityRateChart;
import com.tordaria.hdorder.Ui.StockView.ActivityStockView;
import com.tordaria.hdorder.Ui.Visit.ActivityVisit;
import com.tordaria.hdorder.UtilHelper.Connectivity;
import com.tordaria.hdorder.UtilHelper.ItemClickListener;

import java.util.ArrayList;

/**
 * RecyclerView adapter whose rows are HolderMenu instances; all row content and behavior come from
 * the sl and title of each GetSetMenu.
 */
public class AdapterMenu extends RecyclerView.Adapter<AdapterMenu.HolderMenu> {

    /**
     * Used both to start activities and, cast to AppCompatActivity, to host every AlertView
     * dialog, so it has to be that activity and not an application context.
     */
    Context context;
    /**
     * Read on every bind and count, so the adapter always reflects the list's current contents;
     * changes made to it elsewhere show only after a notify call.
     */
    ArrayList<GetSetMenu> itemList;

    /**
     * Keeps the given references as they are; the list object is shared with the caller rather
     * than built here.
     */
    public AdapterMenu(Context context, ArrayList<GetSetMenu> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public HolderMenu onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null root, so the row root's layout attributes are not resolved against
        // the parent and the RecyclerView's layout manager supplies the row's layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_menu, null);
        return new HolderMenu(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderMenu menu, int position) {

        // The item fetched here is captured by the click listener below, so a tap acts on the item
        // bound at this moment, not on a lookup by the clicked position.
        GetSetMenu item = itemList.get(position);

        menu.title.setText(item.getTitle());
        // The icon comes from the sl string alone; for example sl "6" gives ic_view_stock, while
        // an unmatched value such as "12" gives ic_logo.
        menu.icon.setImageResource(getItemIcon(item.getSl()));

        // Holders are reused, so each bind replaces the holder's listener with one that carries
        // this row's item; the holder's onClick forwards taps here.
        menu.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // sl must be a decimal integer string here; for example "abc" or null makes
                // parseInt throw NumberFormatException on the tap, even though getItemIcon would
                // already have shown the fallback icon for "abc" without failing.
                switch (Integer.parseInt(item.getSl())) {

                    // Purchase opens no screen straight away and has no connectivity check. It
                    // asks the user to choose between adding a new entry and managing existing
                    // ones.
                    case 1:

                        AlertView alert1 = new AlertView("Purchase", "what do you want?", AlertStyle.DIALOG);
                        alert1.addAction(new AlertAction("Add New", AlertActionStyle.DEFAULT, new AlertActionListener() {
                            @Override
                            public void onActionClick(AlertAction action) {
                                Intent intent = new Intent(context, ActivityPurchase.class);
                                context.startActivity(intent);
                            }
                        }));
                        alert1.addAction(new AlertAction("Manage", AlertActionStyle.DEFAULT, new AlertActionListener() {
                            @Override
                            public void onActionClick(AlertAction action) {
                                Intent intent = new Intent(context, ActivityPurchaseShow.class);
                                context.startActivity(intent);
                            }
                        }));

                        // This cast throws ClassCastException if the adapter was built with any
                        // context that is not an AppCompatActivity.
                        alert1.show((AppCompatActivity) context);
                        break;

                    // The same pattern recurs through case 11, except case 9: the screen starts
                    // only when Connectivity.isConnected is true, and otherwise the user sees a
                    // network dialog and stays on the dashboard.
                    case 2:
                        if (Connectivity.isConnected(context)) {
                            Intent placeOrderIntent = new Intent(context, ActivityPlaceOrder.class);
                            context.startActivity(placeOrderIntent);
                        } else {
                            AlertView alertConnectionError = new AlertView("No Network Connection", "Please connect to internet to use this feature", AlertStyle.DIALOG);
                            // The Ok action's listener runs no code; it only gives the dialog a
                            // button.
                            alertConnectionError.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                }
                            }));
                            alertConnectionError.show((AppCompatActivity) context);
                        }
                        break;

                    case 3:
                        if (Connectivity.isConnected(context)) {
                            Intent paymentIntent = new Intent(context, ActivityPayment.class);
                            context.startActivity(paymentIntent);
                        } else {
                            AlertView alertConnectionError = new AlertView("No Network Connection", "Please connect to internet to use this feature", AlertStyle.DIALOG);
                            alertConnectionError.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                }
                            }));
                            alertConnectionError.show((AppCompatActivity) context);
                        }
                        break;

                    case 4:
                        if (Connectivity.isConnected(context)) {
                            Intent dueListIntent = new Intent(context, ActivityDueList.class);
                            context.startActivity(dueListIntent);
                        } else {
                            AlertView alertConnectionError = new AlertView("No Network Connection", "Please connect to internet to use this feature", AlertStyle.DIALOG);
                            alertConnectionError.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                }
                            }));
                            alertConnectionError.show((AppCompatActivity) context);
                        }
                        break;

                    case 5:
                        if (Connectivity.isConnected(context)) {
                            Intent myOrderIntent = new Intent(context, ActivityMyOrders.class);
                            context.startActivity(myOrderIntent);
                        } else {
                            AlertView alertConnectionError = new AlertView("No Network Connection", "Please connect to internet to use this feature", AlertStyle.DIALOG);
                            alertConnectionError.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                }
                            }));
                            alertConnectionError.show((AppCompatActivity) context);
                        }
                        break;

                    case 6:
                        if (Connectivity.isConnected(context)) {
                            Intent stockViewIntent = new Intent(context, ActivityStockView.class);
                            context.startActivity(stockViewIntent);
                        } else {
                            AlertView alertConnectionError = new AlertView("No Network Connection", "Please connect to internet to use this feature", AlertStyle.DIALOG);
                            alertConnectionError.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                }
                            }));
                            alertConnectionError.show((AppCompatActivity) context);
                        }
                        break;

                    case 7:
                        if (Connectivity.isConnected(context)) {
                            Intent paymentHistoryIntent = new Intent(context, ActivityPaymentHistory.class);
                            context.startActivity(paymentHistoryIntent);
                        } else {
                            AlertView alertConnectionError = new AlertView("No Network Connection", "Please connect to internet to use this feature", AlertStyle.DIALOG);
                            alertConnectionError.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                }
                            }));
                            alertConnectionError.show((AppCompatActivity) context);
                        }
                        break;

                    case 8:
                        if (Connectivity.isConnected(context)) {
                            Intent visitIntent = new Intent(context, ActivityVisit.class);
                            context.startActivity(visitIntent);
                        } else {
                            AlertView alertConnectionError = new AlertView("No Network Connection", "Please connect to internet to use this feature", AlertStyle.DIALOG);
                            alertConnectionError.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                }
                            }));
                            alertConnectionError.show((AppCompatActivity) context);
                        }
                        break;

                    // Opening works like case 1, with no connectivity check and a choice between
                    // adding opening stock and managing it.
                    case 9:
                        AlertView alert9 = new AlertView("Opening", "what do you want?", AlertStyle.DIALOG);
                        alert9.addAction(new AlertAction("Add Opening Stock", AlertActionStyle.DEFAULT, new AlertActionListener() {
                            @Override
                            public void onActionClick(AlertAction action) {
                                Intent intent = new Intent(context, ActivityOpening.class);
                                context.startActivity(intent);
                            }
                        }));
                        alert9.addAction(new AlertAction("Manage", AlertActionStyle.DEFAULT, new AlertActionListener() {
                            @Override
                            public void onActionClick(AlertAction action) {
                                Intent intent = new Intent(context, ActivityManageOpening.class);
                                context.startActivity(intent);
                            }
                        }));

                        alert9.show((AppCompatActivity) context);
                        break;

                    // Bill and the rate chart below are gated on connectivity in the same way as
                    // cases 2 to 8.
                    case 10:
                        if (Connectivity.isConnected(context)) {
                            Intent billIntent = new Intent(context, ActivityBill.class);
                            context.startActivity(billIntent);
                        } else {
                            AlertView alertConnectionError = new AlertView("No Network Connection", "Please connect to internet to use this feature", AlertStyle.DIALOG);
                            alertConnectionError.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                }
                            }));
                            alertConnectionError.show((AppCompatActivity) context);
                        }
                        break;

                    case 11:
                        if (Connectivity.isConnected(context)) {
                            Intent rateChartIntent = new Intent(context, ActivityRateChart.class);
                            context.startActivity(rateChartIntent);
                        } else {
                            AlertView alertConnectionError = new AlertView("No Network Connection", "Please connect to internet to use this feature", AlertStyle.DIALOG);
                            alertConnectionError.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                }
                            }));
                            alertConnectionError.show((AppCompatActivity) context);
                        }
                        break;

                    // Reached for any sl that parses but is not 1 to 11, for example "0" or "12",
                    // which also show ic_logo as their icon.
                    default:
                        AlertView alertError = new AlertView("Something Wrong Happened", "Please contact your administrator", AlertStyle.DIALOG);
                        alertError.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                            @Override
                            public void onActionClick(AlertAction action) {
                            }
                        }));
                        alertError.show((AppCompatActivity) context);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is the list's current size; an empty list shows no rows and no click can
        // fire.
        return itemList.size();
    }

    /**
     * The id is simply the position, so it changes whenever items are inserted or moved and does
     * not follow an item.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position as the view type gives each row its own type, so a holder is only
     * reused for the same position. onCreateViewHolder ignores viewType, so every row still uses
     * the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds a row's title and icon views and relays a tap on the whole row to whatever
     * ItemClickListener the last bind installed.
     */
    public class HolderMenu extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        public ImageView icon;
        /**
         * Left null until setItemClickListener is called; onBindViewHolder sets it on each bind
         * before the row is shown.
         */
        public ItemClickListener itemClickListener;

        public HolderMenu(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            // The whole row is clickable, not just the icon or title, because the listener is set
            // on the item view itself.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the view and its layout position, but the listener installed in
            // onBindViewHolder ignores both and uses its captured item.
            itemClickListener.onItemClick(v, getLayoutPosition());
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }

    /**
     * Maps sl to a drawable by exact string comparison, so "01" or " 1" falls through to the logo,
     * and a null sl throws NullPointerException at bind time.
     */
    public int getItemIcon(String sl) {
        if (sl.equals("1")) {
            return R.drawable.ic_purchase;
        } else if (sl.equals("2")) {
            return R.drawable.ic_place_order;
        } else if (sl.equals("3")) {
            return R.drawable.ic_payment;
        } else if (sl.equals("4")) {
            return R.drawable.ic_due_list;
        } else if (sl.equals("5")) {
            return R.drawable.ic_my_orders;
        } else if (sl.equals("6")) {
            return R.drawable.ic_view_stock;
        } else if (sl.equals("7")) {
            return R.drawable.ic_payment_history;
        } else if (sl.equals("8")) {
            return R.drawable.ic_visit;
        } else if (sl.equals("9")) {
            return R.drawable.ic_opening;
        } else if (sl.equals("10")) {
            return R.drawable.ic_bill;
        } else if (sl.equals("11")) {
            return R.drawable.ic_rate_chart;
        }
        // Fallback icon for any sl that is not exactly "1" to "11".
        return R.drawable.ic_logo;
    }
}
