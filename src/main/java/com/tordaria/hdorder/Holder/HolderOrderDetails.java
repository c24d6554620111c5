/*
 * Holds the num, pnm and pqty TextViews of one order detail row, looked up once so that binding a
 * recycled row only sets their text.
 */
package com.tordaria.hdorder.Holder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tordaria.hdorder.R;

public class HolderOrderDetails extends RecyclerView.ViewHolder {

    public TextView num;
    public TextView pnm;
    public TextView pqty;

    public HolderOrderDetails(View itemView) {
        super(itemView);
        num = itemView.findViewById(R.id.num);
        pnm = itemView.findViewById(R.id.pnm);
        pqty = itemView.findViewById(R.id.pqty);
    }
}
