/*
 * Binds the navigation-drawer menu rows and turns a tap on a row into one of three things:
 * starting a screen, showing a choice dialog or showing a date-range dialog. onCreateViewHolder
 * inflates a HolderMenu. onBindViewHolder fills the row's icon and title from its sl code through
 * getItemIcon and attaches a click listener. HolderMenu.onClick passes the tap to that listener,
 * which switches on the same sl code. The Context given to the constructor starts activities and
 * is cast to AppCompatActivity for the alert dialogs and to Activity in openTargetDialog, so it
 * must be an AppCompatActivity. The mYear, mMonth and mDay fields are shared by the two date
 * pickers in openTargetDialog.
 */
package com.tordaria.hdorder.Adapter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.AlertView;
import com.irozon.alertview.interfaces.AlertActionListener;
import com.irozon.alertview.objects.AlertAction;
import com.tordaria.hdorder.GetSet.GetSetMenu;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.Attendance.ActivityAttendance;
import com.tordaria.hdorder.Ui.Attendance.ActivityAttendanceReport;
import com.tordaria.hdorder.Ui.Bill.ActivityBill;
import com.tordaria.hdorder.Ui.BillSerialNoUpdate.ActivityBillUpdateList;
import com.tordaria.hdorder.Ui.BranchLocationUpdate.ActivityBranchLocUpdate;
import com.tordaria.hdorder.Ui.CustomerStatement.ActivityCustomerStatement;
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
import com.tordaria.hdorder.Ui.StockTransfer.ActivityStockTransfer;
import com.tordaria.hdorder.Ui.StockView.ActivityStockView;
import com.tordaria.hdorder.Ui.TargetWebView.ActivityTargetWebView;
import com.tordaria.hdorder.Ui.Visit.ActivityVisit;
import com.tordaria.hdorder.UtilHelper.Connectivity;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.HelperFunctions;
import com.tordaria.hdorder.UtilHelper.ItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Each row's behaviour is chosen by the numeric code in GetSetMenu.getSl(), so the icon mapping
 * and the click switch must agree on the same codes.
 */
public class AdapterMenuNavDrawer extends RecyclerView.Adapter<AdapterMenuNavDrawer.HolderMenu> {

    /**
     * Used to start every activity, to build every dialog and to create the DBController.
     */
    Context c;
    /**
     * The adapter keeps the caller's list reference, so getItemCount and binding always read the
     * list's current contents.
     */
    ArrayList<GetSetMenu> itemList;
    /**
     * The day each date picker opens at. Each picker click overwrites all three fields with
     * today's date before building its dialog, so they never carry a previous pick.
     */
    private  int mYear;
    private  int mMonth;
    private  int mDay;

    /**
     * Read only in openTargetDialog, to get the username that is appended to the target link.
     */
    DBController controller;

    public AdapterMenuNavDrawer(Context c, ArrayList<GetSetMenu> itemList) {
        this.c = c;
        this.itemList = itemList;
        // One DBController is created per adapter instance, even if the target dialog is never
        // opened.
        controller=new DBController(c);
    }


    @NonNull
    @Override
    public HolderMenu onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout;
        LayoutInflater inflater= LayoutInflater.from(parent.getContext());
        layout=inflater.inflate(R.layout.item_menu_nav,null);
        HolderMenu holder=new HolderMenu(layout);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull HolderMenu holder, int position) {

        // Final so that the anonymous click listener below can capture this row's item.
        final GetSetMenu item=itemList.get(position);
        holder.title.setText(item.getTitle());
        // The icon comes from the same sl string that the click handler parses. A code unknown to
        // getItemIcon shows ic_logo, and tapping that row falls to the default error alert.
        holder.icon.setImageResource(getItemIcon(item.getSl()));

        // A new listener is attached on every bind so that it captures the item bound here. The
        // position argument that HolderMenu passes in is ignored, and the switch reads item
        // instead.
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // sl must be a decimal integer string, or Integer.parseInt throws
                // NumberFormatException. Codes 2 to 8, 10 and 11 need a connection. Codes 1 and 9
                // open a two-choice dialog, and 12 to 14 and 16 to 18 open their screen directly.
                // Code 19 opens the date-range dialog, and anything else, such as 15, shows an
                // error alert.
                switch (Integer.parseInt(item.getSl())) {
                    // Purchase has no connectivity check and lets the user pick between adding a
                    // new purchase and managing existing ones.
                    case 1:
                        final AlertView alertView = new AlertView("Purchase", "what do you want?", AlertStyle.DIALOG);
                        alertView.addAction(new AlertAction("Add New", AlertActionStyle.DEFAULT, new AlertActionListener() {
                            @Override
                            public void onActionClick(AlertAction action) {
                                Intent i = new Intent(c, ActivityPurchase.class);
                                c.startActivity(i);
                            }
                        }));
                        alertView.addAction(new AlertAction("Manage", AlertActionStyle.DEFAULT, new AlertActionListener() {
                            @Override
                            public void onActionClick(AlertAction action) {
                                Intent i = new Intent(c, ActivityPurchaseShow.class);
                                c.startActivity(i);
                            }
                        }));
                        // Throws ClassCastException if c is not an AppCompatActivity, and the same
                        // holds for every alertView.show call in this switch.
                        alertView.show((AppCompatActivity) c);
                        break;
                    case 2:
                        // When Connectivity.isConnected returns false, only an alert is shown and
                        // no activity is started.
                        if (Connectivity.isConnected(c)) {
                            Intent i = new Intent(c, ActivityPlaceOrder.class);
                            c.startActivity(i);
                        } else {
                            final AlertView alertView2 = new AlertView("No Network Connection", "Please connect to internet to use this feature", AlertStyle.DIALOG);
                            // The Ok listener is empty, so tapping it starts nothing.
                            alertView2.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                }
                            }));
                            alertView2.show((AppCompatActivity) c);
                        }
                        break;
                    // Cases 3 to 8, 10 and 11 repeat the case 2 pattern, each with its own target
                    // activity.
                    case 3:
                        if (Connectivity.isConnected(c)) {
                            Intent i = new Intent(c, ActivityPayment.class);
                            c.startActivity(i);
                        } else {
                            final AlertView alertView2 = new AlertView("No Network Connection", "Please connect to internet to use this feature", AlertStyle.DIALOG);
                            alertView2.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                }
                            }));
                            alertView2.show((AppCompatActivity) c);
                        }
                        break;
                    case 4:
                        if (Connectivity.isConnected(c)) {
                            Intent i = new Intent(c, ActivityDueList.class);
                            c.startActivity(i);
                        } else {
                            final AlertView alertView2 = new AlertView("No Network Connection", "Please connect to internet to use this feature", AlertStyle.DIALOG);
                            alertView2.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                }
                            }));
                            alertView2.show((AppCompatActivity) c);
                        }
                        break;
                    case 5:
                        if (Connectivity.isConnected(c)) {
                            Intent i = new Intent(c, ActivityMyOrders.class);
                            c.startActivity(i);
                        } else {
                            final AlertView alertView2 = new AlertView("No Network Connection", "Please connect to internet to use this feature", AlertStyle.DIALOG);
                            alertView2.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                }
                            }));
                            alertView2.show((AppCompatActivity) c);
                        }
                        break;
                    case 6:
                        if (Connectivity.isConnected(c)) {
                            Intent i = new Intent(c, ActivityStockView.class);
                            c.startActivity(i);
                        } else {
                            final AlertView alertView2 = new AlertView("No Network Connection", "Please connect to internet to use this feature", AlertStyle.DIALOG);
                            alertView2.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                }
                            }));
                            alertView2.show((AppCompatActivity) c);
                        }
                        break;
                    case 7:
                        if (Connectivity.isConnected(c)) {
                            Intent i = new Intent(c, ActivityPaymentHistory.class);
                            c.startActivity(i);
                        } else {
                            final AlertView alertView2 = new AlertView("No Network Connection", "Please connect to internet to use this feature", AlertStyle.DIALOG);
                            alertView2.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                }
                            }));
                            alertView2.show((AppCompatActivity) c);
                        }
                        break;
                    case 8:
                        if (Connectivity.isConnected(c)) {
                            Intent i = new Intent(c, ActivityVisit.class);
                            c.startActivity(i);
                        } else {
                            final AlertView alertView2 = new AlertView("No Network Connection", "Please connect to internet to use this feature", AlertStyle.DIALOG);
                            alertView2.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                }
                            }));
                            alertView2.show((AppCompatActivity) c);
                        }
                        break;
                    // Like case 1, this is a two-choice dialog with no connectivity check, leading
                    // either to adding opening stock or to managing it.
                    case 9:
                        final AlertView alertViewo = new AlertView("Opening", "what do you want?", AlertStyle.DIALOG);
                        alertViewo.addAction(new AlertAction("Add Opening Stock", AlertActionStyle.DEFAULT, new AlertActionListener() {
                            @Override
                            public void onActionClick(AlertAction action) {
                                Intent i = new Intent(c, ActivityOpening.class);
                                c.startActivity(i);
                            }
                        }));
                        alertViewo.addAction(new AlertAction("Manage", AlertActionStyle.DEFAULT, new AlertActionListener() {
                            @Override
                            public void onActionClick(AlertAction action) {
                                Intent i = new Intent(c, ActivityManageOpening.class);
                                c.startActivity(i);
                            }
                        }));
                        alertViewo.show((AppCompatActivity) c);
                        break;
                    case 10:
                        if (Connectivity.isConnected(c)) {
                            Intent i = new Intent(c, ActivityBill.class);
                            c.startActivity(i);
                        } else {
                            final AlertView alertView2 = new AlertView("No Network Connection", "Please connect to internet to use this feature", AlertStyle.DIALOG);
                            alertView2.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                }
                            }));
                            alertView2.show((AppCompatActivity) c);
                        }
                        break;
                    case 11:
                        if (Connectivity.isConnected(c)) {
                            Intent i = new Intent(c, ActivityRateChart.class);
                            c.startActivity(i);
                        } else {
                            final AlertView alertView2 = new AlertView("No Network Connection", "Please connect to internet to use this feature", AlertStyle.DIALOG);
                            alertView2.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                }
                            }));
                            alertView2.show((AppCompatActivity) c);
                        }
                        break;
                    // Codes 12 to 14 and 16 to 18 start their screens with no connectivity check.
                    case 12:
                        Intent i = new Intent(c, ActivityStockTransfer.class);
                        c.startActivity(i);
                        break;
                    case 13:
                        Intent iSt = new Intent(c, ActivityCustomerStatement.class);
                        c.startActivity(iSt);
                        break;
                    case 14:
                        Intent iSn = new Intent(c, ActivityBillUpdateList.class);
                        c.startActivity(iSn);
                        break;
                    // There is no case 15, so a row with sl "15" reaches default.
                    case 16:
                        Intent iAr = new Intent(c, ActivityAttendanceReport.class);
                        c.startActivity(iAr);
                        break;
                    case 17:
                        Intent iAt = new Intent(c, ActivityAttendance.class);
                        c.startActivity(iAt);
                        break;
                    case 18:
                        Intent iBrl = new Intent(c, ActivityBranchLocUpdate.class);
                        c.startActivity(iBrl);
                        break;
                    // Shows the date-range dialog first, and only its next button starts a screen.
                    case 19:
                        openTargetDialog();
                        break;
                    // Reached for any code not listed, for example 15, 0, 20 or a negative number.
                    default:
                        final AlertView alertView3 = new AlertView("Something Wrong Happened", "Please contact your administrator", AlertStyle.DIALOG);
                        alertView3.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                            @Override
                            public void onActionClick(AlertAction action) {
                            }
                        }));
                        alertView3.show((AppCompatActivity) c);
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the live size of the caller's list. Changes to that list reach the screen only
        // after the caller notifies the adapter.
        return itemList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so a row's id changes if the list is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so RecyclerView reuses a HolderMenu only for the
        // same position, and onCreateViewHolder runs at least once for each distinct row shown.
        return position;
    }

    /**
     * Holds one row's icon and title and passes taps anywhere on the row view to
     * itemClickListener.
     */
    public class HolderMenu extends RecyclerView.ViewHolder implements  View.OnClickListener {

        public ImageView icon;
        public TextView title;
        /**
         * Must be set before a tap reaches onClick. onBindViewHolder sets it for every bound row.
         */
        public ItemClickListener itemClickListener;

        public HolderMenu(View v){
            super(v);
            icon = v.findViewById(R.id.icon);
            title= v.findViewById(R.id.title);

            // The holder listens on the row's root view, so a tap anywhere in the row counts.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's position in the current layout, but the menu
            // listener does not use it.
            this.itemClickListener.onItemClick(v,getLayoutPosition());
        }

        public void setItemClickListener(ItemClickListener ic){
            this.itemClickListener=ic;
        }
    }

    /**
     * Maps an sl code to a drawable by exact string match. sl must not be null, because equals is
     * called on it. For example, "10" returns ic_bill, while "010", "15" or "20" fall through to
     * ic_logo.
     */
    public  int getItemIcon(String sl){
        if (sl.equals("1")){
            return R.drawable.ic_purchase;
        }
        if (sl.equals("2")){
            return R.drawable.ic_place_order;
        }
        if (sl.equals("3")){
            return R.drawable.ic_payment;
        }
        if (sl.equals("4")){
            return R.drawable.ic_due_list;
        }
        if (sl.equals("5")){
            return R.drawable.ic_my_orders;
        }
        if (sl.equals("6")){
            return R.drawable.ic_view_stock;
        }
        if (sl.equals("7")){
            return R.drawable.ic_payment_history;
        }
        if (sl.equals("8")){
            return R.drawable.ic_visit;
        }
        if (sl.equals("9")){
            return R.drawable.ic_opening;
        }
        if (sl.equals("10")){
            return R.drawable.ic_bill;
        }
        if (sl.equals("11")){
            return R.drawable.ic_rate_chart;
        }
        if (sl.equals("12")){
            return R.drawable.ic_stock_transfer;
        }
        if (sl.equals("13")){
            return R.drawable.ic_statement;
        }
        if (sl.equals("14")){
            return R.drawable.ic_bill_serial_no_add;
        }

        if (sl.equals("16")){
            return R.drawable.ic_attendance_report;
        }

        if (sl.equals("17")){
            return R.drawable.ic_attendance;
        }

        if (sl.equals("18")){
            return R.drawable.ic_branch_location;
        }

        if (sl.equals("19")){
            return R.drawable.ic_target;
        }

        else {
            // Only the last if has an else, but every earlier match returns, so this is the
            // fallback for any code not listed above.
            return R.drawable.ic_logo;
        }

    }



    /**
     * Builds and shows a dialog for choosing a from date and a to date. Its next button starts
     * ActivityTargetWebView with a link that carries both dates and the stored username as query
     * parameters.
     */
    private void openTargetDialog(){

        LayoutInflater inflater = (LayoutInflater) c.getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
        // Inflated without a parent because it becomes the AlertDialog's content view further
        // down.
        final View dialogView=inflater.inflate(R.layout.layout_target, null);

        TextView closeBtn=dialogView.findViewById(R.id.closeBtn);
        TextView nextBtn=dialogView.findViewById(R.id.nextBtn);
        final EditText fdt=dialogView.findViewById(R.id.fdt);
        final EditText tdt=dialogView.findViewById(R.id.tdt);

        // The 1 is not a SimpleDateFormat pattern letter, so it is written as literal text. The
        // from field therefore always starts at day 1 of the current month, while the to field
        // shows today in dd-MMM-yyyy. Both formats use the device locale, so month abbreviations
        // follow its language.
        SimpleDateFormat sdff = new SimpleDateFormat("1-MMM-yyyy", Locale.getDefault());
        SimpleDateFormat sdft = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        String currentDf = sdff.format(new Date());
        String currentDt = sdft.format(new Date());
        fdt.setText(currentDf);
        tdt.setText(currentDt);


        fdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local c hides the adapter's field c, which is why the dialog below is built
                // with AdapterMenuNavDrawer.this.c. The picker always opens at today's date, not
                // at the date already in the field.
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(AdapterMenuNavDrawer.this.c, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker's monthOfYear is zero-based, with January as 0, and it is
                        // passed to HelperFunctions.formatDate as given.
                        fdt.setText(HelperFunctions.formatDate(year, monthOfYear, dayOfMonth));
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();

            }
        });

        // Works the same way as the from-date picker but writes into tdt, and it overwrites the
        // same mYear, mMonth and mDay fields.
        tdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(AdapterMenuNavDrawer.this.c, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        tdt.setText(HelperFunctions.formatDate(year, monthOfYear, dayOfMonth));
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });




        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c, R.style.CustomDialog);
        dialogBuilder.setView(dialogView);
        // The back button may cancel the dialog, but setCanceledOnTouchOutside(false) below stops
        // taps outside it from doing so.
        dialogBuilder.setCancelable(true);
        final AlertDialog dialog= dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close only dismisses the dialog, so nothing is started and the chosen dates are
                // dropped.
                dialog.dismiss();
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read after dismiss, and their views still hold their text.
                dialog.dismiss();
                String fromDate=fdt.getText().toString().trim();
                String toDate=tdt.getText().toString().trim();

                String unm= controller.getPersonUsername();

                Intent targetIntent = new Intent(c, ActivityTargetWebView.class);
                // The started activity receives two extras: "title" is the screen title and "link"
                // is the built URL.
                targetIntent.putExtra("title", "Target");
                // Uri.encode leaves letters, digits and '-' as they are and percent-encodes
                // spaces, '&' and non-ASCII characters as UTF-8. An English-locale date such as
                // one in dd-MMM-yyyy form therefore passes through unchanged, and a username
                // containing '&' cannot split the query string.
                String link="https://orders.example/app/target.php?fdt="+Uri.encode(fromDate)+"&tdt="+Uri.encode(toDate)+"&unm="+Uri.encode(unm);
                targetIntent.putExtra("link", link);
                c.startActivity(targetIntent);
            }
        });

        // Resizing comes after show(), so the copied attributes are those of the shown window, and
        // the new width and height override them.
        dialog.show();

        // size the dialog to 90% of the display width and 80% of its height
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The cast above requires c to be an Activity. Worked example: a 1080 by 2340 pixel
        // display gives a 972 by 1872 pixel dialog. The int casts drop any fraction, so a width of
        // 1081 gives 972 rather than 972.9.
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // copyFrom keeps the window's other attributes, so only width and height change.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        int dialogWindowWidth = (int) (displayWidth * 0.90f);
        int dialogWindowHeight = (int) (displayHeight * 0.80f);
        layoutParams.width =dialogWindowWidth;
        layoutParams.height =dialogWindowHeight;
        dialog.getWindow().setAttributes(layoutParams);
    }





}
