/*
 * Same fields and defaults as ShapeSettings; getHeight reads the opacity field, default 70.
 */
package com.calrenor.style;

public class ShapeStyle {
  private int opacity=70;
  private int width=170;


  public int getHeight() {
    return opacity;
  }

  public int getWidth() {
    return width;
  }

  public boolean isVisible() {
    return visible;
  }

  /**
   * Declared after the getters, yet its initializer runs during construction, so isVisible returns
   * true on a new instance.
   */
  private boolean visible=true;


  public void setHeight(int opacity) {
    this.opacity = opacity;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }
}
