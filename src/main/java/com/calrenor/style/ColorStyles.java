package com.calrenor.style;

/**
 * Initials field size, with the signature defaults of ShapeStyle: width 170, height 70.
 */
public class ColorStyles {

    private int width = 170;
    private int height = 70;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
