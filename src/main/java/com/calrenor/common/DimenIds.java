/*
 * Dimension resource ids; resolve them with Resources.getDimensionPixelSize or getDimension to get
 * sizes.
 */
package com.calrenor.common;

import com.calrenor.R;

/**
 * Dimension resource ids.
 */
public final class DimenIds {

    public static final int REQUIRED_MARKER_PADDING = R.dimen.required_marker_padding;
    public static final int REQUIRED_MARKER_TEXT_SIZE = R.dimen.required_marker_text_size;
    public static final int field_text_size = R.dimen.field_text_size;
    /**
     * REQUIRED_MARKER_TEXT_SIZE, requiredMarkerTextSize and required_marker_text_size share one
     * id, and both padding names share another, so changing either resource affects callers of
     * every alias.
     */
    public static final int requiredMarkerTextSize = R.dimen.required_marker_text_size;
    public static final int required_marker_padding = R.dimen.required_marker_padding;
    public static final int required_marker_text_size = R.dimen.required_marker_text_size;
    public static final int textSize = R.dimen.text_size;
}
