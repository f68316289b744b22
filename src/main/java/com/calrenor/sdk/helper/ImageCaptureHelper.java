/*
 * Builds intents for taking or picking a photo, turns the returned activity result into a file
 * path, passes images to the CropImage cropper, and writes or deletes files in the app's
 * "AppTempImages" folder under its external pictures directory. The only shared state is that
 * folder, which each method rebuilds from the same expression and creates if it is missing. A
 * caller is expected to pass the same file name, or null for the default file, to
 * handleImageResult that it used to build the intent, since both resolve the target file the same
 * way.
 */
package com.calrenor.sdk.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageCaptureHelper {

    /**
     * Adds one copy of the intent per resolving activity, each pinned to that activity's package,
     * to the caller's list and returns that same list; when nothing resolves, the list is left
     * unchanged.
     */
    private static List<Intent> addPackageIntents(Context context, List<Intent> intents, Intent intent) {
        List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resInfo : resInfos) {
            String packageName = resInfo.activityInfo.packageName;
            Intent packageIntent = new Intent(intent);
            packageIntent.setPackage(packageName);
            intents.add(packageIntent);
        }
        return intents;
    }

    /**
     * Returns false when storage is not mounted or when File.delete fails, for example because the
     * file does not exist; as a side effect it creates the folder if it is absent.
     */
    public static boolean deleteTempImage(Context context, String fileName) {
        if (isStorageMounted()) {
            File mCurrentFolder = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "AppTempImages");
            if (!mCurrentFolder.exists()) {
                mCurrentFolder.mkdirs();
            }

            File file = new File(mCurrentFolder.getPath() + File.separator + fileName);
            if (file.delete()) {
                return true;
            }
        }

        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static String getDisplayName(Uri contentUri, Context context) {
        String name = null;
        Cursor returnCursor = context.getContentResolver().query(contentUri, null, null, null, null, null);
        if (returnCursor != null && returnCursor.moveToFirst()) {
            int nameIndex = returnCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            name = returnCursor.getString(nameIndex);
        }

        if (returnCursor != null) {
            returnCursor.close();
        }

        return name;
    }

    /**
     * Returns the output file's path on success and "" when the result code is not RESULT_OK or
     * when copying a picked image fails.
     */
    public static String handleImageResult(Context context, int resultCode, Intent data, String fileName) {
        String imagePath = "";
        File outputFile;
        if (fileName != null) {
            outputFile = ImageCaptureHelper.getImageFile(context, fileName);
        } else {
            outputFile = ImageCaptureHelper.getDefaultImageFile(context);
        }

        if (resultCode == Activity.RESULT_OK) {
            // The camera writes straight to the output file, so a result with no data, no URI, or
            // a URI whose string contains the output path is treated as a capture and needs no
            // copying.
            boolean isCamera = (data == null) || (data.getData() == null) || (data.getData().toString().contains(outputFile.toString()));
            if (isCamera) {
                imagePath = outputFile.toString();
                return imagePath;
            } else {
                // Gallery branch: the picked image is decoded through BitmapUtils and re-encoded
                // into the same output file, so callers always receive a local path.
                Uri selectedImageUri = data.getData();
                try {
                    imagePath = outputFile.toString();

                    // save the picked image to the temporary location
                    Bitmap bitmap = BitmapUtils.loadScaledBitmapFromUri(context, selectedImageUri);
                    FileOutputStream out = new FileOutputStream(outputFile);
                    try {
                        // The default file is named with .png, so it is written as PNG, where the
                        // quality value of 90 has no effect; named files are written as JPEG at
                        // quality 90.
                        if (fileName == null) {
                            //default
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                        } else {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        }

                        out.flush();
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    // Any failure while decoding, opening or writing clears the path so the caller
                    // gets "" rather than a partially written file's path.
                    e.printStackTrace();
                    imagePath = "";
                }
            }
        }

        return imagePath;
    }

    public static Intent createCameraIntent(Context context, String fileName) {
        List<Intent> intentList = new ArrayList<>();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra("return-data", true);

        File outputFile = ImageCaptureHelper.getImageFile(context, fileName);
        // FileProvider.getUriForFile throws IllegalArgumentException unless a provider with the
        // authority "<package>.provider" covers this folder.
        Uri outputFileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", outputFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        // These grants let the camera app write the capture through the content URI and read it
        // back.
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        addPackageIntents(context, intentList, cameraIntent);

        Intent chooserIntent = null;
        // The last intent becomes the chooser's base and the rest go in EXTRA_INITIAL_INTENTS;
        // with three camera apps, the third is the base and the first two are extra entries. When
        // no app resolves, null is returned.
        if (intentList.size() > 0) {
            chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), "");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));
        }

        return chooserIntent;
    }

    public static Intent createGalleryIntent(Context context) {
        List<Intent> intentList = new ArrayList<>();
        Intent openFileIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        addPackageIntents(context, intentList, openFileIntent);

        // prefer Google Photos when it is installed
        Intent chooserIntent = null;
        // When Google Photos is among the resolved pickers, its intent is returned as is, with no
        // chooser shown.
        for( Intent intent : intentList){
            // getPackage is never null here because addPackageIntents set a package on each list
            // entry.
            if (intent.getPackage().equals("com.google.android.apps.photos")) {
                chooserIntent = intent;
            }
        }

        if( chooserIntent == null && intentList.size() > 0){
            chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), "");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));
        }

        return chooserIntent;
    }

    public static Intent createPickerChooser(Context context) {
        List<Intent> intentList = new ArrayList<>();

        // The picker intents are added before the camera ones, so whenever a camera app resolves,
        // the chooser's base intent is a camera intent.
        Intent openFileIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra("return-data", true);

        // Captures go to the default file, so the result from this chooser should be handled with
        // a null file name.
        File outputFile = ImageCaptureHelper.getDefaultImageFile(context);
        Uri outputFileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", outputFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

        addPackageIntents(context, intentList, openFileIntent);
        addPackageIntents(context, intentList, cameraIntent);

        Intent chooserIntent = null;
        if (intentList.size() > 0) {
            chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), "");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));
        }

        return chooserIntent;
    }

    /**
     * Returns null when storage is not mounted; otherwise always the same fixed file, so each
     * capture overwrites the previous one.
     */
    public static File getDefaultImageFile(Context context) {
        if (isStorageMounted()) {
            File mCurrentFolder = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "AppTempImages");
            if (!mCurrentFolder.exists()) {
                mCurrentFolder.mkdirs();
            }

            return new File(mCurrentFolder.getPath() + File.separator + "CalreNor.png");
        }

        return null;
    }

    /**
     * Same folder as the default file but with the caller's name; returns null when storage is not
     * mounted.
     */
    public static File getImageFile(Context context, String fileName) {
        if (isStorageMounted()) {
            File mCurrentFolder = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "AppTempImages");
            if (!mCurrentFolder.exists()) {
                mCurrentFolder.mkdirs();
            }

            return new File(mCurrentFolder.getPath() + File.separator + fileName);
        }

        return null;
    }

    public static boolean isStorageMounted() {
        // Only MEDIA_MOUNTED counts; read-only or absent storage makes every helper here skip file
        // work.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * The context must be an Activity for the cast; the crop result is delivered to that activity.
     * When no crop activity can be started, a short toast is shown instead.
     */
    public static void startCrop(String path, Context context) {
        try {
            CropImage.ActivityBuilder builder = CropImage.activity(Uri.fromFile(new File(path)));
            builder.setOutputCompressFormat(Bitmap.CompressFormat.PNG);
            builder.start((Activity)context);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(ResourceIds.cropActivityNotFound), Toast.LENGTH_SHORT).show();
        }
    }

    public static void startCropWithOutput(String path, Context context, String outputFileName) {
        try {
            // The crop output goes to the named file in the temp folder rather than the cropper's
            // default location.
            File outputFile = ImageCaptureHelper.getImageFile(context, outputFileName);

            CropImage.ActivityBuilder builder = CropImage.activity(Uri.fromFile(new File(path)));
            builder.setOutputCompressFormat(Bitmap.CompressFormat.PNG);
            builder.setOutputUri(Uri.fromFile(outputFile));
            builder.start((Activity)context);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(ResourceIds.cropActivityNotFound), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing when storage is not mounted; otherwise overwrites the named temp file with the
     * stream's contents.
     */
    public static void writeStreamToTempFile(InputStream inputStream, Context context, String fileName) throws IOException {
        if (isStorageMounted()) {
            File mCurrentFolder = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "AppTempImages");
            if (!mCurrentFolder.exists()) {
                mCurrentFolder.mkdirs();
            }

            FileOutputStream outputStream;
            outputStream = new FileOutputStream(new File(mCurrentFolder.getPath() + File.separator + fileName));
            try {
                byte[] buffer = new byte[512];
                int length;
                // Copies in chunks of up to 512 bytes until read returns -1; the output is closed
                // in the finally block even if a read or write throws, while the input stream is
                // left open for the caller to close.
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
            } finally {
                outputStream.close();
            }
        }
    }
}
