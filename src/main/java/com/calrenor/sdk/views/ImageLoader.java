package com.calrenor.sdk.views;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.fragments2.BaseDocumentFieldFragment;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.v3.common.Page;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the image of one document page into the temporary page image of its fragment
 * (AppTempImages/image{packageIndex}.png) and then has the fragment show it. The page size in
 * page units, which field positions are given in, comes with the image in the x-pdf-page header
 * ({"width","height"}).
 */
public class ImageLoader {

    private Page pdfPage;

    public Page getPdfPage() {
        return pdfPage;
    }

    /**
     * The view is only the load target; the fragment reads the saved file. Nothing is called back
     * when the download fails, so the page keeps showing its loading view.
     */
    public void loadImage(final String url, ImageView view, final BaseDocumentFieldFragment fragment) {
        final File imageFile = new File(fragment.getActivity().getFilesDir(), "AppTempImages/image" + fragment.getPackageIndex() + ".png");
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestProperty("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
                    conn.setRequestProperty("accept-language", AppPreferences.getStringSetting("language", ""));
                    // A protected package sends the password or code it was opened with.
                    if (PendingViewer.packageIdArg != null)
                        conn.setRequestProperty("x-password", PendingViewer.packageIdArg);
                    if (PendingViewer.packageStatusArg != null)
                        conn.setRequestProperty("x-otp", PendingViewer.packageStatusArg);
                    if (conn.getResponseCode() != 200) {
                        conn.disconnect();
                        return;
                    }
                    String pageJson = conn.getHeaderField("x-pdf-page");
                    InputStream in = conn.getInputStream();
                    BitmapUtils.saveTempImage(in, fragment.getPackageIndex(), fragment.getActivity());
                    conn.disconnect();
                    if (pageJson == null) {
                        // Without the header the image's own size stands for the page size.
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(imageFile.getPath(), bounds);
                        pageJson = "{\"width\":" + bounds.outWidth + ",\"height\":" + bounds.outHeight + "}";
                    }
                    pdfPage = new Gson().fromJson(pageJson, Page.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment.getActivity() != null && imageFile.exists()) {
                            fragment.displayCachedImage();
                        }
                    }
                });
            }
        }).start();
    }
}
