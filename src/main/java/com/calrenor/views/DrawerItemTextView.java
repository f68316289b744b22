/*
 * Drawer text view colored with the level-five color of its BrandedActivity, which its context
 * must be; onTouchEvent declines every touch, leaving it to parent views.
 */
package com.calrenor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.calrenor.activities.BrandedActivity;

public class DrawerItemTextView extends AppCompatTextView {
    public DrawerItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(((BrandedActivity) context).getLevelFiveColor());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
