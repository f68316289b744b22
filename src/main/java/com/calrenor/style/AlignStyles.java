package com.calrenor.style;

/**
 * Radio box settings: only the mandatory flag, which starts false. New radio boxes start
 * defaultWidth wide.
 */
public class AlignStyles {

    public static final int defaultWidth = 16;

    private boolean mandatory;

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }
}
