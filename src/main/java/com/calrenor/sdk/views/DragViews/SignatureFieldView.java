/*
 * Displays an electronic or hand signature field on a document page and drives its signing,
 * verification and draft editing. Construction and bindView both call refreshFieldState, which
 * first sets the label through initViews and then hides the field, restyles it or attaches tap and
 * click listeners according to its process status. A tap goes through onClick to onTap, which
 * calls startSigningField for unprocessed fields or openVerificationDetails for signed ones.
 * startSigningField runs a chain of guard checks and ends in the activity's legal notice or in
 * openPackageSigner. bindFieldResponse and onResize add and remove this field in three shared
 * caches: the activity's per-document field map, the DraftViewer's view lists keyed by document ID
 * plus order plus "electronic_signature", and the per-page viewer map. As fields of one signer
 * order come and go, they move the hand-signature flag and the icon and display state between
 * them.
 */
package com.calrenor.sdk.views.DragViews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.PackageStatus;
import com.calrenor.common.ResourceIds;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.appstate.SignatureSettings2;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.sdk.activities.BaseSigningActivity;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.activities.PackageSigningActivity;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.activities.VerificationDetail;
import com.calrenor.sdk.apis.v3.common.OtpAuthentication;
import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.apis.v3.common.SmsOtp;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.FieldResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.helper.SessionStore;

import java.util.ArrayList;

/**
 * SignatureFieldView represents a signature field on a document page.
 * It handles electronic and hand signature fields.
 *
 * <p>
 * Responsibilities include:
 * <ul>
 *     <li>Binding data from FieldResponse objects</li>
 *     <li>Setting the signer label</li>
 *     <li>Handling tap events to start signing</li>
 *     <li>Showing the verification icon for signed fields</li>
 *     <li>Opening verification details for signed fields</li>
 *     <li>Creating add/update request objects</li>
 * </ul>
 * </p>
 */
public class SignatureFieldView extends SignableFieldView {

    /**
     * Workflow user whose SMS OTP settings are used for new fields.
     */
    private GetWorkflowDetailsResponse.Users user;

    /**
     * Constructs a SignatureFieldView for a page with a workflow user.
     *
     * @param activity     The active signing activity
     * @param dragScale    The DragScaleManager passed to the base view
     * @param response     The field response data containing signature settings
     * @param page         The page holding this field
     * @param bitmap       The page bitmap
     * @param users        The workflow user for this field
     */
    public SignatureFieldView(BaseSigningActivity activity, DragScaleManager dragScale,
                              FieldResponse response, Page page, Bitmap bitmap, GetWorkflowDetailsResponse.Users users) {
        // The base view receives the field data first, so fieldResponse and activity are set
        // before refreshFieldState reads them below.
        super(activity, dragScale, response, page, bitmap);
        // Only createAddRequest reads this, and it dereferences it; the four-argument constructor
        // leaves it null.
        this.user = users;
        getHolderView().setOnTouchListener(null); // disable the drag & drop for the electronic signature.
        // Sets the label, then attaches listeners or changes visibility according to the process
        // status.
        refreshFieldState();
        // Only this constructor applies the active style, which runs initViews a second time after
        // the base style is set.
        applyActiveStyle();
    }

    /**
     * Writes this field back into the page-level and document-level caches.
     */
    @Override
    public void onDetach() {
        // pos stays 0 when no page entry has this field's name, so in that case the first page
        // entry is the one replaced.
        int pos = 0;
        if (currentPageFields != null) {
            for (int i = 0; i < currentPageFields.getElectronicSignatures().size(); i++) {
                // The match is case-insensitive on the field name only, and the first match wins.
                if (fieldResponse.getFieldName().equalsIgnoreCase(currentPageFields.getElectronicSignatures().get(i).getFieldName())) {
                    pos = i;
                    break;
                }
            }
        }
        // Removing and then inserting at the same index replaces the entry without changing list
        // order. For example, [A, B, C] with this field named like B gives pos 1 and [A, this, C].
        // The cache then holds this view's own response object.
        currentPageFields.getElectronicSignatures().remove(pos);
        currentPageFields.getElectronicSignatures().add(pos, (GetDocumentFieldsResponse.ElectronicSignature) fieldResponse);

        int index = 0;
        // The document-level cache is keyed by document ID; each entry holds every signature of
        // that document.
        GetDocumentFieldsResponse fieldsResponse = activity.getFieldsByDocument().get(fieldResponse.getDocumentID());
        if (fieldsResponse != null) {
            if (!fieldsResponse.getElectronicSignatures().isEmpty()) {
                for (int i = 0; i < fieldsResponse.getElectronicSignatures().size(); i++) {
                    // Unlike the page search, this match needs both the field name and the
                    // document ID to agree.
                    if (fieldsResponse.getElectronicSignatures().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName()) && fieldsResponse.getElectronicSignatures().get(i).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID())) {
                        index = i;
                        break;
                    }
                }
            }
        }
        // index also defaults to 0, and an empty document list is left untouched because there is
        // nothing to replace.
        if (!activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getElectronicSignatures().isEmpty()) {
            activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getElectronicSignatures().remove(index);
            activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getElectronicSignatures().add(index, (GetDocumentFieldsResponse.ElectronicSignature) fieldResponse);
        }
    }

    /**
     * Builds and returns a request object for adding this signature field.
     *
     * @param version Value passed to the base request builder
     * @return AddFieldRequest with SMS OTP authentication disabled
     */
    @Override
    public AddFieldRequest createAddRequest(int version) {
        // The base builder fills in the fields shared by all field types; only the authentication
        // block is added here.
        AddFieldRequest addRequest = super.createAddRequest(version);

        OtpAuthentication authentication = new OtpAuthentication();

        // SMS OTP is sent disabled with an empty mobile number, but its OTP length and retry
        // duration are copied from the workflow user's settings. This requires user and its whole
        // authentication chain to be non-null.
        SmsOtp smsOtp = new SmsOtp();
        smsOtp.setEnabled(false);
        smsOtp.setMobileNumber("");
        smsOtp.setOtp_length(user.getAuthentications().getAuthentication().getSmsOtp().getOtpLength());
        smsOtp.setRetry_duration(user.getAuthentications().getAuthentication().getSmsOtp().getRetryDuration());

        authentication.setSmsOtp(smsOtp);
        // The outer authentication is disabled as well, so a new signature field starts with no
        // OTP step.
        authentication.setEnabled(false);
        addRequest.setAuthentication(authentication);

        return addRequest;
    }

    /**
     * Sets the label text, including the signer's national ID when allowed.
     */
    @Override
    public void initViews() {
        // Defaults to false, so if reading the preference fails the label leaves the national ID
        // out.
        boolean allow_nid_on_signature = false;

        // Any exception is only printed, and the label is still set below.
        try {
            // Reads the "allow_national_id" flag from the app's private preferences file.
            SharedPreferences preferences = activity.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
            allow_nid_on_signature = preferences.getBoolean("allow_national_id", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no label view nothing is set, but refreshFieldState still continues.
        if (this.label != null) {

            // The three branches build the label text differently. PENDING marks the current
            // signer, DRAFT uses one label for every field, and all other statuses use the plain
            // signature label.
            switch (activity.getStatus()) {
                case PENDING:
                    String sNID = "";
                    // Takes the ID of the first workflow user whose order equals this field's
                    // order. If none matches, sNID stays empty and the label has no ID line.
                    for (int i = 0; i < activity.getWorkflowDetails().getUsers().size(); i++) {
                        // The cast requires the activity to be a PendingViewer whenever the status
                        // is PENDING, otherwise a ClassCastException is thrown.
                        if (this.getFieldResponse().getOrder() == ((PendingViewer) activity).getWorkflowDetails().getUsers().get(i).getOrder()) {
                            sNID = activity.getWorkflowDetails().getUsers().get(i).getUserNID();
                            break;
                        }
                    }
                    // The field whose order equals the activity's current order gets the
                    // current-signer text and a shorter dash line. Every other order gets the
                    // generic signature text.
                    if (this.getFieldResponse().getOrder() == (activity.getCurrentOrder())) {
                        if (allow_nid_on_signature && sNID != null && !sNID.isEmpty()) {
                            // With the flag on and a non-empty ID, the label has three lines: the
                            // label text, the ID in parentheses, and a dash line.
                            label.setText(activity.getString(ResourceIds.currentSignerLabel) + "\n(" + sNID + ")\n - - - - - - - - - - - -");
                        } else {
                            label.setText(activity.getString(ResourceIds.currentSignerLabel) + "\n - - - - - - - - - - - -");
                        }
                    } else {
                        if (allow_nid_on_signature && sNID != null && !sNID.isEmpty()) {
                            label.setText(activity.getString(ResourceIds.signatureLabel) + "\n(" + sNID + ")\n - - - - - - - - - - - - - - - - - -  ");
                        } else {
                            label.setText(activity.getString(ResourceIds.signatureLabel) + "\n - - - - - - - - - - - - - - - - - -  ");
                        }
                    }
                    break;
                case DRAFT:
                    String dNID = "";
                    for (int i = 0; i < activity.getWorkflowDetails().getUsers().size(); i++) {
                        // The cast requires a DraftViewer activity whenever the status is DRAFT.
                        if (this.getFieldResponse().getOrder() == ((DraftViewer) activity).getWorkflowDetails().getUsers().get(i).getOrder()) {
                            dNID = activity.getWorkflowDetails().getUsers().get(i).getUserNID();
                            break;
                        }
                    }
                    // Hand and electronic draft fields get identical text here. The ID line in
                    // this branch starts with a space before the parenthesis.
                    if (((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).isHandSignature()) {
                        if (allow_nid_on_signature && dNID != null && !dNID.isEmpty()) {
                            label.setText(activity.getString(ResourceIds.signatureLabel) + "\n (" + dNID + ")\n - - - - - - - - - - - - - - - - - -  ");
                        } else {
                            label.setText(activity.getString(ResourceIds.signatureLabel) + "\n - - - - - - - - - - - - - - - - - -  ");
                        }
                    } else {
                        if (allow_nid_on_signature && dNID != null && !dNID.isEmpty()) {
                            label.setText(activity.getString(ResourceIds.signatureLabel) + "\n (" + dNID + ")\n - - - - - - - - - - - - - - - - - -  ");
                        } else {
                            label.setText(activity.getString(ResourceIds.signatureLabel) + "\n - - - - - - - - - - - - - - - - - -  ");
                        }
                    }
                    break;
                default:
                    // Every status other than PENDING and DRAFT lands here, and no cast is made,
                    // so any BaseSigningActivity works.
                    String cNID = "";
                    for (int i = 0; i < activity.getWorkflowDetails().getUsers().size(); i++) {
                        if (this.getFieldResponse().getOrder() == activity.getWorkflowDetails().getUsers().get(i).getOrder()) {
                            cNID = activity.getWorkflowDetails().getUsers().get(i).getUserNID();
                            break;
                        }
                    }
                    if (allow_nid_on_signature && cNID != null && !cNID.isEmpty()) {
                        label.setText(activity.getString(ResourceIds.signatureLabel) + "\n(" + cNID + ")\n - - - - - - - - - - - - - - - - - -  ");
                    } else {
                        label.setText(activity.getString(ResourceIds.signatureLabel) + "\n - - - - - - - - - - - - - - - - - -  ");
                    }
                    break;
            }
        }
    }

    /**
     * Binds new field response data and triggers a UI refresh.
     *
     * @param fieldResponse The new field response object
     */
    @Override
    public void bindView(FieldResponse fieldResponse) {
        // Replacing the reference and refreshing re-derives label, listeners and visibility from
        // the new data. The new response must be an ElectronicSignature because refreshFieldState
        // casts it.
        this.fieldResponse = fieldResponse;
        refreshFieldState();
    }

    /**
     * Opens the verification detail screen.
     * Passes package_id, document_id, and field_name to the VerificationDetail activity.
     */
    public void openVerificationDetails() {
        // The verification object is handed over through the SessionStore singleton under this key
        // rather than as an intent extra.
        SessionStore.getInstance().put("key_verification_to_details", ((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).getVerification());

        // The extras identify the signed field by package ID, document ID and field name.
        Intent intent = new Intent(activity, VerificationDetail.class);
        intent.putExtra("package_id", activity.getWorkflowDetails().getPackageId());
        intent.putExtra("document_id", fieldResponse.getDocumentID());
        intent.putExtra("field_name", fieldResponse.getFieldName());
        activity.startActivity(intent);
    }

    /**
     * Starts the signing process for this field. Performs validation checks such as:
     * <ul>
     *     <li>User active state</li>
     *     <li>Draft-type workflow restrictions</li>
     *     <li>Empty mandatory inputs</li>
     *     <li>Unchecked checkboxes, radios, initials, in-person signatures</li>
     *     <li>Field signable state</li>
     *     <li>Witness and settings constraints</li>
     *     <li>Legal notice requirement</li>
     * </ul>
     *
     * Once validation passes, launches either the signer workflow or legal notice.
     */
    public void startSigningField() {

        // The activity's drag view and current field are set before any check, so a rejected tap
        // still leaves this field as the current one.
        activity.setDragView(this);
        activity.setCurrentField(fieldResponse);

        // The type check here only selects the log message.
        if (((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).isHandSignature()) {
            Log.d("Calrenor", "Hand Signature");
        } else {
            Log.d("Calrenor", "Electronic Signature");
        }

        // An inactive signer is always stopped, but a message is shown only in DRAFT status; in
        // other statuses the tap does nothing visible.
        if (!this.activity.isUserActive(fieldResponse.getOrder())) {

            if (activity.getStatus() == PackageStatus.DRAFT)
                this.activity.showToast(activity.getString(ResourceIds.userInactiveMessage));

            return;
        }

        // A draft of an individual workflow cannot be signed from here. Both strings are compared
        // case-insensitively.
        if (this.activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")
                && this.activity.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL")) {

            DialogHelper.showErrorDialog(this.activity, activity.getString(ResourceIds.individualDraftMessage));
            return;
        }

        // Fields belonging to another signer's turn are rejected with a toast instead of a dialog.
        if (!this.activity.isSigningTurn(fieldResponse.getOrder())) {

            this.activity.showToast(activity.getString(ResourceIds.notSigningTurnMessage));

            return;
        }

        // This check and the four after it are each scoped to this field's order and document.
        // Each picks its draft or non-draft message from the workflow status string, not from
        // activity.getStatus().
        if (this.activity.hasEmptyMandatoryInput(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {

            if (this.activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {

                DialogHelper.showErrorDialog(this.activity, activity.getString(ResourceIds.draftMandatoryFieldsMessage));
            } else {
                DialogHelper.showErrorDialog(this.activity, activity.getString(ResourceIds.mandatoryFieldsMessage));
            }
            return;
        }

        if (this.activity.hasUncheckedMandatoryCheckBox(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {

            if (this.activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {

                DialogHelper.showErrorDialog(this.activity, activity.getString(ResourceIds.draftMandatoryFieldsMessage));
            } else {
                DialogHelper.showErrorDialog(this.activity, activity.getString(ResourceIds.mandatoryFieldsMessage));
            }
            return;
        }

        if (this.activity.hasUnselectedRadioGroup(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {

            if (this.activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {

                DialogHelper.showErrorDialog(this.activity, activity.getString(ResourceIds.draftMandatoryFieldsMessage));
            } else {
                DialogHelper.showErrorDialog(this.activity, activity.getString(ResourceIds.mandatoryFieldsMessage));
            }
            return;
        }

        // Only the draft case has a message specific to initials; outside drafts the general
        // mandatory-fields message is shown.
        if (this.activity.hasUnprocessedInitial(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {

            if (this.activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {

                DialogHelper.showErrorDialog(this.activity, activity.getString(ResourceIds.draftInitialsMessage));
            } else {
                DialogHelper.showErrorDialog(this.activity, activity.getString(ResourceIds.mandatoryFieldsMessage));
            }
            return;
        }

        if (this.activity.hasUnprocessedInPersonSignature(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {

            if (this.activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {

                DialogHelper.showErrorDialog(this.activity, activity.getString(ResourceIds.draftInPersonSignatureMessage));
            } else {
                DialogHelper.showErrorDialog(this.activity, activity.getString(ResourceIds.mandatoryFieldsMessage));
            }
            return;
        }

        // This applies to electronic signatures only; a field that is not editable is not
        // signable. The cast requires the activity to be a PackageSigningActivity.
        if (!((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).isHandSignature() && !((PackageSigningActivity) this.activity).isFieldEditable(fieldResponse.getOrder(), fieldResponse.getDocumentID(), false)) {

            // Here the draft message is chosen from the activity's package status, not from the
            // workflow status string used above.
            if (activity.getStatus() == PackageStatus.DRAFT) {
                DialogHelper.showErrorDialog(this.activity, activity.getString(ResourceIds.draftFieldNotSignableMessage));
            } else {
                DialogHelper.showErrorDialog(this.activity, activity.getString(ResourceIds.fieldNotSignableMessage));
            }
            return;
        }

        // Signature settings must already be loaded on the activity; null stops signing with the
        // missing-settings message.
        if (activity.getSignatureSettings() == null) {
            DialogHelper.showErrorDialog(this.activity, this.activity.getString(ResourceIds.signatureSettingsMissingMessage));
            return;
        }

        // A loaded response with any status code other than 200 stops signing and shows the
        // server's own message.
        if (activity.getSignatureSettings().getStatusCode() != 200) {
            DialogHelper.showErrorDialog(this.activity, activity.getSignatureSettings().getMessage());
            return;
        }

        // On plans with witness signatures enabled, signing is blocked when the signature settings
        // enable hand signatures or design.
        if (AccountPermissions.getAccountDetail(activity).getServicePlan().getSettings().isWitnessSiganture()) {

            if (SignatureSettings2.getInstance(activity, activity.getSignatureSettings()).isHandSignatureEnabled()) {

                DialogHelper.showErrorDialog(this.activity, activity.getString(ResourceIds.witnessHandSignatureMessage));
                return;
            }

            if (SignatureSettings2.getInstance(activity, activity.getSignatureSettings()).isDesignEnabled()) {

                DialogHelper.showErrorDialog(this.activity, activity.getString(ResourceIds.witnessDesignMessage));
                return;
            }
        }

        // An ENTERPRISE plan whose user role does not allow signing documents is stopped with a
        // toast. On other plan types this role flag is not checked.
        if (AppPreferences.getAccountDetails(this.activity).getServicePlan().getType().equalsIgnoreCase("ENTERPRISE") && (!AppPreferences.getUserRole(this.activity).getUserSetting().isSignDocumentsAllowed())) {

            this.activity.showToast(activity.getString(ResourceIds.signingNotAllowedMessage));
            return;
        }

        // The legal notice is shown only when all of these hold: the notice permission exists and
        // is enabled, the workflow mode is set and is not ONLY_ME, and the field is electronic.
        // For example, an ONLY_ME workflow goes straight to openPackageSigner.
        if (activity.getCurrentUser().getPermission().getLegalNotice() != null && activity.getCurrentUser().getPermission().getLegalNotice().isEnabled() && activity.getWorkflowDetails().getWorkflow().getWorkflowMode() != null && !activity.getWorkflowDetails().getWorkflow().getWorkflowMode().equalsIgnoreCase("ONLY_ME") && (!((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).isHandSignature())) {
            activity.openLegalNotice();
        } else {
            openPackageSigner();
        }
    }

    /**
     * Refreshes field state based on process status (SIGNED, DECLINED, UN_PROCESSED, etc.).
     *
     * Rules applied:
     * <ul>
     *     <li>SIGNED → embedded, shows verification or hidden</li>
     *     <li>UN_PROCESSED → white style for order 0, otherwise tap/click listeners</li>
     *     <li>PROCESSED → hidden</li>
     *     <li>DECLINED → checkmark</li>
     * </ul>
     */
    public void refreshFieldState() {

        // The label is set first, so the SIGNED branch below can hide it afterwards.
        initViews();

        // The switch is on the process status string; a null status would throw a
        // NullPointerException.
        switch (((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).getProcessStatus()) {

            case "UN_PROCESSED":
                // An order-0 field gets the white style and no listeners from this method, so
                // these listeners never make it tappable.
                if (fieldResponse.getOrder() == 0) {
                    applyWhiteStyle();
                } else {
                    // Both listeners point at this view, and onClick forwards to onTap, so a tap
                    // and a click take the same path.
                    setOnTapListener(this);
                    setOnClickListener(this);
                }
                break;
            case "PROCESSED":
                // Processed fields are removed from layout entirely.
                setVisibility(View.GONE);
                break;
            case "SIGNED":
                // A signed field is marked embedded and its label is hidden in every case.
                fieldResponse.setEmbedded(true);
                label.setVisibility(View.GONE);
                // A signed hand signature is hidden entirely. An electronic one stays only if it
                // carries verification data.
                if (((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).isHandSignature()) {
                    setVisibility(View.GONE);
                } else {
                    if (((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).getVerification() != null) {
                        // When verification data exists, the field is made visible unless its
                        // display is INVISIBLE. It is styled transparent and gets the verification
                        // icon in either case.
                        if (!((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).getDisplay().equalsIgnoreCase("INVISIBLE")) {
                            this.setVisibility(View.VISIBLE);
                        }
                        applyTransparentStyle();
                        addVerificationIcon();
                    } else {
                        setVisibility(View.GONE);
                    }
                }
                // Listeners are attached for every signed field, including hidden ones, so that
                // onTap can open the verification details.
                setOnTapListener(this);
                setOnClickListener(this);

                break;
            case "DECLINED":
                addCheckmark();
                break;
            default:
                break;
        }

        // A separate check on the whole package: when the package is DECLINED, every field not
        // itself SIGNED gets the checkmark.
        switch (activity.getWorkflowDetails().getPackageStatus()) {
            case "DECLINED":
                if (!((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED")) {
                    addCheckmark();
                }
                break;
        }
    }

    /**
     * Opens the PackageSigner Activity for this signature field.
     * Passes relevant contextual parameters including document, workflow,
     * user role, and field-specific selections.
     */
    public void openPackageSigner() {

        // Repeated here so that the activity's current field is also set when this method is
        // entered without going through startSigningField.
        activity.setDragView(this);
        activity.setCurrentField(fieldResponse);

        // Defaults to "electronic_signature" and becomes "hand_signature" only for a
        // hand-signature ElectronicSignature.
        String fieldType = "electronic_signature";

        if (fieldResponse instanceof GetDocumentFieldsResponse.ElectronicSignature) {
            if (((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).isHandSignature()) {
                fieldType = "hand_signature";
            }
        }
        Intent intent = new Intent(activity, PackageSigner.class);
        intent.putExtra("workflow_details", activity.getWorkflowDetails());
        intent.putExtra("document_fields", getFormFields());
        intent.putExtra("field_type", fieldType);
        intent.putExtra("field_response", fieldResponse);
        intent.putExtra("document_id", activity.getCurrentDocument().getDocumentId());
        // The witness check always passes "electronic_signature", whatever fieldType was chosen
        // above.
        intent.putExtra("is_witness", activity.isWitnessSignature(fieldResponse, "electronic_signature"));
        intent.putExtra("package_status", activity.getStatus());
        // The extra named for the user role carries the activity's current signer order.
        intent.putExtra("logged_in_user_role", activity.getCurrentOrder());
        intent.putExtra("key_form_fields_edited", activity.isFormFieldEdited());
        // The signer screen's result comes back to the activity under request code 2.
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Handles tap interactions based on process status:
     *
     * <ul>
     *     <li>SIGNED → open verification details</li>
     *     <li>UN_PROCESSED → start signing procedure</li>
     * </ul>
     *
     * @param view Source view receiving the tap
     */
    @Override
    public void onTap(View view) {

        // Inactive views ignore taps. Only UN_PROCESSED and SIGNED fields react, and all other
        // statuses fall through to do nothing.
        if (isActive()) {
            switch (((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).getProcessStatus()) {
                case "UN_PROCESSED":
                    startSigningField();
                    break;
                case "SIGNED":
                    openVerificationDetails();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds the given signature field to the document-level, key-level and page-level
     * caches and marks the existing signatures of the same order as hand signatures.
     *
     * @param fieldResponse The signature field response
     */
    @Override
    public void bindFieldResponse(FieldResponse fieldResponse) {

        // mark the existing signatures of this order as hand signatures and add the new field
        GetDocumentFieldsResponse documentFieldsResponse = activity.getFieldsByDocument().get(fieldResponse.getDocumentID());
        // For every existing signature with the same order: a non-hand entry first hands its
        // authentication to the new field, and then each such entry is flagged as a hand
        // signature. For example, order 2 with one electronic entry E: the new field receives E's
        // authentication, and E becomes a hand signature. The document entry must already exist in
        // the map.
        for (int i = 0; i < documentFieldsResponse.getElectronicSignatures().size(); i++) {
            if (fieldResponse.getOrder() == documentFieldsResponse.getElectronicSignatures().get(i).getOrder()) {
                if (!documentFieldsResponse.getElectronicSignatures().get(i).isHandSignature()) {
                    ((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).setAuthentication(documentFieldsResponse.getElectronicSignatures().get(i).getAuthentication());
                }

                documentFieldsResponse.getElectronicSignatures().get(i).setHandSignature(true);
            }
        }

        // The new field is appended last and the same list is stored back under its document ID.
        documentFieldsResponse.getElectronicSignatures().add((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse);
        activity.getFieldsByDocument().put(fieldResponse.getDocumentID(), documentFieldsResponse);

        // A display of INVISIBLE shows the icon, and any other display hides it.
        if (((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).getDisplay().equalsIgnoreCase("INVISIBLE")) {
            setIconVisibility(View.VISIBLE);
        } else {
            setIconVisibility(View.GONE);
        }

        // The key concatenates document ID, order and type, for example document "D1" with order 2
        // gives "D12electronic_signature". The activity must be a DraftViewer.
        ArrayList<SignableFieldView> fieldViews = ((DraftViewer) activity).getFieldsByKey().get(fieldResponse.getDocumentID() + fieldResponse.getOrder() + "electronic_signature");
        if (fieldViews == null) {
            fieldViews = new ArrayList<>();
        }
        // The previous last view loses its icon and is reset to VISIBLE display, so only the
        // newest view under a key can carry the invisible marker.
        if (fieldViews.size() > 0) {
            SignatureFieldView lastField = (SignatureFieldView) fieldViews.get(fieldViews.size() - 1);
            if (lastField != null) {
                lastField.setIconVisibility(View.GONE);
                ((GetDocumentFieldsResponse.ElectronicSignature) lastField.getFieldResponse()).setDisplay("VISIBLE");;
            }
        }
        // Views are kept in the order they were added; onResize relies on the last one being the
        // newest.
        fieldViews.add(this);

        ((DraftViewer) activity).getFieldsByKey().put(fieldResponse.getDocumentID() + fieldResponse.getOrder() + "electronic_signature", fieldViews);

        // The page cache also gets the new field, keyed by the field's package index.
        currentPageFields.getElectronicSignatures().add((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse);
        activity.getViewerPages().put(fieldResponse.getPackageIndex(), currentPageFields);

        // Refreshes the label and listeners for the field just bound.
        bindView(fieldResponse);
    }

    /**
     * Removes this signature field from the document-level, key-level and page-level
     * caches and hands its icon state to the remaining field of the same signer.
     */
    @Override
    public void onResize() {

        // There is no break, so the last entry with this name wins. pos stays 0 when no name
        // matches, and then the first entry is removed.
        int pos = 0;
        GetDocumentFieldsResponse fieldsResponse = activity.getFieldsByDocument().get(fieldResponse.getDocumentID());
        for (int i = 0; i < fieldsResponse.getElectronicSignatures().size(); i++) {
            if (fieldsResponse.getElectronicSignatures().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                pos = i;
            }
        }
        fieldsResponse.getElectronicSignatures().remove(pos);

        // When the document list is now empty, the flag and view-list steps are skipped but the
        // list is still stored back below.
        if (!fieldsResponse.getElectronicSignatures().isEmpty()) {
            // After removal, the last remaining entry of the document list with this field's order
            // is set back to non-hand. This is the reverse of bindFieldResponse.
            for (int i = fieldsResponse.getElectronicSignatures().size() - 1; i >= 0; i--) {
                // Searching from the end finds the newest remaining entry of this order and makes
                // it electronic again, reversing the flagging done in bindFieldResponse.
                if (fieldsResponse.getElectronicSignatures().get(i).getOrder() == fieldResponse.getOrder()) {
                    fieldsResponse.getElectronicSignatures().get(i).setHandSignature(false);
                    break;
                }
            }
            // Uses the same document, order and type key as bindFieldResponse.
            ArrayList<SignableFieldView> fieldViews = ((DraftViewer) activity).getFieldsByKey().get(fieldResponse.getDocumentID() + fieldResponse.getOrder() + "electronic_signature");
            if (fieldViews == null) {
                fieldViews = new ArrayList<>();
            }

            // The first view with this field's name is taken, and viewPosition stays 0 when none
            // matches.
            int viewPosition = 0;
            boolean isLast = false;
            // Here the first matching view is taken, and viewPosition stays 0 when none matches.
            for (int i = 0; i < fieldViews.size(); i++) {
                if (fieldViews.get(i).getFieldResponse().getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                    viewPosition = i;
                    break;
                }
            }
            if (viewPosition == (fieldViews.size() - 1)) {
                isLast = true;
            }
            // With one view or none under the key, the list is left unchanged.
            if (fieldViews.size() > 1) {
                SignatureFieldView updatedField = null;
                // Only when the removed view is the last one does the one before it inherit the
                // icon visibility and the matching display value. For example, removing V3 from
                // [V1, V2, V3] passes V3's icon state to V2, while removing V1 only drops V1.
                if (isLast) {
                    updatedField = (SignatureFieldView) fieldViews.get(fieldViews.size() - 2);
                } else {
                    updatedField = (SignatureFieldView) fieldViews.get(fieldViews.size() - 1);
                }
                if (updatedField != null && isLast) {
                    updatedField.setIconVisibility(getIconVisibility());
                    if (getIconVisibility() == View.GONE) {
                        ((GetDocumentFieldsResponse.ElectronicSignature) updatedField.getFieldResponse()).setDisplay("VISIBLE");
                    } else {
                        ((GetDocumentFieldsResponse.ElectronicSignature) updatedField.getFieldResponse()).setDisplay("INVISIBLE");
                    }
                }
                fieldViews.remove(viewPosition);
            }
        }

        // Stored back under the document ID even when the list became empty.
        activity.getFieldsByDocument().put(fieldResponse.getDocumentID(), fieldsResponse);

        GetDocumentFieldsResponse documentFieldsResponse = activity.getViewerPages().get(fieldResponse.getPackageIndex());
        // remove this field from the page, keeping all other signatures on it
        if (documentFieldsResponse != null) {
            if (!documentFieldsResponse.getElectronicSignatures().isEmpty()) {
                // Collects this page's signatures with the same order and document, in page order.
                ArrayList<GetDocumentFieldsResponse.ElectronicSignature> electronicSignatures = new ArrayList<>();
                int signaturePosition = 0;
                for (int i = 0; i < documentFieldsResponse.getElectronicSignatures().size(); i++) {
                    if (documentFieldsResponse.getElectronicSignatures().get(i).getOrder() == fieldResponse.getOrder() && documentFieldsResponse.getElectronicSignatures().get(i).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID())) {
                        electronicSignatures.add(documentFieldsResponse.getElectronicSignatures().get(i));
                    }
                }
                // The last entry with a matching name is chosen, and the position stays 0 when
                // none matches.
                for (int i = 0; i < electronicSignatures.size(); i++) {
                    if (electronicSignatures.get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                        signaturePosition = i;
                    }
                }
                // The chosen entry is removed from the collected list, and the returned object is
                // then removed from the page list with List.remove(Object).
                documentFieldsResponse.getElectronicSignatures().remove(electronicSignatures.remove(signaturePosition));

                if (!electronicSignatures.isEmpty()) {
                    // The newest remaining same-order signature on the page is made electronic
                    // again, mirroring the document-level step above.
                    electronicSignatures.get(electronicSignatures.size() - 1).setHandSignature(false);
                }

                activity.getViewerPages().put(fieldResponse.getPackageIndex(), documentFieldsResponse);
            }
        }
    }

    /**
     * Builds the base update request and adds this field's authentication settings.
     *
     * @return UpdateFieldRequest
     */
    @Override
    public UpdateFieldRequest buildUpdateRequest(int pageNumber, int x, int y, float diffX, float diffY) {

        UpdateFieldRequest request = super.buildUpdateRequest(pageNumber, x, y, diffX, diffY);

        // Carries the field's current authentication settings into the update, so moving or
        // resizing the field keeps them.
        request.setAuthentication(((GetDocumentFieldsResponse.ElectronicSignature) getFieldResponse()).getAuthentication());

        return request;
    }

    /**
     * Applies the base active style and refreshes the label.
     */
    @Override
    protected void applyActiveStyle() {
        super.applyActiveStyle();
        // Re-sets the label text after the base style has been applied.
        initViews();
    }

    /**
     * Inherited click handler forwarded to onTap().
     */
    @Override
    public void onClick(View view) {
        // Clicks share onTap's isActive check and status handling.
        onTap(view);
    }

    /**
     * Constructs a SignatureFieldView without a page or workflow user.
     *
     * @param activity     The active signing activity
     * @param dragScale    The DragScaleManager passed to the base view
     * @param response     Field response data
     * @param bitmap       The page bitmap
     */
    public SignatureFieldView(BaseSigningActivity activity, DragScaleManager dragScale, FieldResponse response, Bitmap bitmap) {
        // This constructor has no page and leaves user null, so createAddRequest cannot be used on
        // a view built this way.
        super(activity, dragScale, response, bitmap);
        getHolderView().setOnTouchListener(null); // disable the drag & drop for the electronic signature.
        // Unlike the six-argument constructor, no active style is applied afterwards.
        refreshFieldState();
    }
}
