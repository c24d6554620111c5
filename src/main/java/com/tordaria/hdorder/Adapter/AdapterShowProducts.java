/*
 * Shows a read-only list of product rows, each with a serial label and the brand, category and
 * model names from a GetSetShowProducts list. The constructor's list is used as given: its size is
 * the row count, and each bind reads the entry at that position. AdapterShowPurchases builds one
 * of these inside its purchase details dialog.
 */
package com.tordaria.hdorder.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hdorder.GetSet.GetSetShowProducts;
import com.tordaria.hdorder.R;

import java.util.ArrayList;

public class AdapterShowProducts extends RecyclerView.Adapter<AdapterShowProducts.HolderShowProducts> {

    Context context;
    ArrayList<GetSetShowProducts> itemList;

    public AdapterShowProducts(Context context, ArrayList<GetSetShowProducts> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public HolderShowProducts onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_show, parent, false);
        return new HolderShowProducts(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final HolderShowProducts holder, final int position) {
        // The serial gets a ") " suffix, so a serial of 3 shows as "3) ".
        holder.sl.setText(itemList.get(position).getSl()+") ");
        holder.brand.setText(itemList.get(position).getBrandName());
        holder.category.setText(itemList.get(position).getCategoryName());
        holder.model.setText(itemList.get(position).getModelName());
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class HolderShowProducts extends RecyclerView.ViewHolder {
        public TextView sl, brand, category, model;

        /**
         * Finds the four text views once per inflated row, so binding only has to set their text.
         */
        public HolderShowProducts(View itemView) {
            super(itemView);

            sl = itemView.findViewById(R.id.sl);
            brand = itemView.findViewById(R.id.brand);
            category = itemView.findViewById(R.id.category);
            model = itemView.findViewById(R.id.model);
        }
    }
}
