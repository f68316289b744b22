package com.calrenor.models;

/**
 * A label with its value, shown as one row of details.
 */
public class LabelValueItem {

    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
