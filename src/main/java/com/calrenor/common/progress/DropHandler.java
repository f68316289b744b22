package com.calrenor.common.progress;

import com.calrenor.sdk.views.DragViews.DragFieldView;

/**
 * Receives a field dragged over a page and dropped on it, at the pointer position in page view
 * pixels.
 */
public interface DropHandler {

    void onDrop(DragFieldView dragFieldView, int x, int y);

    void onDragMoved(DragFieldView dragFieldView, int x, int y);
}
