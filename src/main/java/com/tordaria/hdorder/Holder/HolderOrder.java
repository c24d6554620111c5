/*
 * Caches four TextViews of one order row and turns a tap anywhere on the row into an
 * ItemClickListener call carrying the row's position.
 */
package com.tordaria.hdorder.Holder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.ItemClickListener;

public class HolderOrder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView party;
    public TextView ord_no;
    public TextView dttm;
    public TextView stat;

    public ItemClickListener itemClickListener;

    public HolderOrder(View itemView) {
        super(itemView);
        party = itemView.findViewById(R.id.party);
        ord_no = itemView.findViewById(R.id.ord_no);
        dttm = itemView.findViewById(R.id.dttm);
        stat = itemView.findViewById(R.id.stat);

        // The holder is its own click listener, so onClick runs for any tap on the row.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // setItemClickListener must be called before the first tap, otherwise itemClickListener is
        // null here and the call throws.
        itemClickListener.onItemClick(v, getLayoutPosition());
    }

    public void setItemClickListener(ItemClickListener ic) {
        this.itemClickListener = ic;
    }
}
