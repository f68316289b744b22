/*
 * Whenever the text or the width changes, fitText tries sizes downward from the starting size, 1
 * px at a time, on a copy of the paint. It applies the first size that fits, or the minimum if
 * none does.
 */
package com.calrenor.sdk.helper;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One-line TextView that shrinks its text from the size set in the layout until it fits the
 * width, so a typed signature is always shown whole.
 */
public class AutoFitTextView extends AppCompatTextView {

    /**
     * This is in pixels, like every size here. The loop stops at this size even if the text is
     * still wider than the space.
     */
    private static final float MIN_TEXT_SIZE = 8;
    private float maxTextSize;

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The starting size is read once, in pixels. Every later fit starts again from it, so the
        // text can grow back when it gets shorter.
        maxTextSize = getTextSize();
        setMaxLines(1);
    }

    private void fitText(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        // The width is 0 before layout, and maxTextSize is 0 until the constructor body runs. In
        // either case the current size is kept.
        if (available <= 0 || maxTextSize == 0) {
            return;
        }
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        // For example, 48 px text that measures 600 px in 400 px of space drops one pixel per pass
        // until it is near 32 px.
        while (size > MIN_TEXT_SIZE && paint.measureText(getText().toString()) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        // This uses the PX unit because size is already in pixels; plain setTextSize(float) would
        // read the value as sp.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w);
    }
}
