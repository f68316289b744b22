package com.calrenor.common.progress;

import com.calrenor.sdk.views.DragViews;

/**
 * Receives the start and end of dragging a DragViews.DragFieldView.
 */
public interface DragListener {

    void onDragStarted(DragViews.DragFieldView dragFieldView);

    void onDragStopped(DragViews.DragFieldView dragFieldView);
}
