/*
 * Displays an in-person signature field on a signing page and handles taps on it, using the
 * field's process status to choose between the signing flow and the verification screen.
 * updateState sets the label, visibility, style and listeners from that status; a tap goes to
 * onTap, which calls either attemptSign (a chain of checks ending in a legal notice or
 * PackageSigner) or openVerification. The view also keeps two activity-owned maps in step with its
 * field response: fieldsByDocument, keyed by document ID, and viewerPages, keyed by package index.
 * bindFieldResponse appends to them, onDetach replaces entries in place, and onResize removes
 * entries. createAddRequest and buildUpdateRequest add the placeholder and authentication to the
 * server requests.
 */
package com.calrenor.sdk.views.DragViews;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.PackageStatus;
import com.calrenor.common.ResourceIds;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.appstate.SignatureSettings2;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.sdk.activities.BaseSigningActivity;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.activities.VerificationDetail;
import com.calrenor.sdk.apis.v3.common.OtpAuthentication;
import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.apis.v3.common.SmsOtp;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.helper.SessionStore;

import java.util.ArrayList;

/**
 * A field view whose field response is always cast to GetDocumentFieldsResponse.InPersonSignature,
 * so it must only be built or bound with that subtype.
 */
public class InPersonSignatureView extends SignableFieldView {
    /**
     * Used only by createAddRequest; buildUpdateRequest reads the placeholder from the current
     * field response instead.
     */
    private String placeholder;
    /**
     * Supplies the SMS OTP length and retry duration copied into createAddRequest; the
     * four-argument constructor leaves it unset.
     */
    private GetWorkflowDetailsResponse.Users users;

    public InPersonSignatureView(BaseSigningActivity activity, DragScaleManager dragScaleManager, GetDocumentFieldsResponse.FieldResponse fieldResponse, Page actualSize, Bitmap ratio, GetWorkflowDetailsResponse.Users users, String placeholder) {
        super(activity, dragScaleManager, fieldResponse, actualSize, ratio);
        this.placeholder = placeholder;
        this.users = users;
        // Runs after super so that label and fieldResponse already exist; applyActiveStyle then
        // runs last, after any style that updateState applies.
        updateState();
        applyActiveStyle();
    }

    /**
     * Rebuilds label text, listeners and visibility from the current fieldResponse; it is called
     * by both constructors and by bindView, so every rebind recomputes the whole state. A status
     * other than the two cases leaves listeners and visibility unchanged, but hideIfDeclinedUser
     * still runs.
     */
    private void updateState() {
        initViews();
        String processStatus = ((GetDocumentFieldsResponse.InPersonSignature) fieldResponse).getProcessStatus();
        switch (processStatus){
            case "UN_PROCESSED":
                setOnTapListener(this);
                setOnClickListener(this);
                // An unsigned field whose display is INVISIBLE still shows its icon, so the signer
                // can find and tap it.
                if(((GetDocumentFieldsResponse.InPersonSignature) fieldResponse).getDisplay().equalsIgnoreCase("INVISIBLE")) {
                    setIconVisibility(View.VISIBLE);
                }
                hideIfDeclined();
                break;
            case "PROCESSED":
                // A processed field is marked embedded and loses its label. It stays visible only
                // when a verification exists and display is not INVISIBLE; with no verification
                // the view is GONE.
                fieldResponse.setEmbedded(true);
                label.setVisibility(View.GONE);
                if(((GetDocumentFieldsResponse.InPersonSignature) fieldResponse).getVerification() != null){
                    if(!((GetDocumentFieldsResponse.InPersonSignature) fieldResponse).getDisplay().equalsIgnoreCase("INVISIBLE")) {
                        setVisibility(View.VISIBLE);
                    }
                    applyTransparentStyle();
                    addVerificationIcon();
                } else {
                    setVisibility(View.GONE);
                }
                // Listeners stay attached for processed fields so that a tap reaches onTap, which
                // opens the verification screen.
                setOnTapListener(this);
                setOnClickListener(this);
                break;
        }
        hideIfDeclinedUser();
    }

    @Override
    public AddFieldRequest createAddRequest(int page) {
        // Starts from the parent's request and adds the placeholder and an OTP authentication
        // block. Both enabled flags are false and the mobile number is empty; only OTP length and
        // retry duration come from the users object, through a chain of getters that must all be
        // non-null.
        AddFieldRequest addFieldRequest = super.createAddRequest(page);
        addFieldRequest.setPlaceholder(placeholder);
        OtpAuthentication otpAuthentication = new OtpAuthentication();
        SmsOtp smsOtp = new SmsOtp();
        smsOtp.setEnabled(false);
        smsOtp.setMobileNumber("");
        smsOtp.setOtp_length(users.getAuthentications().getAuthentication().getSmsOtp().getOtpLength());
        smsOtp.setRetry_duration(users.getAuthentications().getAuthentication().getSmsOtp().getRetryDuration());
        otpAuthentication.setSmsOtp(smsOtp);
        otpAuthentication.setEnabled(false);
        addFieldRequest.setAuthentication(otpAuthentication);
        return addFieldRequest;
    }

    @Override
    public void onClick(View v) {
        // Clicks and taps share one handler, so the active check and the status switch in onTap
        // apply to both.
        onTap(v);
    }

    @Override
    public void initViews() {
        // Called at the start of every updateState, so the label text is reset even when the
        // processed branch then hides it.
        label.setText(activity.getString(ResourceIds.in_person_signature_label));
    }

    @Override
    public void bindView(GetDocumentFieldsResponse.FieldResponse fieldResponse) {
        // Replaces the response before updateState, so binding a PROCESSED field moves this view
        // from signing mode to verification mode.
        this.fieldResponse = fieldResponse;
        updateState();
    }

    public void openVerification() {
        // The verification object goes through the SessionStore singleton under this key rather
        // than as an intent extra; VerificationDetail receives only the IDs and the field name as
        // extras.
        SessionStore.getInstance().put("key_verification_to_details", ((GetDocumentFieldsResponse.InPersonSignature) fieldResponse).getVerification());
        Intent openVerificationView = new Intent(activity, VerificationDetail.class);
        openVerificationView.putExtra("package_id", activity.getWorkflowDetails().getPackageId());
        openVerificationView.putExtra("document_id", fieldResponse.getDocumentID());
        openVerificationView.putExtra("field_name", fieldResponse.getFieldName());
        activity.startActivity(openVerificationView);
    }

    /**
     * Tries to start signing through checks in a fixed order: the signer is active, it is their
     * turn, no empty mandatory input, no unchecked mandatory checkbox, no unselected radio group,
     * signature settings present with status 200, then plan and role rules. The first check that
     * fails shows its message and stops. The three mandatory checks each show the draft message
     * when the workflow status is DRAFT and the general message otherwise.
     */
    public void attemptSign() {
        if (activity.isUserActive(fieldResponse.getOrder())) {
            if (activity.isSigningTurn(fieldResponse.getOrder())) {
                if (activity.hasEmptyMandatoryInput(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {
                    if (activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {
                        DialogHelper.showErrorDialog(activity, activity.getString(ResourceIds.mandatory_fields_draft_message));
                    } else {
                        DialogHelper.showErrorDialog(activity, activity.getString(ResourceIds.mandatory_fields_message));
                    }
                } else if (activity.hasUncheckedMandatoryCheckBox(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {
                    if (activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {
                        DialogHelper.showErrorDialog(activity, activity.getString(ResourceIds.mandatory_fields_draft_message));
                    } else {
                        DialogHelper.showErrorDialog(activity, activity.getString(ResourceIds.mandatory_fields_message));
                    }
                } else if (activity.hasUnselectedRadioGroup(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {
                    if (activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {
                        DialogHelper.showErrorDialog(activity, activity.getString(ResourceIds.mandatory_fields_draft_message));
                    } else {
                        DialogHelper.showErrorDialog(activity, activity.getString(ResourceIds.mandatory_fields_message));
                    }
                } else {
                    // Missing settings and a non-200 status give different errors; the non-200
                    // case shows the message carried by the settings response itself.
                    if (activity.getSignatureSettings() != null) {
                        if (activity.getSignatureSettings().getStatusCode() == 200) {
                            ((GetDocumentFieldsResponse.InPersonSignature) fieldResponse).getSignatureSubType();
                            // When the plan allows witness signatures and design is enabled,
                            // signing is blocked. Otherwise the flow below is the same as the
                            // branch without witness signatures.
                            if (AccountPermissions.getAccountDetail(activity).getServicePlan().getSettings().isWitnessSiganture()) {
                                if (SignatureSettings2.getInstance(activity, activity.getSignatureSettings()).isDesignEnabled()) {
                                    DialogHelper.showErrorDialog(activity, activity.getString(ResourceIds.witness_signature_unavailable_message));
                                } else {
                                    // ENTERPRISE plans also require the user role to allow signing
                                    // documents, and a toast is shown when it does not; other plan
                                    // types skip this check.
                                    if (AppPreferences.getAccountDetails(activity).getServicePlan().getType().equalsIgnoreCase("ENTERPRISE")) {
                                        if (AppPreferences.getUserRole(activity).getUserSetting().isSignDocumentsAllowed()) {
                                            // The activity records this view and its field before
                                            // a legal notice can open, so it knows which field to
                                            // continue with afterwards.
                                            activity.setDragView(this);
                                            activity.setCurrentField(fieldResponse);
                                            GetWorkflowDetailsResponse.Users currentUser = activity.getCurrentUser();
                                            if (currentUser != null) {
                                                // Only an INPERSON_HOST whose legal notice
                                                // permission is enabled sees the notice first. Any
                                                // other role, or a null current user, goes straight
                                                // to PackageSigner.
                                                if (currentUser.getRole().equalsIgnoreCase("INPERSON_HOST") && currentUser.getPermission().getLegalNotice().isEnabled()) {
                                                    activity.openLegalNotice();
                                                } else {
                                                    openPackageSigner();
                                                }
                                            } else {
                                                openPackageSigner();
                                            }
                                        } else {
                                            activity.showToast(activity.getString(ResourceIds.signing_not_allowed_message));
                                        }
                                    } else {
                                        activity.setDragView(this);
                                        activity.setCurrentField(fieldResponse);
                                        GetWorkflowDetailsResponse.Users currentUser = activity.getCurrentUser();
                                        if (currentUser != null) {
                                            if (currentUser.getRole().equalsIgnoreCase("INPERSON_HOST") && currentUser.getPermission().getLegalNotice().isEnabled()) {
                                                activity.openLegalNotice();
                                            } else {
                                                openPackageSigner();
                                            }
                                        } else {
                                            openPackageSigner();
                                        }
                                    }
                                }
                            } else {
                                // Without witness signatures the same ENTERPRISE permission check
                                // and the same legal notice routing apply as above.
                                if (AppPreferences.getAccountDetails(activity).getServicePlan().getType().equalsIgnoreCase("ENTERPRISE")) {
                                    if (AppPreferences.getUserRole(activity).getUserSetting().isSignDocumentsAllowed()) {
                                        activity.setDragView(this);
                                        activity.setCurrentField(fieldResponse);
                                        GetWorkflowDetailsResponse.Users currentUser = activity.getCurrentUser();
                                        if (currentUser != null) {
                                            if (currentUser.getRole().equalsIgnoreCase("INPERSON_HOST") && currentUser.getPermission().getLegalNotice().isEnabled()) {
                                                activity.openLegalNotice();
                                            } else {
                                                openPackageSigner();
                                            }
                                        } else {
                                            openPackageSigner();
                                        }
                                    } else {
                                        activity.showToast(activity.getString(ResourceIds.signing_not_allowed_message));
                                    }
                                } else {
                                    activity.setDragView(this);
                                    activity.setCurrentField(fieldResponse);
                                    GetWorkflowDetailsResponse.Users currentUser = activity.getCurrentUser();
                                    if (currentUser != null) {
                                        if (currentUser.getRole().equalsIgnoreCase("INPERSON_HOST") && currentUser.getPermission().getLegalNotice().isEnabled()) {
                                            activity.openLegalNotice();
                                        } else {
                                            openPackageSigner();
                                        }
                                    } else {
                                        openPackageSigner();
                                    }
                                }
                            }
                        } else {
                            DialogHelper.showErrorDialog(activity, activity.getSignatureSettings().getMessage());
                        }
                    } else {
                        DialogHelper.showErrorDialog(activity, activity.getString(ResourceIds.signature_settings_missing_message));
                    }
                }
            } else {
                activity.showToast(activity.getString(ResourceIds.not_signing_turn_message));
            }
        } else {
            // An inactive signer sees a toast only while the package status is DRAFT; in any other
            // status the tap does nothing.
            if (activity.getStatus() == PackageStatus.DRAFT) {
                activity.showToast(activity.getString(ResourceIds.user_not_active_message));
            }
        }
    }

    /**
     * Public entry into the signing screen, so it sets the drag view and the current field again
     * in case the caller skipped attemptSign. The result returns to the activity under request
     * code 3.
     */
    public void openPackageSigner() {
        activity.setDragView(this);
        activity.setCurrentField(fieldResponse);
        Intent openPackageSigner = new Intent(activity, PackageSigner.class);
        openPackageSigner.putExtra("workflow_details", activity.getWorkflowDetails());
        openPackageSigner.putExtra("document_fields", getFormFields());
        openPackageSigner.putExtra("field_type", "in_person");
        openPackageSigner.putExtra("field_response", fieldResponse);
        openPackageSigner.putExtra("document_id", fieldResponse.getDocumentID());
        // The activity decides witness mode from this field and the "in_person_signature" type
        // name.
        openPackageSigner.putExtra("is_witness", activity.isWitnessSignature(fieldResponse, "in_person_signature"));
        openPackageSigner.putExtra("package_status", activity.getStatus());
        // The extra named logged_in_user_role carries the activity's current order value.
        openPackageSigner.putExtra("logged_in_user_role", activity.getCurrentOrder());
        openPackageSigner.putExtra("key_form_fields_edited", activity.isFormFieldEdited());
        activity.startActivityForResult(openPackageSigner, 3);
    }

    @Override
    public void onTap(View v) {
        // Inactive views ignore taps. An unprocessed field in a DRAFT workflow of type INDIVIDUAL
        // shows an error instead of signing, and a processed field opens its verification.
        if (isActive()) {
            String processStatus = ((GetDocumentFieldsResponse.InPersonSignature) fieldResponse).getProcessStatus();
            switch (processStatus){
                case "UN_PROCESSED":
                    if (activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT") && activity.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL")) {
                        DialogHelper.showErrorDialog(activity, activity.getString(ResourceIds.individual_draft_message));
                    } else {
                        attemptSign();
                    }
                    break;
                case "PROCESSED":
                    openVerification();
                    break;
            }
        }
    }

    @Override
    public void bindFieldResponse(GetDocumentFieldsResponse.FieldResponse fieldResponse) {
        // Appends the field to its document's list and to the current page's list, then puts both
        // containers back into the activity maps. Nothing checks for duplicates, so binding the
        // same field twice adds it twice.
        GetDocumentFieldsResponse documentResponse = activity.getFieldsByDocument().get(fieldResponse.getDocumentID());
        ArrayList<GetDocumentFieldsResponse.InPersonSignature> inPersonSignature = documentResponse.getInPersonSignatures();
        inPersonSignature.add((GetDocumentFieldsResponse.InPersonSignature) fieldResponse);
        activity.getFieldsByDocument().put(fieldResponse.getDocumentID(), documentResponse);

        ArrayList<GetDocumentFieldsResponse.InPersonSignature> inPersonSignatures = currentPageFields.getInPersonSignatures();
        inPersonSignatures.add((GetDocumentFieldsResponse.InPersonSignature) fieldResponse);
        activity.getViewerPages().put(fieldResponse.getPackageIndex(), currentPageFields);

    }

    @Override
    public void onDetach() {
        // Looks for this field by name, ignoring case, in the page list so that the updated
        // response can replace it in place and keep the list order. Example: page list [A, B, C]
        // with this field named "b" gives index 1, so B is replaced.
        int index = 0;
        if (currentPageFields != null) {
            for (index = 0; index < currentPageFields.getInPersonSignatures().size(); index++) {
                if (fieldResponse.getFieldName().equalsIgnoreCase(currentPageFields.getInPersonSignatures().get(index).getFieldName())) {
                    break;
                }
            }
            // No matching field: fall back to the first entry
            if (index == currentPageFields.getInPersonSignatures().size()) {
                // When nothing matches, the loop ends at index == size; resetting to 0 makes the
                // first entry the one replaced.
                index = 0;
            }
        }

        currentPageFields.getInPersonSignatures().remove(index);
        currentPageFields.getInPersonSignatures().add(index, (GetDocumentFieldsResponse.InPersonSignature) fieldResponse);
        activity.getViewerPages().put(fieldResponse.getPackageIndex(), currentPageFields);

        // Update Document Response
        GetDocumentFieldsResponse documentResponse = activity.getFieldsByDocument().get(fieldResponse.getDocumentID());
        // In the document list a match needs both the field name and the document ID. The same
        // fallback to index 0 applies, and an empty list leaves iIndex at 0 while the replacement
        // below is skipped.
        int iIndex = 0;
        if (documentResponse != null) {
            if (!documentResponse.getInPersonSignatures().isEmpty()) {
                for (iIndex = 0; iIndex < documentResponse.getInPersonSignatures().size(); iIndex++) {
                    if (documentResponse.getInPersonSignatures().get(iIndex).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName()) && documentResponse.getInPersonSignatures().get(iIndex).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID())) {
                        break;
                    }
                }
                // No matching field: fall back to the first entry
                if (iIndex == documentResponse.getInPersonSignatures().size()) {
                    iIndex = 0;
                }
            }
        }

        // Remove followed by add at the same index swaps one element and keeps the list size the
        // same.
        if(!activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getInPersonSignatures().isEmpty()) {
            activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getInPersonSignatures().remove(iIndex);
            activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getInPersonSignatures().add(iIndex, (GetDocumentFieldsResponse.InPersonSignature) fieldResponse);
        }
        // A third pass over the list stored for this package index. It replaces every entry that
        // matches by name and document ID, not only the first; removing and adding at i keeps the
        // size fixed, so the loop bounds stay valid.
        GetDocumentFieldsResponse packageResponse = activity.getViewerPages().get(getFieldResponse().getPackageIndex());;
        for(int i = 0 ; i < packageResponse.getInPersonSignatures().size() ; i++){
            if(packageResponse.getInPersonSignatures().get(i).getFieldName().equalsIgnoreCase(getFieldResponse().getFieldName())
                    && packageResponse.getInPersonSignatures().get(i).getDocumentID().equalsIgnoreCase(getFieldResponse().getDocumentID())){
                packageResponse.getInPersonSignatures().remove(i);
                packageResponse.getInPersonSignatures().add(i, (GetDocumentFieldsResponse.InPersonSignature) getFieldResponse());
            }
        }
    }

    @Override
    public void onResize() {

        // Removes this field's entry from both activity maps. Each loop has no break, so the last
        // match is the one removed. Example: document list [X (order 1, "s1"), Y (order 2, "s1")]
        // and this field with order 2 and name "S1" gives index 1, so Y is removed.
        GetDocumentFieldsResponse templateResponse = activity.getFieldsByDocument().get(fieldResponse.getDocumentID());

        if (templateResponse != null) {
            if (!templateResponse.getInPersonSignatures().isEmpty()) {
                int columnIndexToUpdate = -1;
                for (int i = 0; i < templateResponse.getInPersonSignatures().size(); i++) {
                    // In the document map a match needs the same order and the same field name,
                    // ignoring case.
                    if (templateResponse.getInPersonSignatures().get(i).getOrder() == fieldResponse.getOrder() && templateResponse.getInPersonSignatures().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                        columnIndexToUpdate = i;
                    }
                }
                if (columnIndexToUpdate >= 0) {
                    templateResponse.getInPersonSignatures().remove(columnIndexToUpdate);
                }
                activity.getFieldsByDocument().put(fieldResponse.getDocumentID(), templateResponse);
            }
        }

        GetDocumentFieldsResponse response = activity.getViewerPages().get(fieldResponse.getPackageIndex());
        if (response != null) {
            if (!response.getInPersonSignatures().isEmpty()) {
                int columnIndexToUpdate = -1;
                for (int i = 0; i < response.getInPersonSignatures().size(); i++) {
                    // In the page map a match needs the same document ID and the same field name,
                    // ignoring case, not the order.
                    if (response.getInPersonSignatures().get(i).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID()) && response.getInPersonSignatures().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                        columnIndexToUpdate = i;
                    }
                }
                if (columnIndexToUpdate >= 0) {
                    response.getInPersonSignatures().remove(columnIndexToUpdate);
                }
                activity.getViewerPages().put(fieldResponse.getPackageIndex(), response);
            }
        }
    }

    @Override
    public UpdateFieldRequest buildUpdateRequest(int page, int order, int x, float width, float height) {
        // Placeholder and authentication come from the current field response rather than the
        // constructor's values, so an update sends back what the server last returned for this
        // field.
        UpdateFieldRequest updateFieldRequest = super.buildUpdateRequest(page, order, x, width, height);
        updateFieldRequest.setPlaceholder(((GetDocumentFieldsResponse.InPersonSignature) getFieldResponse()).getPlaceholder());
        updateFieldRequest.setAuthentication(((GetDocumentFieldsResponse.InPersonSignature) getFieldResponse()).getAuthentication());
        return updateFieldRequest;
    }

    /**
     * Skips the placeholder, users and applyActiveStyle, so a view built this way cannot supply
     * the OTP settings that createAddRequest needs.
     */
    public InPersonSignatureView(BaseSigningActivity activity, DragScaleManager dragScaleManager, GetDocumentFieldsResponse.FieldResponse fieldResponse, Bitmap ratio) {
        super(activity, dragScaleManager, fieldResponse, ratio);
        updateState();
    }
}
