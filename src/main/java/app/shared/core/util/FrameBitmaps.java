/*
 * Converts an NV21 camera frame into a Bitmap by compressing it to JPEG and decoding that JPEG;
 * any runtime failure gives null.
 */
package app.shared.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.fenmevex.sdk.qrscanner.FrameMetadata;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Turns a camera frame (NV21) into a bitmap; null when the frame cannot be converted.
 */
public class FrameBitmaps {

  public static Bitmap toBitmap(ByteBuffer data, FrameMetadata metadata) {
    try {
      byte[] bytes = new byte[data.remaining()];
      // Reading through a duplicate leaves the caller's buffer position unchanged; the bytes from
      // position to limit are copied.
      data.duplicate().get(bytes);
      YuvImage image = new YuvImage(bytes, ImageFormat.NV21, metadata.getWidth(), metadata.getHeight(), null);
      ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
      // The JPEG covers the whole frame at quality 80 out of 100.
      image.compressToJpeg(new Rect(0, 0, metadata.getWidth(), metadata.getHeight()), 80, jpeg);
      return BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
    } catch (RuntimeException e) {
      return null;
    }
  }
}
