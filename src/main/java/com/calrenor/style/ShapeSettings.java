/*
 * Mutable holder of three shape values. getHeight and setHeight work on the opacity field (default
 * 70); width defaults to 170 and visibility to true.
 */
package com.calrenor.style;

public class ShapeSettings {

    private int opacity=70;

    private int width=170;

    private boolean visible=true;


    public int getHeight() {
        return opacity;
    }

    public int getWidth() {
        return width;
    }

    public boolean isVisible() {
        return visible;
    }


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
