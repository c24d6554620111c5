/*
 * Shows a list of attendance report rows in a RecyclerView, one row per item, in list order.
 * onCreateViewHolder inflates the row layout, and HolderAtendance looks up its views once.
 * onBindViewHolder then copies five string values from the item into those views and shades the
 * row by position. The list is kept by reference, not copied, so later changes to it appear only
 * after the adapter is notified.
 */
package com.tordaria.hdorder.Ui.Attendance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.Attendance.pojo.GetSetAttendanceReport;

import java.util.ArrayList;

public class AdapterAttendanceReport extends RecyclerView.Adapter<AdapterAttendanceReport.HolderAtendance> {
    ArrayList<GetSetAttendanceReport> itemList;
    Context context;

    public AdapterAttendanceReport(Context context, ArrayList<GetSetAttendanceReport> itemList) {
        this.context=context;
        this.itemList=itemList;
    }


    @NonNull
    @Override
    public HolderAtendance onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null root means the row's root layout attributes are not resolved
        // against the RecyclerView parent.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attendance_report,null);
        return new AdapterAttendanceReport.HolderAtendance(v);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull AdapterAttendanceReport.HolderAtendance holder, int position) {

            // The position always comes from RecyclerView, so it stays within 0..getItemCount()-1
            // for this list.
            GetSetAttendanceReport item = itemList.get(position);
            holder.date.setText(item.getDate());
            holder.check_in.setText(item.getIntime());
            holder.check_out.setText(item.getOuttime());
            holder.in_penalty.setText(item.getIntmp());
            holder.out_penalty.setText(item.getOutmp());


        // Rows alternate by position parity: 0 gets row_even, 1 gets row_odd, 2 gets row_even
        // again. Both branches set a color, so a recycled holder never keeps its previous row's
        // shade.
        if (position % 2 == 0) {
            holder.content.setBackgroundColor( context.getResources().getColor(R.color.row_even) );
        } else  {
            holder.content.setBackgroundColor(context.getResources().getColor(R.color.row_odd));
        }

    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows, and a null list fails here.
        return itemList.size();
    }
    public class HolderAtendance extends RecyclerView.ViewHolder {
        public TextView date,check_in,check_out,in_penalty,out_penalty;
        public LinearLayout content;
        /**
         * The child views are found once per inflated row and reused on every rebind.
         */
        public HolderAtendance(@NonNull View view) {
            super(view);
            date= view.findViewById(R.id.date);
            check_in= view.findViewById(R.id.check_in);
            check_out= view.findViewById(R.id.check_out);
            in_penalty= view.findViewById(R.id.in_penalty);
            out_penalty= view.findViewById(R.id.out_penalty);
            content= view.findViewById(R.id.content);
        }
    }
}
