/*
 * Stands in for com.google.android.gms.drive.DriveContents of Play services Drive (an interface
 * there, a plain class here).
 */
package com.google.android.gms.drive;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DriveContents {
    private final byte[] bytes;

    DriveContents(byte[] bytes) {
        this.bytes = bytes;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(bytes);
    }
}
