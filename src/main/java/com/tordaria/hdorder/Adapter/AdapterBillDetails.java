/*
 * Shows the line items of one bill as rows of text fields, one row for each GetSetBIllDetails in
 * the list passed in. The adapter keeps that list object, so entries the caller adds later appear
 * once the RecyclerView binds them; the adapter itself never notifies changes. Rows alternate
 * between two background colours by position, and a tap is forwarded only if a listener has been
 * set on the holder.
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

import com.tordaria.hdorder.GetSet.GetSetBIllDetails;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.ItemClickListener;

import java.util.ArrayList;

public class AdapterBillDetails extends RecyclerView.Adapter<AdapterBillDetails.HolderBillDetails> {
    Context c;
    ArrayList<GetSetBIllDetails> itemList;

    public AdapterBillDetails(Context context, ArrayList<GetSetBIllDetails> itemList) {
        this.c = context;
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public HolderBillDetails onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bill_details,null);
        HolderBillDetails holder = new HolderBillDetails(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterBillDetails.HolderBillDetails holder, int position) {
        // Each string is shown as received, with no formatting or arithmetic applied to the
        // amounts.
        GetSetBIllDetails item=itemList.get(position);

        holder.pnm.setText(item.getPnm());
        holder.hsn.setText(item.getHsn());
        holder.serial.setText(item.getSerial());
        holder.qty.setText(item.getQty());
        holder.rate.setText(item.getRate());
        holder.total.setText(item.getTotal());
        holder.discount.setText(item.getDis());
        holder.tax.setText(item.getTax_amm());
        holder.cgstr.setText(item.getCgst_rt());
        holder.cgstam.setText(item.getCgst_am());
        holder.sgstr.setText(item.getSgst_rt());
        holder.sgstam.setText(item.getSgst_am());
        holder.igstr.setText(item.getIgst_rt());
        holder.igstam.setText(item.getIgst_am());
        holder.netam.setText(item.getNet_am());

        // Even positions use rowEven and odd ones use rowOdd, e.g. positions 0 and 2 share one
        // colour and position 1 gets the other.
        if (position%2==0) {
            holder.content.setBackgroundColor(c.getResources().getColor(R.color.rowEven));
        } else {
            holder.content.setBackgroundColor(c.getResources().getColor(R.color.rowOdd));
        }
    }

    @Override
    public int getItemCount() {
        // Reads the caller's list size on each call, so a list filled later is counted the next
        // time the RecyclerView asks.
        return itemList.size();
    }

    /**
     * Looks up all fifteen text fields and the row container once per created view.
     */
    public class HolderBillDetails extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ItemClickListener itemClickListener;

        public TextView pnm, hsn, serial, qty, rate, total, discount, tax, cgstr, cgstam, sgstr, sgstam, igstr, igstam,netam;
        public LinearLayout content;

        public HolderBillDetails(@org.jetbrains.annotations.NotNull View itemView) {
            super(itemView);
            pnm = itemView.findViewById(R.id.pnm);
            hsn = itemView.findViewById(R.id.hsn);
            serial = itemView.findViewById(R.id.serial);
            qty = itemView.findViewById(R.id.qty);
            rate = itemView.findViewById(R.id.rate);
            total = itemView.findViewById(R.id.total);
            discount = itemView.findViewById(R.id.discount);
            tax = itemView.findViewById(R.id.tax);
            cgstr = itemView.findViewById(R.id.cgstr);
            cgstam = itemView.findViewById(R.id.cgstam);
            sgstr = itemView.findViewById(R.id.sgstr);
            sgstam = itemView.findViewById(R.id.sgstam);
            igstr = itemView.findViewById(R.id.igstr);
            igstam = itemView.findViewById(R.id.igstam);
            netam = itemView.findViewById(R.id.netam);
            content=itemView.findViewById(R.id.content);

            itemView.setOnClickListener(this);
        }

        /** A tap does nothing while no listener is set (bill lines open nothing). */
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v,getLayoutPosition());
            }
        }

        /**
         * The listener belongs to the holder, so one set here stays with the holder across
         * rebinds.
         */
        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when rows before it shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so the recycler reuses a
        // holder only for the same position.
        return position;
    }
}
