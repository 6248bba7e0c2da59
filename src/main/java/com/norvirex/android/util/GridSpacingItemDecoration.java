/*
 * Gives each grid cell the offsets that split one spacing value evenly across columns, reading its
 * column from the adapter position less the header rows.
 */
package com.norvirex.android.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid (or list, with one column), after headerNum header rows;
 * includeEdge also puts the gap around the outer edges.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;
    private final int headerNum;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, int headerNum) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.headerNum = headerNum;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Header rows, and views with no adapter position (-1), get no offsets and keep outRect as
        // passed in.
        int position = parent.getChildAdapterPosition(view) - headerNum;
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        if (includeEdge) {
            // With 3 columns and spacing 30, the columns get left/right of 30/10, 20/20 and 10/30,
            // so each inner gap is 30 and both outer edges are 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // With 3 columns and spacing 30, the columns get 0/20, 10/10 and 20/0, so inner gaps
            // stay 30 and the outer edges get none.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
