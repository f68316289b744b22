/*
 * Zooms and pans its first child with touch gestures. A two-finger pinch changes the inherited
 * scale, and the scale is held between 1 and 3. A one-finger drag pans the child, but only while
 * it is zoomed in. Each gesture clamps the translation so the scaled child cannot be moved beyond
 * its own edges. dispatchTouchEvent offers events first to the children stacked above the zoomed
 * child.
 */
package com.calrenor.sdk.views.DragViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class ZoomLayout extends DragScaleManager implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Set to DRAG on a first touch while zoomed in, and to ZOOM when a second finger lands. It
     * returns to NONE on release or cancel.
     */
    private TouchMode touchMode = TouchMode.NONE;

    /**
     * The previous pinch factor. Zero means there is none yet.
     */
    private float lastScaleFactor = 0;

    /**
     * The touch point minus the translation saved at the last release, so a new drag continues
     * from where the previous one stopped.
     */
    private float dragStartX = 0, dragStartY = 0;
    private float translationX = 0, translationY = 0;
    /**
     * The translation saved at each release or cancel.
     */
    private float lastTranslationX = 0, lastTranslationY = 0;

    public ZoomLayout(Context context) {
        super(context);
        setupTouchHandling(context);
    }


    private void applyTransform() {
        getZoomedChild().setScaleX(scale);
        getZoomedChild().setScaleY(scale);
        getZoomedChild().setTranslationX(translationX);
        getZoomedChild().setTranslationY(translationY);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchHandling(Context context) {
        final ScaleGestureDetector scaleDetector =
                new ScaleGestureDetector(context, this);
        this.setOnTouchListener(
                new OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                Log.d("ZoomLayout", "DOWN");
                                if (scale > 1) {
                                    touchMode = TouchMode.DRAG;
                                    // For example, a saved translation of 40 and a touch at x 100
                                    // give a start of 60. A move to x 130 then gives a translation
                                    // of 70.
                                    dragStartX = event.getX() - lastTranslationX;
                                    dragStartY = event.getY() - lastTranslationY;
                                }
                                break;

                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                Log.i("ZoomLayout", "UP");
                                touchMode = TouchMode.NONE;
                                lastTranslationX = translationX;
                                lastTranslationY = translationY;
                                break;

                            case MotionEvent.ACTION_POINTER_DOWN:
                                touchMode = TouchMode.ZOOM;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                if (touchMode == TouchMode.DRAG) {
                                    translationX = event.getX() - dragStartX;
                                    translationY = event.getY() - dragStartY;
                                }
                                break;
                        }

                        scaleDetector.onTouchEvent(event);
                        if ((touchMode == TouchMode.DRAG && scale >= 1)
                                || touchMode == TouchMode.ZOOM) {
                            // Stops the parent from taking over the gesture while this view pans
                            // or zooms.
                            getParent().requestDisallowInterceptTouchEvent(true);
                            // The largest shift equals width × (scale − 1) / 2. For example, a
                            // width of 1000 at scale 2 allows ±500, and scale 1 allows 0.
                            float maxTranslationX =
                                    ((getZoomedChild()
                                            .getWidth()
                                            - (getZoomedChild().getWidth() / scale)) / 2) * scale;
                            float maxTranslationY =
                                    ((getZoomedChild()
                                            .getHeight()
                                            - (getZoomedChild().getHeight() / scale)) / 2) * scale;

                            translationX = Math.min(Math.max(translationX, -maxTranslationX), maxTranslationX);

                            translationY = Math.min(Math.max(translationY, -maxTranslationY), +maxTranslationY);

                            Log.d("ZoomLayout", "Width: " + getZoomedChild().getWidth() + ", scale " + scale + ", dx " + translationX+", max "+ maxTranslationX);

                            // A drag that hits the vertical edge hands the gesture back to the parent.
                            if (((translationY >= maxTranslationY) || (translationY <= -maxTranslationY))
                                    && touchMode == TouchMode.DRAG) {
                                // The transform is not applied for this event, so the parent can
                                // take over the drag.
                                getParent().requestDisallowInterceptTouchEvent(false);
                            } else {
                                applyTransform();
                            }
                        }
                        return true;
                    }
                });
    }

    // Children above the zoomed content get the event first.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!onInterceptTouchEvent(ev)) {
            // Starts at 1 so the zoomed child at index 0 is skipped. The first child that consumes
            // the event ends dispatch.
            for (int i = 1; i < getChildCount(); i++) {
                if (getChildAt(i).dispatchTouchEvent(ev)) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * At scale 1 this returns the full width instead of the formula's result, which would be zero.
     */
    public float getMaxDX() {
        if (scale == 1.0) {
            return getZoomedChild().getWidth();
        }
        return ((getZoomedChild().getWidth() - (getZoomedChild().getWidth() / scale)) / 2) * scale;
    }

    public float getMaxDY() {

        if (scale == 1.0) {
            return getZoomedChild().getHeight();
        }

        return ((getZoomedChild().getHeight() - (getZoomedChild().getHeight() / scale)) / 2) * scale;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        Log.d("ZoomLayout", "onScale" + scaleFactor);
        // A factor whose sign differs from the last one is dropped once, and the stored factor is
        // reset.
        if (
                lastScaleFactor != 0
                        && Math.signum(scaleFactor) != Math.signum(lastScaleFactor)

        ) {
            lastScaleFactor = 0;
        } else {
            scale *= scaleFactor;
            // For example, a scale of 2.5 × 1.5 = 3.75 is clamped to 3.
            scale = Math.max(1.0f, Math.min(scale, 3.0f));
            lastScaleFactor = scaleFactor;
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.d("ZoomLayout", "onScaleBegin");
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        Log.i("ZoomLayout", "onScaleEnd");
    }

    /**
     * The content being zoomed is always the first child.
     */
    public View getZoomedChild() {
        return getChildAt(0);
    }

    /**
     * Clears only scale and current translation. The saved drag offsets are left unchanged.
     */
    public void resetZoom() {
        scale = 1.0f;
        translationX = 0.0f;
        translationY = 0.0f;
        applyTransform();
    }


    private enum TouchMode {
        NONE,
        DRAG,
        ZOOM
    }


}
