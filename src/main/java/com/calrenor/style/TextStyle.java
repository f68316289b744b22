package com.calrenor.style;

import android.content.Context;

import com.calrenor.common.ResourceIds;

/**
 * Holds text settings with fixed defaults; setters store values as given, with no range checks.
 */
public class TextStyle {

  private int timeout=1000;
  private int size=22;
  private int maxValue=127;
  private int padding=12;
  private String fontFamily="HELVETICA";
  private String text=null;
  private boolean enabled;
  /**
   * Defaults: timeout 1000, size 22, maxValue 127, padding 12, font "HELVETICA"; enabled starts
   * false.
   */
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
   * A null text falls back to the localized resource string, so setText(null) restores the default
   * rather than yielding null.
   */
  public String getText(Context context)
  {
    if(text==null)
    {
      return context.getString(ResourceIds.textStyleDefaultText);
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
