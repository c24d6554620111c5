/*
 * Lists the products of a purchase being edited, with a delete button on each row. Pressing delete
 * asks for confirmation. On "Yes" the product is deleted from the local database by its tsl, and
 * the row is removed from the list. When the last row goes, the edit screen's two statically held
 * add buttons are swapped so that only addNewBtn1 remains.
 */
package com.tordaria.hdorder.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.AlertView;
import com.irozon.alertview.interfaces.AlertActionListener;
import com.irozon.alertview.objects.AlertAction;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.hdorder.GetSet.GetSetShowProducts;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.Purchase.ActivityPurchaseEdit;
import com.tordaria.hdorder.UtilHelper.DBController;

import java.util.ArrayList;

public class AdapterEditProducts extends RecyclerView.Adapter<AdapterEditProducts.HolderAddProducts> {

    Context c;
    ArrayList<GetSetShowProducts> itemList;
    DBController controller;
    private KProgressHUD hud;

    public AdapterEditProducts(Context c, ArrayList<GetSetShowProducts> itemList) {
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
    public HolderAddProducts onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated with a null root, so the item XML's root layout params are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_products, null);
        HolderAddProducts listViewHolder = new HolderAddProducts(view);

        return listViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull HolderAddProducts holder, final int position) {

        // Each row is labelled sl, category and model; for example, sl 3, category "Fan" and model
        // "X1" read "3] Fan (X1)".
        final GetSetShowProducts item = itemList.get(position);

        // Set data to the holder
        holder.name.setText(item.getSl() + "] " + item.getCategoryName() + " (" + item.getModelName() + ")");

        // Set click listener for the delete button
        holder.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show confirmation alert before deletion
                AlertView alert = new AlertView("Delete this Item ?", "", AlertStyle.DIALOG);
                // "Yes" deletes the database row by its tsl first and then removes the list row at
                // the position captured when this row was bound.
                alert.addAction(new AlertAction("Yes", AlertActionStyle.NEGATIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {
                        // Delete the item from the database
                        controller.deletePurchaseProduct(item.getTsl());
                        removeAt(position);
                    }
                }));
                alert.addAction(new AlertAction("No", AlertActionStyle.DEFAULT, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {
                        // No action
                    }
                }));
                // The context must be an AppCompatActivity for this cast to succeed.
                alert.show((AppCompatActivity) c);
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
    public int getItemViewType(int position) {
        // Each position has its own view type, so holders are never reused across positions.
        return position;
    }

    /**
     * position must be a current index, or remove throws.
     */
    public void removeAt(int position) {
        // Remove the item from the itemList
        itemList.remove(position);
        // Notify the adapter that an item has been removed
        notifyItemRemoved(position);
        // Rebinding from position onward refreshes the positions captured by later rows' delete
        // handlers, which all shift down by one after the removal.
        notifyItemRangeChanged(position, itemList.size());

        // Update UI visibility based on the item count
        if (itemList.size() < 1) {
            // These static buttons belong to ActivityPurchaseEdit; once the list is empty,
            // addNewBtn1 is shown and addNewBtn2 is hidden.
            ActivityPurchaseEdit.addNewBtn2.setVisibility(View.GONE);
            ActivityPurchaseEdit.addNewBtn1.setVisibility(View.VISIBLE);
        }
    }

    // Define the HolderAddProducts class for the RecyclerView's ViewHolder
    public class HolderAddProducts extends RecyclerView.ViewHolder {

        public ImageButton delBtn;
        public TextView name;

        public HolderAddProducts(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            delBtn = itemView.findViewById(R.id.delBtn);
        }
    }
}
