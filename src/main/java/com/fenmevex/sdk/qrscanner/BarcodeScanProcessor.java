/*
 * Runs the ML Kit barcode detector on the camera frames that VisionFrameProcessor hands in. It
 * redraws the overlay with the current frame and the first barcode found, and passes that
 * barcode's raw value to the ScanListener. stop closes the detector.
 */
package com.fenmevex.sdk.qrscanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.IOException;
import java.util.List;

public class BarcodeScanProcessor extends VisionFrameProcessor<List<FirebaseVisionBarcode>> {

  private final FirebaseVisionBarcodeDetector detector;
  private ScanListener listener;

  public BarcodeScanProcessor(Context context, ScanListener listener) {
    this.listener = listener;
    this.detector = FirebaseVision.getInstance().getVisionBarcodeDetector();
  }

  @Override
  protected Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
    return detector.detectInImage(image);
  }

  @Override
  protected void onSuccess(Bitmap bitmap, List<FirebaseVisionBarcode> barcodes, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay) {
    // Clearing first means the overlay only ever holds graphics from the latest frame.
    graphicOverlay.clear();

    if (bitmap != null) {
      BitmapGraphic bitmapGraphic = new BitmapGraphic(graphicOverlay, bitmap);
      graphicOverlay.add(bitmapGraphic);
    }

    // Only the first barcode is used, and the listener is called again on every frame in which one
    // is found. The listener must therefore ignore repeats, as QRScanActivity does with its
    // processing flag.
    if (barcodes != null && barcodes.size() > 0) {

      FirebaseVisionBarcode barcode = barcodes.get(0);

      BarcodeGraphic barcodeGraphic = new BarcodeGraphic(graphicOverlay, barcode);
      graphicOverlay.add(barcodeGraphic);

      listener.onCodeScanned(barcode.getRawValue());
    }

    // postInvalidate asks for a redraw through the view's message queue instead of drawing now.
    graphicOverlay.postInvalidate();
  }

  @Override
  protected void onFailure(Exception e) {
  }

  @Override
  public void stop() {
    try {
      detector.close();
    } catch (IOException e) {
      Log.e("BarcodeScanProc", "Exception thrown while trying to close Barcode Detector: " + e);
    }
  }
}
