package com.fenmevex.sdk.qrscanner;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;

/**
 * The text of the code found in the frame, written at the top of the overlay.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

  private final FirebaseVisionBarcode barcode;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public BarcodeGraphic(GraphicOverlay overlay, FirebaseVisionBarcode barcode) {
    super(overlay);
    this.barcode = barcode;
    paint.setColor(Color.WHITE);
    paint.setTextSize(48);
  }

  @Override public void draw(Canvas canvas) {
    if (barcode.getRawValue() != null) {
      canvas.drawText(barcode.getRawValue(), 16, 64, paint);
    }
  }
}
