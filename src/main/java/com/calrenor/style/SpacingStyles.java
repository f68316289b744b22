package com.calrenor.style;

import android.content.Context;

import com.calrenor.R;

/**
 * Settings of a TEXT or NUMBER formatted field: those of a multiline text field, with the same
 * defaults, and a format, "TEXT" by default.
 */
public class SpacingStyles extends PositionStyles {

    private String formatType = "TEXT";

    public String getFormatType() {
        return formatType;
    }

    /**
     * The placeholder the user set, or the default text while none is set.
     */
    public String getPlaceholder(Context context) {
        if (getPlaceholder() == null) {
            return context.getString(R.string.text_field_placeholder);
        }
        return getPlaceholder();
    }

    /**
     * The placeholder the user set, null while none is set.
     */
    public String getCustomPlaceholder() {
        return getPlaceholder();
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }
}
