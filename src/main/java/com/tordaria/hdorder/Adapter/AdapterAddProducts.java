/*
 * Shows the caller's product list as rows of text, each with a delete button that asks for
 * confirmation in an AlertView dialog before the row is removed. The adapter keeps the list object
 * it was given, so removals made through removeAt are seen by the caller. A confirmed delete may
 * first call DBController to drop the stored row; removeAt then updates the list, notifies the
 * RecyclerView and, once the list is empty, toggles two buttons on the host screen. The context is
 * cast to both Activity and AppCompatActivity, so it must be an activity of that kind.
 */
package com.tordaria.hdorder.Adapter;

import android.app.Activity;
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

import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.AlertView;
import com.irozon.alertview.interfaces.AlertActionListener;
import com.irozon.alertview.objects.AlertAction;
import com.tordaria.hdorder.GetSet.GetSetProduct;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.DBController;

import java.util.ArrayList;

public class AdapterAddProducts extends RecyclerView.Adapter<AdapterAddProducts.HolderAddProducts> {
    Context c;
    ArrayList<GetSetProduct> itemList;
    /**
     * Built from the context in the constructor; in this adapter it is used only to delete a row's
     * stored copy when a removal is confirmed.
     */
    DBController controller;

    public AdapterAddProducts(Context context, ArrayList<GetSetProduct> productList) {
        this.c = context;
        this.itemList = productList;
        controller=new DBController(c);
    }

    @NonNull
    @Override
    public AdapterAddProducts.HolderAddProducts onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_products,null);
        HolderAddProducts holder = new HolderAddProducts(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final AdapterAddProducts.HolderAddProducts holder, final int position) {
        // The delete handler below keeps this bind-time position; the notifyItemRangeChanged call
        // in removeAt causes later rows to be bound again, so their handlers get fresh positions.
        final GetSetProduct item=itemList.get(position);

        // Row text joins sl, category and model, e.g. sl 3, category Pump and model A1 give "3]
        // Pump (A1)".
        holder.name.setText(item.getSl()+"] "+item.getCategoryName()+" ("+item.getModelName()+")");

        holder.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertView alert = new AlertView("Delete this Item ?", "", AlertStyle.DIALOG);
                alert.addAction(new AlertAction("Yes", AlertActionStyle.NEGATIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {
                        // A purchase's row is removed from the temporary table by its temporary
                        // serial and from the list; an opening's row has none and lives in the
                        // list only. A row with an empty serial stays and a toast is shown.
                        if (item.getTsl() == null) {
                            removeAt(position);
                        } else if (!item.getTsl().equals("")){
                            controller.deleteTemporaryPurchase(item.getTsl());
                            removeAt(position);
                        } else {
                            Toast.makeText(c, "Something Wrong Happened!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
                // The No action's handler is empty, so choosing it changes neither the list nor
                // the database.
                alert.addAction(new AlertAction("No", AlertActionStyle.DEFAULT, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {
                    }
                }));
                // Throws ClassCastException unless the context given to the constructor is an
                // AppCompatActivity.
                alert.show((AppCompatActivity) c);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class HolderAddProducts extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageButton delBtn;

        public HolderAddProducts(@NonNull View itemView) {
            super(itemView);
            name=itemView.findViewById(R.id.name);
            delBtn=itemView.findViewById(R.id.delBtn);
        }
    }

    /**
     * Precondition: position must lie within the list, or ArrayList.remove throws
     * IndexOutOfBoundsException. For a list of 5 with position 1, the item is removed, the removal
     * is notified at 1, and rows from position 1 onward are marked changed and bound again.
     */
    public void removeAt(int position) {
        itemList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position,itemList.size());
        // Once no rows are left, the screen (purchase or opening) hides its second add button and
        // shows the first one again.
        if (itemList.size()<1){
            ((Activity) c).findViewById(R.id.addNewBtn2).setVisibility(View.GONE);
            ((Activity) c).findViewById(R.id.addNewBtn1).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so a holder created for one position is only reused for
     * that same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
