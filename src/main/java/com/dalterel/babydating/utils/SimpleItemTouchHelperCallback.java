/*
 * Each drag step that crosses another row reports the source and target adapter positions to the
 * adapter's onItemMove. The adapter must reorder its data and notify. Returning true tells
 * ItemTouchHelper that the move took place, so dragging can continue from the new position.
 */
package com.dalterel.babydating.utils;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.dalterel.babydating.app.adapters.ItemTouchHelperAdapter;

/**
 * Lets the rows of a list be dragged to a new place after a long press; the adapter moves them.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grids allow drag in all four directions. Any other layout manager allows only START and
        // END, which ItemTouchHelper resolves against the layout direction, so in left-to-right
        // layouts they mean left and right.
        int dragFlags = recyclerView.getLayoutManager() instanceof GridLayoutManager
                ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END
                : ItemTouchHelper.START | ItemTouchHelper.END;
        // A swipe mask of 0 agrees with isItemViewSwipeEnabled returning false.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // getAdapterPosition can be NO_POSITION (-1) while a layout is pending, and the adapter
        // receives that value as is.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
