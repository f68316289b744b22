/*
 * Opens the default back camera, previews it into the given surface, and passes each preview frame
 * to the current FrameProcessor together with its size, the display rotation and the overlay.
 * start and stop hold the object lock and do nothing when already started or stopped. release
 * stops the camera first, then stops and drops the processor.
 */
package com.fenmevex.sdk.qrscanner;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The back camera, previewing into a surface and handing each preview frame (NV21) to the
 * frame processor.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

  private final Activity activity;
  private final GraphicOverlay graphicOverlay;
  private Camera camera;
  private FrameProcessor processor;

  public CameraSource(Activity activity, GraphicOverlay graphicOverlay) {
    this.activity = activity;
    this.graphicOverlay = graphicOverlay;
  }

  /**
   * The old processor is stopped before it is replaced. Passing null only stops the current one.
   */
  public synchronized void setProcessor(FrameProcessor processor) {
    if (this.processor != null) {
      this.processor.stop();
    }
    this.processor = processor;
  }

  synchronized void start(SurfaceHolder holder) throws IOException {
    if (camera != null) {
      return;
    }
    try {
      // With no argument, Camera.open picks the first back-facing camera and returns null if there
      // is none. Runtime failures from opening are rethrown as IOException.
      camera = Camera.open();
    } catch (RuntimeException e) {
      throw new IOException(e);
    }
    if (camera == null) {
      throw new IOException("no back camera");
    }
    camera.setPreviewDisplay(holder);
    Camera.Size size = camera.getParameters().getPreviewSize();
    // Preview size and rotation are read once here. A later rotation is only picked up after a
    // stop and a new start.
    final FrameMetadata metadata = new FrameMetadata(size.width, size.height,
        activity.getWindowManager().getDefaultDisplay().getRotation());
    camera.setPreviewCallback(new Camera.PreviewCallback() {
      @Override public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames that arrive while no processor is set are dropped.
        if (processor != null) {
          processor.process(ByteBuffer.wrap(data), metadata, graphicOverlay);
        }
      }
    });
    camera.startPreview();
  }

  synchronized void stop() {
    if (camera != null) {
      // The callback is cleared before the preview stops and the camera is released, so no frame
      // arrives after release. Setting camera to null lets start open it again.
      camera.setPreviewCallback(null);
      camera.stopPreview();
      camera.release();
      camera = null;
    }
  }

  public void release() {
    stop();
    setProcessor(null);
  }
}
