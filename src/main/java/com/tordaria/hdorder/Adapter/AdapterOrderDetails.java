/*
 * Binds a list of order line items to rows of item_order_details, showing each item's number, a
 * product label and its piece count. The list is held by reference, so each later bind reads
 * whatever the creator of the adapter has put into it by then.
 */
package com.tordaria.hdorder.Adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.hdorder.GetSet.GetSetOrderDetails;
import com.tordaria.hdorder.Holder.HolderOrderDetails;
import com.tordaria.hdorder.R;

import java.util.ArrayList;

/**
 * Shows the line items of one order, from the list it was given.
 */
public class AdapterOrderDetails extends RecyclerView.Adapter<HolderOrderDetails> {

    Context mContext;
    public ArrayList<GetSetOrderDetails> itemList;
    private KProgressHUD hud;
    public AdapterOrderDetails(Context ctx, ArrayList<GetSetOrderDetails> itemList){
        this.mContext = ctx;
        this.itemList = itemList;
        hud = KProgressHUD.create(ctx).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false).setDimAmount(0.5f);
    }

    @NonNull
    @Override
    public HolderOrderDetails onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout parameters are not resolved against the
        // list.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_details, null);
        HolderOrderDetails holder = new HolderOrderDetails(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull HolderOrderDetails holder, int position) {

        holder.num.setText(itemList.get(position).getNum());
        // The label format is cat(scat) - prsl; values "A", "B" and "C" give "A(B) - C".
        holder.pnm.setText(itemList.get(position).getCat()+"("+itemList.get(position).getScat()+") - "+itemList.get(position).getPrsl());
        holder.pqty.setText(itemList.get(position).getPcs());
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
        // Each position gets its own view type, so holders are only reused for the same position.
        return position;
    }

}
