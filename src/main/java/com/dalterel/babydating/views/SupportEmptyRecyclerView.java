/*
 * The observer re-checks emptiness after each change, insert or remove on the current adapter.
 * setAdapter moves the observer from the old adapter to the new one, so only the attached adapter
 * drives the empty view. updateEmptyView does nothing until both an empty view and an adapter are
 * set, so setEmptyView and setAdapter may be called in either order.
 */
package com.dalterel.babydating.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that shows its empty view instead of itself while it has no rows beyond its
 * headers.
 */
public class SupportEmptyRecyclerView extends RecyclerView {
    private View mEmptyView;
    private int mHeaderNum = 0;

    /**
     * Moves and item-content changes are not handled here, since they leave the item count as it
     * is.
     */
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public SupportEmptyRecyclerView(Context context) {
        super(context);
    }

    public SupportEmptyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SupportEmptyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // Without unregistering, a replaced adapter would keep toggling this view's empty
            // state.
            oldAdapter.unregisterAdapterDataObserver(mObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        // This also runs when the adapter is null, but then it changes nothing.
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateEmptyView();
    }

    /** Rows at the top that don't count as content, such as an "add" row. */
    public void setHeaderNum(int headerNum) {
        mHeaderNum = headerNum;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (mEmptyView != null && getAdapter() != null) {
            // Example: with mHeaderNum 1 and an item count of 1 (only the header), the list counts
            // as empty.
            boolean empty = getAdapter().getItemCount() <= mHeaderNum;
            mEmptyView.setVisibility(empty ? VISIBLE : GONE);
            // With headers, the list stays visible beside the empty view so the header rows can
            // still be used. With no headers, the list hides.
            setVisibility(empty && mHeaderNum == 0 ? GONE : VISIBLE);
        }
    }
}
