/*
 * Stand-in for Firebase ML Kit Vision's FirebaseVisionBarcode (firebase-ml-vision, not served):
 * a code found in a frame, with its text.
 */
package com.google.firebase.ml.vision.barcode;

public class FirebaseVisionBarcode {

  private final String rawValue;

  FirebaseVisionBarcode(String rawValue) {
    this.rawValue = rawValue;
  }

  public String getRawValue() {
    return rawValue;
  }
}
