package com.calrenor.imageloader;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmaps loaded so far, by URL, for ImageLoader. The least recently used ones are dropped once
 * the cache passes an eighth of the memory the app may use.
 */
public class MemoryImageCache {

    private final Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    private final long limit = Runtime.getRuntime().maxMemory() / 8;
    private long size = 0;

    /**
     * Null when the URL was never cached or its bitmap was dropped.
     */
    public Bitmap get(String url) {
        return cache.get(url);
    }

    public synchronized void put(String url, Bitmap bitmap) {
        Bitmap old = cache.put(url, bitmap);
        if (old != null) {
            size -= old.getByteCount();
        }
        if (bitmap != null) {
            size += bitmap.getByteCount();
        }
        // Iteration order is least recently used first.
        synchronized (cache) {
            Iterator<Map.Entry<String, Bitmap>> entries = cache.entrySet().iterator();
            while (size > limit && entries.hasNext()) {
                Bitmap dropped = entries.next().getValue();
                if (dropped != null) {
                    size -= dropped.getByteCount();
                }
                entries.remove();
            }
        }
    }

    public synchronized void clear() {
        cache.clear();
        size = 0;
    }
}
