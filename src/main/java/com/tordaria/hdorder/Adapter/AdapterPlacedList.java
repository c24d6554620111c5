/*
 * Binds each line of a shared list to a row of three text views: row number, product name and
 * quantity. The adapter keeps no copy; it reads the list on every bind and count, so any change
 * the screen makes shows only after it notifies the adapter. HolderPlacedItem supplies the num,
 * pnm and pqty views that the bind fills.
 */
package com.tordaria.hdorder.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hdorder.GetSet.GetSetPlacedList;
import com.tordaria.hdorder.Holder.HolderPlacedItem;
import com.tordaria.hdorder.R;

import java.util.ArrayList;

/**
 * The lines of the older place-order screen: row number, product and quantity. It shares the
 * screen's list, which the screen fills and then notifies.
 */
public class AdapterPlacedList extends RecyclerView.Adapter<HolderPlacedItem> {

    /**
     * The caller's own list, kept by reference: the screen adds to it and the adapter sees that.
     */
    ArrayList<GetSetPlacedList> itemList;

    public AdapterPlacedList(Context ctx, ArrayList<GetSetPlacedList> itemList) {
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public HolderPlacedItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params are built.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_placed_item, parent, false);
        return new HolderPlacedItem(v);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderPlacedItem holder, int position) {
        // position comes from RecyclerView and stays below getItemCount(), so this get stays in
        // range while the list and the notifications agree.
        GetSetPlacedList item = itemList.get(position);
        // num is a String, so this is the text overload of setText. An int here would be read as a
        // resource id.
        holder.num.setText(item.getNum());
        holder.pnm.setText(item.getProduct_name());
        holder.pqty.setText(item.getQuantity());
    }

    @Override
    public int getItemCount() {
        // Read fresh on each call, so the row count follows the shared list once the adapter is
        // notified.
        return itemList.size();
    }
}
