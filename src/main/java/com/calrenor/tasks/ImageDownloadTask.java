/*
 * Downloads a bitmap from a URL through the shared HttpClient and reports it to an
 * ImageLoader.LoadCallback: onLoadComplete with the bitmap, or onLoadFailed when the download
 * returns null.
 */
package com.calrenor.tasks;

import android.app.Activity;
import android.graphics.Bitmap;

import com.calrenor.appstate.HttpClient;
import com.calrenor.imageloader.ImageLoader;

/**
 * Used to load the image
 */

public class ImageDownloadTask extends BaseTask<String, Void, Bitmap> {
    private String imageUrl;
    private ImageLoader.LoadCallback listener;

    public ImageDownloadTask(Activity activity, ImageLoader.LoadCallback listener) {
        super(activity);
        this.listener = listener;
        this.setCallName("Image download");
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        imageUrl = params[0];
        return HttpClient.getInstance().downloadBitmap(imageUrl);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Handles the dialog itself instead of calling BaseTask.onPostExecute, which would cast
        // the Bitmap to a Response. As a result, no status dialogs, outcome logging or success
        // update happen.
        if (activity != null && progressDialog != null && progressDialog.isShowing()
                && !activity.isFinishing()) {
            progressDialog.dismiss();
        }
        if (bitmap != null) {
            listener.onLoadComplete(bitmap);
        } else {
            listener.onLoadFailed();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
