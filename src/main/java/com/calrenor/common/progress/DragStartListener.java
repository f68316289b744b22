package com.calrenor.common.progress;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when a row's drag handle is touched, so the ItemTouchHelper can start dragging that row.
 */
public interface DragStartListener {

    void onDragStarted(RecyclerView.ViewHolder viewHolder);
}
