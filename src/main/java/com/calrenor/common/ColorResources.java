/*
 * Gathers colour resource ids under constants, some named differently from their resources
 * (activeColor points to active_color). Each value is an id, not a colour: resolve it with
 * ContextCompat.getColor or Resources.getColor before drawing, or the raw id is used as an ARGB
 * value.
 */
package com.calrenor.common;

import com.calrenor.R;

/**
 * Colour resource ids.
 */
public final class ColorResources {

    /**
     * The upper-case name is an ordinary resource id like the rest, and renaming disabled_stroke
     * in the resources requires changing this line.
     */
    public static final int DISABLED_STROKE = R.color.disabled_stroke;
    public static final int FIELD_TINT = R.color.field_tint;
    public static final int accent = R.color.accent;
    public static final int accent_text = R.color.accent_text;
    public static final int activeColor = R.color.active_color;
    public static final int border = R.color.border;
    public static final int checkbox_tint = R.color.checkbox_tint;
    public static final int colorControlNormal = R.color.color_control_normal;
    public static final int colorDefault = R.color.color_default;
    public static final int colorDisabled = R.color.color_disabled;
    public static final int colorEnabled = R.color.color_enabled;
    public static final int colorHighlight = R.color.color_highlight;
    public static final int completedColor = R.color.completed_color;
    public static final int defaultIndexColor = R.color.default_index_color;
    public static final int default_text = R.color.default_text;
    public static final int disabledField = R.color.disabled_field;
    public static final int disabled_field_background = R.color.disabled_field_background;
    public static final int error = R.color.error;
    /**
     * fieldStroke, FIELD_TINT and DISABLED_STROKE are three separate resources, so editing one
     * colour leaves the others unchanged.
     */
    public static final int fieldStroke = R.color.field_stroke;
    public static final int footer = R.color.footer;
    public static final int handleColor = R.color.handle_color;
    public static final int header = R.color.header;
    public static final int highlight = R.color.highlight;
    public static final int primary = R.color.primary;
    public static final int secondary = R.color.secondary;
    public static final int tint = R.color.tint;
}
