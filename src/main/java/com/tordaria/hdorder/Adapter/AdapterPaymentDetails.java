/*
 * Displays a read-only table of payment rows; each row shows the bill number, amount, discount
 * ledger, discount amount and remark from a GetSetPaymentDetails item, with backgrounds
 * alternating by position. It sends no requests: the caller owns the list and passes it to the
 * constructor, and the row count follows that list's size.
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

import com.tordaria.hdorder.GetSet.GetSetPaymentDetails;
import com.tordaria.hdorder.R;

import java.util.ArrayList;

public class AdapterPaymentDetails extends RecyclerView.Adapter<AdapterPaymentDetails.HolderPaymentDetails> {
    Context c;
    ArrayList<GetSetPaymentDetails> itemList;

    public AdapterPaymentDetails(Context c, ArrayList<GetSetPaymentDetails> itemList) {
        this.c = c;
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public HolderPaymentDetails onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        // Inflated with a null parent, so the row XML's root layout params are not applied and
        // RecyclerView assigns default ones.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_details, null);
        final HolderPaymentDetails holder = new HolderPaymentDetails(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final HolderPaymentDetails holder, final int position) {
        final GetSetPaymentDetails item = itemList.get(position);
        holder.bill.setText(item.getBlno());
        holder.amount.setText(item.getAmm());
        holder.disledger.setText(item.getDislam());
        holder.disAmount.setText(item.getDamm());
        holder.disRemark.setText(item.getRemk());

        // Even positions (0, 2, 4…) get rowEven and odd ones get rowOdd. Both branches set the
        // color, so a recycled row never keeps the stripe from its earlier position.
        if (position % 2 == 0) {
            holder.content.setBackgroundColor(c.getResources().getColor(R.color.rowEven));
        } else {
            holder.content.setBackgroundColor(c.getResources().getColor(R.color.rowOdd));
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the same index.
        return position;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Holds the five text fields and the container whose background carries the stripe color.
     */
    public class HolderPaymentDetails extends RecyclerView.ViewHolder {
        public TextView bill, amount, disledger, disAmount, disRemark;
        public LinearLayout content;

        public HolderPaymentDetails(View itemView) {
            super(itemView);
            bill = itemView.findViewById(R.id.bill);
            amount = itemView.findViewById(R.id.amount);
            disledger = itemView.findViewById(R.id.disledger);
            disAmount = itemView.findViewById(R.id.disAmount);
            disRemark = itemView.findViewById(R.id.disRemark);
            content = itemView.findViewById(R.id.content);
        }
    }
}
