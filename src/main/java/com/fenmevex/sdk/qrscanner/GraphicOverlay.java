/*
 * Keeps the graphics for the current frame in a list and draws them in the order they were added,
 * over the preview. clear empties the list and schedules a redraw. add only appends, so new
 * graphics appear at the next redraw.
 */
package com.fenmevex.sdk.qrscanner;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * View drawn over the camera preview: it draws the graphics added for the current frame.
 */
public class GraphicOverlay extends View {

  /**
   * Every read or change of the list happens under the object lock, so the list cannot change
   * while onDraw is walking it.
   */
  private final List<Graphic> graphics = new ArrayList<>();

  public GraphicOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public synchronized void clear() {
    graphics.clear();
    // postInvalidate, unlike invalidate, can be called from a thread other than the UI thread.
    postInvalidate();
  }

  public synchronized void add(Graphic graphic) {
    graphics.add(graphic);
  }

  @Override protected synchronized void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    for (Graphic graphic : graphics) {
      graphic.draw(canvas);
    }
  }

  /**
   * Something drawn over one frame.
   */
  public abstract static class Graphic {
    /**
     * The overlay this graphic belongs to. Subclasses read its size when drawing.
     */
    protected final GraphicOverlay overlay;

    public Graphic(GraphicOverlay overlay) {
      this.overlay = overlay;
    }

    public abstract void draw(Canvas canvas);
  }
}
