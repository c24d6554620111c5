/*
 * Shows a read-only ledger of due entries, one row per GetSetDueDetails, with voucher, date,
 * ledger, payment method, reference, remark, debit, credit and balance copied as text and rows
 * shaded alternately.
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

import com.tordaria.hdorder.GetSet.GetSetDueDetails;
import com.tordaria.hdorder.R;

import java.util.ArrayList;

public class AdapterDueDetails extends RecyclerView.Adapter<AdapterDueDetails.HolderDueDetails> {

    public class HolderDueDetails extends RecyclerView.ViewHolder {
        public TextView voucher, date, ledger, paymode, refno, remark, debit, credit, balance;
        public LinearLayout content;

        public HolderDueDetails(@NonNull View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            voucher = itemView.findViewById(R.id.voucher);
            date = itemView.findViewById(R.id.date);
            ledger = itemView.findViewById(R.id.ledger);
            paymode = itemView.findViewById(R.id.paymode);
            refno = itemView.findViewById(R.id.refno);
            remark = itemView.findViewById(R.id.remark);
            debit = itemView.findViewById(R.id.debit);
            credit = itemView.findViewById(R.id.credit);
            balance = itemView.findViewById(R.id.balance);
        }
    }

    Context context;
    ArrayList<GetSetDueDetails> itemList;

    /**
     * Keeps the caller's list by reference; nothing here changes it.
     */
    public AdapterDueDetails(Context context, ArrayList<GetSetDueDetails> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public HolderDueDetails onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item root's layout_ attributes are not applied.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_due_details, null);
        return new HolderDueDetails(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderDueDetails holder, int position) {
        final GetSetDueDetails item = itemList.get(position);
        holder.voucher.setText(item.getVoucher_No());
        holder.date.setText(item.getDate());
        holder.ledger.setText(item.getLedger_Name());
        holder.paymode.setText(item.getPayment_Method());
        holder.refno.setText(item.getReference_No());
        holder.remark.setText(item.getRemark());
        holder.debit.setText(item.getDebit());
        holder.credit.setText(item.getCredit());
        holder.balance.setText(item.getBalance());
        // Striping by index: positions 0, 2 and 4 use rowEven, and 1, 3 and 5 use rowOdd. The
        // colour is set on every bind because recycled holders keep their previous colour.
        if (position % 2 == 0) {
            holder.content.setBackgroundColor(context.getResources().getColor(R.color.rowEven));
        } else {
            holder.content.setBackgroundColor(context.getResources().getColor(R.color.rowOdd));
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an entry's id changes when rows move.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView never reuses one row's holder at
        // another position.
        return position;
    }

}
