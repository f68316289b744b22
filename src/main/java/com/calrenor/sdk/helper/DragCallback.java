/*
 * Connects ItemTouchHelper to the list adapter. Rows can be dragged vertically only while
 * dragEnabled is set, and each move is passed to the adapter. When the drag ends, the row is
 * unhighlighted and the adapter saves the order once.
 */
package com.calrenor.sdk.helper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.common.progress.Highlightable;
import com.calrenor.common.progress.ItemTouchCallback;

/**
 * Lets the rows of a document or recipient list be dragged up and down. Dragging is started from
 * the row's handle, not by a long press, and only while drag is enabled.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    private final ItemTouchCallback adapter;

    /**
     * This is true by default. setDragEnabled(false) makes getMovementFlags return 0, so no drag
     * can start until it is turned back on.
     */
    private boolean dragEnabled = true;

    public DragCallback(ItemTouchCallback adapter) {
        this.adapter = adapter;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long press off, a drag starts only when some caller invokes startDrag on the
        // ItemTouchHelper.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!dragEnabled) {
            return 0;
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The adapter's return value tells ItemTouchHelper whether the move took place. This may
        // run many times during a single drag.
        return adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.removeAt(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The row is highlighted only when a drag starts; other states leave it unchanged.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof Highlightable) {
            ((Highlightable) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof Highlightable) {
            ((Highlightable) viewHolder).onItemCleared();
        }
        // This runs when the drag is over, even if the row ended where it began, so the order is
        // saved once per drag rather than at each onMove.
        adapter.persistOrder();
    }
}
