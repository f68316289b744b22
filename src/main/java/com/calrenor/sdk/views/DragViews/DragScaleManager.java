package com.calrenor.sdk.views.DragViews;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Container of a page's field layer. Field views are laid out against its size, and their drag
 * shadows are scaled by its current zoom.
 */
public class DragScaleManager extends FrameLayout {

    /**
     * Zoom of the content; 1 means unzoomed.
     */
    protected float scale = 1.0f;

    public DragScaleManager(Context context) {
        super(context);
    }

    public float getScale() {
        return scale;
    }
}
