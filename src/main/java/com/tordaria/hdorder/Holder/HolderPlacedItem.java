/*
 * Caches three TextViews and a delete ImageButton for one placed item row; the holder sets no
 * listener on delBtn, so whatever binds the row must attach one.
 */
package com.tordaria.hdorder.Holder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tordaria.hdorder.R;

public class HolderPlacedItem extends RecyclerView.ViewHolder {
    public TextView num;
    public TextView pnm;
    public TextView pqty;
    public ImageButton delBtn;

    public HolderPlacedItem(View itemView) {
        super(itemView);
        num = itemView.findViewById(R.id.num);
        pnm = itemView.findViewById(R.id.pnm);
        pqty = itemView.findViewById(R.id.pqty);
        delBtn = itemView.findViewById(R.id.delBtn);
    }
}
