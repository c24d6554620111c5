/*
 * Binds order-detail rows, each showing an entry's getCat, getScat, getPnm and getQty values in
 * four text views on alternating background colours. onCreateViewHolder inflates
 * item_my_order_details into a HolderMyOrderDetails, which looks its views up once.
 * onBindViewHolder then fills them from the list entry at the given position.
 */
package com.tordaria.hdorder.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hdorder.GetSet.GetSetMyOrderDetails;
import com.tordaria.hdorder.R;

import java.util.ArrayList;

public class AdapterMyOrderDetails extends RecyclerView.Adapter<AdapterMyOrderDetails.HolderMyOrderDetails> {

    Context c;
    ArrayList<GetSetMyOrderDetails> itemList;

    public AdapterMyOrderDetails(Context c, ArrayList<GetSetMyOrderDetails> itemList) {
        this.c = c;
        this.itemList = itemList;
    }


    @NonNull
    @Override
    public AdapterMyOrderDetails.HolderMyOrderDetails onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout;
        LayoutInflater inflater= LayoutInflater.from(parent.getContext());
        layout=inflater.inflate(R.layout.item_my_order_details,null);
        AdapterMyOrderDetails.HolderMyOrderDetails holder=new AdapterMyOrderDetails.HolderMyOrderDetails(layout);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterMyOrderDetails.HolderMyOrderDetails holder, int position) {
        final GetSetMyOrderDetails item=itemList.get(position);
        
        holder.brand.setText(item.getCat());
        holder.category.setText(item.getScat());
        holder.model.setText(item.getPnm());
        holder.qty.setText(item.getQty());

        // Rows 0, 2 and 4 get rowEven, and rows 1, 3 and 5 get rowOdd. Both branches set a colour,
        // so a reused holder never keeps the previous row's shade.
        if (position %2==0){
            holder.content.setBackgroundColor(c.getResources().getColor(R.color.rowEven));
        }
        else {
            holder.content.setBackgroundColor(c.getResources().getColor(R.color.rowOdd));
        }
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
        // Every position is its own view type, so holders are reused only for the same position.
        return position;
    }

    /**
     * The five views are looked up once per holder, so binding only sets text and colour.
     */
    public class HolderMyOrderDetails extends RecyclerView.ViewHolder{
        public TextView brand, category, model, qty;
        public LinearLayout content;

        public HolderMyOrderDetails(View v){
            super(v);

            brand= v.findViewById(R.id.brand);
            category= v.findViewById(R.id.category);
            model= v.findViewById(R.id.model);
            qty= v.findViewById(R.id.qty);
            content= v.findViewById(R.id.content);
        }
    }
}
