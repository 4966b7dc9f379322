package com.dalnevia.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Margins between the items of a strip: horizontalMargin before the first item and after every
 * item, verticalMargin above and below every item.
 */
public class MarginItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalMargin;
    private final int verticalMargin;

    public MarginItemDecoration(int horizontalMargin, int verticalMargin) {
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The start and end sides are swapped for right-to-left layouts.
        boolean rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // Only the first item gets a start margin; every item gets an end margin, so each gap
        // between items is one horizontalMargin wide, not two.
        int start = parent.getChildAdapterPosition(view) == 0 ? horizontalMargin : 0;

        // In a right-to-left layout the end side is the left one, so the end margin goes left and
        // the first item's start margin goes right.
        outRect.left = rtl ? horizontalMargin : start;
        outRect.right = rtl ? start : horizontalMargin;
        outRect.top = verticalMargin;
        outRect.bottom = verticalMargin;
    }
}
