/*
 * Base view for status-type fields. It picks background and foreground colours from the package
 * status, the field's flags, and whether the field belongs to the user selected in a DraftViewer.
 * Drag callbacks and applyStatusStyle pass those colours to setIcon or switch between the active
 * and disabled styles. Moving, resizing, binding and compound-button access are empty or return
 * null at this level.
 */
package com.calrenor.sdk.views.DragViews;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.calrenor.appstate.SessionManager;
import com.calrenor.common.ColorResources;
import com.calrenor.sdk.activities.BaseSigningActivity;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.PackageSigningActivity;
import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;

public abstract class StatusFieldView extends DragFieldView {

    public StatusFieldView(BaseSigningActivity activity, DragScaleManager dragManager, GetDocumentFieldsResponse.FieldResponse fieldResponse, Page page, Bitmap bitmap) {
        super(activity, dragManager, fieldResponse, page, bitmap);
    }

    @Override
    public void onDragStart() {

    }

    @Override
    public void onDetach() {

    }

    /**
     * The activity must be a DraftViewer. A field owned by the selected user, matched by order,
     * gets footer and primary colours; others get the default colour with white.
     */
    @Override
    public void onDragEnd() {
        int back, foreground;
        if (((DraftViewer) activity).getSelectedUser().getOrder() == getFieldResponse().getOrder()) {
            back = SessionManager.getFooterColor();
            foreground = SessionManager.getPrimaryColor();

        } else {
            back = ContextCompat.getColor(activity, ColorResources.colorDefault);
            foreground = Color.WHITE;
        }

        setIcon(back, foreground);
    }

    /**
     * On release the background is always the highlight colour; only the foreground depends on
     * whether the selected user owns the field.
     */
    @Override
    public void onRelease() {
        if (((DraftViewer) activity).getSelectedUser().getOrder() == getFieldResponse().getOrder()) {
            setIcon(ContextCompat.getColor(activity, ColorResources.colorHighlight), SessionManager.getPrimaryColor());
        } else {
            setIcon(ContextCompat.getColor(activity, ColorResources.colorHighlight), Color.WHITE);
        }
    }

    /**
     * In DRAFT the icon colours are set without calling applyActiveStyle, while PENDING switches
     * styles. Any other status is always disabled. The activity must be a PackageSigningActivity,
     * and reaching the read-only check needs a FormField.
     */
    @Override
    public void applyStatusStyle() {
        switch (activity.getStatus()) {
            case DRAFT:
                // Certified-without-changes or locked documents are disabled first if the field
                // can be verified, then if it is read-only.
                if (((PackageSigningActivity) activity).isCertifiedNoChanges(fieldResponse.getDocumentID()) || ((PackageSigningActivity) activity).isDocumentLocked(fieldResponse.getDocumentID())) {
                    if (((PackageSigningActivity) activity).canVerifyField(fieldResponse.getDocumentID())) {
                        applyDisabledStyle();
                        return;
                    }

                    if (((GetDocumentFieldsResponse.FormField) fieldResponse).isReadOnly()) {
                        applyDisabledStyle();
                        return;
                    }

                    if (fieldResponse.isActive()) {
                        setIcon(SessionManager.getFooterColor(), SessionManager.getPrimaryColor());
                    } else {
                        setIcon(ContextCompat.getColor(activity, ColorResources.colorDefault), Color.WHITE);
                        // Example: on a locked document, an inactive field that is neither
                        // verifiable nor read-only gets default and white colours and is then
                        // disabled. The same field on an unlocked document stays enabled.
                        if (((PackageSigningActivity) activity).isDocumentLocked(fieldResponse.getDocumentID())) {
                            applyDisabledStyle();
                        }
                    }
                } else {
                    if(((GetDocumentFieldsResponse.FormField) fieldResponse).isReadOnly()) {
                        applyDisabledStyle();
                        return;
                    }

                    if (fieldResponse.isActive()) {
                        setIcon(SessionManager.getFooterColor(), SessionManager.getPrimaryColor());
                    } else {
                        setIcon(ContextCompat.getColor(activity, ColorResources.colorDefault), Color.WHITE);
                    }
                }
        return;
            case PENDING:
                if (((PackageSigningActivity) activity).canVerifyField(fieldResponse.getDocumentID())) {
                    applyDisabledStyle();
                    return;
                }

                if(((GetDocumentFieldsResponse.FormField) fieldResponse).isReadOnly()) {
                    applyDisabledStyle();
                    return;
                }

                // A field with order 0 is always active in PENDING, shown in default and white
                // colours, before its active flag is checked.
                if (getFieldResponse().getOrder() == 0) {
                    applyActiveStyle();
                    setIcon(ContextCompat.getColor(activity, ColorResources.colorDefault), Color.WHITE);
                    return;
                }
                if (fieldResponse.isActive()) {
                    applyActiveStyle();
                } else {
                    applyDisabledStyle();
                }

        return;
            default:
                applyDisabledStyle();
        return;
        }
    }

    /**
     * Has an empty body here, so colour choices passed to it have no effect in this class.
     */
    public void setIcon(int background,int foreground) {

    }

    /**
     * Status fields produce no update request; callers receive null.
     */
    @Override
    public com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRequest buildUpdateRequest(int pageNo, int x, int y, float width, float height) {
        return null;
    }

    @Override
    public void onResize() {

    }

    public void bindView(GetDocumentFieldsResponse.FieldResponse fieldResponse) {

    }

    public StatusFieldView(BaseSigningActivity activity, DragScaleManager dragManager, GetDocumentFieldsResponse.FieldResponse fieldResponse, Bitmap bitmap) {
        super(activity, dragManager, fieldResponse, bitmap);
    }

    public CompoundButton getCompoundButton() {
        return null;
    }
}
