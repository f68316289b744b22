package com.calrenor.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.calrenor.common.ResourceIds;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.common.Page;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Locale;

/**
 * General helpers: token expiry and response checks, scaling between page units and page-image
 * pixels, bitmaps and their Base64 form, the temporary image folder (files/AppTempImages),
 * tinting, keyboard, network and small text helpers.
 */
public class BitmapUtils {

    private static final String[] DOCUMENT_EXTENSIONS = {"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx",
            "odt", "ods", "rtf", "txt", "csv", "tsv", "emf", "wmf", "png", "jpg", "jpeg", "gif", "bmp", "tif", "tiff"};

    /**
     * expiresAt is an absolute time in ms as stored under "expires_in"; 0 (nothing stored) counts
     * as expired.
     */
    public static boolean isExpired(long expiresAt) {
        return System.currentTimeMillis() >= expiresAt;
    }

    /**
     * True when the call answered 200 or 201 and the screen is still there to use it; the task has
     * already reported any error.
     */
    public static boolean isSuccessResponse(Response response, Activity activity) {
        return response != null && activity != null && !activity.isFinishing() && !activity.isDestroyed()
                && (response.getStatusCode() == 200 || response.getStatusCode() == 201);
    }

    public static boolean isHttpUrl(String url) {
        return url.toLowerCase(Locale.ENGLISH).startsWith("http:");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether a file of this name can be uploaded as a document (office files, PDF, text, images).
     */
    public static boolean isDocumentFile(String fileName) {
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
        for (String allowed : DOCUMENT_EXTENSIONS) {
            if (allowed.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * All but the last four characters become '*': "+15551234567" gives "********4567".
     */
    public static String maskText(String text) {
        if (text == null || text.length() <= 4) {
            return text;
        }
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < text.length() - 4; i++) {
            masked.append('*');
        }
        return masked.append(text.substring(text.length() - 4)).toString();
    }

    /**
     * Task class name as a log label: "GetAccountDetailTask" gives "Get Account Detail".
     */
    public static String formatTaskName(String className) {
        return className.replaceAll("Task$", "").replaceAll("([a-z])([A-Z])", "$1 $2");
    }

    public static String formatMegabytes(long bytes) {
        return String.format(Locale.ENGLISH, "%.2f MB", bytes / (1024.0 * 1024.0));
    }

    public static String getAppVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getAppVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Converts value from a length of from units to a length of to units, e.g. a field x in page
     * units to page-image pixels: computeScaledValue(x, page.getWidth(), bitmap.getWidth()).
     */
    public static int computeScaledValue(double value, double from, double to) {
        return (int) (value * to / from);
    }

    /**
     * A font size in dp on the page image (loaded at half the screen width) as a size in page
     * units; InputFieldView turns it back the other way.
     */
    public static float computePageScale(float size, Page page, Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return size * metrics.density * page.getWidth() / (metrics.widthPixels / 2);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Message with OK and Cancel buttons.
     */
    public static void showConfirmDialog(Activity activity, CharSequence message,
                                         DialogInterface.OnClickListener onPositive,
                                         DialogInterface.OnClickListener onNegative) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(activity.getString(ResourceIds.positiveButtonLabel), onPositive)
                .setNegativeButton(activity.getString(ResourceIds.cancelButtonLabel), onNegative)
                .create()
                .show();
    }

    //-------------------------------------------------
    // Tinting
    //-------------------------------------------------

    public static void setBackgroundTint(ImageView view, int color, Context context) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
    }

    public static void setDrawableTint(ImageView view, int color, Context context) {
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Shows the bitmap with every visible pixel in color.
     */
    public static void setImageWithLighting(ImageView view, Bitmap bitmap, int color) {
        view.setImageBitmap(bitmap);
        view.setColorFilter(new LightingColorFilter(0, color));
    }

    public static Drawable getTintedDrawable(Context context, int drawableId, int color) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableId)).mutate();
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    //-------------------------------------------------
    // Bitmaps
    //-------------------------------------------------

    public static Bitmap loadDrawableAsBitmap(Context context, int drawableId) {
        return toBitmap(ContextCompat.getDrawable(context, drawableId));
    }

    /**
     * What the image view currently shows.
     */
    public static Bitmap drawableToBitmap(ImageView view) {
        return toBitmap(view.getDrawable());
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scales down, keeping the aspect ratio, so that the bitmap fits in maxWidth x maxHeight; a
     * bitmap that already fits is returned as is.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (ratio >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }

    public static Bitmap scaleDownBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        return scaleToFit(bitmap, maxWidth, maxHeight);
    }

    /**
     * Decodes an image from a content or file URI, sampled down to at most about 1024 px; null
     * when it cannot be read.
     */
    public static Bitmap loadScaledBitmapFromUri(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    //-------------------------------------------------
    // Base64
    //-------------------------------------------------

    public static Bitmap decodeBase64Bitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * PNG of the image view's picture, Base64 without line breaks.
     */
    public static String imageViewToBase64(ImageView view) {
        return toBase64(drawableToBitmap(view));
    }

    /**
     * PNG of the view as drawn on screen (e.g. a typed signature), Base64 without line breaks.
     */
    public static String captureViewAsBase64(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return toBase64(bitmap);
    }

    /**
     * A Base64 photo as a thumbnail of at most 150 x 150 px; null stays null.
     */
    public static String resizeBase64Image(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return base64;
        }
        Bitmap bitmap = decodeBase64Bitmap(base64);
        return bitmap == null ? base64 : toBase64(scaleToFit(bitmap, 150, 150));
    }

    private static String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Java-serialises the object, for handing settings between screens as a string.
     */
    public static String serializeToBase64(Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reverse of serializeToBase64; null for an empty or unreadable string.
     */
    public static Object deserializeFromBase64(String base64) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(base64, Base64.NO_WRAP)));
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    //-------------------------------------------------
    // Temporary images (files/AppTempImages)
    //-------------------------------------------------

    public static File createTempImageDir(Context context) {
        File dir = new File(context.getFilesDir(), "AppTempImages");
        dir.mkdirs();
        return dir;
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void deleteFiles(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }

    public static void saveBitmapToFile(Bitmap bitmap, Context context, String name) {
        try (OutputStream out = new FileOutputStream(new File(createTempImageDir(context), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The bitmap saved under name by saveBitmapToFile; null if there is none.
     */
    public static Bitmap loadBitmapFromFile(Context context, String name) {
        return BitmapFactory.decodeFile(new File(createTempImageDir(context), name).getPath());
    }

    /**
     * Saves a downloaded page image, keyed by its index within the package, and closes the stream.
     */
    public static void saveTempImage(InputStream in, int packageIndex, Context context) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(new File(createTempImageDir(context), "image" + packageIndex + ".png"))) {
            byte[] buffer = new byte[8192];
            for (int read = input.read(buffer); read != -1; read = input.read(buffer)) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * The page image saved by saveTempImage for packageIndex; page (the page number shown) is
     * not needed to find it. Null when it is not there (yet).
     */
    public static Bitmap loadPageImage(Context context, int packageIndex, int page) {
        return loadBitmapFromFile(context, "image" + packageIndex + ".png");
    }
}
