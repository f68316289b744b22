package com.calrenor.imageloader;

import android.content.Context;

import java.io.File;

/**
 * Downloaded images on disk for ImageLoader, one file per URL in the app's cache directory.
 */
public class FileImageCache {

    private final File cacheDir;

    public FileImageCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    /**
     * The file an image of the URL is (or will be) stored in; it need not exist yet.
     */
    public File getFile(String url) {
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
