package com.calrenor.common.progress;

/**
 * An adapter whose rows can be reordered by dragging.
 */
public interface ItemTouchCallback {

    /**
     * Called for each step of a drag.
     */
    boolean moveItem(int fromPosition, int toPosition);

    /**
     * Called once the dragged row is dropped.
     */
    void persistOrder();

    void removeAt(int position);
}
