package com.calrenor.style;

/**
 * Check box settings: only the mandatory flag, which starts false.
 */
public class VisibilityStyles {

    private boolean mandatory;

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }
}
