package com.tordaria.hdorder.UtilHelper;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a vertical list, in pixels. Callers pass (vertical_space, horizontal_space): the
 * vertical space is the inset on the left and right of each row, the horizontal space is the gap
 * between one row and the next (a horizontal strip, 1px in every caller, where the list's
 * background shows through as a separator).
 */
public class RecyclerViewMargin extends RecyclerView.ItemDecoration {
    private final int verticalSpace;
    private final int horizontalSpace;

    public RecyclerViewMargin(int verticalSpace, int horizontalSpace) {
        this.verticalSpace = verticalSpace;
        this.horizontalSpace = horizontalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = verticalSpace;
        outRect.right = verticalSpace;
        outRect.top = parent.getChildAdapterPosition(view) > 0 ? horizontalSpace : 0;
        outRect.bottom = 0;
    }
}
