/*
 * Every row gets the fixed left, top, right and bottom insets. getItemOffsets then adds the start
 * spacing on the side facing the list's start (left when horizontal, top when vertical) and the
 * end spacing on the far side. The orientation is read from the layout manager on each call, so
 * switching orientation needs no new decoration.
 */
package com.dalterel.babydating.views;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing around the rows of a linear list: left, top, right and bottom on every row, and a start
 * and an end spacing before the first row and after the last, when asked. The one-spacing form puts
 * it between rows.
 */
public class LinearSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int mLeft;
    private final int mTop;
    private final int mRight;
    private final int mBottom;
    private final int mStart;
    private final int mEnd;
    private final boolean mIncludeStart;
    private final boolean mIncludeEnd;
    private final boolean mBetween;

    public LinearSpacingItemDecoration(int spacing, boolean includeStart, boolean includeEnd) {
        // In the between form, the spacing becomes the start offset of every row after the first,
        // so adjacent rows are one spacing apart rather than two.
        this(0, 0, 0, 0, spacing, spacing, includeStart, includeEnd, true);
    }

    public LinearSpacingItemDecoration(int left, int top, int right, int bottom, int start, int end,
                                       boolean includeStart, boolean includeEnd) {
        this(left, top, right, bottom, start, end, includeStart, includeEnd, false);
    }

    /**
     * between decides whether rows after the first also receive the start spacing. Only the
     * one-spacing constructor sets it.
     */
    private LinearSpacingItemDecoration(int left, int top, int right, int bottom, int start, int end,
                                        boolean includeStart, boolean includeEnd, boolean between) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        mStart = start;
        mEnd = end;
        mIncludeStart = includeStart;
        mIncludeEnd = includeEnd;
        mBetween = between;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Any layout manager that is not a LinearLayoutManager is treated as vertical.
        // GridLayoutManager extends LinearLayoutManager, so its orientation is read too.
        boolean horizontal = parent.getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL;
        // Example: spacing 16 with includeStart false in the between form gives row 0 an offset of
        // 0 and each later row 16. In the eight-value form, only row 0 can receive mStart.
        int start = position == 0 ? (mIncludeStart ? mStart : 0) : (mBetween ? mStart : 0);
        // Only the last row can receive the end spacing. In the between form, rows are already
        // separated by their start spacing.
        int end = position == state.getItemCount() - 1 && mIncludeEnd ? mEnd : 0;
        // set replaces the offsets already in outRect before the start and end are added.
        outRect.set(mLeft, mTop, mRight, mBottom);
        if (horizontal) {
            outRect.left += start;
            outRect.right += end;
        } else {
            outRect.top += start;
            outRect.bottom += end;
        }
    }
}
