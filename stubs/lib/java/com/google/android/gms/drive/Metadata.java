/*
 * Stands in for com.google.android.gms.drive.Metadata of Play services Drive: the members the app
 * reads, taken from the file in the drive folder.
 */
package com.google.android.gms.drive;

import java.io.File;

public class Metadata {
    private final File file;

    Metadata(File file) {
        this.file = file;
    }

    public String getTitle() {
        return file.getName();
    }

    public long getFileSize() {
        return file.length();
    }

    /** The part of the title after its last dot, or null. */
    public String getFileExtension() {
        int dot = file.getName().lastIndexOf('.');
        return dot < 0 ? null : file.getName().substring(dot + 1);
    }
}
