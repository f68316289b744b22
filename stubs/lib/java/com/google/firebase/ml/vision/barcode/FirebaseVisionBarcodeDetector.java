/*
 * Stand-in for Firebase ML Kit Vision's FirebaseVisionBarcodeDetector (firebase-ml-vision, not
 * served). It decodes no images. A frame holds a code when its bytes start with "QR:": the code
 * is the UTF-8 text after it, up to the first zero byte or the end. That is how a test (or a
 * stand-in camera) hands the scanner a frame holding a code; any other frame holds none.
 */
package com.google.firebase.ml.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionBarcodeDetector {

  public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
    ByteBuffer frame = image.getByteBuffer().duplicate();
    byte[] bytes = new byte[frame.remaining()];
    frame.get(bytes);
    String text = new String(bytes, StandardCharsets.UTF_8);
    List<FirebaseVisionBarcode> barcodes = new ArrayList<>();
    if (text.startsWith("QR:")) {
      int end = text.indexOf('\0');
      barcodes.add(new FirebaseVisionBarcode(text.substring(3, end < 0 ? text.length() : end)));
    }
    return Tasks.forResult(barcodes);
  }

  public void close() throws java.io.IOException {
  }
}
