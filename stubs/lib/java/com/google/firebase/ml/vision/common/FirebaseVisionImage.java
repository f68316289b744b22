/*
 * Stand-in for Firebase ML Kit Vision's FirebaseVisionImage (firebase-ml-vision, not served): a
 * camera frame handed to a detector. getByteBuffer is the stand-in detector's way to the bytes.
 */
package com.google.firebase.ml.vision.common;

import java.nio.ByteBuffer;

public class FirebaseVisionImage {

  private final ByteBuffer buffer;

  private FirebaseVisionImage(ByteBuffer buffer) {
    this.buffer = buffer;
  }

  public static FirebaseVisionImage fromByteBuffer(ByteBuffer buffer, FirebaseVisionImageMetadata metadata) {
    return new FirebaseVisionImage(buffer);
  }

  public ByteBuffer getByteBuffer() {
    return buffer;
  }
}
