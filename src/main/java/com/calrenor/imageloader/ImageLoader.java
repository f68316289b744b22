/*
 * Loads images from a URL into ImageViews. display shows a bitmap from the memory cache at once,
 * and otherwise queues a LoadRunnable on a pool of five threads. The worker fetches from the file
 * cache or the network, stores the result in the memory cache, and posts a DisplayRunnable to the
 * handler. imageViews records the latest URL asked of each view, so any result for an older URL is
 * dropped.
 */
package com.calrenor.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.calrenor.common.AnimResources;
import com.calrenor.common.AppContext;
import com.calrenor.common.AppPreferences;
import com.calrenor.common.DrawableResources;
import com.calrenor.common.util.Logger;
import com.calrenor.sdk.views.CircularImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private MemoryImageCache memoryCache = new MemoryImageCache();
    private FileImageCache fileCache;
    /**
     * Weak keys let views that are no longer used be collected. The map is synchronized because
     * worker threads read it while display writes it.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private int placeholderResId = DrawableResources.imagePlaceholder;
    ExecutorService executor;//thread pool
    /**
     * The no-argument Handler binds to the looper of the thread that builds this loader, normally
     * the main thread, where DisplayRunnable then runs.
     */
    Handler handler = new Handler();//handler to display images
    private boolean offlineMode = false;

    public ImageLoader(Context context) {
        fileCache = new FileImageCache(context);
        executor = Executors.newFixedThreadPool(5);
    }

    /**
     * Reads the bounds first, then decodes with a power-of-two sample size. A missing file returns
     * null without logging.
     */
    private Bitmap decodeFile(File f) {
        try {
            //decode image size
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(f);
            BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
            boundsStream.close();

            //Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE = 512;
            int width_tmp = boundsOptions.outWidth, height_tmp = boundsOptions.outHeight;
            int scale = 1;
            // Halves while both halves stay at least 512. Example: 2000x1500 halves once to
            // 1000x750 (scale 2), then stops because 750/2 = 375 is below 512.
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            //decode with inSampleSize
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = scale;
            FileInputStream imageStream = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, decodeOptions);
            imageStream.close();
            return bitmap;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void display(String url, ImageView imageView, Context context, LoadCallback callback, boolean showPlaceholder) {
        if (url == null) {
            return;
        }
        // Recording the URL before the cache check makes any pending load for an earlier URL on
        // this view stale.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            submitRequest(url, imageView, true, callback);
            if (showPlaceholder) {
                imageView.setImageResource(placeholderResId);
                Animation pulseAnimation = AnimationUtils.loadAnimation(context, AnimResources.loading);
                pulseAnimation.setDuration(1000);
                imageView.startAnimation(pulseAnimation);
                if (!(imageView instanceof CircularImageView)) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            }
        }
    }

    /**
     * Blocking: runs on a pool thread. In offline mode a decodable cached file is returned without
     * using the network. Otherwise the file is downloaded again and overwrites the cached copy.
     */
    private Bitmap fetchBitmap(String url) {
        File f = fileCache.getFile(url);
        Bitmap bitmap = decodeFile(f);
        if (bitmap != null && offlineMode) {
            return bitmap;
        }
        HttpURLConnection conn = null;
        try {
            URL requestUrl = new URL(url);
            boolean writing = false;
            try {
                conn = (HttpURLConnection) requestUrl.openConnection();
                String token = AppPreferences.getDecryptedString("access_token", "");
                // With no user access token, the client-credential token is sent instead.
                if (token.isEmpty()) {
                    token = AppPreferences.getStringSetting("client_credential_access_token", "");
                }
                conn.setRequestProperty("Authorization", "Bearer " + token);
                Logger.logUrl(AppContext.getContext(), url);
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                try {
                    // Set while writing to the cache file, so that a failed copy deletes the
                    // partial file instead of leaving a broken cache entry.
                    writing = true;
                    OutputStream os = new FileOutputStream(f);
                    try {
                        writeStream(is, os);
                    } finally {
                        os.close();
                    }
                    writing = false;
                } finally {
                    is.close();
                }
                bitmap = decodeFile(f);
            } catch (IOException e) {
                e.printStackTrace();
                if (writing) {
                    f.delete();
                }
                // a failed download yields no image, even when a cached file was decoded
                bitmap = null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        } catch (final Throwable error) {
            error.printStackTrace();
            // Running out of memory empties the memory cache to free bitmaps.
            if (error instanceof OutOfMemoryError) {
                memoryCache.clear();
            }
            return null;
        }
        return bitmap;
    }

    private void submitRequest(String url, ImageView imageView, boolean bOffline, LoadCallback callback) {
        ImageRequest request = new ImageRequest(url, imageView, bOffline, callback);
        executor.submit(new LoadRunnable(request));
    }

    public void clearCache() {
        memoryCache.clear();
        fileCache.clear();
    }

    /**
     * Unlike writeStream, any exception is caught and simply ends the copy without being reported.
     */
    public void copyStream(InputStream is, OutputStream os) {
        try {
            final byte[] buf = new byte[1024];

            while (true) {
                final int count = is.read(buf, 0, buf.length);

                if (count == -1) {
                    break;
                }
                os.write(buf, 0, count);
            }
        } catch (Exception ex) {
        }
    }

    private void writeStream(InputStream is, OutputStream os) throws IOException {
        final byte[] buf = new byte[1024];
        int count;
        while ((count = is.read(buf, 0, buf.length)) != -1) {
            os.write(buf, 0, count);
        }
    }

    /**
     * A request is stale once its view has been given a different URL, or its entry has left the
     * weak map.
     */
    boolean isStale(ImageRequest request) {
        String imageUrl = imageViews.get(request.view);
        return imageUrl == null || !imageUrl.equals(request.url);
    }

    public void displayImage(String url, ImageView imageView, Context context, boolean showPlaceholder) {
        display(url, imageView, context, null, showPlaceholder);
    }

    public void displayImageWithCallback(String url, ImageView imageView, Context context, boolean showPlaceholder, LoadCallback callback) {
        display(url, imageView, context, callback, showPlaceholder);
    }

    public void setOfflineMode(boolean bOffline) {
        offlineMode = bOffline;
    }

    class LoadRunnable implements Runnable {
        ImageRequest request;

        LoadRunnable(ImageRequest imageRequest) {
            request = imageRequest;
        }

        @Override
        public void run() {
            try {
                if (isStale(request)) {
                    return;
                }
                Bitmap bmp = fetchBitmap(request.url);
                // The bitmap is cached before the second staleness check, so a result that is no
                // longer shown still serves later requests.
                memoryCache.put(request.url, bmp);
                if (isStale(request)) {
                    return;
                }
                DisplayRunnable bd = new DisplayRunnable(bmp, request);
                handler.post(bd);
            } catch (Throwable th) {
                // load failures are ignored
            }
        }
    }

    class DisplayRunnable implements Runnable {
        Bitmap bitmap;
        ImageRequest request;

        public DisplayRunnable(Bitmap b, ImageRequest imageRequest) {
            bitmap = b;
            request = imageRequest;
        }

        public void run() {
            if (isStale(request)) {
                return;
            }
            request.view.clearAnimation();
            // CircularImageView keeps its own scale type; other views lose the CENTER_INSIDE set
            // for the placeholder.
            if (!(request.view instanceof CircularImageView)) {
                request.view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            if (bitmap != null) {
                request.view.setImageBitmap(bitmap);
                if (null != request.callback) {
                    request.callback.onLoadComplete(bitmap);
                }
            } else {
                if (null != request.callback) {
                    request.callback.onLoadFailed();
                } else {
                    // without a callback the view is cleared
                    request.view.setImageResource(android.R.color.transparent);
                }
            }
        }
    }

    /**
     * Both methods run on the handler's thread, and only for requests that are still current.
     */
    public interface LoadCallback {
        void onLoadComplete(Bitmap bitmap);

        void onLoadFailed();
    }

    private class ImageRequest {
        public LoadCallback callback;
        public ImageView view;
        public String url;

        public ImageRequest(String imageUrl, ImageView imageView, boolean offline, LoadCallback loadCallback) {
            url = imageUrl;
            view = imageView;
            callback = loadCallback;
        }
    }
}
