package com.calrenor.models;

/**
 * One label/value row of the About list.
 */
public class InfoItem {

    private String key;
    private String value;

    public InfoItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
