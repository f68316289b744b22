/*
 * Collects finger strokes into one Path drawn with a round, black stroke. A down event starts a
 * new stroke, marks the pad as signed and tells the listener; move events extend that stroke.
 * clear wipes both the path and the flag, and exportSignature renders a pad onto a white bitmap
 * for saving.
 */
package com.calrenor.sdk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calrenor.common.util.BitmapUtils;

/**
 * Pad on which the signer draws a signature with a finger.
 */
public class SignatureDrawView extends View {

    /**
     * Told when the signer touches the pad, so the screen can accept the drawing.
     */
    public interface OnSignViewTouchListener {
        void onSignViewTouched();
    }

    /**
     * Holds every stroke since the last clear, because each down event adds a subpath rather than
     * replacing the path.
     */
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSignViewTouchListener touchListener;
    /**
     * Becomes false on the first touch and true again only through clear, so isEmpty tells whether
     * anything was drawn.
     */
    private boolean empty = true;

    public SignatureDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The width is 5 dp, so at a density of 2.0 the stroke is 10 pixels wide.
        paint.setStrokeWidth(5 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnSignViewTouchListener(OnSignViewTouchListener listener) {
        touchListener = listener;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void clear() {
        // Resetting the path and then invalidating redraws the pad blank.
        path.reset();
        empty = true;
        invalidate();
    }

    /**
     * Saves what the given pad shows, on a white background, as the "temp_sign" image the signing
     * screen reads back.
     */
    public void exportSignature(SignatureDrawView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without the white fill, the undrawn area would stay transparent in the ARGB bitmap.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        BitmapUtils.saveBitmapToFile(bitmap, getContext(), "temp_sign");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                // A tap alone leaves a dot.
                path.lineTo(event.getX() + 0.1f, event.getY());
                empty = false;
                if (touchListener != null) {
                    touchListener.onSignViewTouched();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                break;
            // Any other action, including lifting the finger, is not consumed and causes no
            // redraw; the path already holds the stroke.
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
