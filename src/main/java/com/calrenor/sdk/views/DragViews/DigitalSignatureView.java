/*
 * Shows one digital-signature placement on a package page, as an Android view that can be dragged,
 * tapped and styled. Both constructors run applyStatus, which first builds the label text in
 * initViews from the package status, signer order and an optional national-ID preference. It then
 * sets visibility, style and listeners from the field's process status and the package status. A
 * tap on an unprocessed field runs the checks in validateBeforeSign and may end in startSigning,
 * which opens PackageSigner; a tap on a signed field opens VerificationDetail. In draft editing,
 * bindFieldResponse, onResize and onDetach keep three shared collections in step: the activity's
 * per-document field map, its per-page field map, and DraftViewer's view groups keyed by document
 * ID, order and "digital_signature".
 */
package com.calrenor.sdk.views.DragViews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.PackageStatus;
import com.calrenor.common.Strings;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.appstate.SignatureSettings2;
import com.calrenor.sdk.activities.BaseSigningActivity;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.activities.PackageSigningActivity;
import com.calrenor.sdk.activities.VerificationDetail;
import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.helper.SessionStore;

import java.util.ArrayList;

/**
 * Almost every method casts fieldResponse to GetDocumentFieldsResponse.DigitalSignature without
 * checking it first. Only onRelease tests with instanceof, so other field types must not be bound
 * here.
 */
public class DigitalSignatureView extends SignableFieldView {

    /**
     * This constructor only applies the status. The page-aware constructor below also applies the
     * active style.
     */
    public DigitalSignatureView(BaseSigningActivity baseSigningFragment, DragScaleManager dragScaleManager, GetDocumentFieldsResponse.FieldResponse fieldResponse, Bitmap bitmap) {
        super(baseSigningFragment, dragScaleManager, fieldResponse, bitmap);

        applyStatus();
    }

    /**
     * applyActiveStyle calls initViews again, so on this path the label text is built twice: once
     * through applyStatus and once after the base active style.
     */
    public DigitalSignatureView(BaseSigningActivity baseSigningFragment, DragScaleManager dragScaleManager, GetDocumentFieldsResponse.FieldResponse fieldResponse, Page currentPage, Bitmap bitmap) {
        super(baseSigningFragment, dragScaleManager, fieldResponse, currentPage, bitmap);

        applyStatus();
        applyActiveStyle();
    }

    @Override
    public void initViews() {
        // The flag stays false if the preference is missing or reading it throws, so the national
        // ID is shown only when the stored value is true.
        boolean allowNationId = false;
        try {
            SharedPreferences prefs = activity.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
            allowNationId = prefs.getBoolean("allow_national_id", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A view with no label is left untouched, and all the text below is skipped.
        if (label != null) {
            // userNid stays empty when no workflow user has the field's order. A null or empty ID
            // falls back to the plain label without the bracketed line.
            String userNid = "";
            switch (activity.getStatus()) {
                case PENDING:
                    // A pending field with order 0 keeps whatever label it had, because this case
                    // sets no text for it.
                    if (fieldResponse.getOrder() != 0) {

                        // The first workflow user whose order equals the field's order supplies
                        // the ID. Any later users with the same order are ignored.
                        for (int i = 0; i < activity.getWorkflowDetails().getUsers().size(); i++) {
                            if (getFieldResponse().getOrder() == activity.getWorkflowDetails().getUsers().get(i).getOrder()) {
                                userNid = activity.getWorkflowDetails().getUsers().get(i).getUserNID();
                                break;
                            }
                        }

                        // Only the field whose order matches the viewer's current order gets the
                        // "your signature" wording. For example, with current order 2, fields of
                        // order 2 read as yours and fields of order 3 get the generic label with a
                        // longer dash line.
                        if (getFieldResponse().getOrder() == activity.getCurrentOrder()) {
                            if (allowNationId && userNid != null && !userNid.isEmpty()) {
                                label.setText(activity.getString(Strings.yourSignatureLabel) + "\n(" + userNid + ")\n - - - - - - - - - - - -");
                            } else {
                                label.setText(activity.getString(Strings.yourSignatureLabel) + "\n - - - - - - - - - - - -");
                            }
                        } else {
                            if (allowNationId && userNid != null && !userNid.isEmpty()) {
                                label.setText(activity.getString(Strings.signatureLabel) + "\n(" + userNid + ")\n - - - - - - - - - - - - - - - ");
                            } else {
                                label.setText(activity.getString(Strings.signatureLabel) + "\n - - - - - - - - - - - - - - - ");
                            }
                        }
                    }
                    break;
                case DRAFT:
                    // In a draft, order 0 means no signer has been assigned yet, so the label
                    // shows the unassigned note and no user lookup is made.
                    if (fieldResponse.getOrder() == 0) {
                        label.setText(activity.getString(Strings.signatureLabel) + "\n " + activity.getString(Strings.unassignedSignerNote) + " \n - - - - - - - - - - - - -");
                    } else {

                        for (int i = 0; i < activity.getWorkflowDetails().getUsers().size(); i++) {
                            if (getFieldResponse().getOrder() == activity.getWorkflowDetails().getUsers().get(i).getOrder()) {
                                userNid = activity.getWorkflowDetails().getUsers().get(i).getUserNID();
                                break;
                            }
                        }

                        // Hand signatures and digital signatures get the same label text in this
                        // branch.
                        if (((GetDocumentFieldsResponse.DigitalSignature) fieldResponse).isHandSignature()) {
                            if (allowNationId && userNid != null && !userNid.isEmpty()) {
                                label.setText(activity.getString(Strings.signatureLabel) + "\n (" + userNid + ")\n - - - - - - - - - - - - - - - ");
                            } else {
                                label.setText(activity.getString(Strings.signatureLabel) + "\n - - - - - - - - - - - - - - - ");
                            }
                        }else{
                            if (allowNationId && userNid != null && !userNid.isEmpty()) {
                                label.setText(activity.getString(Strings.signatureLabel) + "\n (" + userNid + ")\n - - - - - - - - - - - - - - - ");
                            } else {
                                label.setText(activity.getString(Strings.signatureLabel) + "\n - - - - - - - - - - - - - - - ");
                            }
                        }
                    }
                    break;
                default:
                    // For all other package statuses the user lookup runs for every order,
                    // including 0.
                    for (int i = 0; i < activity.getWorkflowDetails().getUsers().size(); i++) {
                        if (getFieldResponse().getOrder() == activity.getWorkflowDetails().getUsers().get(i).getOrder()) {
                            userNid = activity.getWorkflowDetails().getUsers().get(i).getUserNID();
                            break;
                        }
                    }
                    if (allowNationId && userNid != null && !userNid.isEmpty()) {
                        label.setText(activity.getString(Strings.signatureLabel) + "\n(" + userNid + ")\n - - - - - - - - - - - - - - - ");
                    } else {
                        label.setText(activity.getString(Strings.signatureLabel) + "\n - - - - - - - - - - - - - - - ");
                    }
                    break;
            }
        }
    }

    /**
     * The order of steps matters. The label is built first, then the process status sets the
     * style, then the package status adds checkmarks. The order-0 rule runs last so it can hide a
     * view an earlier step made visible.
     */
    private void applyStatus() {
        initViews();
        // The process status must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (((GetDocumentFieldsResponse.DigitalSignature) fieldResponse).getProcessStatus()) {
            case "PROCESSED":
                setVisibility(GONE);
                break;
            case "UN_PROCESSED":
                // An unprocessed field with order 0 gets the white style and no listeners, so taps
                // on it do nothing.
                if (fieldResponse.getOrder() == 0) {
                    applyWhiteStyle();
                } else {
                    setOnTapListener(this);
                    setOnClickListener(this);
                }
                break;
            case "DECLINED":
                addCheckmark();
                break;
            case "SIGNED":
                // Setting embedded changes later drag behaviour: onRelease and onDragEnd then
                // restyle the view instead of showing or hiding the drag handles.
                fieldResponse.setEmbedded(true);
                label.setVisibility(GONE);
                // A signed hand signature is hidden. A signed digital signature with verification
                // data is made visible unless its display is INVISIBLE, and then gets the
                // transparent style and the verification icon. A signed field without verification
                // data is hidden.
                if (((GetDocumentFieldsResponse.DigitalSignature) fieldResponse).isHandSignature()) {
                    setVisibility(GONE);
                } else if (((GetDocumentFieldsResponse.DigitalSignature) fieldResponse).getVerification() != null) {
                    if (!((GetDocumentFieldsResponse.DigitalSignature) fieldResponse).getDisplay().equalsIgnoreCase("INVISIBLE")) {
                        setVisibility(VISIBLE);
                    }
                    applyTransparentStyle();
                    addVerificationIcon();
                } else {
                    setVisibility(GONE);
                }
                // Listeners are attached even when the field is hidden, so onTap can still open
                // the verification details for signed fields.
                setOnTapListener(this);
                setOnClickListener(this);
                break;
            default:
                break;
        }

        switch (activity.getWorkflowDetails().getPackageStatus()) {
            // A declined package marks every field that is not yet signed with a checkmark. Signed
            // fields keep their verification look.
            case "DECLINED":
                if (!((GetDocumentFieldsResponse.DigitalSignature) fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED")) {
                    addCheckmark();
                }
                break;
            default:
                break;
        }

        // Fields without a signer order are only shown in drafts
        if (activity.getStatus() != PackageStatus.DRAFT && fieldResponse.getOrder() == 0) {
            setVisibility(GONE);
        }
    }

    public void setHandSignature(boolean handSignature) {
    }

    public void openVerificationDetail() {
        // The verification object goes through the SessionStore singleton under this key, not as
        // an extra. The intent carries only the package ID, document ID and field name.
        SessionStore.getInstance().put("key_verification_to_details", ((GetDocumentFieldsResponse.DigitalSignature) fieldResponse).getVerification());

        Intent intent = new Intent(activity, VerificationDetail.class);
        intent.putExtra("package_id", activity.getWorkflowDetails().getPackageId());
        intent.putExtra("document_id", fieldResponse.getDocumentID());
        intent.putExtra("field_name", fieldResponse.getFieldName());
        activity.startActivity(intent);
    }

    @Override
    public void bindFieldResponse(GetDocumentFieldsResponse.FieldResponse fieldResponse) {
        // This assumes the document already has an entry in the map. Every earlier non-embedded
        // signature with the same order is flagged as a hand signature before this one is added.
        // For example, with A at order 2 unembedded, binding B marks A as a hand signature and
        // appends B, so the newest placement for that order stays the digital one.
        GetDocumentFieldsResponse temp = activity.getFieldsByDocument().get(fieldResponse.getDocumentID());
        for (int i = 0; i < temp.getDigitalSignatures().size(); i++) {
            if (fieldResponse.getOrder() == temp.getDigitalSignatures().get(i).getOrder()) {
                if (!temp.getDigitalSignatures().get(i).isEmbedded()) {
                    temp.getDigitalSignatures().get(i).setHandSignature(true);
                }
            }
        }
        temp.getDigitalSignatures().add((GetDocumentFieldsResponse.DigitalSignature) fieldResponse);
        activity.getFieldsByDocument().put(fieldResponse.getDocumentID(), temp);

        // The icon marks a placement whose display is INVISIBLE.
        if (((GetDocumentFieldsResponse.DigitalSignature) fieldResponse).getDisplay().equalsIgnoreCase("INVISIBLE")) {
            setIconVisibility(VISIBLE);
        } else {
            setIconVisibility(GONE);
        }

        // The group key joins the document ID, order and suffix as text. Document "D1" with order
        // 2 gives "D12digital_signature". The cast needs the activity to be a DraftViewer.
        ArrayList<SignableFieldView> dsFields = ((DraftViewer) activity).getFieldsByKey().get(fieldResponse.getDocumentID() + fieldResponse.getOrder() + "digital_signature");
        if (dsFields == null) {
            dsFields = new ArrayList<>();
        }
        // The view that was last in the group loses its icon and is forced to VISIBLE. Only the
        // newest view in a group can carry the INVISIBLE marker.
        if (dsFields.size() > 0) {
            DigitalSignatureView view = (DigitalSignatureView) dsFields.get(dsFields.size() - 1);
            if (view != null) {
                view.setIconVisibility(GONE);
                ((GetDocumentFieldsResponse.DigitalSignature) view.getFieldResponse()).setDisplay("VISIBLE");
            }
        }
        dsFields.add(this);
        ((DraftViewer) activity).getFieldsByKey().put(fieldResponse.getDocumentID() + fieldResponse.getOrder() + "digital_signature", dsFields);

        // The page's field list is updated and stored again under the package index. bindView then
        // swaps in the response and reapplies the status styling.
        currentPageFields.getDigitalSignatures().add((GetDocumentFieldsResponse.DigitalSignature) fieldResponse);
        activity.getViewerPages().put(fieldResponse.getPackageIndex(), currentPageFields);
        bindView(fieldResponse);
    }

    @Override
    public void onRelease() {
        // Despite its name, isSigned ends up true unless the process status is SIGNED. It also
        // stays true for responses that are not digital signatures.
        boolean isSigned = true;
        if (fieldResponse instanceof GetDocumentFieldsResponse.DigitalSignature) {
            isSigned = !((GetDocumentFieldsResponse.DigitalSignature) getFieldResponse()).getProcessStatus().equalsIgnoreCase("SIGNED");
        }

        // A field not yet embedded hides its drag handles when released. An embedded field gets
        // the selection style only while it is not signed.
        if (!getFieldResponse().isEmbedded()) {
            getDragScaleManager().hideHandles();
        } else {
            if (isSigned) {
                updateSelectionStyle();
            }
        }
    }

    @Override
    public void onDragStart() {
        // Here the response is cast to SignatureField and compared case-sensitively, unlike the
        // case-insensitive checks elsewhere. The required marker appears only for unprocessed
        // fields that have a signer order.
        if (((GetDocumentFieldsResponse.SignatureField) getFieldResponse()).getProcessStatus().equals("UN_PROCESSED")) {
            if (getFieldResponse().getOrder() != 0) {
                showRequiredMarker();
            }
        }
    }

    @Override
    public void onDragEnd() {
        // This mirrors onRelease: handles return for non-embedded fields, and embedded ones get
        // the order style.
        if (!getFieldResponse().isEmbedded()) {
            getDragScaleManager().showHandles();
        } else {
            updateOrderStyle();
        }
    }

    @Override
    public void bindView(GetDocumentFieldsResponse.FieldResponse fieldResponse) {
        // The response is replaced before applyStatus, because every step there reads this field.
        this.fieldResponse = fieldResponse;
        applyStatus();
    }

    @Override
    public void onTap(View view) {
        // Inactive views ignore taps. For active ones, only UN_PROCESSED starts the signing checks
        // and only SIGNED opens the verification details; other statuses do nothing.
        if (isActive()) {
            switch (((GetDocumentFieldsResponse.DigitalSignature) fieldResponse).getProcessStatus()) {
                case "UN_PROCESSED":
                    validateBeforeSign();
                    break;
                case "SIGNED":
                    openVerificationDetail();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Removes this field from the document and page field lists.
     */
    @Override
    public void onResize() {
        // The document map and the page map are updated separately. A missing or empty document
        // entry skips straight to the page step.
        GetDocumentFieldsResponse temp = activity.getFieldsByDocument().get(fieldResponse.getDocumentID());

        if (temp != null && !temp.getDigitalSignatures().isEmpty()) {
            int index = -1;
            // The loop has no break, so if several signatures share both order and name, the last
            // match is the one removed.
            for (int i = 0; i < temp.getDigitalSignatures().size(); i++) {
                if (temp.getDigitalSignatures().get(i).getOrder() == fieldResponse.getOrder()) {
                    if (temp.getDigitalSignatures().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                        index = i;
                    }
                }
            }
            if (index >= 0) {
                temp.getDigitalSignatures().remove(index);
            }
            if (!temp.getDigitalSignatures().isEmpty()) {
                // After a removal, the last remaining signature of this order in the document is set
                // back to a digital (non-hand) signature, reversing what bindFieldResponse did.
                for (int i = temp.getDigitalSignatures().size() - 1; i >= 0; i--) {
                    if (temp.getDigitalSignatures().get(i).getOrder() == fieldResponse.getOrder()) {
                        GetDocumentFieldsResponse.DigitalSignature dsField = temp.getDigitalSignatures().get(i);
                        dsField.setHandSignature(false);
                        break;
                    }
                }

                // The view group uses the same key format as bindFieldResponse.
                ArrayList<SignableFieldView> dsFields = ((DraftViewer) activity).getFieldsByKey().get(fieldResponse.getDocumentID() + fieldResponse.getOrder() + "digital_signature");
                if (dsFields == null) {
                    dsFields = new ArrayList<>();
                }

                // If no view in the group matches by name, deleteIndex stays 0 and the first view
                // is the one taken out.
                int deleteIndex = 0;
                boolean isDeletedViewLastOne = false;
                for (int i = 0; i < dsFields.size(); i++) {
                    if (dsFields.get(i).getFieldResponse().getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                        deleteIndex = i;
                        if (deleteIndex == dsFields.size() - 1) {
                            isDeletedViewLastOne = true;
                        }
                        break;
                    }
                }

                // A group holding a single view is left unchanged.
                if (dsFields.size() > 1) {
                    DigitalSignatureView view;
                    // When the removed view was the last in its group, the one before it inherits
                    // its icon visibility and display flag. For example, with group [A, B],
                    // removing B whose icon is VISIBLE makes A's icon visible and sets A's display
                    // to INVISIBLE.
                    if (isDeletedViewLastOne) {
                        view = (DigitalSignatureView) dsFields.get(dsFields.size() - 2);
                    } else {
                        view = (DigitalSignatureView) dsFields.get(dsFields.size() - 1);
                    }

                    if (view != null) {
                        if (isDeletedViewLastOne) {
                            view.setIconVisibility(getIconVisibility());
                            if (getIconVisibility() == GONE) {
                                ((GetDocumentFieldsResponse.DigitalSignature) view.getFieldResponse()).setDisplay("VISIBLE");
                            } else {
                                ((GetDocumentFieldsResponse.DigitalSignature) view.getFieldResponse()).setDisplay("INVISIBLE");
                            }
                        }
                    }

                    dsFields.remove(deleteIndex);
                }
            }

            activity.getFieldsByDocument().put(fieldResponse.getDocumentID(), temp);
        }

        // The page map is handled on its own, using the same temp variable for the page's field
        // list.
        temp = activity.getViewerPages().get(fieldResponse.getPackageIndex());

        if (temp != null && !temp.getDigitalSignatures().isEmpty()) {
            // Only signatures on this page with the same order and document are gathered, so the
            // hand-signature reset below stays within one signer's placements.
            ArrayList<GetDocumentFieldsResponse.DigitalSignature> tempSignature = new ArrayList<>();
            for (int i = 0; i < temp.getDigitalSignatures().size(); i++) {
                if (temp.getDigitalSignatures().get(i).getOrder() == fieldResponse.getOrder()) {
                    if (temp.getDigitalSignatures().get(i).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID())) {
                        tempSignature.add(temp.getDigitalSignatures().get(i));
                    }
                }
            }

            // The index defaults to 0, and the last name match wins.
            int index = 0;
            for (int i = 0; i < tempSignature.size(); i++) {
                if (tempSignature.get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                    index = i;
                }
            }

            // The inner remove takes the entry out of the gathered list and returns it. The outer
            // remove then deletes that same object from the page list by equality, not by
            // position.
            temp.getDigitalSignatures().remove(tempSignature.remove(index));

            if (!tempSignature.isEmpty()) {
                // The last remaining placement of this order on the page becomes a digital
                // signature again, matching the reset in the document map.
                tempSignature.get(tempSignature.size() - 1).setHandSignature(false);
            }
            activity.getViewerPages().put(fieldResponse.getPackageIndex(), temp);
        }
    }

    @Override
    public void onDetach() {
        // onDetach writes this view's current response back into the page list, the document map
        // and the page map. Each entry is replaced at its existing position, so list order and
        // size stay the same.
        int removeIndex = 0;
        if (currentPageFields != null) {
            for (int i = 0; i < currentPageFields.getDigitalSignatures().size(); i++) {
                if (fieldResponse.getFieldName().equalsIgnoreCase(currentPageFields.getDigitalSignatures().get(i).getFieldName())) {
                    removeIndex = i;
                    break;
                }
            }
        }
        // When no name matches, removeIndex stays 0, so the first entry in the page list is the
        // one replaced.
        currentPageFields.getDigitalSignatures().remove(removeIndex);
        currentPageFields.getDigitalSignatures().add(removeIndex, (GetDocumentFieldsResponse.DigitalSignature) fieldResponse);
        activity.getViewerPages().put(fieldResponse.getPackageIndex(), currentPageFields);

        GetDocumentFieldsResponse temp = activity.getFieldsByDocument().get(fieldResponse.getDocumentID());

        // In the document map the match must agree on both field name and document ID. The index
        // defaults to 0 if nothing matches.
        int index = 0;
        if (temp != null && !temp.getDigitalSignatures().isEmpty()) {
            for (int i = 0; i < temp.getDigitalSignatures().size(); i++) {
                if (temp.getDigitalSignatures().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                    if (temp.getDigitalSignatures().get(i).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID())) {
                        index = i;
                        break;
                    }
                }
            }
        }

        // This reads the document entry from the map again, so it must be present.
        if (!activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getDigitalSignatures().isEmpty()) {
            activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getDigitalSignatures().remove(index);
            activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getDigitalSignatures().add(index, (GetDocumentFieldsResponse.DigitalSignature) fieldResponse);
        }

        temp = activity.getViewerPages().get(getFieldResponse().getPackageIndex());

        // Each match is removed and re-inserted at the same index, so the list keeps its size and
        // the loop can run to the end without a break.
        for (int i = 0; i < temp.getDigitalSignatures().size(); i++) {
            if (temp.getDigitalSignatures().get(i).getFieldName().equalsIgnoreCase(getFieldResponse().getFieldName())) {
                if (temp.getDigitalSignatures().get(i).getDocumentID().equalsIgnoreCase(getFieldResponse().getDocumentID())) {
                    temp.getDigitalSignatures().remove(i);
                    temp.getDigitalSignatures().add(i, (GetDocumentFieldsResponse.DigitalSignature) getFieldResponse());
                }
            }
        }
    }

    /**
     * The activity records this view and its field first, before any check, so they are set even
     * when a dialog stops the flow. The checks run in a fixed order and only the first failing one
     * reports. Signing starts only when every check passes.
     */
    public void validateBeforeSign() {
        activity.setDragView(this);
        activity.setCurrentField(fieldResponse);
        // A user who is not active gets a toast only while the package is a draft. Otherwise the
        // tap does nothing.
        if (activity.isUserActive(fieldResponse.getOrder())) {
            // An individual workflow that is still in draft cannot be signed from here.
            if (activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT") &&
                    activity.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL")) {
                DialogHelper.showErrorDialog(activity, activity.getString(Strings.individualDraftMessage));
            } else if (activity.isSigningTurn(fieldResponse.getOrder())) {
                // Empty inputs, unchecked boxes, unselected radio groups, unprocessed initials and
                // unprocessed in-person signatures are checked in that order. Each has its own
                // message in a draft workflow, except radio groups.
                if (activity.hasEmptyMandatoryInput(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {
                    if (activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {
                        DialogHelper.showErrorDialog(activity, activity.getString(Strings.draftMandatoryFieldsMessage));
                    } else {
                        DialogHelper.showErrorDialog(activity, activity.getString(Strings.mandatoryFieldsMessage));
                    }
                } else if (activity.hasUncheckedMandatoryCheckBox(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {
                    if (activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {
                        DialogHelper.showErrorDialog(activity, activity.getString(Strings.draftMandatoryFieldsMessage));
                    } else {
                        DialogHelper.showErrorDialog(activity, activity.getString(Strings.mandatoryFieldsMessage));
                    }
                } else if (activity.hasUnselectedRadioGroup(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {
                    // An unselected radio group in a draft workflow shows no dialog, yet it still
                    // blocks signing because no later branch runs.
                    if (!activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {
                        DialogHelper.showErrorDialog(activity, activity.getString(Strings.mandatoryFieldsMessage));
                    }
                } else if (activity.hasUnprocessedInitial(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {
                    if (activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {
                        DialogHelper.showErrorDialog(activity, activity.getString(Strings.draftInitialsMessage));
                    } else {
                        DialogHelper.showErrorDialog(activity, activity.getString(Strings.mandatoryFieldsMessage));
                    }
                } else if (activity.hasUnprocessedInPersonSignature(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {
                    if (activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {
                        DialogHelper.showErrorDialog(activity, activity.getString(Strings.draftInPersonMessage));
                    } else {
                        DialogHelper.showErrorDialog(activity, activity.getString(Strings.mandatoryFieldsMessage));
                    }
                }
                else if (!((GetDocumentFieldsResponse.DigitalSignature) fieldResponse).isHandSignature() && !((PackageSigningActivity) activity).isFieldEditable(fieldResponse.getOrder(), fieldResponse.getDocumentID(), true)) {
                    if (activity.getStatus() == PackageStatus.DRAFT) {
                        DialogHelper.showErrorDialog(activity, activity.getString(Strings.draftFieldNotSignableMessage));
                    } else {
                        DialogHelper.showErrorDialog(activity, activity.getString(Strings.fieldNotSignableMessage));
                    }
                } else {
                    // The signature settings must exist and report status code 200. For any other
                    // code, the server's own message is shown.
                    if (activity.getSignatureSettings() == null) {
                        DialogHelper.showErrorDialog(activity, activity.getString(Strings.signatureSettingsMissingMessage));
                    } else if (activity.getSignatureSettings().getStatusCode() != 200) {
                        DialogHelper.showErrorDialog(activity, activity.getSignatureSettings().getMessage());
                    } else if (activity.getSignatureSettings().getSignature() != null && activity.getSignatureSettings().getSignature().getMobile().getMethod().equalsIgnoreCase("local")) {
                        DialogHelper.showErrorDialog(activity, activity.getString(Strings.localSigningMessage));
                    } else if (SignatureSettings2.getInstance(activity, activity.getSignatureSettings()).isHandSignatureEnabled()) {
                        DialogHelper.showErrorDialog(activity, activity.getString(Strings.handSignatureEnabledMessage));
                    } else if (SignatureSettings2.getInstance(activity, activity.getSignatureSettings()).hasAlternateSigningCapacity()) {
                        DialogHelper.showErrorDialog(activity, activity.getString(Strings.signingCapacityMessage));
                    } else if (SignatureSettings2.getInstance(activity, activity.getSignatureSettings()).isDesignEnabled()) {
                        DialogHelper.showErrorDialog(activity, activity.getString(Strings.designEnabledMessage));
                    } else if (AppPreferences.getAccountDetails(activity).getServicePlan().getType().equalsIgnoreCase("ENTERPRISE")
                            && !AppPreferences.getUserRole(activity).getUserSetting().isSignDocumentsAllowed()) {
                        activity.showToast(activity.getString(Strings.signingNotAllowedMessage));
                    } else if (activity.getCurrentUser().getPermission().getLegalNotice() != null
                            && activity.getCurrentUser().getPermission().getLegalNotice().isEnabled()
                            && activity.getWorkflowDetails().getWorkflow().getWorkflowMode() != null
                            && !activity.getWorkflowDetails().getWorkflow().getWorkflowMode().equalsIgnoreCase("ONLY_ME")
                            && !((GetDocumentFieldsResponse.DigitalSignature) fieldResponse).isHandSignature()) {
                        activity.openLegalNotice();
                    } else {
                        startSigning();
                    }
                }
            } else {
                activity.showToast(activity.getString(Strings.notSigningTurnMessage));
            }
        } else {
            if (activity.getStatus() == PackageStatus.DRAFT) {
                activity.showToast(activity.getString(Strings.inactiveUserMessage));
            }
        }
    }

    /**
     * The drag view and current field are set again here because this method is public and can be
     * called without going through validateBeforeSign.
     */
    public void startSigning() {
        activity.setDragView(this);
        activity.setCurrentField(fieldResponse);
        Intent intent = new Intent(activity, PackageSigner.class);
        intent.putExtra("workflow_details", activity.getWorkflowDetails());
        intent.putExtra("document_fields", getFormFields());
        // The field type is "hand_signature" only for a DigitalSignature flagged as a hand
        // signature. Every other case sends "digital_signature".
        intent.putExtra("field_type", fieldResponse instanceof GetDocumentFieldsResponse.DigitalSignature && ((GetDocumentFieldsResponse.DigitalSignature) fieldResponse).isHandSignature() ? "hand_signature" : "digital_signature");
        intent.putExtra("field_response", fieldResponse);
        intent.putExtra("mobile_number", AppPreferences.getUserProfile(activity).getGeneral().getMobileNumber());
        intent.putExtra("document_id", fieldResponse.getDocumentID());
        intent.putExtra("package_status", activity.getStatus());
        // The extra named logged_in_user_role carries the viewer's current signing order.
        intent.putExtra("logged_in_user_role", activity.getCurrentOrder());
        intent.putExtra("key_form_fields_edited", activity.isFormFieldEdited());
        // The signer screen is started for a result with request code 1.
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void applyActiveStyle() {
        super.applyActiveStyle();
        // initViews runs after the base styling so the label text reflects the current order and
        // status.
        initViews();
    }

    @Override
    public void onClick(View view) {
        // Clicks and taps share one path, so the status checks in onTap apply to both.
        onTap(view);
    }

    @Override
    public UpdateFieldRequest buildUpdateRequest(int index, int size, int pageNumber, float deviceWidth, float deviceHeight) {
        return super.buildUpdateRequest(index, size, pageNumber, deviceWidth, deviceHeight);
    }

    @Override
    public AddFieldRequest createAddRequest(int pageNumber) {
        return super.createAddRequest(pageNumber);
    }
}
