/*
 * Builds the shared on-page widget for a signable field: a centred text label, a small hidden
 * corner icon, and optional checkmark or verification badges, all added to the holder view
 * inherited from DragFieldView. Both constructors attach the label, run the subclass's initViews,
 * attach the icon, and then may mark the field as required. Drag callbacks show or hide the drag
 * manager's handles, and the style helpers repaint the holder's GradientDrawable background. Other
 * helpers read the hosting activity to build add and update requests, hide fields of declined
 * packages or users, and gather form-field lists per document.
 */
package com.calrenor.sdk.views.DragViews;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.appstate.SessionManager;
import com.calrenor.common.DimenIds;
import com.calrenor.common.DrawableResources;
import com.calrenor.common.PackageStatus;
import com.calrenor.common.progress.ClickListener;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.BaseSigningActivity;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.v3.common.Dimension;
import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses supply initViews and bindView. Both constructors need the holder view from
 * DragFieldView to exist before any children are added.
 */
public abstract class SignableFieldView extends DragFieldView implements ClickListener, View.OnClickListener {

    protected TextView label;
    protected ImageView iconView;

    /**
     * The marker is shown for every field built with a Page, unlike the constructor without a
     * Page, which checks the process status first.
     */
    public SignableFieldView(BaseSigningActivity activity, DragScaleManager dragManager, GetDocumentFieldsResponse.FieldResponse fieldResponse, Page page, Bitmap bitmap) {
        super(activity, dragManager, fieldResponse, page, bitmap);
        initLabel();
        initIcon();
        showRequiredMarker();
    }

    public abstract void initViews();

    public abstract void bindView(GetDocumentFieldsResponse.FieldResponse fieldResponse);

    /**
     * Every signable field reports itself as active, whatever its field response says.
     */
    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * initViews runs at the end of this method, so subclasses can use label there, but iconView is
     * still null because initIcon runs later.
     */
    private void initLabel() {
        label = new TextView(activity);
        label.setId(new Integer(89));
        label.setTextColor(Color.BLACK);
        float textSize = getResources().getDimension(DimenIds.textSize);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setPadding(2, 0, 2, 0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centred in the RelativeLayout holder, with the text size read in pixels from a dimension
        // resource, so it does not scale twice.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        label.setLayoutParams(params);
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        getHolderView().addView(label);
        initViews();
    }

    /**
     * Sizes are converted from dp by rounding: at density 2.0 the icon is (int)(12*2+0.5)=24 px
     * square, with (int)(3*2+0.5)=6 px padding at the top and left.
     */
    private void initIcon() {
        iconView = new ImageView(activity);
        iconView.setId(new Integer(89));
        iconView.setImageResource(DrawableResources.fieldIcon);
        float densityMultiplier = this.getContext().getResources().getDisplayMetrics().density;
        iconView.setPadding((int) (3 * densityMultiplier + 0.5f), (int) (3 * densityMultiplier + 0.5f), 0, 0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (12 * densityMultiplier + 0.5f), (int) (12 * densityMultiplier + 0.5f));
        iconView.setLayoutParams(params);
        // Starts hidden; setIconVisibility is the only switch shown for it.
        iconView.setVisibility(View.GONE);
        getHolderView().addView(iconView);
    }

    /**
     * Only has an effect when hosted by PendingViewer. It removes this field's entry, matched by
     * name ignoring case, from that document's list and stores the list back.
     */
    public void removeFromPending() {
        if (activity instanceof PendingViewer) {
            ArrayList<GetDocumentFieldsResponse.FieldResponse> fieldResponses = ((PendingViewer) activity).getFieldsByDocumentId().get(fieldResponse.getDocumentID());
            int index = 0;
            for (int i = 0; i < fieldResponses.size(); i++) {
                if (fieldResponses.get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                    // If several names match, the last one is removed. If none match, index stays
                    // 0 and the first entry is removed.
                    index = i;
                }
            }
            fieldResponses.remove(index);
            ((PendingViewer) activity).getFieldsByDocumentId().put(fieldResponse.getDocumentID(), fieldResponses);
        }
    }


    /**
     * Writes the new position and size onto the Dimension returned by the field response's
     * getField and sends that object with the field name and page number.
     */
    @Override
    public com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRequest buildUpdateRequest(int pageNo, int x, int y, float width, float height) {
        com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRequest request = new com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRequest();
        Dimension dimension = getFieldResponse().getDimensions().getField();
        dimension.setX(x);
        dimension.setY(y);
        dimension.setWidth(width);
        dimension.setHeight(height);
        request.setFieldName(getFieldResponse().getFieldName());
        request.setPageNo(pageNo);
        request.setDimensions(dimension);
        return request;
    }

    /**
     * The activity must be a DraftViewer, or the cast throws ClassCastException. The new field
     * takes the order of the currently selected user and its dimensions from toDimension.
     */
    public AddFieldRequest createAddRequest(int pageNo) {
        AddFieldRequest fieldRequest = new AddFieldRequest();
        fieldRequest.setOrder(((DraftViewer) activity).getSelectedUser().getOrder());
        fieldRequest.setPageNo(pageNo);
        fieldRequest.setDimensions(toDimension());
        return fieldRequest;
    }

    @Override
    public void onResize() {
    }

    /**
     * Nothing to show when picked up; the required marker is set when the view is built.
     */
    @Override
    public void onDragStart() {
    }

    /**
     * Turns a completed field white, centres an accent-tinted checkmark nudged by 2 dp margins,
     * and clears the label, so only the checkmark shows.
     */
    public void addCheckmark() {
        applyWhiteStyle();
        ImageView checkmarkIcon = new ImageView(activity);
        Bitmap checkmark = BitmapUtils.loadDrawableAsBitmap(activity, DrawableResources.checkmark);
        checkmarkIcon.setImageBitmap(checkmark);
        BitmapUtils.setImageWithLighting(checkmarkIcon, checkmark, SessionManager.getAccentColor());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, activity.getResources().getDisplayMetrics());
        params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, activity.getResources().getDisplayMetrics());
        checkmarkIcon.setLayoutParams(params);
        getHolderView().addView(checkmarkIcon);
        label.setText("");
    }

    public void setIconVisibility(int visibility) {
        if (iconView != null) {
            iconView.setVisibility(visibility);
        }
    }

    /**
     * Reports GONE when the icon has not been created, matching the state it starts in.
     */
    public int getIconVisibility() {
        if (iconView != null)
            return iconView.getVisibility();
        else return View.GONE;
    }

    /**
     * Handles appear when a drag finishes and are hidden again on release.
     */
    @Override
    public void onDragEnd() {
        getDragScaleManager().showHandles();
    }

    @Override
    public void onRelease() {
        getDragScaleManager().hideHandles();
    }

    /**
     * Like applyWhiteStyle but with a transparent fill, and it also removes the required marker.
     */
    protected void applyTransparentStyle() {
        holderView.setBackgroundResource(DrawableResources.fieldBackground);
        holderBackground = (GradientDrawable) holderView.getBackground();
        holderBackground.setColor(Color.TRANSPARENT);
        holderBackground.setStroke(strokeWidth, Color.BLACK);
        hideRequiredMarker();
    }

    /**
     * The field response must be a VerificationSignatureField. The default icon uses the tint
     * colour; a certified verification switches to the verified icon in the header colour.
     */
    protected void addVerificationIcon() {
        ImageView iv = new ImageView(activity);
        int icon = DrawableResources.verificationIcon;
        int color = SessionManager.getTintColor();
        VerificationResponse.Verification verification = ((GetDocumentFieldsResponse.VerificationSignatureField) getFieldResponse()).getVerification();
        if (verification != null && verification.isCertified()) {
            icon = DrawableResources.verifiedIcon;
            color = SessionManager.getHeaderColor();
        }

        // Checked after certification, so an "invalid" status, compared ignoring case, overrides a
        // certified one with the invalid icon in the border colour.
        if (verification != null && verification.getSignatureStatus() != null && verification.getSignatureStatus().equalsIgnoreCase("invalid")) {
            icon = DrawableResources.invalidIcon;
            color = SessionManager.getBorderColor();
        }

        Bitmap imageBitmap = BitmapUtils.loadDrawableAsBitmap(activity, icon);
        // The bitmap size comes from BitmapUtils.computeScaledValue with 12.0, the field's page
        // width or height, and the rendered page bitmap's width or height.
        iv.setImageBitmap(Bitmap.createScaledBitmap(imageBitmap, BitmapUtils.computeScaledValue(12.0, fieldResponse.getDimensions().getPage().getWidth(), pageBitmap.getWidth()), BitmapUtils.computeScaledValue(12.0, fieldResponse.getDimensions().getPage().getHeight(), pageBitmap.getHeight()), true));
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to the top-right corner, 2 dp down and 6 dp in from the right edge.
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, activity.getResources().getDisplayMetrics());
        iconParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, activity.getResources().getDisplayMetrics());
        iv.setLayoutParams(iconParams);
        BitmapUtils.setDrawableTint(iv, color, activity);
        getHolderView().addView(iv);
    }

    protected void applyWhiteStyle() {
        holderView.setBackgroundResource(DrawableResources.fieldBackground);
        holderBackground = (GradientDrawable) holderView.getBackground();
        holderBackground.setColor(Color.WHITE);
        holderBackground.setStroke(strokeWidth, Color.BLACK);
    }

    protected void hideIfDeclined() {
        if (activity.getStatus() == PackageStatus.DECLINED)
            setVisibility(View.GONE);
    }

    /**
     * Hides the field only when its order matches a user whose process status is "DECLINED"
     * (ignoring case), the field is a VerificationSignatureField, and it has no verification.
     * Verified fields and other field types stay visible.
     */
    protected void hideIfDeclinedUser() {
        for (int i = 0; i < activity.getWorkflowDetails().getUsers().size(); i++) {
            if (getFieldResponse().getOrder() == activity.getWorkflowDetails().getUsers().get(i).getOrder()
                    && activity.getWorkflowDetails().getUsers().get(i).getProcessStatus().equalsIgnoreCase("DECLINED"))
                if (getFieldResponse() != null && getFieldResponse() instanceof GetDocumentFieldsResponse.VerificationSignatureField) {
                    if (((GetDocumentFieldsResponse.VerificationSignatureField) getFieldResponse()).getVerification() == null) {
                        setVisibility(View.GONE);
                    }
                }
        }

    }

    /**
     * Dropping the touch listener stops this view from reacting to touches through it once its
     * style is final.
     */
    @Override
    public void onStyleUpdated() {
        setOnTouchListener(null);
    }

    /**
     * Returns a map from document id to a new response holding only the input fields, checkboxes,
     * radio boxes, dropdowns, list boxes and initials. Every document listed in the workflow needs
     * an entry in getFieldsByDocument.
     */
    protected HashMap<String,GetDocumentFieldsResponse> getFormFields() {
        HashMap<String,GetDocumentFieldsResponse> fieldResponseList =  new HashMap<String,GetDocumentFieldsResponse>();
        for (int i = 0; i < activity.getWorkflowDetails().getDocuments().size(); i++) {
            GetDocumentFieldsResponse originalResponse = activity.getFieldsByDocument().get(activity.getWorkflowDetails().getDocuments().get(i).getDocumentId());
            GetDocumentFieldsResponse newResponse = new GetDocumentFieldsResponse();
            newResponse.setInputFields(originalResponse.getInputFields());
            newResponse.setCheckboxes(originalResponse.getCheckBoxes());
            newResponse.setRadioBoxes(originalResponse.getRadioBoxes());
            newResponse.setDropdown(originalResponse.getDropDowns());
            newResponse.setListbox(originalResponse.getListBoxes());
            newResponse.setInitials(originalResponse.getInitials());
            fieldResponseList.put(activity.getWorkflowDetails().getDocuments().get(i).getDocumentId(), newResponse);
        }
        return fieldResponseList;
    }

    /**
     * Taps are routed through the drag manager, not through this view's own click handling.
     */
    public void setOnTapListener(ClickListener clickListener) {
        getDragScaleManager().setClickListener(clickListener);
    }

    /**
     * The field response must be a SignatureField. The marker appears only when its process status
     * equals "UN_PROCESSED" exactly, matching case, and its order is not 0. An order of 0 returns
     * before the marker is shown.
     */
    public SignableFieldView(BaseSigningActivity activity, DragScaleManager dragManager, GetDocumentFieldsResponse.FieldResponse fieldResponse, Bitmap bitmap) {
        super(activity, dragManager, fieldResponse, bitmap);
        initLabel();
        initIcon();
        if (((GetDocumentFieldsResponse.SignatureField)getFieldResponse()).getProcessStatus().equals("UN_PROCESSED")) {
            if (getFieldResponse().getOrder() == 0)
                return;
            showRequiredMarker();
        }
    }

}
