package com.dalnevia.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevia.R;

/**
 * Draws one dot per page along the bottom of a horizontal, one-page-at-a-time RecyclerView; the dot
 * of the page mostly in view is highlighted. The dots sit over the pages, so the list keeps its
 * size.
 */
public class PagerDecorator extends RecyclerView.ItemDecoration {

    private static final float DOT_RADIUS_DP = 4f;
    private static final float DOT_SPACING_DP = 8f;
    private static final float BOTTOM_MARGIN_DP = 12f;

    /**
     * Density comes from the system display metrics, not from the RecyclerView's context.
     */
    private final float density = Resources.getSystem().getDisplayMetrics().density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // A single page or an empty list draws no dots.
        if (adapter == null || adapter.getItemCount() < 2) {
            return;
        }

        int count = adapter.getItemCount();
        float radius = DOT_RADIUS_DP * density;
        float step = 2 * radius + DOT_SPACING_DP * density;
        // The dots and their gaps together. For 3 pages at density 2, radius 8 px and gap 16 px: 3
        // × 16 + 2 × 16 = 80 px.
        float totalWidth = count * 2 * radius + (count - 1) * DOT_SPACING_DP * density;
        // This is the centre of the leftmost dot, centring the row: (parent width − 80) / 2 + 8.
        float startX = (parent.getWidth() - totalWidth) / 2f + radius;
        // This is the dot centre, so each dot's lowest point sits BOTTOM_MARGIN_DP above the
        // list's bottom edge.
        float y = parent.getHeight() - BOTTOM_MARGIN_DP * density - radius;

        int active = activePage(parent);
        int activeColor = ContextCompat.getColor(parent.getContext(), R.color.voxCyan);
        int inactiveColor = ContextCompat.getColor(parent.getContext(), R.color.voxGrey);
        boolean rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        for (int i = 0; i < count; i++) {
            // Pages run right to left in a right-to-left layout, and so do their dots.
            int page = rtl ? count - 1 - i : i;
            paint.setColor(page == active ? activeColor : inactiveColor);
            canvas.drawCircle(startX + i * step, y, radius, paint);
        }
    }

    /**
     * The first visible page, or the next one once more than half of it is in view.
     */
    private int activePage(RecyclerView parent) {
        // Other layout managers always highlight page 0.
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return 0;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return 0;
        }
        View firstView = layoutManager.findViewByPosition(first);
        if (firstView != null && firstView.getWidth() > 0) {
            // This is the part of the first view inside the list's bounds, clipped at both edges.
            int visible = Math.min(firstView.getRight(), parent.getWidth()) - Math.max(firstView.getLeft(), 0);
            // A 360 px page with 170 px in view gives 340 < 360, so the next page counts as
            // active. The last page never moves past itself.
            if (visible * 2 < firstView.getWidth() && first + 1 < layoutManager.getItemCount()) {
                return first + 1;
            }
        }
        return first;
    }
}
