/*
 * Lets a user resize a form field by dragging corner or side handles, and move it by dragging the
 * field itself with the Android drag-and-drop framework. createHandles builds four corner handles
 * or two side handles. Each handle's touch listener turns finger movement into a ratio against the
 * touch-down point, multiplies it by the field's base size, writes the result to the layout params
 * of the field and its holder, and reports each step to a DragCallback. Three touch-listener
 * setters tell a tap from a drag, either by elapsed time or by a long click, and start a system
 * drag whose local state is the touched view. The nested DropListener, set on the drop target,
 * tracks the drag position, places the dropped view centered on the last point if it fits inside
 * the zoomed child, and hands it to a DropHandler. setDragCallback must be called before a handle
 * moves, since that callback is invoked without a null check, and setOrientation decides whether a
 * move resizes at all.
 */
package com.calrenor.appstate;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;

import com.calrenor.common.ColorResources;
import com.calrenor.common.ViewIds;
import com.calrenor.common.progress.ClickListener;
import com.calrenor.common.progress.DragCallback;
import com.calrenor.common.progress.DragListener;
import com.calrenor.common.progress.DropHandler;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.views.DragViews.DragFieldView;
import com.calrenor.sdk.views.DragViews.DragScaleManager;
import com.calrenor.sdk.views.DragViews.ZoomLayout;

public class FieldDragController{
    /**
     * Handles built by createHandles: four corners for BOTH, two sides for HORIZONTAL, and null
     * before the first call.
     */
    private ImageView[] handles;
    private Activity activity;
    private DragFieldView fieldView;
    /**
     * The bounds checks cast this to ZoomLayout, so it must be one; its parent is told to stop
     * intercepting touches while a corner handle is held.
     */
    private DragScaleManager container;
    private DragListener fieldPresenter;
    private ClickListener clickListener;
    float touchDownX;
    /**
     * Read by the handle listeners on every move: corner handles resize only under BOTH and side
     * handles only under HORIZONTAL; under any other value a move only reports to dragCallback.
     */
    private Orientation orientation;
    /**
     * The field's scale properties captured at touch-down; they multiply the drag ratio, so a
     * field already scaled by 2 doubles each ratio.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    /**
     * The last ratios computed on a move; they are passed again to onDragEnded, so a gesture with
     * no move reports the values of the previous gesture.
     */
    private float scaleFactorX = 0;
    private float scaleFactorY = 0;
    private DragCallback dragCallback;

    /**
     * Layout width at the end of the last resize gesture; each move multiplies this instead of the
     * current width, so ratios within one gesture do not compound.
     */
    private float baseWidth;
    /**
     * Together with activeTag, this locks resizing to the handle touched first; activeTag is -1
     * while no handle is held.
     */
    private boolean dragging=false;
    private int activeTag = -1;

    /**
     * Holder sizes recorded when a resize gesture ends.
     */
    private float holderWidth;
    private float holderHeight;
    private float baseHeight;
    /**
     * Smallest width or height, in pixels, that a resize may produce; a smaller result leaves that
     * dimension unchanged.
     */
    private float minSize;

    /**
     * Takes the field's layout-param sizes as the starting base sizes, so they must be pixel
     * values: MATCH_PARENT (-1) or WRAP_CONTENT (-2) would become negative bases.
     */
    public FieldDragController(Activity activity, DragFieldView fieldView,
                               DragScaleManager container, int minSize)
    {
        this.activity=activity;
        this.fieldView=fieldView;
        this.container=container;
        this.baseWidth=fieldView.getLayoutParams().width;
        this.baseHeight=fieldView.getLayoutParams().height;
        int holderViewWidth=fieldView.getHolderView().getLayoutParams().width;
        int holderViewHeight=fieldView.getHolderView().getLayoutParams().height;
        this.minSize=minSize;

    }

    public enum Orientation {
        HORIZONTAL,
        VERTICAL,
        BOTH
    }
    /**
     * Turns img into a corner handle pinned to the field by the rules v and h. It tags the handle
     * with its index and with the edges it sits on, so the touch listener can tell a left or top
     * handle, whose drag also moves the field's origin, from a right or bottom one, which only
     * changes size.
     */
    private void attachHandle(ImageView img, int v, int h, int vertical) {


        img.setImageDrawable(createHandleDrawable());
        img.setTag(ViewIds.handleIndex, vertical);
        if (h == RelativeLayout.ALIGN_PARENT_LEFT) {
            img.setTag(ViewIds.handleHorizontalRule, RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            img.setTag(ViewIds.handleHorizontalRule, RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        if (v == RelativeLayout.ALIGN_PARENT_TOP) {
            img.setTag(ViewIds.handleVerticalRule, RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            img.setTag(ViewIds.handleVerticalRule, RelativeLayout.ALIGN_PARENT_BOTTOM);
        }


        // The layout size is 32 pixels while the drawable asks for 32 dp, so on dense screens the
        // ImageView's default fit scaling shrinks the oval to fit.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(32, 32);
        rp.addRule(v);
        rp.addRule(h);
        img.setLayoutParams(rp);
        img.setOnTouchListener(new View.OnTouchListener() {
            float dx = 0, dy = 0;

            @Override
            public boolean onTouch(View view, MotionEvent me) {
                // A touch on any handle other than the one being dragged returns false, so it is
                // not consumed.
                if(isTagAllowed((int)view.getTag(ViewIds.handleIndex))){
                if (me.getAction() == MotionEvent.ACTION_DOWN) {
                    dragging=true;
                    activeTag = (int)view.getTag(ViewIds.handleIndex);
                    // Keeps the container's parent from intercepting the move events that follow.
                    container.getParent().requestDisallowInterceptTouchEvent(true);
                    // Raw screen coordinates are stored so that later moves can be compared
                    // against them as ratios.
                    touchStart[0] = (int) me.getRawX();
                    touchStart[1] = (int) me.getRawY();
                    scaleX = fieldView.getScaleX();
                    scaleY = fieldView.getScaleY();
                } else if (me.getAction() == MotionEvent.ACTION_MOVE) {
                    // The ratio is inverted for left and top handles so that moving away from the
                    // field still grows it. Example: after a down at rawX 400, a right handle
                    // moved to 500 gives 1.25; a left handle moved to 320 gives 400/320 = 1.25 as
                    // well.
                    if((int)view.getTag(ViewIds.handleHorizontalRule) == RelativeLayout.ALIGN_PARENT_LEFT){
                        dx = touchStart[0] / me.getRawX();
                    }else{
                        dx = me.getRawX() / touchStart[0];
                    }

                    if((int)view.getTag(ViewIds.handleVerticalRule) == RelativeLayout.ALIGN_PARENT_TOP ){
                        dy = touchStart[1]/me.getRawY() ;
                    }else{
                        dy = me.getRawY() / touchStart[1];
                    }

                    // Example: scaleX 1 and dx 1.25 with baseWidth 200 give a target width of 250.
                    scaleFactorX = scaleX * dx;
                    scaleFactorY = scaleY * dy;


                    if (orientation == Orientation.BOTH) {
                        if (baseWidth * scaleFactorX  >= minSize) {

                            //use align left only
                            if((int)view.getTag(ViewIds.handleHorizontalRule) == RelativeLayout.ALIGN_PARENT_LEFT) {
                                // A left handle shifts the field by the width change so that its
                                // right edge stays put: growing from 200 to 250 lowers x by 50. A
                                // new x outside the zoomed child ends this move early, without
                                // resizing and without calling onResizing.
                                int width = fieldView.getLayoutParams().width - (int) (baseWidth * scaleFactorX);
                                float x = fieldView.getX() + width;
                                if(x>=0 && x<=((ZoomLayout) container).getZoomedChild().getWidth()) {
                                    fieldView.setX(x);
                                }else{
                                    return true;
                                }
                            }
                        }
                        if (baseHeight * scaleFactorY  >= minSize) {
                            //use align top only
                            if((int)view.getTag(ViewIds.handleVerticalRule) == RelativeLayout.ALIGN_PARENT_TOP ) {
                                // The top handle works the same way: y moves by the height change
                                // so that the bottom edge stays put.
                                int height = fieldView.getLayoutParams().height - (int) (baseHeight * scaleFactorY);
                                float y = fieldView.getY() + height;
                                if(y>=0 && y <=((ZoomLayout) container).getZoomedChild().getHeight()) {
                                    fieldView.setY(y);
                                }else{
                                    return true;
                                }
                            }
                        }


						// The width is applied only if it meets minSize and the right edge,
						// measured from the possibly shifted x, stays inside the zoomed child; the
						// holder gets that width less 45 pixels.
						int fieldWidth= (int) (baseWidth  * scaleFactorX);
                        if (baseWidth * scaleFactorX  >= minSize && (fieldWidth+fieldView.getX())<= ((ZoomLayout) container).getZoomedChild().getWidth()) {
                            fieldView.getLayoutParams().width = fieldWidth;
                            fieldView.requestLayout();
                            fieldView.getHolderView().getLayoutParams().width=(int) (baseWidth  * scaleFactorX)-45;
                            fieldView.setHolderWidth(fieldView.getHolderView().getLayoutParams().width);
                            fieldView.getHolderView().requestLayout();

                        }

						// Height follows the same rule against the zoomed child's height and the
						// current y.
						int fieldHeight = (int) (baseHeight  * scaleFactorY);
                        if (baseHeight * scaleFactorY >= minSize && (fieldHeight + fieldView.getY())<=((ZoomLayout) container).getZoomedChild().getHeight()) {
                            fieldView.getLayoutParams().height = fieldHeight;
                            fieldView.requestLayout();
                            fieldView.getHolderView().getLayoutParams().height=(int) (baseHeight  * scaleFactorY)-45;
                            fieldView.setHolderHeight(fieldView.getHolderView().getLayoutParams().height);
                            fieldView.getHolderView().requestLayout();

                        }

                    }

                    // Reported on every move, even when neither dimension changed or the
                    // orientation is not BOTH.
                    dragCallback.onResizing(fieldView, scaleFactorX, scaleFactorY);
                } else if (me.getAction() == MotionEvent.ACTION_UP || me.getAction() == MotionEvent.ACTION_CANCEL || me.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    // The final layout sizes become the new bases, so the next gesture scales from
                    // the size this one left.
                    baseWidth = fieldView.getLayoutParams().width;
                    baseHeight = fieldView.getLayoutParams().height;
                    holderWidth = fieldView.getHolderView().getLayoutParams().width;
                    holderHeight = fieldView.getHolderView().getLayoutParams().height;
                    dragCallback.onDragEnded(fieldView, scaleFactorX, scaleFactorY);
                    container.getParent().requestDisallowInterceptTouchEvent(true);
                    dragging=false;
                    // Releases the lock so that any handle can be grabbed next.
                    activeTag=-1;

                }
                return true;
                }
                return false;
            }
        });
        fieldView.addView(img);
    }


    /**
     * Raw screen x and y at the last touch-down on a corner handle; all corner handles share them,
     * and the lock ensures that only one writes them at a time.
     */
    float[] touchStart = new float[2];

    /**
     * Starts a system drag with a plain-text clip built from source's tag, so that tag must be a
     * CharSequence or null. The shadow is drawn from fieldView whichever view was touched, and
     * source is the local state that DropListener reads on drop.
     */
    private void startFieldDrag(View source) {
        ClipData.Item item = new ClipData.Item((CharSequence) source.getTag());
        String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        ClipData dragData = new ClipData("", clipDescription, item);
        View.DragShadowBuilder myShadow = new HandleShadowBuilder(fieldView);
        source.startDrag(dragData, myShadow, source, 0);
    }


    /**
     * Handle image: an oval in the app's handle color, 32 dp wide and high.
     */
    private Drawable createHandleDrawable() {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(ContextCompat.getColor(activity, ColorResources.handleColor));
        shapeDrawable.setIntrinsicHeight((int) dpToPx(32));
        shapeDrawable.setIntrinsicWidth((int) dpToPx(32));
        return shapeDrawable;
    }
    /**
     * Returns true while no handle is locked, and otherwise only for the locked handle during a
     * drag. Example: with handle 2 held, a touch on handle 0 gets false.
     */
    private boolean isTagAllowed(int id) {
        if (activeTag == -1) {
            return true;
        } else {
            if (dragging && id == activeTag) {
                return true;
            } else {
                return false;
            }
        }
    }
    /**
     * Set once a touch on the field or on a drag handle has become a drag, so that the following
     * up is not taken as a tap; the listeners from setDragTouchListener and setDragHandleListener
     * share it.
     */
    boolean pressed = false;
    /**
     * Works like attachHandle for a side handle, but the left-or-right rule goes into the view's
     * plain tag, which the listener reads back with getTag(), and only the width changes.
     */
    private void attachHorizontalHandle(ImageView img, int v, int h, int vertical) {

        img.setImageDrawable(createHandleDrawable());
        img.setTag(ViewIds.handleIndex, vertical);

        if (h == RelativeLayout.ALIGN_PARENT_LEFT) {
            img.setTag(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            img.setTag(RelativeLayout.ALIGN_PARENT_RIGHT);
        }


        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(32, 32);
        rp.addRule(v);
        rp.addRule(h);
        img.setLayoutParams(rp);
        img.setOnTouchListener(new View.OnTouchListener() {
            int[] coords = new int[2];
            int[] center = new int[2];
            double fromX = 0;
            double toX = 0;

            @Override
            public boolean onTouch(View view, MotionEvent me) {
                if(isTagAllowed((int)view.getTag(ViewIds.handleIndex))){

                    if (me.getAction() == MotionEvent.ACTION_DOWN) {
                        dragging=true;
                        activeTag = (int)view.getTag(ViewIds.handleIndex);
                        center[0] = (int)(fieldView.getX() + (fieldView.getWidth() / 2));
                        center[1] = (int)(fieldView.getY() + (fieldView.getHeight() / 2));
                        coords[0] = (int) me.getRawX();
                        coords[1] = (int) me.getRawY();
                        int x = coords[0] - center[0];
                        int y = coords[1] - center[1];
                        // The ratio is taken against the raw x at touch-down; only x matters for
                        // side handles.
                        fromX = me.getRawX();

                        scaleX = fieldView.getScaleX();
                    } else if (me.getAction() == MotionEvent.ACTION_MOVE) { // if a drag is entered
                        coords[0] = (int) me.getRawX();
                        coords[1] = (int) me.getRawY();
                        int x = coords[0] - center[0];
                        int y = coords[1] - center[1];
                        toX = me.getRawX();
                        // Example: fromX 400 and toX 500 give 1.25 for a right handle and 0.8 for
                        // a left one, each multiplied by the scaleX captured at down.
                        if ((int)view.getTag() == RelativeLayout.ALIGN_PARENT_LEFT) {
                            scaleFactorX = (float) ((fromX / toX) * scaleX);
                        } else {
                            scaleFactorX = (float) ((toX / fromX) * scaleX);
                        }

                        if (orientation == Orientation.HORIZONTAL) {

                            int fieldWidth=(int) (baseWidth  * scaleFactorX);
                            // Resizes only while the width meets minSize and the right edge stays
                            // inside the zoomed child. A left handle also shifts x by the width
                            // change, and ends the move if the new x falls outside the range from
                            // 0 up to, but not including, getMaxDX.
                            if (baseWidth * scaleFactorX  >= minSize && (fieldWidth+fieldView.getX())<= ((ZoomLayout) container).getZoomedChild().getWidth()) {
                                if((int)view.getTag() == RelativeLayout.ALIGN_PARENT_LEFT) {
                                    int width = fieldView.getLayoutParams().width - (int) (baseWidth * scaleFactorX);
                                    float dx = fieldView.getX() + width;
                                    if(dx>=0 && dx<((ZoomLayout) container).getMaxDX()) {
                                        fieldView.setX(dx);
                                    }else{
                                        return true;
                                    }
                                }
                                fieldView.getLayoutParams().width = fieldWidth;
                                fieldView.requestLayout();
                                fieldView.getHolderView().getLayoutParams().width=(int) (baseWidth  * scaleFactorX)-45;
                                fieldView.setHolderWidth(fieldView.getHolderView().getLayoutParams().width);
                                fieldView.getHolderView().requestLayout();

                            }

                        }

                        // Both scale arguments carry the horizontal ratio, because the height is
                        // never changed here.
                        dragCallback.onResizing(fieldView, scaleFactorX, scaleFactorX);
                    } else if (me.getAction() == MotionEvent.ACTION_UP || me.getAction() == MotionEvent.ACTION_CANCEL) {

                        // As with the corner handles, the final sizes become the bases for the
                        // next gesture.
                        baseWidth = fieldView.getLayoutParams().width;
                        baseHeight = fieldView.getLayoutParams().height;
                        holderWidth = fieldView.getHolderView().getLayoutParams().width;
                        holderHeight = fieldView.getHolderView().getLayoutParams().height;

                        dragCallback.onDragEnded(fieldView, scaleFactorX, scaleFactorX);
                        dragging=false;
                        activeTag=-1;

                    }

                    return true;
                }else{
                    return false;
                }
            }
        });
        fieldView.addView(img);
    }
    /**
     * Needs the activity to be a DraftViewer, because it becomes the DragListener. The orientation
     * argument only picks which handles are built, while the listeners act on the field set by
     * setOrientation. The handles start hidden.
     */
    public void createHandles(Orientation orientation) {
        this.setFieldPresenter((DraftViewer) activity);

        if (orientation == Orientation.BOTH) {
            this.handles = new ImageView[4];
            for (int i = 0; i < handles.length; i++) {
                handles[i] = new ImageView(activity);
            }
            // The index order is bottom-right, bottom-left, top-right, top-left; each index
            // becomes the lock tag that isTagAllowed checks.
            attachHandle(this.handles[0], RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            attachHandle(this.handles[1], RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT, 1);
            attachHandle(this.handles[2], RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT, 2);
            attachHandle(this.handles[3], RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT, 3);


        } else if (orientation == Orientation.HORIZONTAL) {
            this.handles = new ImageView[2];
            for (int i = 0; i < handles.length; i++) {
                handles[i] = new ImageView(activity);
            }
            attachHorizontalHandle(this.handles[0], RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            attachHorizontalHandle(this.handles[1], RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_LEFT, 1);

        }
        hideHandles();
    }

    /**
     * Reports the end of a drag to the DragListener and clears longPressed, so that a later up can
     * count as a tap again.
     */
    public void releaseField() {
        fieldPresenter.onDragStopped(fieldView);
        longPressed=false;
    }

    /**
     * Rounds to the nearest whole pixel before returning the value as a float. Example: 32 dp at
     * density 2.0 gives 64.5, truncated to 64; at density 2.75 it gives 88.5, truncated to 88.
     */
    public float dpToPx(float dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A drag shadow sized to the field as it appears on screen, including the field's own scale
     * and the container's zoom.
     */
    private class HandleShadowBuilder extends View.DragShadowBuilder {
        private Point touchPoint;

        public HandleShadowBuilder(View view) {
            super(view);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            // touchPoint holds the shadow-size object, so sx is the on-screen width over the
            // layout width. Example: width 200, scaleX 1 and container scale 1.5 give a 300-pixel
            // shadow and sx 1.5.
            float sx = (float) touchPoint.x/getView().getWidth();
            float sy = (float) touchPoint.y/getView().getHeight();
            canvas.scale(sx,sy);
            getView().draw(canvas);
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point touchPoint) {
            int width = (int)(getView().getScaleX()*(getView().getWidth())*container.getScale());
            int height = (int)(getView().getScaleY()*(getView().getHeight())*container.getScale());
            shadowSize.set(width, height);
            this.touchPoint = shadowSize;
            // The finger sits at the center of the shadow.
            touchPoint.set(width / 2, height / 2);
        }
    }
    /**
     * Hides any handles and returns the holder to flat and fully opaque; it also runs before
     * createHandles, since handles is null-checked.
     */
    public void hideHandles() {
        if (this.handles != null) {
            for (int i = 0; i < this.handles.length; i++) {
                this.handles[i].setVisibility(View.GONE);
            }
        }
        fieldView.getHolderView().setElevation(0);
        fieldView.getHolderView().setTranslationZ(0);
        fieldView.getHolderView().setAlpha(1.0f);
    }

    /**
     * Lets the whole field be tapped or dragged. A move more than 200 ms after the down starts a
     * drag, once per gesture, and an up before that counts as a tap. Example: moves at 150 ms are
     * consumed but ignored, and the first move at 250 ms starts the drag.
     */
    public void setDragTouchListener() {
        fieldView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                DragFieldView viewCopy = fieldView;
                // Every touch records this field as the view DropListener falls back to when a
                // drop carries no local state.
                DropListener.currentView = fieldView;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        pressed = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (!pressed && (event.getEventTime() - event.getDownTime()) > 200) {
                            pressed = true;
                            fieldPresenter.onDragStarted(viewCopy);
                            // Embedded fields are reported to the presenter as dragging but get no
                            // system drag.
                            if(!fieldView.getFieldResponse().isEmbedded()) {
                                startFieldDrag(view);
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_UP:

                        if (!pressed && clickListener != null) {
                            clickListener.onTap(view);
                        }

                        // Returning false on up leaves the event unconsumed after any tap has been
                        // delivered.
                        return false;

                }
                return false;

            }
        });
    }

    /**
     * Applies the same tap-or-drag rule as setDragTouchListener to a separate handle view; the
     * drag's local state and the tap target are that handle, not the field. A null handle is
     * ignored.
     */
    public void setDragHandleListener(View handle) {
        if (handle != null) {
            handle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    DragFieldView viewCopy = fieldView;
                    DropListener.currentView = fieldView;
                    MotionEventCompat.getActionMasked(event);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownX = event.getX();
                            pressed = false;
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            if (!pressed && (event.getEventTime() - event.getDownTime()) > 200) {
                                pressed = true;
                                fieldPresenter.onDragStarted(viewCopy);
                                if(!fieldView.getFieldResponse().isEmbedded()) {
                                    startFieldDrag(view);
                                }
                            }
                            return true;
                        case MotionEvent.ACTION_UP:

                            if (!pressed && clickListener != null) {
                                clickListener.onTap(view);
                            }

                            return false;

                    }
                    return false;

                }
            });
        }
    }
    boolean longPressed=false;
    private boolean longPressDragStarted=false;
    /**
     * Starts a drag from a long click instead of a time threshold. The touch listener returns
     * false on down so that the view's own touch handling still runs and can detect the long
     * click; onLongClick then marks the gesture as long-pressed, and the moves that follow are
     * consumed.
     */
    public void setLongPressDragListener(View handle) {
        if (handle != null) {
            handle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    //handle the scrollview
                    container.requestDisallowInterceptTouchEvent(true);
                    DropListener.currentView = fieldView;
                    MotionEventCompat.getActionMasked(event);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownX = event.getX();
                            longPressed=false;
                            longPressDragStarted=false;
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            // Only after a long press does a move start a drag, if none has
                            // started yet, and only more than 100 ms after down.
                            if(longPressed){
                                if ((event.getEventTime() - event.getDownTime()) > 100 && !longPressDragStarted) {
                                    longPressDragStarted=true;
                                    fieldPresenter.onDragStarted(fieldView);
                                    if(!fieldView.getFieldResponse().isEmbedded()) {
                                        startFieldDrag(view);
                                    }
                                }
                                return true;
                            }
                            return false;
                        case MotionEvent.ACTION_UP:
                            // longPressed is cleared by releaseField and on the next down, so a
                            // long-pressed gesture produces no click.
                            if (!longPressed && clickListener != null) {
                                clickListener.onTap(view);
                            }
                            return false;

                    }
                    return false;

                }
            });
            // Also sets longPressDragStarted, so the move branch above does not start a second
            // drag in the same gesture.
            handle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    longPressed=true;
                    longPressDragStarted=true;
                    fieldPresenter.onDragStarted(fieldView);
                    if(!fieldView.getFieldResponse().isEmbedded()) {
                        startFieldDrag(view);
                    }
                    return false;
                }
            });
        }
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setDragCallback(DragCallback dragCallback) {
        this.dragCallback = dragCallback;
    }

    public void setFieldPresenter(DragListener fieldPresenter) {
        this.fieldPresenter = fieldPresenter;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }




    /**
     * Drag listener for the drop target, which must be a RelativeLayout. It follows the drag's
     * position and, on drop, moves the dragged field into the target.
     */
    public static class DropListener implements View.OnDragListener {
        /**
         * Static, so every DropListener shares it and every controller's touch listeners write it;
         * it holds the field touched last.
         */
        private static DragFieldView currentView;
        private DropHandler dropHandler;
        private DragScaleManager container;
        /**
         * The last drag position in the target's coordinates, taken on enter and on each location
         * event; a drop uses these instead of the drop event's own position.
         */
        private int dx;
        private int dy;

        public DropListener(DropHandler dropHandler, DragScaleManager dragScaleManager) {
            this.dropHandler = dropHandler;
            this.container = dragScaleManager;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    dx = (int)event.getX();
                    dy = (int)event.getY();
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DROP:
                    View view = (View) event.getLocalState();
                    if (view == null) {
                        view = currentView;
                    }
                    // Text inputs and toggles inside a field are replaced by their grandparent,
                    // which must be the field itself, since onDrop casts it to DragFieldView.
                    if (view instanceof EditText) {
                        view = (View) view.getParent().getParent();
                    } else if (view instanceof CompoundButton) {
                        view = (View) view.getParent().getParent();
                    }
                    // The view is centered on the last position. Example: dx 300 and width 200
                    // give x 200, which fits a zoomed child 450 wide; dx 400 would give 300 + 200
                    // = 500, so the drop is refused by returning false.
                    float x = dx - (view.getWidth() / 2);
                    float y = dy - (view.getHeight() / 2);

                    if (x < 0 || x + view.getWidth() > ((ZoomLayout)container).getZoomedChild().getWidth()) {
                        return false;
                    }

                    if (y < 0 || y + view.getHeight() > ((ZoomLayout)container).getZoomedChild().getHeight()) {
                        return false;
                    }
                    // The view moves from its old parent into the target and keeps the computed
                    // position.
                    ViewGroup owner = (ViewGroup) view.getParent();
                    owner.removeView(view);
                    RelativeLayout container = (RelativeLayout) v;
                    view.setX(x);
                    view.setY(y);
                    container.addView(view);
                    view.setVisibility(View.VISIBLE);
                    //delegate
                    dropHandler.onDrop((DragFieldView) view, dx, dy);
                    break;

                // Each location event updates dx and dy and reports the move, unwrapping text
                // inputs and toggles as a drop does.
                case DragEvent.ACTION_DRAG_LOCATION:
                    dx = (int)event.getX();
                    dy = (int)event.getY();
                    View v1 = (View) event.getLocalState();
                    if (v1 instanceof EditText) {
                        v1 = (View) v1.getParent().getParent();
                    } else if (v1 instanceof CompoundButton) {
                        v1 = (View) v1.getParent().getParent();
                    }
                    dropHandler.onDragMoved((DragFieldView) v1, dx, dy);
                    break;
                default:
                    break;
            }
            // Returning true, including for DRAG_STARTED, keeps the target receiving the rest of
            // the drag's events; only a drop outside the zoomed child returns false.
            return true;
        }
    }
    /**
     * Needs createHandles to have run, because handles is read without a null check. While the
     * handles show, the holder is raised by 4 dp, using the system display density, and made 70%
     * opaque.
     */
    public void showHandles() {
        for (int i = 0; i < this.handles.length; i++) {
            this.handles[i].setVisibility(View.VISIBLE);
        }
        float scale = Resources.getSystem().getDisplayMetrics().density;
        float dpAsPixels = 4 * scale;
        fieldView.getHolderView().setElevation(dpAsPixels);
        fieldView.getHolderView().setTranslationZ(dpAsPixels);
        fieldView.getHolderView().setAlpha(0.7f);
    }
}
