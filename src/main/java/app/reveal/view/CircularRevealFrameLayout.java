/*
 * A layout whose drawing and opacity go through a CircularRevealHelper built with this view as its
 * delegate, once that helper exists. The reveal start, stop, overlay, scrim and reveal-info calls
 * simply forward to the helper.
 */
package app.reveal.view;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import app.reveal.CircularRevealHelper;
import app.reveal.CircularRevealView;

import base.widget.BaseLayout;

public class CircularRevealFrameLayout extends BaseLayout implements CircularRevealView,
    CircularRevealHelper.Delegate {

  private CircularRevealHelper revealHelper = new CircularRevealHelper(this);

  @Override public void startReveal() {
    revealHelper.startReveal();
  }

  @Override public void stopReveal() {
    revealHelper.stopReveal();
  }

  /**
   * Calls the superclass directly, bypassing the draw override below, so this path does not loop
   * back into the helper.
   */
  @Override public void actualDraw(Canvas canvas) {
    super.draw(canvas);
  }

  @Override public boolean actualIsOpaque() {
    return super.isOpaque();
  }

  @Override public void draw(Canvas canvas) {
    // Field initializers run after the superclass constructor, so revealHelper is null if drawing
    // happens during construction; the plain drawing is used then.
    if (revealHelper != null) {
      revealHelper.draw(canvas);
    } else {
      super.draw(canvas);
    }
  }

  public Drawable getCircularRevealOverlayDrawable() {
    return revealHelper.getOverlayDrawable();
  }

  @Override public int getCircularRevealScrimColor() {
    return revealHelper.getScrimColor();
  }

  @Override public RevealInfo getRevealInfo() {
    return revealHelper.getRevealInfo();
  }

  @Override public boolean isOpaque() {
    if (revealHelper != null) {
      return revealHelper.isOpaque();
    } else {
      return super.isOpaque();
    }
  }

  @Override public void setCircularRevealOverlayDrawable(Drawable drawable) {
    revealHelper.setOverlayDrawable(drawable);
  }

  @Override public void setCircularRevealScrimColor(int color) {
    revealHelper.setScrimColor(color);
  }

  @Override public void setRevealInfo(RevealInfo revealInfo) {
    revealHelper.setRevealInfo(revealInfo);
  }
}
