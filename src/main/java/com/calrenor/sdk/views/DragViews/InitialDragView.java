/*
 * Displays an initials field on a signing page and keeps its Initial entry in the lists that the
 * activity and the page share. Both constructors run applyProcessStatus. That call hides processed
 * fields, or it routes tap and click on unprocessed fields to onTap. onTap then calls
 * startSigning, which checks the signer and the mandatory form inputs before it starts
 * PackageSigner for a result. bindFieldResponse adds the entry to the lists and onResize takes it
 * out. onDetach and bindView each write the view's fieldResponse over the matching entry at the
 * same index, so each list keeps its order.
 */
package com.calrenor.sdk.views.DragViews;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.calrenor.common.PackageStatus;
import com.calrenor.common.ResourceIds;
import com.calrenor.appstate.SignatureSettings2;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.sdk.activities.BaseSigningActivity;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;

/**
 * Initials field on a signing page. It keeps three lists in step: the activity's
 * fields-by-document map (keyed by document ID), the viewer-pages map (keyed by package index) and
 * this view's own currentPageFields.
 */
public class InitialDragView extends SignableFieldView {

    public InitialDragView(BaseSigningActivity activity, DragScaleManager dragScaleManager, GetDocumentFieldsResponse.FieldResponse fieldResponse, Page page, Bitmap pageBitmap) {
        super(activity, dragScaleManager, fieldResponse, page, pageBitmap);
        // Status has to be applied before the active style, because it decides visibility and which
        // listeners get attached.
        applyProcessStatus();
        applyActiveStyle();
    }

    @Override
    public AddFieldRequest createAddRequest(int order) {
        return super.createAddRequest(order);
    }

    @Override
    public void initViews() {
        // Only the label text is set here. applyProcessStatus calls this first, so the label
        // exists before visibility or listeners are decided.
        label.setText(activity.getString(ResourceIds.initialsLabel));
    }

    @Override
    public void bindFieldResponse(GetDocumentFieldsResponse.FieldResponse fieldResponse) {
        // The document ID must already have a response in the map, because the result is used
        // without a null check. The entry is added to the end of that response's initials list,
        // and the response is stored again under the same key.
        GetDocumentFieldsResponse documentFields = activity.getFieldsByDocument().get(fieldResponse.getDocumentID());
        documentFields.getInitials().add((GetDocumentFieldsResponse.Initial) fieldResponse);
        activity.getFieldsByDocument().put(fieldResponse.getDocumentID(),documentFields);

        // The field is also added to the end of this page's list. After this call, the
        // viewer-pages entry for the field's package index is currentPageFields.
        this.currentPageFields.getInitials().add((GetDocumentFieldsResponse.Initial) fieldResponse);
        activity.getViewerPages().put(fieldResponse.getPackageIndex(),this.currentPageFields);
    }

    @Override
    public void onResize() {
        // Removes this field's entry from both maps and does not add it back.
        GetDocumentFieldsResponse documentFields=activity.getFieldsByDocument().get(fieldResponse.getDocumentID());
        // In the document list an entry matches when its signing order is equal and its field name
        // is equal ignoring case. The loop has no break, so when several entries match, the last
        // one is removed. For example, matches at 1 and 3 leave removeIndex at 3.
        int removeIndex=-1;
        if(documentFields!=null&&!documentFields.getInitials().isEmpty()) {
            for (int i = 0;i <documentFields.getInitials().size(); i++) {
                if (documentFields.getInitials().get(i).getOrder() == fieldResponse.getOrder()&&documentFields.getInitials().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                    removeIndex = i;
                }
            }
            if (removeIndex >= 0) {
                documentFields.getInitials().remove(removeIndex);
            }
            activity.getFieldsByDocument().put(fieldResponse.getDocumentID(),documentFields);
        }
        // In the page list the match uses document ID and field name instead of order, and again
        // the last match is taken. The reset to -1 keeps an index from the document list from
        // being removed here.
        GetDocumentFieldsResponse pageDocumentFields= activity.getViewerPages().get(fieldResponse.getPackageIndex());
        removeIndex=-1;
        if(pageDocumentFields!=null&&!pageDocumentFields.getInitials().isEmpty()) {
            for (int i = 0;i <pageDocumentFields.getInitials().size(); i++) {
                if (pageDocumentFields.getInitials().get(i).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID())&&pageDocumentFields.getInitials().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                    removeIndex = i;
                }
            }
            if (removeIndex >= 0) {
                pageDocumentFields.getInitials().remove(removeIndex);
            }
            activity.getViewerPages().put(fieldResponse.getPackageIndex(),pageDocumentFields);
        }
    }

    @Override
    public UpdateFieldRequest buildUpdateRequest(int x, int y, int order, float xOffset, float yOffset) {
        return super.buildUpdateRequest(x, y, order, xOffset, yOffset);
    }

    @Override
    public void onClick(View v) {
        onTap(v);
    }


    /**
     * Unlike the page constructor, this one does not apply the active style.
     */
    public InitialDragView(BaseSigningActivity activity, DragScaleManager dragScaleManager, GetDocumentFieldsResponse.FieldResponse fieldResponse, Bitmap pageBitmap) {
        super(activity, dragScaleManager, fieldResponse, pageBitmap);
        applyProcessStatus();
    }


    @Override
    public void onDetach() {

        // In currentPageFields the first entry whose field name matches, ignoring case, is chosen.
        int removeIndex=0;
        if(this.currentPageFields!=null) {
            for (int i = 0; i < this.currentPageFields.getInitials().size(); i++) {
                if (fieldResponse.getFieldName().equalsIgnoreCase(this.currentPageFields.getInitials().get(i).getFieldName())) {
                    removeIndex = i;
                    break;
                }
            }
        }
        // Removing and then adding at the same index swaps the object in place. For example, a
        // match at index 2 leaves the list size unchanged, with this view's fieldResponse at index
        // 2.
        this.currentPageFields.getInitials().remove(removeIndex);
        this.currentPageFields.getInitials().add(removeIndex,(GetDocumentFieldsResponse.Initial)fieldResponse);
        activity.getViewerPages().put(fieldResponse.getPackageIndex(),this.currentPageFields);

        removeIndex=0;
        // In the document list a match needs both the field name and the document ID, and the
        // break makes the first match win.
        GetDocumentFieldsResponse documentFields = activity.getFieldsByDocument().get(fieldResponse.getDocumentID());
        if(documentFields!=null&&!documentFields.getInitials().isEmpty()) {
            for (int i = 0; i < documentFields.getInitials().size(); i++) {
                if (documentFields.getInitials().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())&&documentFields.getInitials().get(i).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID())) {
                    removeIndex = i;
                    break;
                }
            }
        }
        // The list is read from the map again, so the document ID must be present. The empty check
        // stops remove from being called on an empty list.
        if(!activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getInitials().isEmpty()) {
            activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getInitials().remove(removeIndex);
            activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getInitials().add(removeIndex, (GetDocumentFieldsResponse.Initial) fieldResponse);
        }
        removeIndex=0;
        // The page list for the package index is scanned with no break, and each entry that
        // matches both name and document ID is replaced. Each swap keeps the size the same, so the
        // loop bound stays valid.
        GetDocumentFieldsResponse pageFields= activity.getViewerPages().get(getFieldResponse().getPackageIndex());
        for (int i = 0; i < pageFields.getInitials().size(); i++) {
            if(pageFields.getInitials().get(i).getFieldName().equalsIgnoreCase(getFieldResponse().getFieldName())&&pageFields.getInitials().get(i).getDocumentID().equalsIgnoreCase(getFieldResponse().getDocumentID())){
                removeIndex = i;
                pageFields.getInitials().remove(removeIndex);
                pageFields.getInitials().add(removeIndex, (GetDocumentFieldsResponse.Initial) getFieldResponse());
            }
        }
    }

    @Override
    public void bindView(GetDocumentFieldsResponse.FieldResponse updatedResponse) {

        // Performs the same in-place swaps as onDetach, using the view's own fieldResponse. The
        // updatedResponse argument is not read.
        int removeIndex=0;
        if(this.currentPageFields!=null) {
            for (int i = 0; i < this.currentPageFields.getInitials().size(); i++) {
                if (fieldResponse.getFieldName().equalsIgnoreCase(this.currentPageFields.getInitials().get(i).getFieldName())) {
                    removeIndex = i;
                    break;
                }
            }
        }
        this.currentPageFields.getInitials().remove(removeIndex);
        this.currentPageFields.getInitials().add(removeIndex,(GetDocumentFieldsResponse.Initial)fieldResponse);
        activity.getViewerPages().put(fieldResponse.getPackageIndex(),this.currentPageFields);

        removeIndex=0;
        GetDocumentFieldsResponse documentFields = activity.getFieldsByDocument().get(fieldResponse.getDocumentID());
        if(documentFields!=null&&!documentFields.getInitials().isEmpty()) {
            for (int i = 0; i < documentFields.getInitials().size(); i++) {
                if (documentFields.getInitials().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())&&documentFields.getInitials().get(i).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID())) {
                    removeIndex = i;
                    break;
                }
            }
        }
        if(!activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getInitials().isEmpty()) {
            activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getInitials().remove(removeIndex);
            activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getInitials().add(removeIndex, (GetDocumentFieldsResponse.Initial) fieldResponse);
        }
        removeIndex=0;
        GetDocumentFieldsResponse pageFields= activity.getViewerPages().get(getFieldResponse().getPackageIndex());
        for (int i = 0; i < pageFields.getInitials().size(); i++) {
            if(pageFields.getInitials().get(i).getFieldName().equalsIgnoreCase(getFieldResponse().getFieldName())&&pageFields.getInitials().get(i).getDocumentID().equalsIgnoreCase(getFieldResponse().getDocumentID())){
                removeIndex = i;
                pageFields.getInitials().remove(removeIndex);
                pageFields.getInitials().add(removeIndex, (GetDocumentFieldsResponse.Initial) getFieldResponse());
            }
        }
    }

    /**
     * An inactive signer gets only a toast, and only while the package is in DRAFT. For an active
     * signer, the checks run in this order: empty mandatory inputs, unchecked mandatory
     * checkboxes, unselected radio groups, missing signature settings, a settings status other
     * than 200, then the initials setting. The first check that fails shows its dialog and
     * returns.
     */
    public void startSigning() {
        if (!activity.isUserActive(fieldResponse.getOrder())) {


            if(activity.getStatus()==PackageStatus.DRAFT){
                activity.showToast(activity.getString(ResourceIds.inactiveSignerMessage));
            }

        } else {
            if (activity.hasEmptyMandatoryInput(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {
                DialogHelper.showErrorDialog(activity, activity.getString(ResourceIds.mandatoryFieldsMessage));
                return;
            }

            if(activity.hasUncheckedMandatoryCheckBox(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {
                DialogHelper.showErrorDialog(activity,activity.getString(ResourceIds.mandatoryFieldsMessage));
                return;
            }

            if(activity.hasUnselectedRadioGroup(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {
                DialogHelper.showErrorDialog(activity,activity.getString(ResourceIds.mandatoryFieldsMessage));
                return;
            }

            if(activity.getSignatureSettings()==null){
                DialogHelper.showErrorDialog(activity, activity.getString(ResourceIds.missingSignatureSettingsMessage));
                return;
            }
            if(activity.getSignatureSettings().getStatusCode()!=200){
                DialogHelper.showErrorDialog(activity, activity.getSignatureSettings().getMessage());
                return;
            }
            if(SignatureSettings2.getInstance(activity,activity.getSignatureSettings()).isInitialsEnabled()){
                DialogHelper.showErrorDialog(activity,activity.getString(ResourceIds.initialsNotAllowedMessage));
                return;
            }

            // The activity stores this view and its field before the Intent starts. The extras
            // carry the workflow, the form fields, the field type "initial", the package status,
            // the current order and the edited flag. Request code 4 is what onActivityResult
            // receives for this launch.
            activity.setDragView(this);
            activity.setCurrentField(fieldResponse);
            Intent preview = new Intent(activity, PackageSigner.class);
            preview.putExtra("workflow_details", activity.getWorkflowDetails());
            preview.putExtra("document_fields", getFormFields());
            preview.putExtra("field_type", "initial");
            preview.putExtra("field_response", fieldResponse);
            preview.putExtra("package_status", activity.getStatus());
            preview.putExtra("logged_in_user_role", activity.getCurrentOrder());
            preview.putExtra("key_form_fields_edited", activity.isFormFieldEdited());
            activity.startActivityForResult(preview, 4);
        }
    }

    /**
     * Only two statuses are handled. PROCESSED hides the view. UN_PROCESSED routes both tap and
     * click to this view, where both end in onTap, and then runs hideIfDeclined. Any other status,
     * such as DECLINED, leaves visibility unchanged and attaches no listeners here.
     */
    public void applyProcessStatus() {
        initViews();
        switch (((GetDocumentFieldsResponse.Initial) fieldResponse).getProcessStatus()) {
            case "PROCESSED":
                setVisibility(GONE);
                break;
            case "UN_PROCESSED":
                setOnTapListener(this);
                setOnClickListener(this);
                hideIfDeclined();
                break;
        }
    }

    @Override
    public void onTap(View view) {

        // Nothing happens unless the view is active. Of the three listed statuses, only
        // UN_PROCESSED can lead to signing.
        if (isActive()) {
            switch (((GetDocumentFieldsResponse.Initial) fieldResponse).getProcessStatus()) {
                case "PROCESSED":
                    // do nothing
                    break;
                case "UN_PROCESSED":
                    // The empty branch means a tap does nothing when the workflow status is DRAFT
                    // and its type is INDIVIDUAL, both compared ignoring case. Any other
                    // combination of status and type goes on to startSigning.
                    if( activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")
                            &&activity.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL")){}else{
                        startSigning();
                    }
                    break;
                case "DECLINED":
                    // do nothing
                    break;
            }
        }
    }
}
