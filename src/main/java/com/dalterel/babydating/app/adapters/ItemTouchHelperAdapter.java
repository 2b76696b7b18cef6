/*
 * Callbacks for moving an item and dismissing one, by position.
 */
package com.dalterel.babydating.app.adapters;

public interface ItemTouchHelperAdapter
{
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
