/*
 * Shows stock entries as rows of item_stock, each with a category-and-brand label, the product and
 * its stock figure, on alternating row colors. Rows are read from the static itemList. removeAt
 * deletes from that list and tells the RecyclerView which rows moved, and getFilter wraps
 * filterList in a FilterStock linked to this adapter.
 */
package com.tordaria.hdorder.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.hdorder.Filter.FilterStock;
import com.tordaria.hdorder.GetSet.GetSetStock;
import com.tordaria.hdorder.Holder.HolderStock;
import com.tordaria.hdorder.R;

import java.util.ArrayList;

/**
 * Stock list with a filter. itemList and filterList are static and start as the same list, so
 * removing a row changes both.
 */
public class AdapterStock extends RecyclerView.Adapter<HolderStock> implements Filterable {

    Context mContext;
    public static ArrayList<GetSetStock> itemList, filterList;

    private KProgressHUD hud;
    FilterStock filter;
    public AdapterStock(Context ctx, ArrayList<GetSetStock> itemList){
        this.mContext = ctx;
        this.itemList = itemList;
        this.filterList = itemList;
        hud = KProgressHUD.create(ctx).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false).setDimAmount(0.5f);
    }

    @NonNull
    @Override
    public HolderStock onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock, null);
        HolderStock holder = new HolderStock(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull HolderStock holder, int position) {

        // Rows alternate by position: the first row gets row2, the second row1, and so on.
        if ((position + 1) % 2 == 0) {
            holder.itemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.row1));
        } else {
            holder.itemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.row2));
        }

        // Shown as category (brand); category "A" and brand "B" give "A (B)".
        holder.catbrand.setText(itemList.get(position).getCategory()+" ("+ itemList.get(position).getBrand()+")");
        holder.product.setText(itemList.get(position).getProduct());
        holder.stock.setText(itemList.get(position).getStock());
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * position must be within 0 to size-1, or ArrayList.remove throws IndexOutOfBoundsException.
     */
    public void removeAt(int position) {
        itemList.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows from position onward so their alternating colors match their new
        // positions; removing row 1 from five rows moves rows 2-4 up to 1-3 and recolors them.
        notifyItemRangeChanged(position, itemList.size());
    }

    public Filter getFilter() {
        // Created once and reused; it keeps the filterList it was given on the first call.
        if(filter==null) filter=new FilterStock(filterList, this);
        return filter;
    }

}
