/*
 * Feeds a RecyclerView with stock rows, each showing brand, category, model and quantity from a
 * GetSetViewStock, plus an optional progress-bar footer for paged loading. Every method works on
 * the same itemList and the isLoadingAdded flag. addLoadingFooter appends a blank placeholder and
 * sets the flag, after which getItemViewType treats the last position as the footer. Before add or
 * addAll append the next page, callers must call removeLoadingFooter. Otherwise the flag would
 * mark the new last row as the footer, and the blank placeholder would be bound as an ordinary
 * stock row.
 */
package com.tordaria.hdorder.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hdorder.GetSet.GetSetViewStock;
import com.tordaria.hdorder.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterViewStock extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder; they only need to differ from each other.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    Context c;
    /**
     * True while the last entry of itemList is the blank footer placeholder; set only by
     * addLoadingFooter and cleared by removeLoadingFooter, clear and clearAll.
     */
    private boolean isLoadingAdded = false;

    /**
     * Each adapter has its own list, made empty by the constructor.
     */
    public ArrayList<GetSetViewStock> itemList;

    public AdapterViewStock(Context c) {
        this.c = c;
        itemList = new ArrayList<>();

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        // Stays null only for a view type other than ITEM or LOADING, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM:
                // attachToRoot is false because RecyclerView attaches the inflated row to the
                // parent itself.
                View v1 = inflater.inflate(R.layout.item_view_stock, parent, false);
                viewHolder = new HolderStock(v1);
                break;
            case LOADING:
                View v2 = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(v2);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        // The casts below rely on onCreateViewHolder having built the holder class that matches
        // this same view type for this position.
        switch (getItemViewType(position)) {
            case ITEM:
                HolderStock stockHolder = (HolderStock) holder;
                // Brand and model get a label prefix while category and quantity are shown bare;
                // for example getCat() returning Oak shows Brand - Oak.
                stockHolder.brand.setText("Brand - "+itemList.get(position).getCat());
                stockHolder.category.setText(itemList.get(position).getScat());
                stockHolder.model.setText("Model - "+itemList.get(position).getPnm());
                stockHolder.qty.setText(itemList.get(position).getStock());
                break;

            case LOADING:
                LoadingVH loadingVH = (LoadingVH) holder;
                loadingVH.progress.setVisibility(View.VISIBLE);  //Use this to show loads show or hide progress bar
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Reports zero rows if the public itemList field has been replaced with null.
        return (itemList == null) ? 0 : itemList.size() ;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with five entries and a footer added, position 4 is LOADING and positions 0 to
        // 3 are ITEM; without the flag all five are ITEM.
        return (position == itemList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public void add(GetSetViewStock r) {
        itemList.add(r);
        // Notifies only the appended index, so rows already on screen are not rebound.
        notifyItemInserted(itemList.size() - 1);
    }

    public void addAll(List<GetSetViewStock> stockList) {
        // Each element goes through add, so an n-item page raises n single-insert notifications; a
        // null list throws NullPointerException in the loop.
        for (GetSetViewStock result : stockList) {
            add(result);
        }
    }

    public void remove(GetSetViewStock r) {
        // indexOf matches by equals, so the first equal entry is removed; an entry not in the list
        // is ignored without notification.
        int position = itemList.indexOf(r);
        if (position > -1) {
            itemList.remove(position);
            notifyItemRemoved(position);
        }
    }
    public void clear() {
        // The flag is cleared first so that, while rows are being removed, getItemViewType no
        // longer reports the last remaining entry as a footer.
        isLoadingAdded = false;
        // Removes from the front one entry at a time, each with its own removal notification;
        // every pass shrinks the list by one, so the loop ends at zero.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }
    public void clearAll() {
        isLoadingAdded = false;
        // Drops everything in one step and signals a full refresh instead of per-row removals.
        itemList.clear();
        notifyDataSetChanged();
    }
    public boolean isEmpty() {
        return getItemCount() == 0;
    }
    /**
     * The flag is set before the placeholder is appended, so the insert notification already sees
     * the new last position as LOADING.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new GetSetViewStock());
    }
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        // Expects the footer to be the last entry; on an empty list getItem(-1) throws
        // IndexOutOfBoundsException.
        int position = itemList.size() - 1;
        GetSetViewStock result = getItem(position);
        if (result != null) {
            itemList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public GetSetViewStock getItem(int position) {
        return itemList.get(position);
    }

    /**
     * Looks up the row's views once at creation so that each bind only sets their text.
     */
    protected class HolderStock extends RecyclerView.ViewHolder {

        public TextView category, brand,model,qty;
        public LinearLayout content;

        public HolderStock(View view) {
            super(view);

            category = view.findViewById(R.id.category);
            brand = view.findViewById(R.id.brand);
            model = view.findViewById(R.id.model);
            qty = view.findViewById(R.id.qty);
            content = view.findViewById(R.id.content);
        }
    }

    /**
     * Holds the progress bar that onBindViewHolder makes visible for the footer row.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {
        private ProgressBar progress;

        public LoadingVH(View itemView) {
            super(itemView);
            progress = itemView.findViewById(R.id.progress);
        }
    }

}
