package com.calrenor.style;

import android.content.Context;

import com.calrenor.R;

/**
 * Settings of a TEXT or NUMBER formatted field, with the defaults of the other text styles:
 * maxLength 1000, height 22, width 127, fontSize 12, "HELVETICA", format "TEXT", not mandatory.
 */
public class SpacingStyles {

    private int maxLength = 1000;
    private int height = 22;
    private int width = 127;
    private int fontSize = 12;
    private String fontName = "HELVETICA";
    private String formatType = "TEXT";
    private String placeholder;
    private boolean mandatory;

    public int getMaxLength() {
        return maxLength;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getFontName() {
        return fontName;
    }

    public String getFormatType() {
        return formatType;
    }

    /**
     * The placeholder the user set, or the default text while none is set.
     */
    public String getPlaceholder(Context context) {
        if (placeholder == null) {
            return context.getString(R.string.text_field_placeholder);
        }
        return placeholder;
    }

    /**
     * The placeholder the user set, null while none is set.
     */
    public String getCustomPlaceholder() {
        return placeholder;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }
}
