package com.calrenor.sdk.apis.v3.common;

import java.io.Serializable;

/**
 * Font of a text field: its name, its point size and that size scaled to the page.
 */
public class Font implements Serializable {
    private String name;
    private int size;
    private float embedded_size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public float getEmbedded_size() {
        return embedded_size;
    }

    public void setEmbedded_size(float embedded_size) {
        this.embedded_size = embedded_size;
    }
}
