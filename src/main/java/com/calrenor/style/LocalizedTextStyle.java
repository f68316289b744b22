package com.calrenor.style;

import android.content.Context;

import com.calrenor.common.ResourceIds;

/**
 * Text settings whose defaults match the other styles: timeout 1000, size 22, maxValue 127,
 * padding 12, "HELVETICA"; enabled false.
 */
public class LocalizedTextStyle {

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
     * Returns the stored text, or the localized default resource string while text is null; the
     * context is needed only for that fallback.
     */
    public String getText(Context context)
    {
        if(text==null)
        {
            return context.getString(ResourceIds.localizedTextStyleDefaultText);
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
