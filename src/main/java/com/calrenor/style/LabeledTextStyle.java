package com.calrenor.style;

import android.content.Context;

import com.calrenor.common.ResourceIds;

/**
 * Like the other text styles but with a label and no timeout; label starts null and has no
 * fallback.
 */
public class LabeledTextStyle {
  private String label;
  private int size=22;
  private int maxValue=127;
  private int padding=12;
  private String fontFamily="HELVETICA";
  private String text=null;
  private boolean enabled;


  public String getLabel() {
    return label;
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
   * Text set to null returns the labeled-style resource string instead, so callers never get null
   * from here.
   */
  public String getText(Context context)
  {
    if(text==null)
    {
      return context.getString(ResourceIds.labeledTextStyleDefaultText);
    }

    return text;
  }

  public boolean isEnabled() {
    return enabled;
  }


  public void setLabel(String label) {
    this.label = label;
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
