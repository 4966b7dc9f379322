package com.dalnevia.adapters;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same space around every item of a list or grid: left, right and below each item, and
 * above the items of the first row.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;

        // A linear layout counts as one span, so only position 0 gets top space.
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }

        // Only positions below the span count sit in the first row and get top space; with 3
        // spans, positions 0 to 2. An item without a layout position gets none.
        int position = parent.getChildLayoutPosition(view);
        outRect.top = (position != RecyclerView.NO_POSITION && position < spanCount) ? space : 0;
    }
}
