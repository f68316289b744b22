package com.calrenor.common.progress;

/**
 * A list row that changes its look while it is being dragged.
 */
public interface Highlightable {

    void onItemSelected();

    void onItemCleared();
}
