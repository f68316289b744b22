/*
 * Holds the size, font and input limits of a multiline text field, each a plain field with a
 * getter and setter. SpacingStyles extends it and reads the placeholder through getPlaceholder.
 */
package com.calrenor.style;

/**
 * Multiline text field settings, with the defaults of the other text styles: maxLength 1000,
 * height 22, width 127, fontSize 12, "HELVETICA", not mandatory. The placeholder has no default.
 */
public class PositionStyles {

    private int maxLength = 1000;
    private int height = 22;
    private int width = 127;
    private int fontSize = 12;
    private String fontName = "HELVETICA";
    /**
     * Stays null until set, and SpacingStyles shows its default text in that case.
     */
    private String placeholder;
    /**
     * Starts false, so a new field can be left empty.
     */
    private boolean mandatory;

    public int getMaxLength() {
        return maxLength;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getFontName() {
        return fontName;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMaxLength(int maxLength) {
        // No range is checked here, so zero or a negative value is stored as given.
        this.maxLength = maxLength;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }
}
