package com.calrenor.style;

/**
 * In-person signature settings, with the signature defaults of ShapeStyle: width 170, height 70,
 * visible true.
 */
public class BorderStyles {

    private int width = 170;
    private int height = 70;
    private boolean visible = true;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
