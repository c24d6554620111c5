/*
 * Draws a horizontal divider drawable under every child view currently laid out in a RecyclerView.
 * The constructor loads the drawable once, and onDrawOver reuses that one instance for each row on
 * every draw pass.
 */
package com.tordaria.hdorder.UtilHelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hdorder.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;


    public DividerItemDecoration(Context context) {
        mDivider = context.getResources().getDrawable(R.drawable.line_divider);
    }

    /**
     * Runs after the children are drawn, so dividers paint over item content. For a child whose
     * bottom is 200, with bottomMargin 8 and a 2px drawable, the divider covers 208 to 210 across
     * the padded width.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Divider sits directly below each child, spanning the padded width
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
