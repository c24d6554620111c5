/*
 * Caches the six TextViews of one due-list row so a RecyclerView adapter can fill them without
 * repeating the lookups on each rebind.
 */
package com.tordaria.hdorder.Holder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tordaria.hdorder.R;

public class HolderDueList extends RecyclerView.ViewHolder {

    public TextView party;
    public TextView brand;
    public TextView ref_no;
    public TextView dttm;
    public TextView over_due;
    public TextView amount;

    public HolderDueList(View itemView) {
        // Each lookup returns null if the row lacks that id, so the passed view must contain all
        // six.
        super(itemView);
        party = itemView.findViewById(R.id.party);
        brand = itemView.findViewById(R.id.brand);
        ref_no = itemView.findViewById(R.id.ref_no);
        dttm = itemView.findViewById(R.id.dttm);
        over_due = itemView.findViewById(R.id.over_due);
        amount = itemView.findViewById(R.id.amount);
    }
}
