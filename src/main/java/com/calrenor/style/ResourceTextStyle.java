package com.calrenor.style;

import android.content.Context;

import com.calrenor.common.ResourceIds;

/**
 * Same fields and defaults as the other text styles; only the fallback resource for getText
 * differs.
 */
public class ResourceTextStyle {

    private int timeout=1000;
    private int size=22;
    private int maxValue=127;
    private int padding=12;
    private String fontFamily="HELVETICA";
    private String text=null;
    private boolean enabled;
    public int getTimeout() {
        return timeout;
    }

    public int getSize() {
        return size;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getPadding() {
        return padding;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    /**
     * While text is null the resource string is fetched from the given context on each call, so it
     * follows the current locale; setText(null) brings this back.
     */
    public String getText(Context context)
    {
        if(text==null)
        {
            return context.getString(ResourceIds.resourceTextStyleDefaultText);
        }

        return text;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
