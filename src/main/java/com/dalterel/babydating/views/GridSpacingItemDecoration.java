/*
 * Turns a cell's column into left and right insets whose sums between neighbours always equal one
 * spacing. With the horizontal edge, the outer sides also get a full spacing; without it, they get
 * none. Rows are counted after the headers, so header rows never shift the column count.
 */
package com.dalterel.babydating.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * Even spacing between the cells of a grid. The first headerCount rows and the positions listed in
 * fullSpanPositions span the grid and get no spacing; the outer edges get spacing when asked.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpanCount;
    private final int mSpacing;
    private final int mHeaderCount;
    private final boolean mIncludeHorizontalEdge;
    private final boolean mIncludeVerticalEdge;
    private final List<Integer> mFullSpanPositions;

    public GridSpacingItemDecoration(int spanCount, int spacing, int headerCount, boolean includeHorizontalEdge,
                                     boolean includeVerticalEdge, List<Integer> fullSpanPositions) {
        mSpanCount = spanCount;
        mSpacing = spacing;
        mHeaderCount = headerCount;
        mIncludeHorizontalEdge = includeHorizontalEdge;
        mIncludeVerticalEdge = includeVerticalEdge;
        mFullSpanPositions = fullSpanPositions;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Positions are counted from the first row after the headers. fullSpanPositions holds
        // adapter positions, so mHeaderCount is added back for that check. NO_POSITION (-1) also
        // ends up negative and returns.
        int position = parent.getChildAdapterPosition(view) - mHeaderCount;
        if (position < 0 || mFullSpanPositions.contains(position + mHeaderCount)) {
            return;
        }
        // Example with 3 spans and spacing 30 and the edge included: the columns get left/right of
        // 30/10, 20/20 and 10/30. Without the edge they get 0/20, 10/10 and 20/0. Either way,
        // neighbouring cells sit 30 apart.
        int column = position % mSpanCount;
        if (mIncludeHorizontalEdge) {
            outRect.left = mSpacing - column * mSpacing / mSpanCount;
            outRect.right = (column + 1) * mSpacing / mSpanCount;
        } else {
            outRect.left = column * mSpacing / mSpanCount;
            outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount;
        }
        // Top spacing goes only to the first grid row, and only when the vertical edge is
        // included.
        if (position < mSpanCount && mIncludeVerticalEdge) {
            outRect.top = mSpacing;
        }
        // With the vertical edge, every cell gets bottom spacing. Without it, cells of the first
        // grid row get none and the rest do.
        if (position >= mSpanCount || mIncludeVerticalEdge) {
            outRect.bottom = mSpacing;
        }
    }
}
