/*
 * Shows a list of rate charts, one row per entry, reading the list it was given each time a row is
 * bound. Rows are inflated from item_rate_chart and held by the inner holder. Binding sets two
 * texts per row. The other fields of the entry, such as sl, are not read here.
 */
package com.tordaria.hdorder.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hdorder.GetSet.GetSetRateChart;
import com.tordaria.hdorder.R;

import java.util.ArrayList;

/**
 * Lists the rate charts: each row shows the chart's title and the name of its type (typ_nm).
 */
public class AdapterRateChart extends RecyclerView.Adapter<AdapterRateChart.HolderRateChart> {

    /**
     * Kept by reference, not copied, so the owner can fill it later and then call
     * notifyDataSetChanged.
     */
    ArrayList<GetSetRateChart> itemList;

    public AdapterRateChart(Context c, ArrayList<GetSetRateChart> itemList) {
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public HolderRateChart onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is not attached here (false); RecyclerView adds it when it places the holder.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rate_chart, parent, false);
        return new HolderRateChart(v);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderRateChart holder, int position) {
        // Each bind overwrites both texts, so a recycled row never keeps an earlier chart's title
        // or type.
        GetSetRateChart item = itemList.get(position);
        holder.title.setText(item.getTitle());
        holder.type.setText(item.getTyp_nm());
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * An inner, non-static class, so each holder also holds a reference to its adapter. It looks
     * up the two views once per inflated row, so a bind does no view search.
     */
    public class HolderRateChart extends RecyclerView.ViewHolder {
        public TextView title, type;

        public HolderRateChart(View v) {
            super(v);
            // The ids must exist in item_rate_chart; if one is missing, the field is null and the
            // bind fails on setText.
            title = v.findViewById(R.id.title);
            type = v.findViewById(R.id.type);
        }
    }
}
