/*
 * Extends the payment list adapter over a list it shares with the parent, so adding to paymentList
 * changes what the parent binds. Pages are appended with addAll. While a page loads,
 * addLoadingFooter adds an empty item as the last row, which getItemViewType reports as LOADING,
 * so it gets the progress layout and is never bound. removeLoadingFooter must remove it before the
 * next addAll, and clearAll resets both the list and the flag.
 */
package com.tordaria.hdorder.Ui.PaymentHistory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tordaria.hdorder.Adapter.AdapterPaymentHIstoryList;
import com.tordaria.hdorder.GetSet.GetSetPaymentHistoryList;
import com.tordaria.hdorder.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The paged payment list: the rows and their actions (details dialog, cancel of a pending payment)
 * are those of AdapterPaymentHIstoryList; this adds pages and a loading footer as the last row.
 */
public class AdapterNewPayHistory extends AdapterPaymentHIstoryList {
    /**
     * Must differ from every view type the parent returns, or a real row could get the progress
     * layout.
     */
    private static final int LOADING = -1;
    private final ArrayList<GetSetPaymentHistoryList> paymentList;
    private boolean isLoadingAdded = false;

    public AdapterNewPayHistory(Context context) {
        this(context, new ArrayList<>());
    }

    private AdapterNewPayHistory(Context context, ArrayList<GetSetPaymentHistoryList> paymentList) {
        super(context, paymentList);
        this.paymentList = paymentList;
    }

    @Override
    public int getItemViewType(int position) {
        // With ten payments plus the footer the size is 11, so only position 10 is LOADING, and
        // only while the flag is set.
        return (position == paymentList.size() - 1 && isLoadingAdded) ? LOADING : super.getItemViewType(position);
    }

    @Override
    @NonNull
    public HolderPaymentHistory onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != LOADING) {
            return super.onCreateViewHolder(parent, viewType);
        }
        HolderPaymentHistory footer = new HolderPaymentHistory(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false));
        // Removes any click listener on the footer row, so tapping the spinner does nothing.
        footer.itemView.setOnClickListener(null);
        return footer;
    }

    @Override
    public void onBindViewHolder(@NonNull HolderPaymentHistory holder, int position) {
        if (getItemViewType(position) != LOADING) {
            super.onBindViewHolder(holder, position);
        }
    }

    public void addAll(List<GetSetPaymentHistoryList> list) {
        int start = paymentList.size();
        paymentList.addAll(list);
        // With ten rows and a page of ten, start is 10 and rows 10 to 19 are announced; if the
        // footer were still present it would no longer be the last row.
        notifyItemRangeInserted(start, list.size());
    }

    public void addLoadingFooter() {
        isLoadingAdded = true;
        paymentList.add(new GetSetPaymentHistoryList());
        notifyItemInserted(paymentList.size() - 1);
    }

    public void removeLoadingFooter() {
        if (isLoadingAdded) {
            isLoadingAdded = false;
            paymentList.remove(paymentList.size() - 1);
            // After the removal the old last index equals the new size, which is the position
            // reported as removed.
            notifyItemRemoved(paymentList.size());
        }
    }

    public void clearAll() {
        isLoadingAdded = false;
        paymentList.clear();
        notifyDataSetChanged();
    }
}
