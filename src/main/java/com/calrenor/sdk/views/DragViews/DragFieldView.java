/*
 * A box that sits over a rendered page bitmap and shows one document field. It is an outer
 * RelativeLayout with an inner holder layout centred in it. Each constructor converts the field's
 * page-space size and position into bitmap pixels, builds the holder and styles it, then creates a
 * FieldDragController bound to this view and the parent. The holder's fill and stroke come from
 * the package status, the document's lock and verify state, the field type and the field's process
 * status. toDimension converts the box back into page space, and subclasses supply the drag,
 * resize, request-building and style hooks.
 */
package com.calrenor.sdk.views.DragViews;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrenor.appstate.FieldDragController;
import com.calrenor.appstate.SessionManager;
import com.calrenor.common.ColorResources;
import com.calrenor.common.DimenIds;
import com.calrenor.common.DrawableResources;
import com.calrenor.common.PackageStatus;
import com.calrenor.common.progress.DragCallback;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.BaseSigningActivity;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.PackageSigningActivity;
import com.calrenor.sdk.apis.v3.common.Dimension;
import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.DigitalSignature;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.ElectronicSignature;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.FieldResponse;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.FormField;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.HandSignature;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.InPersonSignature;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.Initial;

import java.io.Serializable;

abstract public class DragFieldView extends RelativeLayout implements Serializable {
    /**
     * Set only through setCurrentPageFields; nothing in this class reads it except the getter.
     */
    protected GetDocumentFieldsResponse currentPageFields;
    /**
     * True after applyActiveStyle and false after applyDisabledStyle; applyColors and setColor
     * leave it unchanged. showRequiredMarker checks it before showing the marker.
     */
    protected boolean active = true;
    /**
     * Starts as 1 in dp units and is converted to pixels in initHolderView, before any style
     * method draws a stroke with it.
     */
    protected int strokeWidth = 1;
    protected BaseSigningActivity activity;
    /**
     * Inner box that carries the coloured background and the required marker; the outer layout is
     * 45 px larger in each direction to leave room around it.
     */
    protected RelativeLayout holderView;
    /**
     * Holder width and height are in bitmap pixels once a constructor has finished, which is the
     * unit toDimension scales back to page units.
     */
    protected int holderWidth;
    protected int holderHeight;
    /**
     * Replaced by the holder's current background on every style call, so it always refers to the
     * drawable on screen.
     */
    protected GradientDrawable holderBackground;
    protected DragScaleManager parentView;
    protected FieldResponse fieldResponse;
    protected Bitmap pageBitmap;
    /**
     * Created lazily by showRequiredMarker and then reused, so it stays null until a marker has
     * been shown once.
     */
    protected TextView requiredMarker = null;
    /**
     * Used by toDimension and assigned only in the constructor that takes a Page.
     */
    protected Page page;
    private FieldDragController dragScaleManager;

    /**
     * Places a field at the centre of the parent view. The field size is first truncated to int,
     * then scaled from page to bitmap units inside centerHolder. This must happen before
     * initHolderView, which sizes the layouts from the holder dimensions.
     */
    public DragFieldView(BaseSigningActivity activity, DragScaleManager parentView, final FieldResponse fieldResponse, Page page, Bitmap bitmap) {
        super(activity);
        this.activity = activity;
        this.holderView = new RelativeLayout(activity);
        this.parentView = parentView;
        this.pageBitmap = bitmap;
        this.fieldResponse = fieldResponse;
        this.page = page;
        setHolderWidth((int) fieldResponse.getDimensions().getField().getWidth());
        setHolderHeight((int) fieldResponse.getDimensions().getField().getHeight());
        // Reads parentView's current width and height, so the centring depends on the parent
        // having been laid out already.
        centerHolder(page.getWidth(), page.getHeight());
        initHolderView();
        // The constant 35.0 is scaled from page width to bitmap width in the same way as the field
        // values before it is handed to the controller.
        dragScaleManager = new FieldDragController(activity, this, parentView, BitmapUtils.computeScaledValue(35.0, page.getWidth(), bitmap.getWidth()));
    }

    /**
     * Places a field at its stored coordinates. Each value is scaled from page units to bitmap
     * pixels. Without a bitmap or page dimensions, the size, position and controller value all
     * fall back to 0.
     */
    public DragFieldView(BaseSigningActivity activity, DragScaleManager parentView, final FieldResponse fieldResponse, Bitmap bitmap) {
        super(activity);
        this.activity = activity;
        this.holderView = new RelativeLayout(activity);
        this.parentView = parentView;
        this.pageBitmap = bitmap;
        this.fieldResponse = fieldResponse;
        if (bitmap != null && fieldResponse.getDimensions().getPage() != null) {
            setHolderWidth(BitmapUtils.computeScaledValue(fieldResponse.getDimensions().getField().getWidth(),
                    fieldResponse.getDimensions().getPage().getWidth(), bitmap.getWidth()));
            setHolderHeight(BitmapUtils.computeScaledValue(fieldResponse.getDimensions().getField().getHeight(),
                    fieldResponse.getDimensions().getPage().getHeight(), bitmap.getHeight()));
        } else {
            setHolderWidth(0);
            setHolderHeight(0);
        }
        initHolderView();
        if (bitmap != null && fieldResponse.getDimensions().getPage() != null) {
            // The 22 px shift moves the outer layout up and left, so that the holder centred
            // inside it lands exactly on the field's scaled x and y.
            setPosition(BitmapUtils.computeScaledValue(fieldResponse.getDimensions().getField().getX(),
                            fieldResponse.getDimensions().getPage().getWidth(), bitmap.getWidth()) - 22,
                    BitmapUtils.computeScaledValue(fieldResponse.getDimensions().getField().getY(),
                            fieldResponse.getDimensions().getPage().getHeight(), bitmap.getHeight()) - 22);
        } else {
            setPosition(0, 0);
        }
        if (bitmap != null && fieldResponse.getDimensions().getPage() != null) {
            dragScaleManager = new FieldDragController(activity, this, parentView,
                    BitmapUtils.computeScaledValue(35.0, fieldResponse.getDimensions().getPage().getWidth(), bitmap.getWidth()));
        } else {
            dragScaleManager = new FieldDragController(activity, this, parentView, 0);
        }
    }

    /*
        Initialize holder view
     */
    private void initHolderView() {
        // Outer size is holder size plus 45. For a 200 px holder the outer view is 245 px wide,
        // and centring leaves about 22 px on each side, which is the offset used by the
        // constructor and toDimension.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.width = getHolderWidth() + 45;
        params.height = getHolderHeight() + 45;
        setLayoutParams(params);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts the dp stroke width to pixels in place. It runs once per construction, and
        // every later setStroke call uses the pixel value.
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, metrics);
        // Styling runs here, inside the constructor. Any onStyleUpdated override reached through
        // applyDisabledStyle runs before the subclass's own fields are assigned.
        applyStatusStyle();
        LayoutParams viewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        viewParams.width = getHolderWidth();
        viewParams.height = getHolderHeight();
        viewParams.addRule(CENTER_IN_PARENT);
        holderView.setLayoutParams(viewParams);
        addView(holderView);
    }

    private void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }

    protected Dimension toDimension() {
        Dimension dimension = new Dimension();
        // Reverses the constructor's scaling: adds back the 22 px offset and scales from bitmap
        // pixels to page units. It needs both page and pageBitmap to be set.
        dimension.setX(BitmapUtils.computeScaledValue(this.getX() + 22 ,pageBitmap.getWidth(), page.getWidth()));
        dimension.setY(BitmapUtils.computeScaledValue(this.getY() + 22, pageBitmap.getHeight(), page.getHeight()));
        dimension.setWidth(BitmapUtils.computeScaledValue(getHolderWidth(), pageBitmap.getWidth(), page.getWidth()));
        dimension.setHeight(BitmapUtils.computeScaledValue(getHolderHeight(), pageBitmap.getHeight(),page.getHeight()));
        return dimension;
    }

    public abstract void onRelease();

    public abstract void onDragStart();

    public abstract UpdateFieldRequest buildUpdateRequest(int userID, int order, int page, float zoom, float rotation);

    public abstract void onDragEnd();

    public abstract void onResize();

    /**
     * Hides the marker without removing it; a later showRequiredMarker makes the same TextView
     * visible again.
     */
    public void hideRequiredMarker()
    {

        if (requiredMarker != null)
            requiredMarker.setVisibility(GONE);
    }

    public BaseSigningActivity getActivity() {
        return activity;
    }

    public GetDocumentFieldsResponse getCurrentPageFields() {
        return currentPageFields;
    }

    public FieldDragController getDragScaleManager() {
        return dragScaleManager;
    }

    public FieldResponse getFieldResponse() {
        return fieldResponse;
    }

    public int getHolderHeight() {
        return holderHeight;
    }

    public RelativeLayout getHolderView() {
        return holderView;
    }

    public int getHolderWidth() {
        return holderWidth;
    }

    //Scales the holder size from page to bitmap coordinates and centers it in the parent view
    protected void centerHolder(float pageWidth, float pageHeight) {
        int width = BitmapUtils.computeScaledValue(getHolderWidth(), pageWidth, pageBitmap.getWidth());
        int height = BitmapUtils.computeScaledValue(getHolderHeight(), pageHeight, pageBitmap.getHeight());
        // Integer halves: a 300 px wide parent and a 101 px box give x = 150 - 50 = 100.
        setPosition(parentView.getWidth() / 2 - width / 2, parentView.getHeight() / 2 - height / 2);
        setHolderWidth(width);
        setHolderHeight(height);
    }

    public abstract void bindFieldResponse(FieldResponse field);

    public abstract void onDetach();

    public boolean isActive() {
        return active;
    }

    /*
        sets field style to active

     */
    protected void applyActiveStyle() {
        // Each style method reloads the background resource and casts it to GradientDrawable, so
        // that drawable must be a gradient shape or the cast throws.
        holderView.setBackgroundResource(DrawableResources.holderBackground);
        holderBackground = (GradientDrawable) holderView.getBackground();
        holderBackground.setColor(SessionManager.getPrimaryColor());
        holderBackground.setStroke(strokeWidth, SessionManager.getFooterColor());
        active = true;
    }

    /*
       sets field fill and stroke colors
    */
    protected void applyColors(int sr, int ss) {
        holderView.setBackgroundResource(DrawableResources.holderBackground);
        holderBackground = (GradientDrawable) holderView.getBackground();
        holderBackground.setColor(sr);
        holderBackground.setStroke(strokeWidth, ss);

    }

    /**
     * Wires the controller's own drag touch listener and creates its handles in the given
     * orientation before the callback is attached.
     */
    public void initDragScale(FieldDragController.Orientation orientation, DragCallback dragCallback) {
        dragScaleManager.setOrientation(orientation);
        dragScaleManager.setDragTouchListener();
        dragScaleManager.createHandles(orientation);
        dragScaleManager.setDragCallback(dragCallback);
    }


    /*
        Initialize drag & scaling handles, attaching the touch listener to dragView
        (long press listener when action is true, drag handle listener otherwise)
    */
    public void initDragScaleForView(FieldDragController.Orientation orientation, DragCallback dragCallback, View dragView, boolean action) {
        // Same steps as initDragScale, but the touch listener goes on the supplied view, as a
        // long-press listener or a drag-handle listener.
        dragScaleManager.setOrientation(orientation);
        if (action) {
            dragScaleManager.setLongPressDragListener(dragView);
        } else {
            dragScaleManager.setDragHandleListener(dragView);
        }
        dragScaleManager.createHandles(orientation);
        dragScaleManager.setDragCallback(dragCallback);
    }


    public void updateSelectionStyle() {
        // Casts the activity to DraftViewer, so this works only when hosted by that screen. A
        // field whose order matches the selected user gets the active style.
        if (((DraftViewer) this.activity).getSelectedUser().getOrder() == getFieldResponse().getOrder()) {
            applyActiveStyle();
        } else {
            applyColors(Color.WHITE, Color.BLACK);
        }
    }


    public void updateOrderStyle() {
        // Stroke colour is fixed and only the fill changes with the selected user's order: primary
        // colour when it matches, white otherwise.
        if (((DraftViewer) activity).getSelectedUser().getOrder() != getFieldResponse().getOrder()) {
            applyColors(Color.WHITE, ContextCompat.getColor(activity, ColorResources.fieldStroke));
        } else {
            applyColors(SessionManager.getPrimaryColor(), ContextCompat.getColor(activity, ColorResources.fieldStroke));
        }
    }

    /**
     * Stroke-only look: transparent fill with the given stroke colour; the active flag is not
     * changed.
     */
    protected void setColor(int color) {
        holderView.setBackgroundResource(DrawableResources.holderBackground);
        holderBackground = (GradientDrawable) holderView.getBackground();
        holderBackground.setColor(Color.TRANSPARENT);
        holderBackground.setStroke(strokeWidth, color);
    }

    public void setCurrentPageFields(GetDocumentFieldsResponse currentPageFields) {
        this.currentPageFields = currentPageFields;
    }

    public void setFieldResponse(FieldResponse fieldResponse) {
        this.fieldResponse = fieldResponse;
    }

    public void setHolderHeight(int holderHeight) {
        this.holderHeight = holderHeight;
    }

    public void setHolderWidth(int holderWidth) {
        this.holderWidth = holderWidth;
    }

    public void applyStatusStyle() {
        // Any status other than DRAFT or PENDING falls to the default branch and is disabled. Both
        // handled branches cast the activity to PackageSigningActivity.
        switch (this.activity.getStatus()) {
            case DRAFT:
                // Certified or locked documents take the first branch. There, a verifying user
                // sees the fields disabled unless they are unsigned signatures.
                if (((PackageSigningActivity)activity).isCertifiedNoChanges(fieldResponse.getDocumentID()) || (((PackageSigningActivity)activity).isDocumentLocked(fieldResponse.getDocumentID()))) {
                    if (((PackageSigningActivity) activity).canVerifyField(fieldResponse.getDocumentID())) {
                        // Disabled is the baseline and later calls override it. A HandSignature,
                        // or any other unlisted type, stays disabled here.
                        applyDisabledStyle();
                        if (this.fieldResponse instanceof DigitalSignature) {
                            // Digital signatures test only SIGNED. A signed one gets a transparent
                            // fill with black stroke, and any other status becomes active.
                            if (((DigitalSignature) this.fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED")) {
                                applyColors(Color.TRANSPARENT, Color.BLACK);
                            } else {
                                applyActiveStyle();
                            }

                        } else if (this.fieldResponse instanceof ElectronicSignature) {
                            if (!((ElectronicSignature) this.fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED") && !((ElectronicSignature) this.fieldResponse).getProcessStatus().equalsIgnoreCase("PROCESSED")) {
                                applyActiveStyle();
                            }
                        } else if (this.fieldResponse instanceof InPersonSignature) {
                            if (!((InPersonSignature) this.fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED") && !((InPersonSignature) this.fieldResponse).getProcessStatus().equalsIgnoreCase("PROCESSED")) {
                                applyActiveStyle();
                            }

                        } else if (this.fieldResponse instanceof Initial) {
                            if (!((Initial) this.fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED") && !((Initial) this.fieldResponse).getProcessStatus().equalsIgnoreCase("PROCESSED")) {
                                applyActiveStyle();
                            }
                        }
                    }
                    else {
                        // Non-verifying users on a certified or locked document: read-only form
                        // fields are disabled, and the rest follow the field's own active flag.
                        if (this.fieldResponse instanceof FormField && ((FormField) this.fieldResponse).isReadOnly()) {
                            applyDisabledStyle();

                        } else {
                            if (fieldResponse.isActive()) {
                                applyActiveStyle();
                            } else {
                                applyColors(Color.WHITE, Color.BLACK);
                                // Only the locked case disables here; a certified but unlocked
                                // document keeps the white fill and black stroke.
                                if (((PackageSigningActivity) activity).isDocumentLocked(fieldResponse.getDocumentID())) {
                                    applyDisabledStyle();
                                }
                            }
                        }
                    }
                }
                else {
                    // Unlocked draft: style from read-only and active flags first, then the checks
                    // below may repaint signed signatures.
                    if (this.fieldResponse instanceof FormField && ((FormField) this.fieldResponse).isReadOnly()) {
                        applyDisabledStyle();
                    } else {
                        if (fieldResponse.isActive()) {
                            applyActiveStyle();
                        } else {
                            applyColors(Color.WHITE, Color.BLACK);
                        }
                    }

                    // Signed signatures get a transparent fill and black stroke, replacing the
                    // earlier colours. Active stays as the earlier call left it, since applyColors
                    // does not change it.
                    if (this.fieldResponse instanceof DigitalSignature) {
                        if (((DigitalSignature) this.fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED")) {
                            applyColors(Color.TRANSPARENT, Color.BLACK);
                        }


                    } else if (this.fieldResponse instanceof ElectronicSignature) {
                        if (((ElectronicSignature) this.fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED") || ((ElectronicSignature) this.fieldResponse).getProcessStatus().equalsIgnoreCase("PROCESSED")) {
                            applyColors(Color.TRANSPARENT, Color.BLACK);
                        }
                    } else if (this.fieldResponse instanceof InPersonSignature) {
                        if (((InPersonSignature) this.fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED") || ((InPersonSignature) this.fieldResponse).getProcessStatus().equalsIgnoreCase("PROCESSED")) {
                            applyColors(Color.TRANSPARENT, Color.BLACK);
                        }

                    }
                }
                break;
            case PENDING:
                // A verifying user in PENDING sees everything disabled except unsigned fields
                // whose order equals the activity's current order. Form fields stay disabled.
                if (((PackageSigningActivity)activity).canVerifyField(fieldResponse.getDocumentID())) {
                    applyDisabledStyle();
                    if (fieldResponse.getOrder() == activity.getCurrentOrder()) {
                        if (this.fieldResponse instanceof DigitalSignature) {
                            // Unlike the other types, digital signatures check only SIGNED, so a
                            // PROCESSED one with the current order is still made active.
                            if (!((DigitalSignature) this.fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED")) {
                                applyActiveStyle();
                            }

                        } else if (this.fieldResponse instanceof ElectronicSignature) {
                            if (!((ElectronicSignature) this.fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED") && !((ElectronicSignature) this.fieldResponse).getProcessStatus().equalsIgnoreCase("PROCESSED")) {
                                applyActiveStyle();
                            }
                        } else if (this.fieldResponse instanceof InPersonSignature) {
                            if (!((InPersonSignature) this.fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED") && !((InPersonSignature) this.fieldResponse).getProcessStatus().equalsIgnoreCase("PROCESSED")) {
                                applyActiveStyle();
                            }

                        } else if (this.fieldResponse instanceof HandSignature) {
                            if (!(((HandSignature) this.fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED")) && !((HandSignature) this.fieldResponse).getProcessStatus().equalsIgnoreCase("PROCESSED")) {
                                // Order is already known to equal the current order. The extra
                                // check keeps order-0 hand signatures disabled when the current
                                // order is 0.
                                if (fieldResponse.getOrder() != 0 && fieldResponse.getOrder() == activity.getCurrentOrder()) {
                                    applyActiveStyle();
                                }
                            }
                        } else if (this.fieldResponse instanceof Initial) {
                            if (!((Initial) this.fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED") && !((Initial) this.fieldResponse).getProcessStatus().equalsIgnoreCase("PROCESSED")) {
                                applyActiveStyle();
                            }

                        }
                    }
                }else {
                    if (this.fieldResponse instanceof FormField && ((FormField) this.fieldResponse).isReadOnly()) {
                        applyDisabledStyle();
                    } else {
                        // Order-0 fields end up with a white fill and black stroke but with active
                        // left true by applyActiveStyle. showRequiredMarker still skips them
                        // because it excludes order 0 in PENDING.
                        if (getFieldResponse().getOrder() == 0) {
                            applyActiveStyle();
                            applyColors(Color.WHITE, Color.BLACK);
                        } else {
                            if (fieldResponse.isActive()) {
                                applyActiveStyle();
                            } else {
                                applyDisabledStyle();
                            }
                        }
                    }
                }
                break;
            default:
                applyDisabledStyle();
                break;
        }
    }

    /**
     * The only style method that clears active, hides the marker and fires onStyleUpdated, so
     * subclasses hear about disabling but not about other restyles.
     */
    public void applyDisabledStyle() {
        holderView.setBackgroundResource(DrawableResources.holderBackground);
        holderBackground = (GradientDrawable) holderView.getBackground();
        holderBackground.setColor(ContextCompat.getColor(activity, ColorResources.disabledField));
        holderBackground.setStroke(strokeWidth, SessionManager.getHeaderColor());
        active = false;

        if(this.requiredMarker != null)
            this.requiredMarker.setVisibility(GONE);
        onStyleUpdated();
    }

    public abstract void onStyleUpdated();

    protected void showRequiredMarker() {

        // The marker is allowed in every DRAFT package and in PENDING only for fields with a
        // non-zero order. It also needs the active flag, so calling this after a disabled style
        // does nothing.
        if(((this.activity.getStatus() == PackageStatus.PENDING && ((getFieldResponse()).getOrder() != 0)) || this.activity.getStatus() == PackageStatus.DRAFT)) {
            if(active) {


                // Built once and reused afterwards. It is added to the holder at the top-right
                // corner, using a fixed view id, border-coloured text and 5 px of right padding.
                if(requiredMarker == null) {
                    requiredMarker = new TextView(this.activity);
                    // new Integer(89) is unboxed to the int that setId takes, so every marker gets
                    // the same id.
                    requiredMarker.setId(new Integer(89));
                    requiredMarker.setText("*");
                    requiredMarker.setTextColor(SessionManager.getBorderColor());
                    requiredMarker.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().
                            getDimension(DimenIds.requiredMarkerTextSize));
                    requiredMarker.setPadding(0, 0, 5, 0);
                    RelativeLayout.LayoutParams reqLayout = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    reqLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    reqLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    requiredMarker.setLayoutParams(reqLayout);
                    getHolderView().addView(requiredMarker);
                } else {
                    requiredMarker.setVisibility(VISIBLE);
                }

            }
        }
    }

}
