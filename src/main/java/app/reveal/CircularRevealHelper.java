package app.reveal;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * Reveal state of a CircularRevealView. While a reveal runs, draw paints the scrim inside the
 * reveal circle and the overlay drawable on top.
 */
public class CircularRevealHelper {

  /**
   * The view's own drawing and opacity, which the reveal paints over.
   */
  public interface Delegate {
    void actualDraw(Canvas canvas);

    boolean actualIsOpaque();
  }

  private final Delegate delegate;
  private final Paint scrimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private CircularRevealView.RevealInfo revealInfo;
  private Drawable overlayDrawable;
  private boolean revealing;

  public CircularRevealHelper(Delegate delegate) {
    this.delegate = delegate;
  }

  public void startReveal() {
    revealing = true;
  }

  public void stopReveal() {
    revealing = false;
  }

  public void draw(Canvas canvas) {
    delegate.actualDraw(canvas);
    if (revealing && revealInfo != null) {
      canvas.drawCircle(revealInfo.centerX, revealInfo.centerY, revealInfo.radius, scrimPaint);
    }
    if (overlayDrawable != null) {
      overlayDrawable.draw(canvas);
    }
  }

  /**
   * Opaque only when nothing is being revealed and the view itself is opaque.
   */
  public boolean isOpaque() {
    return !revealing && delegate.actualIsOpaque();
  }

  public Drawable getOverlayDrawable() {
    return overlayDrawable;
  }

  public void setOverlayDrawable(Drawable drawable) {
    overlayDrawable = drawable;
  }

  public int getScrimColor() {
    return scrimPaint.getColor();
  }

  public void setScrimColor(int color) {
    scrimPaint.setColor(color);
  }

  public CircularRevealView.RevealInfo getRevealInfo() {
    return revealInfo;
  }

  public void setRevealInfo(CircularRevealView.RevealInfo revealInfo) {
    this.revealInfo = revealInfo;
  }
}
