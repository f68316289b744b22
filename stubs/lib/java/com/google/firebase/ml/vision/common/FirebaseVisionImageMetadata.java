/*
 * Stand-in for Firebase ML Kit Vision's FirebaseVisionImageMetadata (firebase-ml-vision, not
 * served): format, size and rotation of a frame. The stand-in detector does not read them.
 */
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImageMetadata {

  public static class Builder {

    public Builder setFormat(int format) {
      return this;
    }

    public Builder setWidth(int width) {
      return this;
    }

    public Builder setHeight(int height) {
      return this;
    }

    public Builder setRotation(int rotation) {
      return this;
    }

    public FirebaseVisionImageMetadata build() {
      return new FirebaseVisionImageMetadata();
    }
  }
}
