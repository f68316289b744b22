package com.calrenor.common.progress;

import com.calrenor.sdk.views.DragViews.DragFieldView;

/**
 * Receives the start and end of dragging a DragFieldView.
 */
public interface DragListener {

    void onDragStarted(DragFieldView dragFieldView);

    void onDragStopped(DragFieldView dragFieldView);
}
