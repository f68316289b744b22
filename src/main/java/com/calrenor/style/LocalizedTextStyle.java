/*
 * Plain mutable settings object. Each setter writes the field its getter reads, starting from the
 * defaults below. getPlaceholder returns the set text, or while it is null a string resource
 * looked up through the given context, so setPlaceholder(null) restores the default.
 */
package com.calrenor.style;

import android.content.Context;

import com.calrenor.common.ResourceIds;

public class LocalizedTextStyle {

    /**
     * Exposed through getMaxLength and setMaxLength, default 1000.
     */
    private int timeout=1000;
    private int size=22;
    /**
     * Exposed as the width, default 127.
     */
    private int maxValue=127;
    /**
     * Exposed as the font size, default 12.
     */
    private int padding=12;
    private String fontFamily="HELVETICA";
    private String text=null;
    private boolean enabled;
    public int getMaxLength() {
        return timeout;
    }

    public int getHeight() {
        return size;
    }

    public int getWidth() {
        return maxValue;
    }

    public int getFontSize() {
        return padding;
    }

    public String getFontName() {
        return fontFamily;
    }

    public String getPlaceholder(Context context)
    {
        if(text==null)
        {
            // Looked up on every call, so it follows the context's current configuration.
            return context.getString(ResourceIds.localizedTextStyleDefaultText);
        }

        return text;
    }


    public boolean isMandatory() {
        return enabled;
    }


    public void setMaxLength(int timeout) {
        this.timeout = timeout;
    }

    public void setHeight(int size) {
        this.size = size;
    }

    public void setWidth(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setFontSize(int padding) {
        this.padding = padding;
    }

    public void setFontName(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setPlaceholder(String text) {
        this.text = text;
    }

    public void setMandatory(boolean enabled) {
        this.enabled = enabled;
    }

}
