/*
 * Plain mutable settings object. Each setter writes the field its getter reads, starting from the
 * defaults below. getPlaceholder returns the set text, or while it is null a string resource
 * looked up through the given context, so setPlaceholder(null) restores the default.
 */
package com.calrenor.style;

import android.content.Context;

import com.calrenor.common.ResourceIds;

public class LabeledTextStyle {
  /**
   * Read and written through getDateFormat and setDateFormat; null until set.
   */
  private String label;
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


  public String getDateFormat() {
    return label;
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
      return context.getString(ResourceIds.labeledTextStyleDefaultText);
    }

    return text;
  }

  public boolean isMandatory() {
    return enabled;
  }


  public void setDateFormat(String label) {
    this.label = label;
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
