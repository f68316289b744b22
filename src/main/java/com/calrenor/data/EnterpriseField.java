package com.calrenor.data;

/**
 * One row of enterprise details: a field title and its value.
 */
public class EnterpriseField {

    private final String title;
    private final String value;

    public EnterpriseField(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
