package com.calrenor.sdk.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.PackageStatus;
import com.calrenor.common.ResourceIds;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.appstate.StyleRegistry;
import com.calrenor.appstate.TokenManager;
import com.calrenor.fragments2.BaseDocumentFieldFragment;
import com.calrenor.dialogs2.ApproveDocumentDialog;
import com.calrenor.dialogs2.DeclineDocumentDialog;
import com.calrenor.imageloader.ImageLoader;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.GetAccountDetail;
import com.calrenor.sdk.apis.v3.documents.ApproveDocument;
import com.calrenor.sdk.apis.v3.documents.DeclineDocument;
import com.calrenor.sdk.apis.v3.documents.GetDocumentVerificationStatus;
import com.calrenor.sdk.apis.v3.documents.SubmitDocument;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.global.GetAuthProfiles;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.apis.v3.workflow.ClosePackage;
import com.calrenor.sdk.apis.v3.workflow.FinishPackage;
import com.calrenor.sdk.apis.v3.workflow.OpenPackage;
import com.calrenor.sdk.asynctasks.v3.account.GetAccountDetailTask;
import com.calrenor.sdk.asynctasks.v3.account.GetAuthProfileTask;
import com.calrenor.sdk.asynctasks.v3.documents.ApproveDocumentTask;
import com.calrenor.sdk.asynctasks.v3.documents.DeclineDocumentTask;
import com.calrenor.sdk.asynctasks.v3.documents.GetDocumentVerificationStatusTask;
import com.calrenor.sdk.asynctasks.v3.documents.SubmitDocumentTask;
import com.calrenor.sdk.asynctasks.v3.workflow.ClosePackageTask;
import com.calrenor.sdk.asynctasks.v3.workflow.FinishPackageTask;
import com.calrenor.sdk.asynctasks.v3.workflow.OpenPackageTask;
import com.calrenor.sdk.helper.SessionStore;
import com.calrenor.sdk.views.DragViews.DigitalSignatureView;
import com.calrenor.sdk.views.DragViews.DragFieldView;
import com.calrenor.sdk.views.DragViews.InPersonSignatureView;
import com.calrenor.sdk.views.DragViews.SignableFieldView;
import com.calrenor.sdk.views.DragViews.SignatureFieldView;

import java.io.File;
import java.util.ArrayList;

/**
 * Package Signing Activity, Responsible for performing all signing activities.
 */
public abstract class PackageSigningActivity extends BaseSigningActivity {

    private int selectedPage = 0;
    private int scrollOffset = 0;
    protected boolean isBusy = false;
    private boolean callVerification = false;
    /**
     * Set from the signing screen's "key_sign_all_initials" result: every page image is reloaded.
     */
    private boolean isSignAllInitials = false;
    protected boolean isReadOnly;
    protected DeclineDocumentDialog declineInput;
    protected boolean isPrepared;
    protected ApproveDocumentDialog signatureDialog;

    /**
     * @return selected page for viewing
     */
    public int getSelectedPage() {
        return selectedPage;
    }

    /**
     * Refreshes tokens before verification if token expired
     * Will perform a verification if the token is not expired
     */
    private void refreshThenVerify(final String documentId, final String fieldName) {
        final long expiry = AppPreferences.getLongSetting("expires_in", 0L);
        if (BitmapUtils.isExpired(expiry)) {
            TokenManager.getInstance().authenticate(PackageSigningActivity.this, "refresh_token");
            TokenManager.getInstance().requestToken(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    verifyDocumentStatus(documentId, fieldName);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleAuthError(response);
                }
            });
        } else {
            verifyDocumentStatus(documentId, fieldName);
        }
    }

    /**
     * Requests the verification status of a field of the given document
     */
    private void verifyDocumentStatus(String documentId, String fieldName) {
        GetDocumentVerificationStatus req = new GetDocumentVerificationStatus(workflowDetails.getPackageId(), documentId, fieldName);
        new GetDocumentVerificationStatusTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
    }


    /**
     * Updates the cached order and role of the logged in recipient
     */
    public void selectCurrentUser() {
        for (int i = 0; i < workflowDetails.getUsers().size(); i++) {
            GetWorkflowDetailsResponse.Users user = workflowDetails.getUsers().get(i);
            if (user.getProcessStatus().equalsIgnoreCase("IN_PROGRESS")) {
                if (isCurrentUser(user, true)) {
                    currentOrder = user.getOrder();
                    defaultText = user.getRole();
                    break;
                }
            }
        }
    }

    /**
     * @return True if the document is to be declined once the signature outcome arrives
     */
    public boolean isBusy() {
        return isBusy;
    }

    /**
     * Check the server response and all required signature fields to see if a user can proceed with signing any digital or electronic signatures.
     * The user will not be allowed to sign if there is a pending in-person signature for the specified recipient order
     *
     * @param documentId
     * @return True if a user can proceed
     */
    public boolean canSignDocument(String documentId) {
        boolean retValue = true;
        GetDocumentFieldsResponse fields = fieldsByDocument.get(documentId);

        switch (defaultText) {
            case "MEETING HOST":
                if (fields != null && fields.getInPersonSignatures() != null && !fields.getInPersonSignatures().isEmpty())
                    retValue = hasPendingInPersonSignature(currentOrder, documentId);
                break;

            case "SIGNER":
                if (fields != null) {
                    for (int i = 0; i < fields.getDigitalSignatures().size(); i++) {
                        if (fields.getDigitalSignatures().get(i) != null && !fields.getDigitalSignatures().get(i).isHandSignature()) {

                            if (fields.getDigitalSignatures().get(i).getOrder() != currentOrder)
                                continue;

                            if (fields.getDigitalSignatures().get(i).getProcessStatus().equalsIgnoreCase("SIGNED")) {
                                retValue = false;
                                break;
                            }

                        }
                    }

                    for (int i = 0; i < fields.getElectronicSignatures().size(); i++) {
                        if (fields.getElectronicSignatures().get(i) != null && !fields.getElectronicSignatures().get(i).isHandSignature()) {

                            if (fields.getElectronicSignatures().get(i).getOrder() != currentOrder)
                                continue;

                            if (fields.getElectronicSignatures().get(i).getProcessStatus().equalsIgnoreCase("SIGNED") && fields.getElectronicSignatures().get(i).getVerification() != null) {
                                retValue = false;
                                break;
                            }
                        }
                    }

                    for (int i = 0; i < fields.getInPersonSignatures().size(); i++) {
                        if (fields.getInPersonSignatures().get(i) != null) {

                            if (fields.getInPersonSignatures().get(i).getOrder() != currentOrder) {
                                continue;
                            }

                            if ((fields.getInPersonSignatures().get(i).getProcessStatus().equalsIgnoreCase("SIGNED")
                                    || fields.getInPersonSignatures().get(i).getProcessStatus().equalsIgnoreCase("PROCESSED")) &&
                                    fields.getInPersonSignatures().get(i).getVerification() != null) {
                                retValue = false;
                                break;
                            }
                        }
                    }
                }
                break;
        }

        return retValue;
    }

    /**
     * @param documentId
     * @return True or false if a field can be updated or if a role has permissions to resign
     */
    public boolean canSignField(String documentId) {
        boolean retValue = true;
        GetDocumentFieldsResponse fields = fieldsByDocument.get(documentId);

        if (defaultText != null) {
            switch (defaultText) {

                case "SIGNER":
                    if (!isDocumentLocked(documentId)) {
                        if (isCertifyLocked(documentId)) {
                            if (fields != null && fields.getInPersonSignatures() != null && !fields.getInPersonSignatures().isEmpty())
                                retValue = hasPendingInPersonSignature(currentOrder, documentId);

                            if (fields != null) {
                                for (int i = 0; i < fields.getDigitalSignatures().size(); i++) {
                                    if (fields.getDigitalSignatures().get(i) != null && !fields.getDigitalSignatures().get(i).isHandSignature()) {

                                        if (fields.getDigitalSignatures().get(i).getOrder() != currentOrder)
                                            continue;

                                        if (fields.getDigitalSignatures().get(i).getProcessStatus().equalsIgnoreCase("SIGNED")) {
                                            retValue = false;
                                            break;
                                        }

                                    }
                                }

                                for (int i = 0; i < fields.getElectronicSignatures().size(); i++) {
                                    if (fields.getElectronicSignatures().get(i) != null && !fields.getElectronicSignatures().get(i).isHandSignature()) {

                                        if (fields.getElectronicSignatures().get(i).getOrder() != currentOrder)
                                            continue;

                                        if (fields.getElectronicSignatures().get(i).getProcessStatus().equalsIgnoreCase("SIGNED") && fields.getElectronicSignatures().get(i).getVerification() != null) {
                                            retValue = false;
                                            break;
                                        }
                                    }
                                }

                            }
                        }
                    } else {
                        retValue = false;
                    }
                    break;

                case "INPERSON_HOST":
                    if (!isDocumentLocked(documentId)) {
                        if (isCertifyLocked(documentId)) {
                            if (fields != null && fields.getInPersonSignatures() != null && !fields.getInPersonSignatures().isEmpty())
                                retValue = hasPendingInPersonSignature(currentOrder, documentId);
                        }
                    } else {
                        retValue = false;
                    }
                    break;


            }
        }

        return retValue;
    }

    /**
     * Returns the type of field awaiting action for the given recipient order
     *
     * @param order
     * @return
     */
    public FieldType getFieldType(int order) {
        if (hasUnprocessedInitials(order)) {
            return FieldType.INITIALS;
        } else if (hasUnprocessedInPerson(order)) {
            return FieldType.IN_PERSON;
        } else if (hasUnprocessedSignature(order)) {
            return FieldType.D_E_SIGNATURE;
        } else if (hasMandatoryInputField(order)) {
            return FieldType.INPUT_FIELD;
        } else if (hasMandatoryRadio(order)) {
            return FieldType.RADIO;
        } else if (hasMandatoryCheckBox(order)) {
            return FieldType.CHECKBOX;
        } else {
            return FieldType.NONE;
        }
    }

    public boolean isFieldActionable(int order) {

        boolean retValue = false;


        if (hasUnprocessedInitials(order)) {
            retValue = true;
        }
        if (hasUnprocessedInPerson(order)) {
            retValue = true;
        }
        if (hasUnprocessedSignature(order)) {
            retValue = true;
        }
        if (hasMandatoryInputField(order)) {
            retValue = true;
        }
        if (hasMandatoryRadio(order)) {
            retValue = true;
        }

        return retValue;
    }

    public boolean hasMandatoryCheckBox(int selectedRecipientOrder) {
        boolean retValue = false;

        for (String documentId : fieldsByDocument.keySet()) {

            GetDocumentFieldsResponse fields = fieldsByDocument.get(documentId);

            if (fields != null) {

                for (int i = 0; i < fields.getCheckBoxes().size(); i++) {
                    if (fields.getCheckBoxes().get(i).getOrder() == selectedRecipientOrder) {

                        if (fields.getCheckBoxes().get(i).getValidationRule().equalsIgnoreCase("mandatory")) {

                            if (fields.getCheckBoxes().get(i).getValue() == null || fields.getCheckBoxes().get(i).getValue().equalsIgnoreCase("false")) {
                                retValue = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return retValue;
    }


    public boolean isReadOnly() {
        return isReadOnly;
    }

    /**
     * Method used to disable fields
     *
     * @param documentId
     * @return
     */
    public boolean isCertifiedNoChanges(String documentId) {
        boolean retValue = false;

        ArrayList<GetWorkflowDetailsResponse.Documents> documentList = getWorkflowDetails().getDocuments();

        for (int i = 0; i < documentList.size(); i++) {
            if (documentList.get(i).getDocumentId().equals(documentId) && documentList.get(i).getCertify().isEnabled() && documentList.get(i).getCertify().getPermission().equals("NO_CHANGES_ALLOWED")) {
                retValue = true;
                break;
            }
        }
        return retValue;
    }

    /**
     * Whether the document has certification enabled or is locked
     *
     * @param documentId
     * @return
     */
    public boolean isCertifyLocked(String documentId) {
        boolean retValue = false;

        ArrayList<GetWorkflowDetailsResponse.Documents> documentList = getWorkflowDetails().getDocuments();

        for (int i = 0; i < documentList.size(); i++) {
            if (documentList.get(i).getDocumentId().equals(documentId) && (documentList.get(i).getCertify().isEnabled() || documentList.get(i).isLocked())) {
                retValue = true;
                break;
            }
        }

        return retValue;
    }

    public boolean isDocumentLocked(String documentId) {
        boolean retValue = false;

        ArrayList<GetWorkflowDetailsResponse.Documents> documentList = getWorkflowDetails().getDocuments();

        for (int i = 0; i < documentList.size(); i++) {
            if (documentList.get(i).getDocumentId().equals(documentId) && documentList.get(i).isLocked()) {
                retValue = true;
                break;
            }
        }

        return retValue;
    }

    public boolean hasUnprocessedInPerson(int selectedRecipientOrder) {
        boolean retValue = false;

        for (String documentId : fieldsByDocument.keySet()) {

            GetDocumentFieldsResponse fields = fieldsByDocument.get(documentId);

            for (int i = 0; i < fields.getInPersonSignatures().size(); i++) {

                if (fields.getInPersonSignatures().get(i) != null) {

                    if (fields.getInPersonSignatures().get(i).getProcessStatus().equalsIgnoreCase("UN_PROCESSED") &&
                            fields.getInPersonSignatures().get(i).getOrder() == selectedRecipientOrder) {
                        retValue = true;
                        break;
                    }
                }
            }
        }

        return retValue;
    }

    /**
     * Validate whether a document contains any un-processed initial fields
     *
     * @param selectedRecipientOrder
     * @return
     */
    public boolean hasUnprocessedInitials(int selectedRecipientOrder) {

        boolean retValue = false;

        for (String documentId : fieldsByDocument.keySet()) {

            GetDocumentFieldsResponse fields = fieldsByDocument.get(documentId);

            for (int i = 0; i < fields.getInitials().size(); i++) {

                if (fields.getInitials().get(i) != null) {

                    if (fields.getInitials().get(i).getProcessStatus().equalsIgnoreCase("UN_PROCESSED") &&
                            fields.getInitials().get(i).getOrder() == selectedRecipientOrder) {
                        retValue = true;
                        break;
                    }
                }
            }
        }

        return retValue;
    }

    public boolean hasMandatoryInputField(int selectedRecipientOrder) {
        boolean retValue = false;

        for (String documentId : fieldsByDocument.keySet()) {

            GetDocumentFieldsResponse fields = fieldsByDocument.get(documentId);

            if (fields != null) {

                for (int i = 0; i < fields.getInputFields().size(); i++) {
                    if (fields.getInputFields().get(i).getOrder() == selectedRecipientOrder) {

                        if (fields.getInputFields().get(i).getValidationRule().equalsIgnoreCase("mandatory")) {

                            if (fields.getInputFields().get(i).getValue() == null || fields.getInputFields().get(i).getValue().isEmpty()) {
                                retValue = true;
                                break;
                            }
                        }
                    }

                }
            }
        }

        return retValue;
    }

    /**
     * Validate whether the recipient following the logged in recipient is a placeholder
     *
     * @return
     */
    public boolean hasNextPlaceholder() {
        // Check if the next user order will contain a placeholder
        boolean retValue = false;

        for (int i = 0; i < workflowDetails.getUsers().size(); i++) {
            if (workflowDetails.getUsers().get(i).getOrder() == currentOrder) {
                if (workflowDetails.getUsers().size() > i + 1 && workflowDetails.getUsers().get(i + 1) != null) {
                    GetWorkflowDetailsResponse.Users nextUser = workflowDetails.getUsers().get(i + 1);
                    if (nextUser.getPlaceholder() != null && !nextUser.getPlaceholder().isEmpty()) {
                        retValue = true;
                        break;
                    }
                }

            }
        }

        return retValue;
    }

    /**
     * Validate whether the current document has any pending signers after the selected user has performed an action on the document
     *
     * @param decision
     * @return
     */
    public boolean hasPendingSigner(String decision) {
        boolean retValue = false;
        int nextOrder = 0;

        if (!workflowDetails.getWorkflow().isContinueOnDecline() && decision.equalsIgnoreCase("DECLINED"))
            return retValue;

        for (int i = currentOrder; i < workflowDetails.getUsers().size(); i++) {
            if (!workflowDetails.getUsers().get(i).getRole().equalsIgnoreCase("CARBON_COPY") && workflowDetails.getUsers().get(i).getProcessStatus().equalsIgnoreCase("UN_PROCESSED")) {
                nextOrder = i;
                break;
            }
        }

        if (!workflowDetails.getWorkflow().getWorkflowType().equalsIgnoreCase("PARALLEL") &&
                nextOrder == 0) {
            return retValue;
        }

        for (int i = 0; i < workflowDetails.getUsers().size(); i++) {
            GetWorkflowDetailsResponse.Users recipient = workflowDetails.getUsers().get(i);

            switch (workflowDetails.getWorkflow().getWorkflowType()) {

                case "PARALLEL":
                    if (recipient.getOrder() != currentOrder) {

                        if (isCurrentUser(workflowDetails.getUsers().get(i), true)) {
                            if (workflowDetails.getUsers().get(i).getProcessStatus().equalsIgnoreCase("IN_PROGRESS")) {

                                retValue = true;
                            }
                        }
                    }
                    break;

                default:
                    if (recipient.getOrder() == currentOrder) {

                        if (workflowDetails.getUsers().size() > nextOrder && workflowDetails.getUsers().get(nextOrder) != null) {
                            if (isCurrentUser(workflowDetails.getUsers().get(nextOrder), true)) {
                                retValue = true;
                            }
                        }
                    }
                    break;
            }
        }

        return retValue;
    }

    /**
     * Validate whether a document contains mandatory radio fields
     *
     * @param selectedRecipientOrder
     * @return
     */
    public boolean hasMandatoryRadio(int selectedRecipientOrder) {
        boolean retValue = false;

        for (String documentId : fieldsByDocument.keySet()) {

            GetDocumentFieldsResponse fields = fieldsByDocument.get(documentId);

            if (fields != null) {
                for (int i = 0; i < fields.getRadioBoxes().size(); i++) {
                    if (fields.getRadioBoxes().get(i).getOrder() == selectedRecipientOrder) {

                        if (fields.getRadioBoxes().get(i).getValidationRule().equalsIgnoreCase("mandatory")) {

                            for (int y = 0; y < fields.getRadioBoxes().size(); y++) {
                                if (fields.getRadioBoxes().get(y).getRadioGroupName().equalsIgnoreCase(fields.getRadioBoxes().get(i).getRadioGroupName())) {
                                    if (fields.getRadioBoxes().get(y).getValue() != null && fields.getRadioBoxes().get(y).getValue().equalsIgnoreCase("true")) {
                                        retValue = false;
                                        break;
                                    }

                                    retValue = true;
                                }
                            }
                            if (retValue) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return retValue;
    }

    /**
     * Checks the logged in recipient's signature fields to decide whether the document can be declined.
     *
     * @return
     */
    public boolean canDeclineField(String documentId) {
        boolean retValue = false;
        boolean digitalSigned = false;
        GetDocumentFieldsResponse fields = fieldsByDocument.get(documentId);

        if (defaultText != null) {
            switch (defaultText) {
                case "INPERSON_HOST":
                    if (fields != null && fields.getInPersonSignatures() != null && !fields.getInPersonSignatures().isEmpty())
                        retValue = !hasUnprocessedInPersonSignature(currentOrder, documentId);
                    break;

                case "CARBON_COPY":
                    retValue = true;
                    break;

                default:
                    if (fields != null) {
                        for (int i = 0; i < fields.getDigitalSignatures().size(); i++) {
                            if (fields.getDigitalSignatures().get(i) == null || fields.getDigitalSignatures().get(i).isHandSignature())
                                continue;

                            if (fields.getDigitalSignatures().get(i).getOrder() != currentOrder)
                                continue;

                            if (fields.getDigitalSignatures().get(i).getOrder() == 0)
                                continue;

                            if (fields.getDigitalSignatures().get(i).getProcessStatus().equalsIgnoreCase("SIGNED")) {
                                digitalSigned = true;
                            }

                            if (fields.getDigitalSignatures().get(i).getProcessStatus().equalsIgnoreCase("UN_PROCESSED")) {
                                digitalSigned = false;
                                break;
                            }
                        }

                        retValue = digitalSigned;

                        // The first signed electronic signature decides when it is verified or the package is pending
                        for (int i = 0; i < fields.getElectronicSignatures().size(); i++) {
                            if (fields.getElectronicSignatures().get(i) == null || fields.getElectronicSignatures().get(i).isHandSignature())
                                continue;

                            if (fields.getElectronicSignatures().get(i).getOrder() != currentOrder)
                                continue;

                            if (!fields.getElectronicSignatures().get(i).getProcessStatus().equalsIgnoreCase("SIGNED"))
                                continue;

                            if (fields.getElectronicSignatures().get(i).getVerification() != null || getStatus() == PackageStatus.PENDING) {
                                retValue = true;
                            }
                            break;
                        }
                    }
                    break;
            }
        }

        return retValue;
    }

    /**
     * Checks whether the logged in recipient's signed fields of the document have been verified
     *
     * @param documentId
     * @return
     */
    public boolean canVerifyField(String documentId) {

        boolean retValue = false;
        boolean signed = false;
        GetDocumentFieldsResponse fields = fieldsByDocument.get(documentId);

        if (defaultText == null)
            return retValue;

        switch (defaultText) {
            case "INPERSON_HOST":
                for (int i = 0; i < fields.getInPersonSignatures().size(); i++) {
                    if (fields.getInPersonSignatures().get(i) == null)
                        continue;

                    if (fields.getInPersonSignatures().get(i).getOrder() != currentOrder)
                        continue;

                    if (!fields.getInPersonSignatures().get(i).getProcessStatus().equalsIgnoreCase("SIGNED") &&
                            !fields.getInPersonSignatures().get(i).getProcessStatus().equalsIgnoreCase("PROCESSED"))
                        continue;

                    retValue = fields.getInPersonSignatures().get(i).getVerification() != null || getStatus() == PackageStatus.PENDING;
                    break;
                }
                break;

            case "CARBON_COPY":
                retValue = true;
                break;

            default:
                if (fields != null) {
                    for (int i = 0; i < fields.getDigitalSignatures().size(); i++) {
                        if (fields.getDigitalSignatures().get(i) == null || fields.getDigitalSignatures().get(i).isHandSignature())
                            continue;

                        if (fields.getDigitalSignatures().get(i).getOrder() != currentOrder)
                            continue;

                        if (fields.getDigitalSignatures().get(i).getOrder() == 0)
                            continue;

                        if (fields.getDigitalSignatures().get(i).getProcessStatus().equalsIgnoreCase("SIGNED")) {
                            signed = true;
                        }

                        if (fields.getDigitalSignatures().get(i).getProcessStatus().equalsIgnoreCase("UN_PROCESSED")) {
                            signed = false;
                            break;
                        }
                    }

                    for (int i = 0; i < fields.getElectronicSignatures().size(); i++) {
                        if (fields.getElectronicSignatures().get(i) == null || fields.getElectronicSignatures().get(i).isHandSignature())
                            continue;

                        if (fields.getElectronicSignatures().get(i).getOrder() != currentOrder)
                            continue;

                        if (!fields.getElectronicSignatures().get(i).getProcessStatus().equalsIgnoreCase("SIGNED"))
                            continue;

                        if (fields.getElectronicSignatures().get(i).getVerification() != null || getStatus() == PackageStatus.PENDING) {
                            signed = true;
                        }
                        break;
                    }

                    retValue = signed;

                    for (int i = 0; i < fields.getInPersonSignatures().size(); i++) {
                        if (fields.getInPersonSignatures().get(i) == null)
                            continue;

                        if (fields.getInPersonSignatures().get(i).getOrder() != currentOrder)
                            continue;

                        if (!fields.getInPersonSignatures().get(i).getProcessStatus().equalsIgnoreCase("SIGNED") &&
                                !fields.getInPersonSignatures().get(i).getProcessStatus().equalsIgnoreCase("PROCESSED"))
                            continue;

                        if (fields.getInPersonSignatures().get(i).getVerification() != null || getStatus() == PackageStatus.PENDING) {
                            retValue = true;
                        }
                        break;
                    }
                }
                break;
        }


        return retValue;
    }

    /**
     * Checks whether the logged in recipient has signed the document's digital or electronic signatures
     *
     * @param documentId
     * @return
     */
    public boolean canAcceptSign(String documentId) {
        boolean retValue = false;
        int pendingFieldCount = 0;
        int completedFieldCount = 0;
        GetDocumentFieldsResponse fields = fieldsByDocument.get(documentId);

        if (defaultText == null)
            return retValue;

        switch (defaultText) {
            case "INPERSON_HOST":
                if (fields != null && fields.getInPersonSignatures() != null && !fields.getInPersonSignatures().isEmpty()) {
                    retValue = !hasUnprocessedInPersonSignature(currentOrder, documentId);
                }
                break;

            case "CARBON_COPY":
                retValue = true;
                break;

            default:
                if (fields != null) {
                    for (int i = 0; i < fields.getDigitalSignatures().size(); i++) {
                        if (fields.getDigitalSignatures().get(i) == null || fields.getDigitalSignatures().get(i).isHandSignature())
                            continue;

                        if (fields.getDigitalSignatures().get(i).getOrder() != currentOrder)
                            continue;

                        if (fields.getDigitalSignatures().get(i).getProcessStatus().equalsIgnoreCase("SIGNED")) {
                            completedFieldCount++;
                            break;
                        }
                    }

                    if (fields.getElectronicSignatures().size() == 0 && isFinished()) {
                        completedFieldCount++;
                    }

                    // Only the first electronic signature of the recipient is checked
                    for (int i = 0; i < fields.getElectronicSignatures().size(); i++) {
                        if (fields.getElectronicSignatures().get(i) == null || fields.getElectronicSignatures().get(i).isHandSignature())
                            continue;

                        if (fields.getElectronicSignatures().get(i).getOrder() != currentOrder)
                            continue;

                        if (fields.getElectronicSignatures().get(i).getProcessStatus().equalsIgnoreCase("SIGNED")) {
                            completedFieldCount++;
                            break;
                        }

                        if (fields.getElectronicSignatures().get(i).getProcessStatus().equalsIgnoreCase("UN_PROCESSED")) {
                            pendingFieldCount++;
                        }
                        break;
                    }
                    retValue = pendingFieldCount == 0 && completedFieldCount != 0;
                }
                break;
        }
        return retValue;
    }

    public void unlockDocument(String documentId) {
        // Locks a form-locked document when the workflow mode is ONLY_ME
        if (AppPreferences.getServerVersionNumber() >= 7760L && getWorkflowDetails() != null) {
            if (getWorkflowDetails().getWorkflow().getWorkflowMode().equalsIgnoreCase("ONLY_ME")) {

                ArrayList<GetWorkflowDetailsResponse.Documents> documentList = getWorkflowDetails().getDocuments();

                for (int i = 0; i < documentList.size(); i++) {
                    if (documentList.get(i).getDocumentId().equals(documentId)) {
                        if (documentList.get(i).isFormLocked()) {
                            documentList.get(i).setLocked(true);
                        }
                        break;
                    }
                }
            }
        }

    }

    @Override
    public void onSignatureOutcome(boolean allFieldsSigned, boolean signatureApplied) {
        if ( getFillTaskCount() == loadedDocumentCount) {
            loadedDocumentCount = 0;
            setFillTaskCount(0);
            if (allFieldsSigned) {
                finishWithResult(signatureApplied);
            } else if (isBusy()) {
                declineDocument();
            } else {
                switch (defaultText.toUpperCase()) {
                    case "EDITOR":
                        submitDocument();
                        break;

                    case "REVIEWER":
                        approveDocument();
                        break;

                    default:
                        finishWithResult(signatureApplied);
                        break;
                }
            }
        }
    }

    /**
     * Used to open a package using a password or OTP
     *
     * @param password
     * @param otp
     */
    public void openPackage(final String password, final String otp) {

        final long expiry = AppPreferences.getLongSetting("expires_in", 0L);
        if (BitmapUtils.isExpired(expiry)) {
            TokenManager.getInstance().authenticate(PackageSigningActivity.this, "refresh_token");
            TokenManager.getInstance().requestToken(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    OpenPackage req = new OpenPackage(getWorkflowDetails().getPackageId());
                    if (password != null)
                        req.setPassword(password);
                    if (otp != null)
                        req.setOtp(otp);
                    new OpenPackageTask(PackageSigningActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleAuthError(response);
                }
            });
        } else {
            OpenPackage req = new OpenPackage(getWorkflowDetails().getPackageId());
            if (password != null)
                req.setPassword(password);
            if (otp != null)
                req.setOtp(otp);
            new OpenPackageTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
        }
    }

    /**
     * The function to prepare the package info containing fields needed, before sending it to the package info activity
     *
     * @param isSentFromUpate a boolean whether the function is called fromUpdate action on recipient placeholder click or not
     */
    public void openPackageInfo(boolean isSentFromUpate) {
        Intent intent = new Intent(this, PackageInfo.class);
        intent.putExtra("workflow_details", getWorkflowDetails());
        intent.putExtra("current_logged_in_user_order", getCurrentOrder());
        intent.putExtra("is_sent_fromUpdate_placeholder", isSentFromUpate);
        startActivityForResult(intent, 16);//16 is the package info request code
    }

    /**
     * Updates the selected page depending on the index of the current document selected
     *
     * @param index
     */
    public void updatePageOffset(int index) {
        currentPageIndex = 0;
        for (int i = 0; i < workflowDetails.getDocuments().size(); i++) {
            if (i == index)
                break;
            else
                currentPageIndex += workflowDetails.getDocuments().get(i).getDocumentPages();
        }
    }

    /**
     * Sets whether the document is to be declined once the signature outcome arrives
     */
    public void setBusy(boolean busy) {
        isBusy = busy;
    }

    /**
     * @return the field style registry
     */
    @Override
    public StyleRegistry getFieldStore() {
        return fieldStore;
    }

    /**
     * Handles agreement, page selection and signature verification results
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            //Agreement accepted for the current signature field
            case 5:
                if (data != null && data.getBooleanExtra("is_agree", false)) {
                    if (currentField instanceof GetDocumentFieldsResponse.DigitalSignature)
                        ((DigitalSignatureView) dragView).startSigning();
                    else if (currentField instanceof GetDocumentFieldsResponse.ElectronicSignature)
                        ((SignatureFieldView) dragView).openPackageSigner();
                    else if (currentField instanceof GetDocumentFieldsResponse.InPersonSignature)
                        ((InPersonSignatureView) dragView).openPackageSigner();
                }
                return;

            case 10:
                if (data != null)
                    updatePageOffset(data.getIntExtra("index", 0));
                return;

            //return from signature verification
            case 1:
            case 2:
            case 3:
                Object verificationResponse = SessionStore.getInstance().get("key_verification_response");

                if (verificationResponse != null && ((VerificationResponse) verificationResponse).getVerification() != null) {
                    if (SessionStore.getInstance().contains("key_has_to_call_verification")) {
                        SessionStore.getInstance().get("key_has_to_call_verification");
                    }
                } else if (SessionStore.getInstance().contains("key_has_to_call_verification")) {
                    callVerification = (Boolean) SessionStore.getInstance().get("key_has_to_call_verification");
                    currentField.getFieldName();
                    if (callVerification) {
                        refreshThenVerify(currentField.getDocumentID(), currentField.getFieldName());
                        setSignaturesProcessed(true);
                        if (currentField instanceof GetDocumentFieldsResponse.DigitalSignature
                                || currentField instanceof GetDocumentFieldsResponse.ElectronicSignature) {
                            unlockDocument(currentField.getDocumentID());
                        }

                        boolean isDraftViewer = this instanceof DraftViewer;
                        if (isDraftViewer) {
                            dragView.onRelease();
                            dragView.getDragScaleManager().hideHandles();
                        }

                        if (currentField instanceof GetDocumentFieldsResponse.DigitalSignature) {
                            ((GetDocumentFieldsResponse.DigitalSignature) currentField).setProcessStatus("SIGNED");
                            ((DigitalSignatureView) dragView).bindView(currentField);
                        } else if (currentField instanceof GetDocumentFieldsResponse.InPersonSignature) {
                            showToast(getString(ResourceIds.inPersonSignatureProcessedMessage));
                            ((GetDocumentFieldsResponse.InPersonSignature) currentField).setProcessStatus("PROCESSED");
                            ((InPersonSignatureView) dragView).bindView(currentField);
                        } else if (currentField instanceof GetDocumentFieldsResponse.ElectronicSignature) {
                            ((GetDocumentFieldsResponse.ElectronicSignature) currentField).setProcessStatus("SIGNED");
                            ((SignatureFieldView) dragView).bindView(currentField);
                        }

                        if (isDraftViewer) {
                            switch (requestCode) {
                                case 1: //DIGITAL_SIGNATURE
                                    if (((GetDocumentFieldsResponse.DigitalSignature) dragView.getFieldResponse()).getDisplay().equalsIgnoreCase("INVISIBLE"))
                                        dragView.setVisibility(View.GONE);
                                    break;

                                case 2: //ELECTRONIC_SIGNATURE
                                    if (((GetDocumentFieldsResponse.ElectronicSignature) dragView.getFieldResponse()).getDisplay().equalsIgnoreCase("INVISIBLE"))
                                        dragView.setVisibility(View.GONE);
                                    break;

                                case 3: //IN_PERSON
                                    if (((GetDocumentFieldsResponse.InPersonSignature) dragView.getFieldResponse()).getDisplay().equalsIgnoreCase("INVISIBLE"))
                                        dragView.setVisibility(View.GONE);
                                    break;
                            }
                            ((DraftViewer) this).getFooterHolder().refresh();
                        } else if (this instanceof PendingViewer) {
                            ((PendingViewer) this).getFooterHolder().refresh();
                        }
                    }
                }

                if (verificationResponse instanceof VerificationResponse) {
                    verification = (VerificationResponse) verificationResponse;
                    if (verification == null) {
                        verification = new VerificationResponse();
                    } else {
                        if (verification.getVerification() != null) {
                            setSignaturesProcessed(true);
                            if (this instanceof DraftViewer) {
                                switch (requestCode) {
                                    case 1: //DIGITAL_SIGNATURE
                                        if (((GetDocumentFieldsResponse.DigitalSignature) dragView.getFieldResponse()).getDisplay().equalsIgnoreCase("INVISIBLE"))
                                            dragView.setVisibility(View.GONE);
                                        break;

                                    case 2: //ELECTRONIC_SIGNATURE
                                        if (((GetDocumentFieldsResponse.ElectronicSignature) dragView.getFieldResponse()).getDisplay().equalsIgnoreCase("INVISIBLE"))
                                            dragView.setVisibility(View.GONE);
                                        break;

                                    case 3: //IN_PERSON
                                        if (((GetDocumentFieldsResponse.InPersonSignature) dragView.getFieldResponse()).getDisplay().equalsIgnoreCase("INVISIBLE"))
                                            dragView.setVisibility(View.GONE);
                                        break;
                                }
                                ((DraftViewer) this).getFooterHolder().refresh();
                            } else if (this instanceof PendingViewer) {
                                ((PendingViewer) this).getFooterHolder().refresh();
                            }
                        }
                    }
                } else {
                    verification = new VerificationResponse();
                }
                break;

            case 4:
                break;

            default:
                return;
        }

        if (resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("key_sign_all_initials")) {
                isSignAllInitials = (Boolean) data.getExtras().get("key_sign_all_initials");
                data.removeExtra("key_sign_all_initials");
            }

            if (isSignAllInitials) {
                loadImages();
                isSignAllInitials = false;
            } else {
                if (currentField != null) {
                    loadImagesSeparately(callVerification);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        fieldStore = new StyleRegistry();

        workflowDetails = (GetWorkflowDetailsResponse) getIntent().getExtras().getSerializable("workflow_details");

        loadedDocumentCount = 0;

        setImageLoader(new ImageLoader(this));

        //Delete temporary files from previous instance that were not removed
        BitmapUtils.deleteFiles(new File(getFilesDir(), "AppTempImages"));

        //Create the temporary image directory
        BitmapUtils.createTempImageDir(this);

        selectCurrentUser();

        authenticateClient();
        final long expiry = AppPreferences.getLongSetting("expires_in", 0L);
        if (BitmapUtils.isExpired(expiry)) {
            TokenManager.getInstance().authenticate(PackageSigningActivity.this, "refresh_token");
            TokenManager.getInstance().requestToken(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    GetAccountDetail getAccountDetail = new GetAccountDetail();
                    GetAccountDetailTask getAccountDetailTask = new GetAccountDetailTask(PackageSigningActivity.this);
                    getAccountDetailTask.setShowProgressDialog(false);
                    getAccountDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getAccountDetail);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleAuthError(response);
                }
            });
        } else {
            GetAccountDetail getAccountDetail = new GetAccountDetail();
            GetAccountDetailTask getAccountDetailTask = new GetAccountDetailTask(this);
            getAccountDetailTask.setShowProgressDialog(false);
            getAccountDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getAccountDetail);
        }
    }

    /**
     * Clear bitmap cache on destroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        getImageLoader().clearCache();
    }

    /**
     * Resets the locale change recreate flag
     */
    @Override
    protected void onRestart() {
        localeChangeRecreate = false;

        super.onRestart();
    }

    public void approveDocument() {
        final long expiry = AppPreferences.getLongSetting("expires_in", 0L);
        if (BitmapUtils.isExpired(expiry)) {
            TokenManager.getInstance().authenticate(PackageSigningActivity.this, "refresh_token");
            TokenManager.getInstance().requestToken(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    ApproveDocument req = new ApproveDocument(workflowDetails.getPackageId(), String.valueOf(currentOrder), signatureDialog.getComment());
                    new ApproveDocumentTask(PackageSigningActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleAuthError(response);
                }
            });
        } else {
            ApproveDocument req = new ApproveDocument(workflowDetails.getPackageId(), String.valueOf(currentOrder), signatureDialog.getComment());
            new ApproveDocumentTask(PackageSigningActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
        }
    }

    /**
     * Update the recipients in the workflow details response based on what decision has been made by the logged in recipient
     *
     * @param status
     */
    public void updateUserStatuses(String status) {
        int order = 0;
        for (int i = currentOrder; i < workflowDetails.getUsers().size(); i++) {
            if (!workflowDetails.getUsers().get(i).getRole().equalsIgnoreCase("CARBON_COPY")) {
                order = i;
                break;
            } else {
                // Carbon copy recipients that follow take the same process status as the decision
                workflowDetails.getUsers().get(i).setProcessStatus(status);
            }
        }

        for (int i = 0; i < workflowDetails.getUsers().size(); i++) {
            GetWorkflowDetailsResponse.Users recipient = workflowDetails.getUsers().get(i);

            switch (workflowDetails.getWorkflow().getWorkflowType()) {
                case "PARALLEL":
                    if (recipient.getOrder() == currentOrder) {
                        workflowDetails.getUsers().get(i).setProcessStatus(status);
                    }
                    break;
                default:
                    if (recipient.getOrder() == currentOrder) {
                        workflowDetails.getUsers().get(i).setProcessStatus(status);
                        if (order != 0) {
                            if (workflowDetails.getUsers().size() > order && workflowDetails.getUsers().get(order) != null) {
                                if (!workflowDetails.getUsers().get(order).getRole().equalsIgnoreCase("CARBON_COPY") && isCurrentUser(workflowDetails.getUsers().get(order), true))
                                    workflowDetails.getUsers().get(order).setProcessStatus("IN_PROGRESS");
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Method used to close a package once all required fields have been signed
     *
     * @param doAction - boolean value to indicate whether to call action on completion
     */
    public void closePackage(final boolean doAction) {
        final long expiry = AppPreferences.getLongSetting("expires_in", 0L);
        if (BitmapUtils.isExpired(expiry)) {
            TokenManager.getInstance().authenticate(PackageSigningActivity.this, "refresh_token");
            TokenManager.getInstance().requestToken(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    ClosePackage req = new ClosePackage(getWorkflowDetails().getPackageId());
                    ClosePackageTask task = new ClosePackageTask(PackageSigningActivity.this);
                    task.setDoAction(doAction);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleAuthError(response);
                }
            });
        } else {
            ClosePackage req = new ClosePackage(getWorkflowDetails().getPackageId());
            ClosePackageTask task = new ClosePackageTask(PackageSigningActivity.this);
            task.setDoAction(doAction);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
        }
    }

    public void declineDocument() {

        final long expiry = AppPreferences.getLongSetting("expires_in", 0L);
        if (BitmapUtils.isExpired(expiry)) {
            TokenManager.getInstance().authenticate(PackageSigningActivity.this, "refresh_token");
            TokenManager.getInstance().requestToken(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    DeclineDocument req = new DeclineDocument(workflowDetails.getPackageId(), String.valueOf(currentOrder), declineInput.getReason());
                    new DeclineDocumentTask(PackageSigningActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleAuthError(response);
                }
            });
        } else {
            DeclineDocument req = new DeclineDocument(workflowDetails.getPackageId(), String.valueOf(currentOrder), declineInput.getReason());
            new DeclineDocumentTask(PackageSigningActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
        }
    }


    /**
     * Method used to check if the plan is enterprise and fetch the user role in that case
     */
    public void checkEnterprisePlan() {
        String serviceType = AccountPermissions.getAccountDetail(PackageSigningActivity.this).getServicePlan().getType().toUpperCase();
        if (serviceType.equalsIgnoreCase("ENTERPRISE"))
            AccountPermissions.fetchUserRole(PackageSigningActivity.this);
    }

    /**
     * Method used to complete and finish a package
     */
    public void finishPackage() {

        final long expiry = AppPreferences.getLongSetting("expires_in", 0L);
        if (BitmapUtils.isExpired(expiry)) {
            TokenManager.getInstance().authenticate(PackageSigningActivity.this, "refresh_token");
            TokenManager.getInstance().requestToken(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    FinishPackage req = new FinishPackage(workflowDetails.getPackageId());

                    new FinishPackageTask(PackageSigningActivity.this).execute(req);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleAuthError(response);
                }
            });
        } else {
            FinishPackage req = new FinishPackage(workflowDetails.getPackageId());

            new FinishPackageTask(PackageSigningActivity.this).execute(req);
        }
    }

    /**
     * Authenticates with client credentials and then fetches the authentication profiles
     */
    private void authenticateClient() {
        TokenManager.getInstance().authenticate(PackageSigningActivity.this, "client_credentials");
        TokenManager.getInstance().requestToken(new TokenManager.AuthCallback() {
            @Override
            public void onSuccess(AuthenticationResponse response) {
                GetAuthProfiles req = new GetAuthProfiles();
                GetAuthProfileTask task = new GetAuthProfileTask(PackageSigningActivity.this);
                task.setDialogWillShow(false);
                task.execute(req);
            }

            @Override
            public void onFailure(AuthenticationResponse response) {

            }
        });
    }

    /**
     * Method used to hide keyboard, show the success message and close the package while signing is in progress
     *
     * @param signatureApplied
     */
    private void finishWithResult(boolean signatureApplied) {

        BitmapUtils.hideKeyboard(this);
        setFormFieldEdited(false);

        if (signatureApplied) {
            showToast(getString(ResourceIds.signaturesAppliedMessage));
        }

        if (isSigningInProgress()) {
            closePackage(true);
        }
    }

    public void showSignatureDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        signatureDialog = ApproveDocumentDialog.newInstance(workflowDetails.getPackageId(), String.valueOf(currentOrder));
        Fragment prev = getFragmentManager().findFragmentByTag(signatureDialog.getClass().getCanonicalName());
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        signatureDialog.show(ft, signatureDialog.getClass().getCanonicalName());
    }

    public void submitDocument() {

        final long expiry = AppPreferences.getLongSetting("expires_in", 0L);
        if (BitmapUtils.isExpired(expiry)) {
            TokenManager.getInstance().authenticate(PackageSigningActivity.this, "refresh_token");
            TokenManager.getInstance().requestToken(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    SubmitDocument req = new SubmitDocument(workflowDetails.getPackageId(), String.valueOf(currentOrder));
                    new SubmitDocumentTask(PackageSigningActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleAuthError(response);
                }
            });
        } else {
            SubmitDocument req = new SubmitDocument(workflowDetails.getPackageId(), String.valueOf(currentOrder));
            new SubmitDocumentTask(PackageSigningActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
        }
    }

    public void setFieldsActive(int position, boolean isVisible, int dataOrder) {

        BaseDocumentFieldFragment selectedFragment = (BaseDocumentFieldFragment) pagerAdapter.getExistingFragment(position);

        if (selectedFragment != null) {
            RelativeLayout fieldContainer = selectedFragment.getFieldContainer();
            if (fieldContainer != null) {

                for (int i = 0; i < fieldContainer.getChildCount(); i++) {
                    if (fieldContainer.getChildAt(i) instanceof DragFieldView) {

                        DragFieldView fieldView = (DragFieldView) fieldContainer.getChildAt(i);

                        // Signable fields are only changed when activating
                        if (fieldView instanceof SignableFieldView && !isVisible) {
                            continue;
                        }

                        if (fieldView.getFieldResponse().getOrder() == dataOrder || fieldView.getFieldResponse().getOrder() == 0) {
                            ((DragFieldView) fieldContainer.getChildAt(i)).getFieldResponse().setActive(isVisible);
                            ((DragFieldView) fieldContainer.getChildAt(i)).applyStatusStyle();
                        }

                        // Keep matching fields active unless the document is certified with no changes allowed
                        if (!isCertifyLocked(((DragFieldView) fieldContainer.getChildAt(i)).getFieldResponse().getDocumentID()) || !isCertifiedNoChanges(((DragFieldView) fieldContainer.getChildAt(i)).getFieldResponse().getDocumentID())) {
                            if (((DragFieldView) fieldContainer.getChildAt(i)).getFieldResponse().getOrder() == dataOrder && !isVisible) {
                                ((DragFieldView) fieldContainer.getChildAt(i)).getFieldResponse().setEmbedded(true);
                                ((DragFieldView) fieldContainer.getChildAt(i)).getFieldResponse().setActive(true);
                                ((DragFieldView) fieldContainer.getChildAt(i)).applyStatusStyle();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Deactivates the input fields, check boxes and radio boxes of the given order and activates all others
     */
    public void deactivateFieldsByOrder(int order) {

        for (Integer key : viewerPages.keySet()) {
            GetDocumentFieldsResponse fields = viewerPages.get(key);

            for (int i = 0; i < fields.getInputFields().size(); i++) {
                if (fields.getInputFields().get(i).getOrder() == order) {
                    fields.getInputFields().get(i).setActive(false);
                    continue;
                }

                fields.getInputFields().get(i).setActive(true);
            }

            for (int i = 0; i < fields.getCheckBoxes().size(); i++) {
                if (fields.getCheckBoxes().get(i).getOrder() == order) {
                    fields.getCheckBoxes().get(i).setActive(false);
                    continue;
                }

                fields.getCheckBoxes().get(i).setActive(true);
            }

            for (int i = 0; i < fields.getRadioBoxes().size(); i++) {
                if (fields.getRadioBoxes().get(i).getOrder() == order) {
                    fields.getRadioBoxes().get(i).setActive(false);
                    continue;
                }

                fields.getRadioBoxes().get(i).setActive(true);
            }
        }
    }

    public void setFieldsActiveForDocument(int position, boolean isVisible, int dataOrder, String documentId) {

        BaseDocumentFieldFragment selectedFragment = (BaseDocumentFieldFragment) pagerAdapter.getExistingFragment(position);

        if (selectedFragment != null) {

            RelativeLayout fieldContainer = selectedFragment.getFieldContainer();
            if (fieldContainer != null) {

                for (int i = 0; i < fieldContainer.getChildCount(); i++) {
                    if (fieldContainer.getChildAt(i) instanceof DragFieldView) {

                        DragFieldView fieldView = (DragFieldView) fieldContainer.getChildAt(i);

                        // Signable fields are only changed when activating
                        if (fieldView instanceof SignableFieldView && !isVisible) {
                            continue;
                        }

                        if ((fieldView.getFieldResponse().getOrder() == dataOrder || fieldView.getFieldResponse().getOrder() == 0) && fieldView.getFieldResponse().getDocumentID().equalsIgnoreCase(documentId)) {
                            ((DragFieldView) fieldContainer.getChildAt(i)).getFieldResponse().setActive(isVisible);
                            ((DragFieldView) fieldContainer.getChildAt(i)).applyStatusStyle();
                        }

                        // Keep matching fields active unless the document is certified with no changes allowed
                        if (!isCertifyLocked(((DragFieldView) fieldContainer.getChildAt(i)).getFieldResponse().getDocumentID()) || !isCertifiedNoChanges(((DragFieldView) fieldContainer.getChildAt(i)).getFieldResponse().getDocumentID())) {
                            if (((DragFieldView) fieldContainer.getChildAt(i)).getFieldResponse().getOrder() == dataOrder && !isVisible) {
                                ((DragFieldView) fieldContainer.getChildAt(i)).getFieldResponse().setEmbedded(true);
                                ((DragFieldView) fieldContainer.getChildAt(i)).getFieldResponse().setActive(true);
                                ((DragFieldView) fieldContainer.getChildAt(i)).applyStatusStyle();
                            }
                        }
                    }
                }
            }
        }
    }

    public void deactivateFieldsForDocument(int order, String documentId) {

        for (Integer key : viewerPages.keySet()) {
            GetDocumentFieldsResponse fields = viewerPages.get(key);

            for (int i = 0; i < fields.getInputFields().size(); i++) {
                if (fields.getInputFields().get(i).getOrder() == order || fields.getInputFields().get(i).getOrder() == 0) {
                    if (fields.getInputFields().get(i).getDocumentID().equalsIgnoreCase(documentId)) {
                        fields.getInputFields().get(i).setActive(false);
                    }
                }

            }

            for (int i = 0; i < fields.getCheckBoxes().size(); i++) {
                if (fields.getCheckBoxes().get(i).getOrder() == order || fields.getCheckBoxes().get(i).getOrder() == 0) {
                    if (fields.getCheckBoxes().get(i).getDocumentID().equalsIgnoreCase(documentId)) {
                        fields.getCheckBoxes().get(i).setActive(false);
                    }
                }

            }

            for (int i = 0; i < fields.getRadioBoxes().size(); i++) {
                if (fields.getRadioBoxes().get(i).getOrder() == order || fields.getRadioBoxes().get(i).getOrder() == 0) {
                    if (fields.getRadioBoxes().get(i).getDocumentID().equalsIgnoreCase(documentId)) {
                        fields.getRadioBoxes().get(i).setActive(false);
                    }
                }

            }

        }
    }

    public void applyVerification(VerificationResponse.Verification verification) {
        VerificationResponse response;

        if (verification != null && verification.getRecipientPhoto() != null && !verification.getRecipientPhoto().isEmpty())
            verification.setSignerPhoto(BitmapUtils.resizeBase64Image(verification.getRecipientPhoto()));

        response = new VerificationResponse();
        response.setVerification(verification);
        if (verification != null)
            response.setField_name(verification.getFieldName());
        else
            response.setField_name("");

        if (currentField instanceof GetDocumentFieldsResponse.DigitalSignature) {
            ((GetDocumentFieldsResponse.DigitalSignature) currentField).setProcessStatus("SIGNED");
            ((GetDocumentFieldsResponse.DigitalSignature) currentField).setVerification(response.getVerification());
            ((DigitalSignatureView) dragView).bindView(currentField);

        } else if (currentField instanceof GetDocumentFieldsResponse.InPersonSignature) {
            showToast(getString(ResourceIds.inPersonSignatureProcessedMessage));

            ((GetDocumentFieldsResponse.InPersonSignature) currentField).setProcessStatus("PROCESSED");
            ((GetDocumentFieldsResponse.InPersonSignature) currentField).setVerification(response.getVerification());
            ((InPersonSignatureView) dragView).bindView(currentField);

        } else if (currentField instanceof GetDocumentFieldsResponse.ElectronicSignature) {

            ((GetDocumentFieldsResponse.ElectronicSignature) currentField).setProcessStatus("SIGNED");
            ((GetDocumentFieldsResponse.ElectronicSignature) currentField).setVerification(response.getVerification());
            ((SignatureFieldView) dragView).bindView(currentField);

        }

        if (this instanceof DraftViewer)
            ((DraftViewer) this).updateFieldAccess();

    }

    /**
     * Return the current scroll offset
     */
    public int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * Update the current scroll offset
     */
    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    /**
     * Sets whether the viewer is read-only
     */
    public void setReadOnly(boolean readOnly) {
        isReadOnly = readOnly;
    }


    /**
     * Update the selected page
     */
    public void setSelectedPage(int page) {
        selectedPage = page;
    }

    public abstract boolean isFieldEditable(int order, String documentId, boolean notify);

    /**
     * Type of field awaiting action for a recipient order
     */
    public enum FieldType {
        RADIO,
        CHECKBOX,
        LISTBOX,
        DROPDOWN,
        DATE,
        INPUT_FIELD,
        INITIALS,
        IN_PERSON,
        D_E_SIGNATURE,
        NONE
    }

}
