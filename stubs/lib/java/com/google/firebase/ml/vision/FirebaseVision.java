/*
 * Stand-in for Firebase ML Kit Vision (com.google.firebase:firebase-ml-vision), which no registry
 * serves. Only what the QR scanner calls. The barcode detector cannot read real images: see
 * FirebaseVisionBarcodeDetector for the frames it does read.
 */
package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;

public class FirebaseVision {

  private static final FirebaseVision instance = new FirebaseVision();

  public static FirebaseVision getInstance() {
    return instance;
  }

  public FirebaseVisionBarcodeDetector getVisionBarcodeDetector() {
    return new FirebaseVisionBarcodeDetector();
  }
}
