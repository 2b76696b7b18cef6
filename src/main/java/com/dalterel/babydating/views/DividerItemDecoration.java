/*
 * getItemOffsets reserves the divider's intrinsic height below each row except the last (unless
 * mShowLastDivider is set) and above row 0 when mShowFirstDivider is set. onDraw then paints the
 * drawable into exactly those reserved gaps, spanning the list's width inside its horizontal
 * padding. Both methods test the same conditions, so changing one without the other would draw
 * lines over rows or leave blank gaps.
 */
package com.dalterel.babydating.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the drawable as a line between the rows of a vertical list; also above the first row and
 * below the last when asked.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;
    private final boolean mShowFirstDivider;
    private final boolean mShowLastDivider;

    public DividerItemDecoration(Context context, @DrawableRes int drawable, boolean showFirstDivider, boolean showLastDivider) {
        mDivider = ContextCompat.getDrawable(context, drawable);
        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view that is being removed or is not yet bound has no adapter position, so it gets no
        // divider space.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (position == 0 && mShowFirstDivider) {
            outRect.top = mDivider.getIntrinsicHeight();
        }
        // Example: with 5 items and no last divider, positions 0 to 3 get a bottom gap and
        // position 4 gets none.
        if (position < state.getItemCount() - 1 || mShowLastDivider) {
            outRect.bottom = mDivider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The horizontal bounds are shared by every divider, so each line runs from padding to
        // padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == 0 && mShowFirstDivider) {
                // The top divider sits just above row 0, in the space that getItemOffsets added
                // there.
                int bottom = child.getTop();
                mDivider.setBounds(left, bottom - mDivider.getIntrinsicHeight(), right, bottom);
                mDivider.draw(canvas);
            }
            if (position < state.getItemCount() - 1 || mShowLastDivider) {
                // child.getBottom excludes the decoration offsets, so the divider fills the gap
                // reserved directly below the row.
                int top = child.getBottom();
                mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
                mDivider.draw(canvas);
            }
        }
    }
}
