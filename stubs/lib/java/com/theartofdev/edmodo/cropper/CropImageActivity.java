/*
 * Stands in for com.theartofdev.edmodo.cropper.CropImageActivity of Android-Image-Cropper (not
 * served). There is no crop window to drag: the image is cut to the library's initial crop window
 * (10 % in from each edge), which is what the real screen gives when the user confirms it as it
 * opens, written to the output Uri and returned at once. Needs its <activity> in the manifest.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        try {
            Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
            Uri output = getIntent().getParcelableExtra(CropImage.EXTRA_OUTPUT);
            Bitmap.CompressFormat format = (Bitmap.CompressFormat) getIntent().getSerializableExtra(CropImage.EXTRA_FORMAT);
            Bitmap image;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                image = BitmapFactory.decodeStream(in);
            }
            if (image == null) {
                throw new IOException("Failed to load image: " + source);
            }
            int dx = image.getWidth() / 10;
            int dy = image.getHeight() / 10;
            Bitmap cropped = Bitmap.createBitmap(image, dx, dy, image.getWidth() - 2 * dx, image.getHeight() - 2 * dy);
            if (output == null) {
                output = Uri.fromFile(File.createTempFile("cropped", format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg", getCacheDir()));
            }
            // A file Uri is written directly (under Robolectric on JDK 17, closing the stream the
            // content resolver gives for it needs java.io opened to reflection).
            try (OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output)) {
                cropped.compress(format, 90, out);
            }
            result.putExtra(CropImage.EXTRA_RESULT, output);
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }
}
