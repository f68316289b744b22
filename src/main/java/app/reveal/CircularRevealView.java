package app.reveal;

import android.graphics.drawable.Drawable;

/**
 * A view that can show itself through a growing circle, with a scrim and an overlay drawable.
 */
public interface CircularRevealView {

  void startReveal();

  void stopReveal();

  int getCircularRevealScrimColor();

  void setCircularRevealScrimColor(int color);

  void setCircularRevealOverlayDrawable(Drawable drawable);

  RevealInfo getRevealInfo();

  void setRevealInfo(RevealInfo revealInfo);

  /**
   * Centre and radius of the reveal circle, in pixels.
   */
  class RevealInfo {
    public float centerX;
    public float centerY;
    public float radius;

    public RevealInfo(float centerX, float centerY, float radius) {
      this.centerX = centerX;
      this.centerY = centerY;
      this.radius = radius;
    }
  }
}
