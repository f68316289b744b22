/*
 * Limits detection to one frame at a time. process stores the newest camera frame and starts
 * detection only when nothing is in flight. Each finished detection, whether it succeeds or fails,
 * pulls the next waiting frame. Frames that arrive during a detection overwrite each other, so
 * only the latest is kept. Subclasses supply detectInImage and the onSuccess and onFailure
 * handlers.
 */
package com.fenmevex.sdk.qrscanner;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;

import app.shared.core.util.FrameBitmaps;

import java.nio.ByteBuffer;

public abstract class VisionFrameProcessor<T> implements FrameProcessor {

  // To keep the latest images and its metadata.
  private ByteBuffer pendingBuffer;

  /**
   * Paired with pendingBuffer; the two are set together in process and cleared together in
   * processPending.
   */
  private FrameMetadata pendingMetadata;

  // To keep the images that are sent for processing.
  private ByteBuffer processingBuffer;

  /**
   * Non-null while a detection runs; process reads this pair to decide whether to start a new one.
   */
  private FrameMetadata processingMetadata;

  /**
   * The bitmap and frame metadata are captured for the callbacks, so results are drawn with the
   * frame they came from.
   */
  private void runDetection(final Bitmap bitmap, FirebaseVisionImage image, final FrameMetadata frameMetadata, final GraphicOverlay graphicOverlay) {

    detectInImage(image)
        .addOnSuccessListener(new OnSuccessListener<T>() {
          @Override
          public void onSuccess(T results) {
            VisionFrameProcessor.this.onSuccess(bitmap, results, frameMetadata, graphicOverlay);
            processPending(graphicOverlay);
          }
        })
        .addOnFailureListener(new OnFailureListener() {
          @Override
          public void onFailure(Exception e) {
            VisionFrameProcessor.this.onFailure(e);
            // Moving on after a failure as well keeps the pipeline from stalling after one bad
            // frame.
            processPending(graphicOverlay);
          }
        });
  }

  private void processFrame(ByteBuffer buffer, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay) {

    FirebaseVisionImageMetadata.Builder metadataBuilder = new FirebaseVisionImageMetadata.Builder();
    // Describes the buffer to ML Kit as NV21 with the frame's size and rotation. The same buffer
    // is also turned into the bitmap shown on the overlay.
    metadataBuilder.setFormat(ImageFormat.NV21);
    metadataBuilder.setWidth(frameMetadata.getWidth());
    metadataBuilder.setHeight(frameMetadata.getHeight());
    metadataBuilder.setRotation(frameMetadata.getRotation());
    FirebaseVisionImageMetadata metadata = metadataBuilder.build();

    Bitmap bitmap = FrameBitmaps.toBitmap(buffer, frameMetadata);
    FirebaseVisionImage image = FirebaseVisionImage.fromByteBuffer(buffer, metadata);
    runDetection(bitmap, image, frameMetadata, graphicOverlay);
  }

  protected abstract Task<T> detectInImage(FirebaseVisionImage image);

  protected abstract void onSuccess(Bitmap bitmap, T results, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay);

  protected abstract void onFailure(Exception e);

  private synchronized void processPending(GraphicOverlay graphicOverlay) {
    // Moving pending into processing and then clearing pending means an empty pending slot leaves
    // processing null. That marks the processor idle, so the next process call starts at once.
    processingBuffer = pendingBuffer;
    processingMetadata = pendingMetadata;
    pendingBuffer = null;
    pendingMetadata = null;

    if (processingBuffer != null && processingMetadata != null) {
      processFrame(processingBuffer, processingMetadata, graphicOverlay);
    }
  }

  @Override
  public synchronized void process(ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay) {

    // Example: frames A, B and C arrive while nothing is running. A starts at once, C replaces B
    // in the pending slot, and C runs when A finishes, so B is never detected.
    pendingBuffer = data;
    pendingMetadata = frameMetadata;

    if (processingBuffer == null && processingMetadata == null) {
      processPending(graphicOverlay);
    }
  }
}
