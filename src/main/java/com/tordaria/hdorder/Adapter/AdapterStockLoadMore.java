/*
 * Shows stock entries page by page, with a footer row that shows either loading progress or a
 * retry prompt. While loading, the list holds the real entries plus one blank GetSetStock at the
 * end. isLoadingAdded makes getItemViewType treat that last position as the footer, and
 * onBindViewHolder then shows the spinner or the error text depending on retryPageLoad. The caller
 * adds a page with addAll and shows progress with addLoadingFooter. removeLoadingFooter must come
 * before new entries are appended, because entries added while the footer is present land after
 * the blank item, which would then bind as an ordinary row. Retry taps go back to the hosting
 * context through PaginationAdapterCallback.
 */
package com.tordaria.hdorder.Adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.hdorder.GetSet.GetSetStock;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.PaginationAdapterCallback;

import java.util.ArrayList;
import java.util.List;

public class AdapterStockLoadMore extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    Context mContext;
    public static ArrayList<GetSetStock> itemList;
    private KProgressHUD hud;
    /**
     * View type codes returned by getItemViewType; any other value makes onCreateViewHolder return
     * null.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    /**
     * True while the last list element is the blank footer entry.
     */
    private boolean isLoadingAdded = false;
    /**
     * When true, the footer shows the error layout instead of the spinner.
     */
    private boolean retryPageLoad = false;

    private String errorMsg;
    private PaginationAdapterCallback mCallback;

    public AdapterStockLoadMore(Context ctx){
        this.mContext = ctx;
        hud = KProgressHUD.create(ctx).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false).setDimAmount(0.5f);
        // The context must implement PaginationAdapterCallback, or this cast throws
        // ClassCastException at construction.
        mCallback = (PaginationAdapterCallback) ctx;
        // itemList is static, so each new adapter replaces the shared list with an empty one for
        // all instances.
        itemList = new ArrayList<>();
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM:
                View viewItem = inflater.inflate(R.layout.item_stock, parent, false);
                viewHolder = new ItemVH(viewItem);
                break;
            case LOADING:
                View viewLoading = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(viewLoading);
                break;
        }
        return viewHolder;
    }

    protected class ItemVH extends RecyclerView.ViewHolder {

        public TextView catbrand, product, stock;
        public LinearLayout itemLayout;
        public ItemVH(View itemView) {
            super(itemView);

            catbrand = itemView.findViewById(R.id.catbrand);
            product = itemView.findViewById(R.id.product);
            stock = itemView.findViewById(R.id.stock);
            itemLayout = itemView.findViewById(R.id.itemLayout);

        }
    }

    protected class LoadingVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ProgressBar mProgressBar;
        private ImageButton mRetryBtn;
        private TextView mErrorTxt;
        private LinearLayout mErrorLayout;

        public LoadingVH(View itemView) {
            super(itemView);

            mProgressBar = itemView.findViewById(R.id.loadmore_progress);
            mRetryBtn = itemView.findViewById(R.id.loadmore_retry);
            mErrorTxt = itemView.findViewById(R.id.loadmore_errortxt);
            mErrorLayout = itemView.findViewById(R.id.loadmore_errorlayout);

            mRetryBtn.setOnClickListener(this);
            mErrorLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.loadmore_retry:
                case R.id.loadmore_errorlayout:
                    // Switches the footer back to the spinner before asking the host to reload the
                    // page.
                    showRetry(false, null);
                    mCallback.retryPageLoad();
                    break;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case ITEM:
                ItemVH itemVH = (ItemVH) holder;

                // Rows alternate by position: the first row gets row2, the second row1, and so on.
                if ((position + 1) % 2 == 0) {
                    itemVH.itemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.row1));
                } else {
                    itemVH.itemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.row2));
                }

                itemVH.catbrand.setText(itemList.get(position).getCategory()+" ("+ itemList.get(position).getBrand()+")");
                itemVH.product.setText(itemList.get(position).getProduct());
                itemVH.stock.setText(itemList.get(position).getStock());
                break;
            case LOADING:
                LoadingVH loadingVH = (LoadingVH) holder;
                if (retryPageLoad) {
                    loadingVH.mErrorLayout.setVisibility(View.VISIBLE);
                    loadingVH.mProgressBar.setVisibility(View.GONE);

                    loadingVH.mErrorTxt.setText(
                            errorMsg != null ?
                                    errorMsg :
                                    "Unknown Error Occured!");
                } else {
                    loadingVH.mErrorLayout.setVisibility(View.GONE);
                    loadingVH.mProgressBar.setVisibility(View.VISIBLE);

                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
    @Override
    public int getItemViewType(int position) {
        // Example: five entries plus the footer give size 6, so position 5 is LOADING and
        // positions 0-4 are ITEM; with isLoadingAdded false, every position is ITEM.
        return (position == itemList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }
    public void add(GetSetStock r) {
        itemList.add(r);
        notifyItemInserted(itemList.size() - 1);
    }
    public void addAll(List<GetSetStock> stockList) {
        // Each entry is added and announced separately, one insertion notice per item.
        for (GetSetStock result : stockList) {
            add(result);
        }
    }
    public void remove(GetSetStock r) {
        // indexOf finds the first element equal to r; if none matches, nothing changes.
        int position = itemList.indexOf(r);
        if (position > -1) {
            itemList.remove(position);
            notifyItemRemoved(position);
        }
    }
    public void clear() {
        // Cleared first so the footer entry, if present, is removed as an ordinary element;
        // removal runs from the front, one notification per element.
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }
    public void clearAll() {
        isLoadingAdded = false;
        itemList.clear();
        // One full refresh instead of a removal notice per item.
        notifyDataSetChanged();
    }
    public boolean isEmpty() {
        return getItemCount() == 0;
    }
    public void addLoadingFooter() {
        isLoadingAdded = true;
        // The blank entry only occupies the last slot; its fields are never bound because that
        // position reports LOADING.
        add(new GetSetStock());
    }
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        // Assumes a footer is present; on an empty list position is -1 and getItem throws
        // IndexOutOfBoundsException.
        int position = itemList.size() - 1;
        GetSetStock result = getItem(position);
        if (result != null) {
            itemList.remove(position);
            notifyItemRemoved(position);
        }
    }
    public GetSetStock getItem(int position) {
        return itemList.get(position);
    }
    public void showRetry(boolean show, @Nullable String errorMsg) {
        retryPageLoad = show;
        // Rebinds the last position, which is the footer while isLoadingAdded is true.
        notifyItemChanged(itemList.size() - 1);

        // A null message keeps the previous one; if none was ever set, the footer shows "Unknown
        // Error Occured!".
        if (errorMsg != null) this.errorMsg = errorMsg;
    }
}
