/*
 * Lists the products of a saved bill and lets the user attach a serial or product code to each
 * one, typed by hand or scanned. Each row's side marker is colored from the item's change status:
 * "1" uses the notify color, "2" the uploaded color, and anything else white. Manual input writes
 * the code and the changed status to the local database through DBController, then updates the
 * model item and the row's views. Scanning first stores the product serial and bill number in
 * static fields of ActivityBillUpdateDetails, then starts ActivityScanner for a result, or asks
 * for camera permission if it hasn't been granted.
 */
package com.tordaria.hdorder.Adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hdorder.GetSet.GetSetSavedBillDetails;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.BillSerialNoUpdate.ActivityBillUpdateDetails;
import com.tordaria.hdorder.Ui.Purchase.ActivityScanner;
import com.tordaria.hdorder.UtilHelper.DBController;

import java.util.ArrayList;

public class AdapterSavedBillDetails extends RecyclerView.Adapter<AdapterSavedBillDetails.HolderBillDetails> {

    Context c;
    ArrayList<GetSetSavedBillDetails> itemList;
    DBController controller;
    /**
     * Request code passed to requestPermissions when camera access is missing.
     */
    final int MULTIPLE_PERMISSIONS = 1;
    String[] permissions = new String[]{
            Manifest.permission.CAMERA,
    };


    public AdapterSavedBillDetails(Context c, ArrayList<GetSetSavedBillDetails> itemList) {
        this.c = c;
        this.itemList = itemList;
        controller = new DBController(c);
    }

    @Override
    public int getItemViewType(int position) {
        // Gives each position its own view type, so a holder is only reused for the same position.
        return position;
    }

    @Override
    @NonNull
    public HolderBillDetails onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_saved_bill_details, null);
        HolderBillDetails listHolder = new HolderBillDetails(v);
        return listHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull HolderBillDetails holder, int position) {
        holder.pnm.setText(itemList.get(position).getProduct_nm());
        holder.qty.setText("Quantity - " + itemList.get(position).getPcs());
        holder.serial.setText("# " + itemList.get(position).getBetno());


        // A null change status would throw here, because equals is called on the value itself.
        if (itemList.get(position).getChange_stat().equals("1")) {
            holder.notify.setBackgroundColor(c.getResources().getColor(R.color.notify));
        } else if (itemList.get(position).getChange_stat().equals("2")) {
            holder.notify.setBackgroundColor(c.getResources().getColor(R.color.uploaded));
        } else {
            holder.notify.setBackgroundColor(c.getResources().getColor(R.color.white));
        }

        holder.inputBtn.setOnClickListener(view -> {

            // Hands the row's marker and serial views to the dialog, so a successful submit can
            // recolor and relabel this row directly.
            showInputDialog(itemList.get(position).getSl(), itemList.get(position).getBlno(), holder.notify, holder.serial, itemList.get(position));

        });


        holder.scanBtn.setOnClickListener(view -> {

            // Set before the scanner starts, so they record which product and bill the next scan
            // result belongs to.
            ActivityBillUpdateDetails.xfinalProductSl = itemList.get(position).getSl();
            ActivityBillUpdateDetails.xfinalBillNo = itemList.get(position).getBlno();

            openScanner();

        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class HolderBillDetails extends RecyclerView.ViewHolder {

        public TextView pnm, qty, scanBtn, serial;
        public View notify, inputBtn;

        public HolderBillDetails(View itemView) {
            super(itemView);

            pnm = itemView.findViewById(R.id.pnm);
            qty = itemView.findViewById(R.id.qty);
            scanBtn = itemView.findViewById(R.id.scanBtn);
            notify = itemView.findViewById(R.id.notify);
            inputBtn = itemView.findViewById(R.id.inputBtn);
            serial = itemView.findViewById(R.id.serial);
            // Marking the serial view as selected lets a marquee-style TextView scroll a long
            // serial.
            serial.setSelected(true);

        }

    }





    /**
     * The context must be an Activity for both startActivityForResult and requestPermissions; the
     * result arrives with request code TAG_SCANNER.
     */
    public void openScanner() {

        if (checkPermission(Manifest.permission.CAMERA)) {

            Intent i = new Intent(c, ActivityScanner.class);
            ((Activity) c).startActivityForResult(i, ActivityBillUpdateDetails.TAG_SCANNER);

        } else {

            Toast.makeText(c,"Camera Permission Required",Toast.LENGTH_SHORT).show();
            // Only requests the permission; this method doesn't start the scanner once permission
            // is granted.
            ActivityCompat.requestPermissions((Activity) c, permissions, MULTIPLE_PERMISSIONS);

        }

    }

    private boolean checkPermission(String permission) {
        int result = ContextCompat.checkSelfPermission(c, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void showInputDialog(String productsl, String billno, View notify, TextView serial, GetSetSavedBillDetails item) {

        LayoutInflater layoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.layout_transfer_input, null);

        TextView closeBtn = dialogView.findViewById(R.id.closeBtn);
        TextView submitBtn = dialogView.findViewById(R.id.submitBtn);
        EditText productCode = dialogView.findViewById(R.id.productCode);

        AlertDialog.Builder builder = new AlertDialog.Builder(c, R.style.CustomDialog);
        builder.setView(dialogView);
        builder.setCancelable(true);

        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        submitBtn.setOnClickListener(view -> {

            String pcode = productCode.getText().toString().trim();

            // The code is trimmed first, so input made only of spaces counts as empty, and the
            // dialog stays open with an error on the field.
            if (pcode.equals("")) {

                productCode.setError("Please enter product code");

            } else {

                // Saves the product's code, marks the product as changed ("1") and marks its bill
                // as changed, then mirrors the change in the model so a rebind shows the same
                // marker color and serial.
                controller.updateBillProductBarcode(productsl, pcode);
                controller.updateBillDetailsProductChangeStat(productsl, "1");
                controller.updateBillListChangeStat(billno, "1");
                item.setBetno(pcode);
                item.setChange_stat("1");

                notify.setBackgroundColor(c.getResources().getColor(R.color.notify));

                alertDialog.dismiss();

                serial.setText("# " + pcode);

            }

        });
        alertDialog.show();
    }

}
