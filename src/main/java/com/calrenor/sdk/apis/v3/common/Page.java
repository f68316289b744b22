package com.calrenor.sdk.apis.v3.common;

import java.io.Serializable;

/**
 * Size of a document page in page units. JSON keys: width, height.
 */
public class Page implements Serializable {
    private float width;
    private float height;

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
