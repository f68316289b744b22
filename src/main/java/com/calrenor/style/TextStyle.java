/*
 * Plain mutable settings object. Each setter writes the field its getter reads, starting from the
 * defaults below; getPlaceholder's fallback resource is fetched from the given context each time
 * text is null.
 */
package com.calrenor.style;

import android.content.Context;

import com.calrenor.common.ResourceIds;

public class TextStyle {

  /**
   * Exposed through getMaxLength and setMaxLength, default 1000.
   */
  private int timeout=1000;
  /**
   * Exposed as the height, default 22.
   */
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
  /**
   * Exposed through isMandatory; false until set.
   */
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

  /**
   * A null text falls back to the localized resource string, so setPlaceholder(null) restores the
   * default rather than yielding null.
   */
  public String getPlaceholder(Context context)
  {
    if(text==null)
    {
      return context.getString(ResourceIds.textStyleDefaultText);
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
