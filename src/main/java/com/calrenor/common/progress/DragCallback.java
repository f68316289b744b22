package com.calrenor.common.progress;

import com.calrenor.sdk.views.DragViews.DragFieldView;

/**
 * Receives the resize of a field by its handles, with the scale factors against its size when the
 * gesture began.
 */
public interface DragCallback {

    void onResizing(DragFieldView dragFieldView, float scaleX, float scaleY);

    void onDragEnded(DragFieldView dragFieldView, float scaleX, float scaleY);
}
