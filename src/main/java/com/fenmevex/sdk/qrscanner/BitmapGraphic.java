package com.fenmevex.sdk.qrscanner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * The searched frame, stretched over the whole overlay.
 */
public class BitmapGraphic extends GraphicOverlay.Graphic {

  private final Bitmap bitmap;

  public BitmapGraphic(GraphicOverlay overlay, Bitmap bitmap) {
    super(overlay);
    this.bitmap = bitmap;
  }

  @Override public void draw(Canvas canvas) {
    // A null source rect takes the whole bitmap, and the target rect is the overlay's current size
    // at each draw, so the frame stretches without keeping its aspect ratio.
    canvas.drawBitmap(bitmap, null, new Rect(0, 0, overlay.getWidth(), overlay.getHeight()), null);
  }
}
