/*
 * Stands in for com.google.android.gms.drive.DriveContents of Play services Drive (an interface
 * there, a plain class here).
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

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

    /** Nothing is held open for the local copy, so there is nothing to let go of. */
    public void discard(GoogleApiClient apiClient) {
    }
}
