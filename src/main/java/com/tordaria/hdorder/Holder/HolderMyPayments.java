/*
 * Keeps the five TextViews of one payment row, found once when the holder is created and reused on
 * every bind.
 */
package com.tordaria.hdorder.Holder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tordaria.hdorder.R;

public class HolderMyPayments extends RecyclerView.ViewHolder {

    public TextView party;
    public TextView pay_date;
    public TextView pay_method;
    public TextView ref_no;
    public TextView amount;

    public HolderMyPayments(View itemView) {
        // The lookups run on the view passed in, so it must be the inflated payment row.
        super(itemView);
        party = itemView.findViewById(R.id.party);
        pay_date = itemView.findViewById(R.id.pay_date);
        pay_method = itemView.findViewById(R.id.pay_method);
        ref_no = itemView.findViewById(R.id.ref_no);
        amount = itemView.findViewById(R.id.amount);
    }
}
