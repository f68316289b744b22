package com.calrenor.sdk.views;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.calrenor.sdk.activities.BaseSigningActivity;
import com.calrenor.sdk.views.DragViews.DragScaleManager;

/**
 * Page container of the pending viewer. A page taller than the container scrolls vertically;
 * setScrolling(false) hands the touches to the field being edited instead.
 */
public class ScrollableDragContainer extends DragScaleManager {

    private boolean scrolling = true;
    private float lastY;

    public ScrollableDragContainer(BaseSigningActivity activity) {
        super(activity);
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /**
     * The page keeps its full height, however tall, so that it can be scrolled.
     */
    @Override
    protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
        super.measureChildWithMargins(child, widthSpec, widthUsed, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
    }

    private int getMaxScroll() {
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getHeight() - getHeight());
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return scrolling && (direction < 0 ? getScrollY() > 0 : getScrollY() < getMaxScroll());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        }
        return scrolling && event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getY() - lastY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrolling) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Scrolls by the finger's movement, kept between the top and the bottom of the page.
            int y = Math.round(getScrollY() + lastY - event.getY());
            scrollTo(0, Math.max(0, Math.min(y, getMaxScroll())));
        }
        lastY = event.getY();
        return true;
    }
}
