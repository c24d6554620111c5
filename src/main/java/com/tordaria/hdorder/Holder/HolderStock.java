/*
 * Holds the three TextViews of one stock row plus its itemLayout container, all found once at
 * construction so that an adapter can set the text or change the container on each bind.
 */
package com.tordaria.hdorder.Holder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordaria.hdorder.R;

public class HolderStock extends RecyclerView.ViewHolder {

    public TextView catbrand;
    public TextView product;
    public TextView stock;
    public LinearLayout itemLayout;

    public HolderStock(View itemView) {
        super(itemView);
        catbrand = itemView.findViewById(R.id.catbrand);
        product = itemView.findViewById(R.id.product);
        stock = itemView.findViewById(R.id.stock);
        itemLayout = itemView.findViewById(R.id.itemLayout);
    }
}
