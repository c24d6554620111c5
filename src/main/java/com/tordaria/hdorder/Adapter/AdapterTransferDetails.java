/*
 * Lists the product lines of one stock transfer, each with name, quantity, code and a status strip
 * colored by change state. A code entered by hand in a dialog is written to the local database,
 * marks both the line and its transfer as changed, and updates the row at once. The scan button
 * instead stores the line's serial and bill number in static fields of
 * ActivityStockTransferDetails and starts ActivityScanner for a result. That result returns to the
 * activity under TAG_SCANNER, so the activity, not this adapter, handles the scanned code. The
 * camera permission is checked before scanning and requested if it is missing.
 */
package com.tordaria.hdorder.Adapter;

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

import com.tordaria.hdorder.GetSet.GetSetTrnsDtls;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.Purchase.ActivityScanner;
import com.tordaria.hdorder.Ui.StockTransfer.ActivityStockTransferDetails;
import com.tordaria.hdorder.UtilHelper.DBController;

import java.util.ArrayList;

public class AdapterTransferDetails extends RecyclerView.Adapter<AdapterTransferDetails.HolderTransferDetails> {

    /**
     * Items are read at click time through the bind-time position, and the input dialog mutates
     * them directly.
     */
    ArrayList<GetSetTrnsDtls> itemList;
    Context c;
    /**
     * Local database helper used to store manually entered codes and change flags.
     */
    DBController controller;

    public AdapterTransferDetails(Context c, ArrayList<GetSetTrnsDtls> itemList) {
        this.c = c;
        this.itemList = itemList;
        controller = new DBController(c);
    }

    @NonNull
    @Override
    public HolderTransferDetails onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_transfer_details, null);
        HolderTransferDetails holderTransferDetails = new HolderTransferDetails(v);
        return holderTransferDetails;
    }

    @Override
    public void onBindViewHolder(@NonNull final HolderTransferDetails holderTransferDetails, final int position) {

        holderTransferDetails.pnm.setText(itemList.get(position).getPrnm());
        // Example: a quantity of 5 is shown as "Quantity - 5".
        holderTransferDetails.qty.setText("Quantity - " + itemList.get(position).getQty());
        holderTransferDetails.serial.setText("# " + itemList.get(position).getBetno());

        //notify color
        if (itemList.get(position).getChange_stat().equals("1")) {
            // Changed locally ("1") uses the notify color, matching the transfer list; the state
            // must be non-null because equals is called on it.
            holderTransferDetails.notify.setBackgroundColor(c.getResources().getColor(R.color.notify));

        } else if (itemList.get(position).getChange_stat().equals("2")) {
            //uploaded
            holderTransferDetails.notify.setBackgroundColor(c.getResources().getColor(R.color.uploaded));
        } else {
            //no changed
            holderTransferDetails.notify.setBackgroundColor(c.getResources().getColor(R.color.white));
        }

        // The row's strip, code label and item are handed to the dialog, so a submit can update
        // them without rebinding.
        holderTransferDetails.inputBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInputDialog(itemList.get(position).getSl(), itemList.get(position).getBlno(),
                        holderTransferDetails.notify, holderTransferDetails.serial, itemList.get(position));
            }
        });

        // The static fields are set before launching the scanner, so the returning result can be
        // matched to this line and bill.
        holderTransferDetails.scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //scan
                ActivityStockTransferDetails.finalProductSl = itemList.get(position).getSl();
                ActivityStockTransferDetails.finalBillNo = itemList.get(position).getBlno();
                openScanner();

            }
        });

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }


    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        return i;
    }

    public class HolderTransferDetails extends RecyclerView.ViewHolder {

        /**
         * scanBtn is a TextView used as a button.
         */
        public TextView pnm, qty, scanBtn, serial;
        public View notify, inputBtn;

        public HolderTransferDetails(@NonNull View itemView) {
            super(itemView);
            pnm = itemView.findViewById(R.id.pnm);
            qty = itemView.findViewById(R.id.qty);
            scanBtn = itemView.findViewById(R.id.scanBtn);
            notify = itemView.findViewById(R.id.notify);
            inputBtn = itemView.findViewById(R.id.inputBtn);
            serial = itemView.findViewById(R.id.serial);
            serial.setSelected(true);

        }
    }


    //open scanner
    final int MULTIPLE_PERMISSIONS = 1;
    /**
     * Only the camera permission is requested, with request code MULTIPLE_PERMISSIONS (1).
     */
    String[] permissions = {android.Manifest.permission.CAMERA};

    /**
     * The context must be an Activity, because both startActivityForResult and requestPermissions
     * are called on it through a cast.
     */
    public void openScanner() {
        if (checkPermission(android.Manifest.permission.CAMERA)) {
            //open scan
            Intent intent = new Intent(c, ActivityScanner.class);
            ((Activity) c).startActivityForResult(intent, ActivityStockTransferDetails.TAG_SCANNER);
        } else {
            // On denial the method shows a toast and asks for the permission; the answer goes to
            // the activity, and this call returns without opening the scanner.
            Toast.makeText(c, "Camera Permission Required", Toast.LENGTH_SHORT).show();
            //call permission
            ActivityCompat.requestPermissions((Activity) c, permissions, MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * True only when the permission is PERMISSION_GRANTED for this context.
     */
    private boolean checkPermission(String permission) {
        int result = ContextCompat.checkSelfPermission(c, permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Builds a dialog asking for a product code; productsl and billno identify the rows to update,
     * and notify, serial and item are the on-screen row to refresh.
     */
    private void showInputDialog(final String productsl, final String billno,
                                 final View notify, final TextView serial, final GetSetTrnsDtls item) {

        LayoutInflater factory = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view1 = factory.inflate(R.layout.layout_transfer_input, null);
        final TextView closeBtn = view1.findViewById(R.id.closeBtn);
        final TextView submitBtn = view1.findViewById(R.id.submitBtn);
        final EditText productCode = view1.findViewById(R.id.productCode);

        // Back press closes the dialog because it is cancelable, but a touch outside does not.
        AlertDialog.Builder builder = new AlertDialog.Builder(c, R.style.CustomDialog);
        builder.setView(view1);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pCode = productCode.getText().toString().trim();
                // The input is trimmed, so whitespace alone counts as empty; in that case an
                // inline error is shown and the dialog stays open.
                if (pCode.equals("")) {
                    productCode.setError("Please enter product code");
                } else {
                    //set product code
                    controller.updateTransferProductBarcode(productsl, pCode); //product changed
                    // After the code is saved, the line and its transfer are both flagged "1", so
                    // the transfer list colors it as changed when it is next bound from the
                    // database.
                    controller.updateTransferProductChangeStat(productsl, "1");
                    controller.updateTransferChangeStat(billno, "1");
                    // The in-memory item is updated too, so a later bind of this row shows the new
                    // code and the notify color.
                    item.setBetno(pCode);
                    item.setChange_stat("1");
                    notify.setBackgroundColor(c.getResources().getColor(R.color.notify));
                    dialog.dismiss();
                    serial.setText("# " + pCode);
                }
            }
        });

        dialog.show();
    }

}
