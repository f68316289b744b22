/*
 * Hosts a SurfaceView for the camera preview and starts the camera source only once both the
 * source and the surface exist. start handles a surface that already exists, and surfaceCreated
 * handles a source that was given earlier. Destroying the surface stops the camera but keeps the
 * source, so the next surface restarts it.
 */
package com.fenmevex.sdk.qrscanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Camera preview surface. The camera starts once both the camera source and the surface exist.
 */
public class CameraSourcePreview extends FrameLayout implements SurfaceHolder.Callback {

  private final SurfaceView surfaceView;
  private CameraSource cameraSource;
  private boolean surfaceAvailable;

  public CameraSourcePreview(Context context, AttributeSet attrs) {
    super(context, attrs);
    surfaceView = new SurfaceView(context);
    surfaceView.getHolder().addCallback(this);
    addView(surfaceView);
  }

  public void start(CameraSource cameraSource, GraphicOverlay graphicOverlay) throws IOException {
    this.cameraSource = cameraSource;
    if (surfaceAvailable) {
      cameraSource.start(surfaceView.getHolder());
    }
  }

  public void stop() {
    if (cameraSource != null) {
      cameraSource.stop();
    }
  }

  @Override public void surfaceCreated(SurfaceHolder holder) {
    surfaceAvailable = true;
    try {
      if (cameraSource != null) {
        cameraSource.start(holder);
      }
    } catch (IOException e) {
      // If the camera cannot be opened, the source is released, which also stops and drops its
      // processor, instead of letting the error escape the surface callback.
      cameraSource.release();
    }
  }

  @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override public void surfaceDestroyed(SurfaceHolder holder) {
    // This flag is cleared first, so a later start call waits for the next surfaceCreated.
    surfaceAvailable = false;
    stop();
  }
}
