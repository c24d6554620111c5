/*
 * Binds a list of payment records to rows of item_payment_list, one record per row. Each row shows
 * the record's party, date, method, rupee-prefixed amount and reference number in the holder's
 * text views. Rows are read from the static itemList. getFilter passes the static filterList and
 * this adapter to FilterMyPayments, so a constructor call must set both lists before the adapter
 * is bound or filtered.
 */
package com.tordaria.hdorder.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.hdorder.Filter.FilterMyPayments;
import com.tordaria.hdorder.GetSet.GetSetMyPayments;
import com.tordaria.hdorder.Holder.HolderMyPayments;
import com.tordaria.hdorder.R;

import java.util.ArrayList;

/**
 * One payment per row. itemList and filterList are static, so all instances share them and the
 * newest constructor call sets both.
 */
public class AdapterMyPayments extends RecyclerView.Adapter<HolderMyPayments> implements Filterable{

    Context mContext;
    public static ArrayList<GetSetMyPayments> itemList, filterList;
    private KProgressHUD hud;
    FilterMyPayments filter;
    public AdapterMyPayments(Context ctx, ArrayList<GetSetMyPayments> itemList){
        this.mContext = ctx;
        this.itemList = itemList;
        this.filterList = itemList;
        hud = KProgressHUD.create(ctx).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false).setDimAmount(0.5f);
    }

    @NonNull
    @Override
    public HolderMyPayments onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root layout's layout parameters are not resolved against
        // the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_list, null);
        HolderMyPayments holder = new HolderMyPayments(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull HolderMyPayments holder, int position) {

        holder.party.setText(itemList.get(position).getCid());
        holder.pay_date.setText(itemList.get(position).getDt());
        holder.pay_method.setText(itemList.get(position).getPmdt());
        holder.amount.setText("\u20b9"+ itemList.get(position).getAm());
        holder.ref_no.setText(itemList.get(position).getRefno());

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type, so a holder is only reused for that same
        // position.
        return position;
    }

    @Override
    public Filter getFilter() {
        // Created once on the first call, with the filterList current at that time; later
        // constructor calls that replace the static filterList do not reach this filter.
        if(filter==null) filter=new FilterMyPayments(filterList, this);
        return filter;
    }
}
