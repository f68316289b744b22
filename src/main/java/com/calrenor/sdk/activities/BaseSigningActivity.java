/*
 * Shared base for the document signing screens: it holds the package's workflow details and turns
 * per-document field responses into the maps that the pager and the validation checks read.
 * fetchAllDocumentFields queues one GetDocumentFieldsTask per document. addDocumentPages takes a
 * document and its response, stores the response in fieldsByDocument and splits it into per-page
 * responses in pagesByKey. loadPageImages waits until every document has been added, then numbers
 * the pages across documents into viewerPages with image URLs and calls onInitViews and
 * onLoadData. Checks such as hasEmptyMandatoryInput answer, per signing order and document,
 * whether required input is still open. handleSignatureResult and handleInitialResult react to
 * finished image requests through dragView, currentField and pagerAdapter, so those must describe
 * the field just processed.
 */
package com.calrenor.sdk.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.PackageStatus;
import com.calrenor.common.Strings;
import com.calrenor.adapters2.DocumentPagerAdapter;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.appstate.SignatureSettings2;
import com.calrenor.appstate.StyleRegistry;
import com.calrenor.appstate.TokenManager;
import com.calrenor.fragments2.BaseDocumentFieldFragment;
import com.calrenor.imageloader.ImageLoader;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.common.util.Logger;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.documents.DocumentImage;
import com.calrenor.sdk.apis.v3.documents.responses.DocumentImageResponse;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.apis.v3.fields.FillFormFields;
import com.calrenor.sdk.apis.v3.fields.GetDocumentFields;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;
import com.calrenor.sdk.asynctasks.v3.documents.DocumentImageTask;
import com.calrenor.sdk.asynctasks.v3.fields.FillFormFieldsTask;
import com.calrenor.sdk.asynctasks.v3.fields.GetDocumentFieldsTask;
import com.calrenor.sdk.helper.SessionStore;
import com.calrenor.sdk.views.DragViews.DigitalSignatureView;
import com.calrenor.sdk.views.DragViews.DragFieldView;
import com.calrenor.sdk.views.DragViews.InPersonSignatureView;
import com.calrenor.sdk.views.DragViews.SignableFieldView;
import com.calrenor.sdk.views.DragViews.SignatureFieldView;
import com.calrenor.sdk.views.VerticalViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Abstract activity shared by the signing viewers. It keeps field state for every document of one
 * package and starts token-guarded background tasks that report back into its handlers.
 */
public abstract class BaseSigningActivity extends BaseActivity {

    /*
    * Common state that is used in the subclasses
    * */
    protected GetWorkflowDetailsResponse workflowDetails = null;
    /**
     * Set to the first document by loadPageImages, then moved by updatePageCounter to whichever
     * document contains the page the pager is showing.
     */
    protected GetWorkflowDetailsResponse.Documents currentDocument;

    /**
     * The field whose image request or signature is being handled. It is passed to DocumentImage,
     * and its runtime class selects the branch in handleSignatureResult.
     */
    protected GetDocumentFieldsResponse.FieldResponse currentField;
    // documentId -> fields of the whole document
    protected HashMap<String, GetDocumentFieldsResponse> fieldsByDocument = new HashMap<>();


    // documentId@pageCount@pageNo -> fields of that page
    protected LinkedHashMap<String, GetDocumentFieldsResponse> pagesByKey = new LinkedHashMap<>();

    //A map used by common viewer containing a
    // pageNo -> GetDocumentFieldsResponse
    protected LinkedHashMap<Integer, GetDocumentFieldsResponse> viewerPages = new LinkedHashMap<>();
    /**
     * Filled by reassignInitials with the names of the initials it removed for one order.
     * removeInitialFromViewer reads it, so reassignInitials has to run first.
     */
    private HashMap<String, GetDocumentFieldsResponse.Initial> initialsByName;
    /**
     * Read only by containsOrder; while it is null, containsOrder reports false for every order.
     */
    protected ArrayList<Integer> orders;
    /**
     * Sum of getDocumentPages over the package's documents, added to each time
     * fetchAllDocumentFields runs.
     */
    protected int pageCount;

    /**
     * Zero-based pager position set by the page change listener; updatePageCounter turns it into a
     * document and a page within it.
     */
    protected int currentPageIndex;
    protected int completedCount;
    /**
     * Raised by one for every FillFormFieldsTask that fillFormFields starts, so the number of
     * outstanding submissions can be read back through getFillTaskCount.
     */
    protected int fillTaskCount;
    /**
     * Counts documents passed to addDocumentPages; loadPageImages does nothing until it equals the
     * number of documents, then resets it to zero.
     */
    protected int loadedDocumentCount;
    /**
     * Cleared by fetchAllDocumentFields and set by addDocumentPages when a document already holds
     * a processed or signed signature that is not a hand signature.
     */
    private boolean signaturesProcessed = false;
    /**
     * Set only in handleSignatureResult, when a non-hand electronic signature comes back without
     * verification while the package is not PENDING.
     */
    protected boolean finished = false;
    protected DocumentPagerAdapter pagerAdapter; //The adapter associated with view pager
    /**
     * Must be supplied through setImageLoader before applySignatureSettings runs, because that
     * method calls into it without a null check.
     */
    private ImageLoader imageLoader;
    /**
     * Copied into every FillFormFields request that fillFormFields builds.
     */
    protected boolean formFieldEdited = false;
    /**
     * -1 until setCurrentOrder is called. isUserActive treats 0 as "no active order", and
     * resolveActiveOrder returns this value for every status except DRAFT.
     */
    protected int currentOrder = -1;
    /**
     * Set by applyPackageStatus from the package status string; compared against DRAFT and PENDING
     * in the result handlers.
     */
    private PackageStatus status;
    /**
     * Kept by applySignatureSettings and read by isWitnessSignature for the default witness
     * signing method.
     */
    protected SignatureSettingsResponse signatureSettings;
    /**
     * Passed to every FillFormFields request.
     */
    protected boolean allowPartialFill;
    /**
     * Read in the non-next branch of handleSignatureResult. It must be non-null whenever
     * currentField is a non-hand digital signature, an in-person signature or a non-hand
     * electronic signature, because those tests dereference it.
     */
    protected VerificationResponse verification;
    /**
     * Counts successful initial results in handleInitialResult.
     */
    private int initialsSaved = 0;
    /**
     * Assigned by setupViewerLayout; it stays null until that method runs.
     */
    protected VerticalViewPager viewPager;
    protected String defaultText = "";
    /**
     * Plain flag with a setter and getter; nothing in this class reads it.
     */
    private boolean signingInProgress;
    /**
     * View of the field being signed. Both result handlers use its field's package index, taken as
     * 1-based, to find the page fragment at index minus one.
     */
    protected DragFieldView dragView;
    protected Boolean busy = new Boolean(false);

    protected StyleRegistry fieldStore;

    public abstract GetDocumentFieldsResponse prepareDocumentFields(GetDocumentFieldsResponse fieldsResponse);

    public abstract void onSignatureOutcome(boolean isFillList, boolean isVerify);

    /**
     * Initializes UI
     */
    @Override
    protected void onInitViews() {
        // Runs the base initialisation first; applyPackageStatus then sets status again on each
        // call, including the call made from loadPageImages.
        super.onInitViews();
        applyPackageStatus(getWorkflowDetails().getPackageStatus());
    }

    /**
     * True if the response has at least one radio box, checkbox, input field, dropdown or list
     * box; signatures and initials do not count. fillFormFields uses it to skip documents that
     * have nothing to submit. A null response throws, so the document must already be in
     * fieldsByDocument.
     */
    private boolean hasFillableFields(GetDocumentFieldsResponse fieldResponse) {
        if (!fieldResponse.getRadioBoxes().isEmpty()) return true;
        if (!fieldResponse.getCheckBoxes().isEmpty()) return true;
        if (!fieldResponse.getInputFields().isEmpty()) return true;
        if (!fieldResponse.getDropDowns().isEmpty()) return true;
        return !fieldResponse.getListBoxes().isEmpty();
    }

    /**
     * Removes every initial of the given order from the document's stored response and records
     * each one's name in initialsByName. Each removed initial is then taken out of its viewer page
     * and out of its document's list, and finally out of the PendingViewer map. Example: order 2
     * with initials on pages 1 and 3 removes both from fieldsByDocument and from both viewer
     * pages. At least one initial of that order must exist, because the last step reads the first
     * removed entry.
     */
    private void reassignInitials(int order, String documentId) {
        ArrayList<GetDocumentFieldsResponse.FieldResponse> initialsToReassign = new ArrayList<>();
        initialsByName = new HashMap<>();
        ArrayList<GetDocumentFieldsResponse.Initial> initials = fieldsByDocument.get(documentId).getInitials();
        Iterator<GetDocumentFieldsResponse.Initial> itr = initials.iterator();
        while (itr.hasNext()) {
            GetDocumentFieldsResponse.Initial field = itr.next();
            if (field.getOrder() == order) {
                initialsToReassign.add(field);
                initialsByName.put(field.getFieldName(), field);
                // Removes the entry from the stored list in place; setInitials below puts the same
                // list back.
                itr.remove();
            }
        }

        //Update Fields Response
        fieldsByDocument.get(documentId).setInitials(initials);

        //Update Viewer Response
        for (GetDocumentFieldsResponse.FieldResponse field : initialsToReassign) {
            // The viewer page is looked up by the field's package index, so that index must match
            // the sequential page number used as the viewerPages key.
            ArrayList<GetDocumentFieldsResponse.Initial> savedInitials = viewerPages.get(field.getPackageIndex()).getInitials();
            Iterator<GetDocumentFieldsResponse.Initial> initialsIterator = savedInitials.iterator();
            while (initialsIterator.hasNext()) {
                GetDocumentFieldsResponse.Initial initialField = initialsIterator.next();
                // An entry must match document, order and a recorded name before it is dropped, so
                // initials with the same name from another document on that page stay.
                if (initialField.getDocumentID().equals(field.getDocumentID())
                        && initialField.getOrder() == field.getOrder() && initialsByName.containsKey(initialField.getFieldName())) {
                    initialsIterator.remove();
                }
            }
            viewerPages.get(field.getPackageIndex()).setInitials(savedInitials);

            //Update Document Response

            ArrayList<GetDocumentFieldsResponse.Initial> initialFromDocument = fieldsByDocument.get(field.getDocumentID()).getInitials();

            // Reuses the outer iterator variable for a second pass over the list of the field's
            // own document, matched on order and recorded name.
            itr = initialFromDocument.iterator();
            while (itr.hasNext()) {
                GetDocumentFieldsResponse.Initial fieldres = itr.next();
                if (fieldres.getOrder() == field.getOrder() && initialsByName.containsKey(fieldres.getFieldName())) {
                    itr.remove();
                }
            }
            fieldsByDocument.get(field.getDocumentID()).setInitials(initialFromDocument);
        }
        // PendingViewer keeps its own per-document field lists. The first removed initial supplies
        // the document and order for that removal.
        removeInitialFromViewer(initialsToReassign.get(0).getDocumentID(), initialsToReassign.get(0).getOrder());
    }

    /**
     * Does nothing when dragView is null. Otherwise it calls onResize, then detaches the view only
     * if it still has a parent.
     */
    private void removeDragView() {
        if (dragView != null) {
            dragView.onResize();
            if (dragView.getParent() != null) {
                ((ViewGroup) dragView.getParent()).removeView(dragView);
            }
        }

    }

    /**
     * Matches the exact upper-case status strings; "INPROGRESS" maps to IN_PROGRESS. Any other
     * string leaves status unchanged, and a null string makes the switch throw a
     * NullPointerException.
     */
    private void applyPackageStatus(String packageStatus) {
        switch (packageStatus) {
            case "DRAFT":
                setStatus(PackageStatus.DRAFT);
                break;
            case "REVIEWED":
                setStatus(PackageStatus.REVIEWED);
                break;
            case "DECLINED":
                setStatus(PackageStatus.DECLINED);
                break;
            case "ARCHIVED":
                setStatus(PackageStatus.ARCHIVED);
                break;
            case "COMPLETED":
                setStatus(PackageStatus.COMPLETED);
                break;
            case "PENDING":
                setStatus(PackageStatus.PENDING);
                break;
            case "EDITED":
                setStatus(PackageStatus.EDITED);
                break;
            case "SIGNED":
                setStatus(PackageStatus.SIGNED);
                break;
            case "INPROGRESS":
                setStatus(PackageStatus.IN_PROGRESS);
                break;
        }
    }

    /**
     * A DRAFT package always treats order 1 as active; every other status uses currentOrder.
     * applyReviewerStates calls this once for each field it checks.
     */
    private int resolveActiveOrder() {
        switch (workflowDetails.getPackageStatus()) {
            case "DRAFT":
                return 1;//Mean first order
        }
        return currentOrder;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * In DRAFT, compares order with the order of getCurrentUser, and returns false when there is
     * no current user. Otherwise it matches currentOrder. Example: currentOrder 3 makes only order
     * 3 active, and currentOrder 0 makes no order active.
     */
    public boolean isUserActive(int order) {
        switch (workflowDetails.getPackageStatus()) {
            case "DRAFT":
                GetWorkflowDetailsResponse.Users user = getCurrentUser();
                if (user != null && user.getOrder() == order) {
                    return true;
                }
                break;
            default:
                if (currentOrder != 0 && currentOrder == order) {
                    return true;
                }
        }

        return false;
    }

    /**
     * Checks the same five field kinds as hasFillableFields across all documents. Documents not
     * yet in fieldsByDocument are skipped, and the loop does not stop at the first hit.
     */
    public boolean hasAnyFormFields() {
        boolean hasFormFields = false;
        for (int m = 0; m < workflowDetails.getDocuments().size(); m++) {
            GetDocumentFieldsResponse fields = fieldsByDocument.get(workflowDetails.getDocuments().get(m).getDocumentId());
            if (fields != null) {
                if (!fields.getRadioBoxes().isEmpty()) {
                    hasFormFields = true;
                }
                if (!fields.getCheckBoxes().isEmpty()) {
                    hasFormFields = true;
                }
                if (!fields.getInputFields().isEmpty()) {
                    hasFormFields = true;
                }
                if (!fields.getDropDowns().isEmpty()) {
                    hasFormFields = true;
                }
                if (!fields.getListBoxes().isEmpty()) {
                    hasFormFields = true;
                }
            }
        }

        return hasFormFields;
    }


    public boolean isFormFieldEdited() {
        return formFieldEdited;
    }

    /**
     * Looks only at the first in-person signature of the given order, because of the break. It
     * returns false only when that signature is PROCESSED and has a verification; it returns true
     * when none match or the document is not loaded. Example: [order 1, order 2 UN_PROCESSED,
     * order 2 PROCESSED with verification] for order 2 returns true.
     */
    public boolean hasPendingInPersonSignature(int order, String documentId) {
        GetDocumentFieldsResponse documentFieldsResponse = fieldsByDocument.get(documentId);
        if (documentFieldsResponse != null) {
            for (int i = 0; i < documentFieldsResponse.getInPersonSignatures().size(); i++) {
                if (documentFieldsResponse.getInPersonSignatures().get(i) != null && documentFieldsResponse.getInPersonSignatures().get(i).getOrder() == order) {
                    if (documentFieldsResponse.getInPersonSignatures().get(i).getProcessStatus().equalsIgnoreCase("PROCESSED") && documentFieldsResponse.getInPersonSignatures().get(i).getVerification() != null) {
                        return false;
                    }
                    break;
                }
            }
        }

        return true;
    }

    /**
     * True when any in-person signature of the order is UN_PROCESSED. Unlike
     * hasPendingInPersonSignature, a document missing from fieldsByDocument gives false here.
     */
    public boolean hasUnprocessedInPersonSignature(int order, String documentId) {
        GetDocumentFieldsResponse documentFieldsResponse = fieldsByDocument.get(documentId);
        if (documentFieldsResponse != null) {
            for (int i = 0; i < documentFieldsResponse.getInPersonSignatures().size(); i++) {
                if (documentFieldsResponse.getInPersonSignatures().get(i) != null && documentFieldsResponse.getInPersonSignatures().get(i).getOrder()
                        == order && documentFieldsResponse.getInPersonSignatures().get(i).getProcessStatus().equalsIgnoreCase("UN_PROCESSED")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any initial of the order in that document is UN_PROCESSED; a missing document
     * gives false.
     */
    public boolean hasUnprocessedInitial(int order, String documentId) {
        GetDocumentFieldsResponse documentFieldsResponse = fieldsByDocument.get(documentId);
        if (documentFieldsResponse != null) {
            for (int i = 0; i < documentFieldsResponse.getInitials().size(); i++) {
                if (documentFieldsResponse.getInitials().get(i) != null && documentFieldsResponse.getInitials().get(i).getOrder()
                        == order && documentFieldsResponse.getInitials().get(i).getProcessStatus().equalsIgnoreCase("UN_PROCESSED")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True at the first input field of the order whose rule is "mandatory" and whose value is
     * empty. The rule and the value are dereferenced without null checks, so both must be set.
     */
    public boolean hasEmptyMandatoryInput(int order, String documentId) {
        boolean emptyInputFields = false;
        GetDocumentFieldsResponse documentFieldsResponse = fieldsByDocument.get(documentId);
        if (documentFieldsResponse != null) {
            for (int i = 0; i < documentFieldsResponse.getInputFields().size(); i++) {
                if (documentFieldsResponse.getInputFields().get(i).getOrder() == order
                        && documentFieldsResponse.getInputFields().get(i).getValidationRule().equalsIgnoreCase("mandatory")
                        && documentFieldsResponse.getInputFields().get(i).getValue().isEmpty()) {
                    return true;

                }
            }
        }

        // Never changed above, so this is false whenever no empty mandatory input was found.
        return emptyInputFields;
    }

    /**
     * Checks whether the logged in user is the given user, its delegator or,
     * when checkGroup is set, a member of its group
     *
     * @param checkGroup
     * @return
     */
    public boolean isCurrentUser(GetWorkflowDetailsResponse.Users user, boolean checkGroup) {

        // The stored "user_name" setting is compared case-insensitively with the user's email
        // first, then with the delegator.
        if ((user.getUserEmail() != null && user.getUserEmail().equalsIgnoreCase(AppPreferences.getStringSetting("user_name", ""))) || (user.getDelegator() != null && user.getDelegator().equalsIgnoreCase(AppPreferences.getStringSetting("user_name", "")))) {
            return true;
        } else if (checkGroup && user.getGroupName() != null && user.getGroupMembers() != null && user.getGroupMembers().length > 0) {
            for (int j = 0; j < user.getGroupMembers().length; j++) {
                // Each group member entry is split on ':' and the trimmed second part is compared.
                // Example: "label: USER" yields "USER". An entry without a colon throws
                // ArrayIndexOutOfBoundsException.
                if (user.getGroupMembers()[j].split(":")[1].trim().equalsIgnoreCase(AppPreferences.getStringSetting("user_name", ""))) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * For each mandatory radio box of the order, scans every radio box with the same group name,
     * whatever its order. The inner loop stops with false at the first member whose value is
     * "true"; otherwise it ends true. Example: group values "false", "true" leave it false, while
     * "false", "false" return true at once.
     */
    public boolean hasUnselectedRadioGroup(int order, String documentId) {
        boolean emptyRdoFields = false;
        GetDocumentFieldsResponse documentFieldsResponse = fieldsByDocument.get(documentId);
        if (documentFieldsResponse != null) {
            for (int i = 0; i < documentFieldsResponse.getRadioBoxes().size(); i++) {
                if (documentFieldsResponse.getRadioBoxes().get(i).getOrder() == order
                        && documentFieldsResponse.getRadioBoxes().get(i).getValidationRule().equalsIgnoreCase("mandatory")) {
                    for (int j = 0; j < documentFieldsResponse.getRadioBoxes().size(); j++) {
                        if (documentFieldsResponse.getRadioBoxes().get(j).getRadioGroupName().equalsIgnoreCase(documentFieldsResponse.getRadioBoxes().get(i).getRadioGroupName())) {
                            if (documentFieldsResponse.getRadioBoxes().get(j).getValue().equalsIgnoreCase("true")) {
                                emptyRdoFields = false;
                                break;
                            } else
                                emptyRdoFields = true;
                        }
                    }
                    if (emptyRdoFields) {
                        return true;
                    }
                }
            }
        }
        return emptyRdoFields;
    }

    /**
     * Walks every loaded document and looks only at non-hand digital and electronic signatures of
     * the order. It returns true at the first UN_PROCESSED one; in-person and hand signature lists
     * are not checked.
     */
    public boolean hasUnprocessedSignature(int order) {
        boolean unprocessdSignature = false;
        Iterator<String> iterator = fieldsByDocument.keySet().iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            GetDocumentFieldsResponse documentFields = fieldsByDocument.get(next);
            if (documentFields != null) {
                for (int i = 0; i < documentFields.getDigitalSignatures().size(); i++) {
                    if (documentFields.getDigitalSignatures().get(i) != null && !documentFields.getDigitalSignatures().get(i).isHandSignature() && documentFields.getDigitalSignatures().get(i).getOrder()
                            == order && documentFields.getDigitalSignatures().get(i).getProcessStatus().equalsIgnoreCase("UN_PROCESSED")) {
                        return true;

                    }
                }

                for (int i = 0; i < documentFields.getElectronicSignatures().size(); i++) {
                    if (documentFields.getElectronicSignatures().get(i) != null && !documentFields.getElectronicSignatures().get(i).isHandSignature()
                            && documentFields.getElectronicSignatures().get(i).getOrder() == order && documentFields.getElectronicSignatures().get(i).getProcessStatus().equalsIgnoreCase("UN_PROCESSED")) {
                        return true;
                    }
                }
            }
        }

        return unprocessdSignature;
    }

    /**
     * Each stored Integer is unboxed for the comparison, so a null element in orders would throw.
     */
    public boolean containsOrder(int order) {
        if (orders != null) {
            for (Integer i : orders) {
                if (i == order) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The casts assume signature is an ElectronicSignature for "electronic_signature" and an
     * InPersonSignature for "in_person_signature". A WITNESS subtype returns true at once.
     */
    public boolean isWitnessSignature(GetDocumentFieldsResponse.FieldResponse signature, String signatureType) {

        if (signatureType.equalsIgnoreCase("electronic_signature")) {
            if (((GetDocumentFieldsResponse.ElectronicSignature) signature).getSignatureSubType() != null) {
                if (((GetDocumentFieldsResponse.ElectronicSignature) signature).getSignatureSubType().equalsIgnoreCase("WITNESS")) {
                    return true;
                }
            }
        }

        if (signatureType.equalsIgnoreCase("in_person_signature")) {
            if (((GetDocumentFieldsResponse.InPersonSignature) signature).getSignatureSubType() != null) {
                if (((GetDocumentFieldsResponse.InPersonSignature) signature).getSignatureSubType().equalsIgnoreCase("WITNESS")) {
                    return true;
                }
            }
        }

        // Reached for any other type string, or when the subtype is not WITNESS. Any non-empty
        // default witness signing method together with an ENTERPRISE service plan then marks every
        // signature as a witness signature.
        SignatureSettingsResponse signatureSettingsResponse = getSignatureSettings();

        if (signatureSettingsResponse != null) {
            try {
                String defaultAudit = signatureSettingsResponse.getSignature().getWitnessSigningCapacity().getDefaultMethod();
                if (defaultAudit != null && !defaultAudit.isEmpty() && AccountPermissions.getAccountDetail(this).getServicePlan().getType().equals("ENTERPRISE")) {
                    return true;
                }

            } catch (Exception e) {
                // A failure anywhere in the settings or account chain, such as a null link, is
                // treated as "not a witness signature".
                return false;
            }
        }

        return false;
    }

    /**
     * True if any document's template is read-only. The break keeps a later non-read-only template
     * from overwriting the result. Example: templates false, true, false give true.
     */
    public boolean isTemplateReadOnly() {
        boolean isReadOnly = false;
        if (workflowDetails != null && workflowDetails.getDocuments() != null) {

            for (int i = 0; i < workflowDetails.getDocuments().size(); i++) {
                if (workflowDetails.getDocuments().get(i).getTemplate() != null) {
                    isReadOnly = workflowDetails.getDocuments().get(i).getTemplate().isReadOnly();

                    if (isReadOnly) {
                        break;
                    }
                }
            }
        }
        return isReadOnly;
    }

    /**
     * Splits the fields of a document by page and stores each page
     * under a documentId@pageCount@pageNo key
     */
    public void addDocumentPages(GetWorkflowDetailsResponse.Documents document, GetDocumentFieldsResponse fieldResponse) {
        // Reviewer and active-order states are written onto the field objects before they are
        // stored.
        fieldResponse = applyReviewerStates(fieldResponse);

        // Page responses built below hold the same field objects as this full response in separate
        // lists. A change to a field shows in both, but removing an entry must be done in each
        // list, as reassignInitials does.
        fieldsByDocument.put(document.getDocumentId(), fieldResponse);
        // Counts towards the loadPageImages threshold; adding the same document twice counts it
        // twice.
        loadedDocumentCount++;
        // Pages are numbered from 1, so a field whose page number lies outside 1 to
        // getDocumentPages lands on no page.
        for (int i = 1; i <= document.getDocumentPages(); i++) {

            GetDocumentFieldsResponse fields = new GetDocumentFieldsResponse();
            ArrayList<GetDocumentFieldsResponse.DigitalSignature> ds = new ArrayList<>();
            int k;
            for (k = 0; k < fieldResponse.getDigitalSignatures().size(); k++) {
                if (i == fieldResponse.getDigitalSignatures().get(k).getPageNo()) {
                    // Stamping the document ID on each field lets reassignInitials and
                    // removeInitialFromViewer find its document later.
                    fieldResponse.getDigitalSignatures().get(k).setDocumentID(document.getDocumentId());
                    ds.add(fieldResponse.getDigitalSignatures().get(k));
                    // Digital signatures set the flag when PROCESSED or SIGNED and not hand
                    // signatures. Electronic ones below also need a verification, and in-person
                    // ones need a verification but skip the hand-signature test.
                    if ((fieldResponse.getDigitalSignatures().get(k).getProcessStatus().equalsIgnoreCase("PROCESSED")
                            || fieldResponse.getDigitalSignatures().get(k).getProcessStatus().equalsIgnoreCase("SIGNED")) && (!fieldResponse.getDigitalSignatures().get(k).isHandSignature())) {
                        setSignaturesProcessed(true);
                    }
                }
            }
            fields.setDigitalSignature(ds);

            ArrayList<GetDocumentFieldsResponse.ElectronicSignature> es = new ArrayList<>();
            for (k = 0; k < fieldResponse.getElectronicSignatures().size(); k++) {
                if (i == fieldResponse.getElectronicSignatures().get(k).getPageNo()) {
                    fieldResponse.getElectronicSignatures().get(k).setDocumentID(document.getDocumentId());
                    es.add(fieldResponse.getElectronicSignatures().get(k));
                    if ((fieldResponse.getElectronicSignatures().get(k).getProcessStatus().equalsIgnoreCase("PROCESSED")
                            || fieldResponse.getElectronicSignatures().get(k).getProcessStatus().equalsIgnoreCase("SIGNED")) && (!fieldResponse.getElectronicSignatures().get(k).isHandSignature())) {
                        if (fieldResponse.getElectronicSignatures().get(k).getVerification() != null) {
                            setSignaturesProcessed(true);
                        }
                    }
                }
            }
            fields.setElectronicSignatures(es);

            ArrayList<GetDocumentFieldsResponse.HandSignature> handSignatures = new ArrayList<>();
            for (k = 0; k < fieldResponse.getHandSignatures().size(); k++) {
                if (i == fieldResponse.getHandSignatures().get(k).getPageNo()) {
                    fieldResponse.getHandSignatures().get(k).setDocumentID(document.getDocumentId());
                    handSignatures.add(fieldResponse.getHandSignatures().get(k));
                }
            }
            fields.setHandSignatures(handSignatures);

            ArrayList<GetDocumentFieldsResponse.InPersonSignature> is = new ArrayList<>();
            for (k = 0; k < fieldResponse.getInPersonSignatures().size(); k++) {
                if (i == fieldResponse.getInPersonSignatures().get(k).getPageNo()) {
                    fieldResponse.getInPersonSignatures().get(k).setDocumentID(document.getDocumentId());
                    is.add(fieldResponse.getInPersonSignatures().get(k));
                    if ((fieldResponse.getInPersonSignatures().get(k).getProcessStatus().equalsIgnoreCase("PROCESSED")
                            || fieldResponse.getInPersonSignatures().get(k).getProcessStatus().equalsIgnoreCase("SIGNED")) && (fieldResponse.getInPersonSignatures().get(k).getVerification() != null)) {
                        setSignaturesProcessed(true);
                    }
                }
            }
            fields.setInPersonSignature(is);

            ArrayList<GetDocumentFieldsResponse.Initial> ir = new ArrayList<>();
            for (k = 0; k < fieldResponse.getInitials().size(); k++) {
                if (i == fieldResponse.getInitials().get(k).getPageNo()) {
                    fieldResponse.getInitials().get(k).setDocumentID(document.getDocumentId());
                    ir.add(fieldResponse.getInitials().get(k));
                }
            }
            fields.setInitials(ir);

            ArrayList<GetDocumentFieldsResponse.InputField> inputs = new ArrayList<>();
            for (k = 0; k < fieldResponse.getInputFields().size(); k++) {
                if (i == fieldResponse.getInputFields().get(k).getPageNo()) {
                    fieldResponse.getInputFields().get(k).setDocumentID(document.getDocumentId());
                    inputs.add(fieldResponse.getInputFields().get(k));
                }
            }
            fields.setInputFields(inputs);

            ArrayList<GetDocumentFieldsResponse.CheckBox> cbs = new ArrayList<>();
            for (k = 0; k < fieldResponse.getCheckBoxes().size(); k++) {
                if (i == fieldResponse.getCheckBoxes().get(k).getPageNo()) {
                    fieldResponse.getCheckBoxes().get(k).setDocumentID(document.getDocumentId());
                    cbs.add(fieldResponse.getCheckBoxes().get(k));
                }
            }
            fields.setCheckboxes(cbs);

            ArrayList<GetDocumentFieldsResponse.RadioBox> rds = new ArrayList<>();
            for (k = 0; k < fieldResponse.getRadioBoxes().size(); k++) {
                if (i == fieldResponse.getRadioBoxes().get(k).getPageNo()) {
                    fieldResponse.getRadioBoxes().get(k).setDocumentID(document.getDocumentId());
                    rds.add(fieldResponse.getRadioBoxes().get(k));
                }
            }
            fields.setRadioBoxes(rds);

            ArrayList<GetDocumentFieldsResponse.Dropdown> ddowns = new ArrayList<>();
            for (k = 0; k < fieldResponse.getDropDowns().size(); k++) {
                if (i == fieldResponse.getDropDowns().get(k).getPageNo()) {
                    fieldResponse.getDropDowns().get(k).setDocumentID(document.getDocumentId());
                    ddowns.add(fieldResponse.getDropDowns().get(k));
                }
            }
            fields.setDropdown(ddowns);

            ArrayList<GetDocumentFieldsResponse.ListBox> ilbs = new ArrayList<>();
            for (k = 0; k < fieldResponse.getListBoxes().size(); k++) {
                if (i == fieldResponse.getListBoxes().get(k).getPageNo()) {
                    fieldResponse.getListBoxes().get(k).setDocumentID(document.getDocumentId());
                    ilbs.add(fieldResponse.getListBoxes().get(k));
                }
            }
            fields.setListbox(ilbs);
            // Example: document "D1" with 3 pages gives "D1@3@2" for page 2. Insertion order keeps
            // documents in call order and pages ascending. Document IDs must not contain '@',
            // because readers split on it and take the first part.
            String pageKey = document.getDocumentId() + "@" + document.getDocumentPages() + "@" + i;
            pagesByKey.put(pageKey, fields);
        }
    }

    /**
     * All the pages are added.It is the time to show them to the user
     */
    public void loadPageImages() {
        // Returns early until every document has been added. Resetting the counter means the next
        // round of addDocumentPages starts from zero.
        if (loadedDocumentCount != workflowDetails.getDocuments().size()) return;
        loadedDocumentCount = 0;
        currentDocument = workflowDetails.getDocuments().get(0);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        String documentId = null;
        int pageCounter = 0;

        // The image size is half the screen width in pixels by 100; the cast applies before the
        // division. Example: 1080 pixels gives "540x100".
        float width = (metrics.widthPixels);

        int pageNo = 0;

        for (String key : pagesByKey.keySet()) {
            GetDocumentFieldsResponse fieldsResponse = pagesByKey.get(key);
            // pageCounter restarts at 1 whenever the document part of the key changes. This relies
            // on one document's keys being contiguous, which insertion order gives.
            if (documentId == null) {
                documentId = key.split("@")[0];
                pageCounter = 1;
            } else {
                if (documentId.equalsIgnoreCase(key.split("@")[0])) {
                    pageCounter += 1;
                } else {
                    pageCounter = 1;
                    documentId = key.split("@")[0];
                }

            }

            // pageNo runs across all documents. Example: documents of 2 and 3 pages give viewer
            // keys 1 to 5, with the second document's page 1 stored under 3.
            pageNo += 1;
            // The base address comes from the stored "url" setting; the page number within its
            // document selects the image.
            String url = AppPreferences.getStringSetting("url", "") + "/v3/packages/"
                    + workflowDetails.getPackageId() + "/documents/" + key.split("@")[0] + "/images/" + (pageCounter) + "/" + ((int) width / 2) + "x" + "100";

            Logger.debug(this, "Common viewer url:" + url);
            fieldsResponse.setImageUrl(url);
            viewerPages.put(pageNo, fieldsResponse);
        }
        // The views and data load only after viewerPages is filled, so both callbacks can read it.
        onInitViews();
        onLoadData();
    }

    /**
     * Loads the images of a document
     */
    public void loadImages() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Captured as final so the token callback can use the same width.
        final int width = metrics.widthPixels;
        clearTempImages();

        // When the stored expiry has passed, a refresh token request runs first and the image task
        // starts only on success. Failure is passed to checkTokenExpired and no task runs.
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
            TokenManager.getInstance().init(this, "refresh_token");
            TokenManager.getInstance().requestToken(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    DocumentImage image = new DocumentImage(BaseSigningActivity.this, workflowDetails.getPackageId(), currentField, width);
                    DocumentImageTask task = new DocumentImageTask(BaseSigningActivity.this);
                    task.setRefreshAll(true);
                    // THREAD_POOL_EXECUTOR lets this request run alongside other background tasks.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, image);
                }

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse) {
                    checkTokenExpired(authenticationResponse);
                }
            });
        } else {
            DocumentImage image = new DocumentImage(BaseSigningActivity.this, workflowDetails.getPackageId(), currentField, width);
            DocumentImageTask task = new DocumentImageTask(BaseSigningActivity.this);
            task.setRefreshAll(true);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, image);
        }

    }

    /**
     * Loads the images of a document
     */
    public void loadImagesSeparately(boolean refreshVerification) {
        // Same token-guarded image request as loadImages, but cached images are kept, refreshAll
        // is not set, and the task is told whether to make a separate verification call.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int width = metrics.widthPixels;

        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
            TokenManager.getInstance().init(this, "refresh_token");
            TokenManager.getInstance().requestToken(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    DocumentImage image = new DocumentImage(BaseSigningActivity.this, workflowDetails.getPackageId(), currentField, width);
                    DocumentImageTask task = new DocumentImageTask(BaseSigningActivity.this);
                    task.setSeparateVerificationCall(refreshVerification);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, image);
                }

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse) {
                    checkTokenExpired(authenticationResponse);
                }
            });
        } else {
            DocumentImage image = new DocumentImage(BaseSigningActivity.this, workflowDetails.getPackageId(), currentField, width);
            DocumentImageTask task = new DocumentImageTask(BaseSigningActivity.this);
            task.setSeparateVerificationCall(refreshVerification);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, image);
        }


    }

    /**
     * Fetches the fields of all the
     * documents that are to be signed
     * before loading images
     */
    public void fetchAllDocumentFields() {
        // Cleared so addDocumentPages can work it out again from the freshly fetched fields.
        setSignaturesProcessed(false);
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
            TokenManager.getInstance().init(this, "refresh_token");
            TokenManager.getInstance().requestToken(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    for (int i = 0; i < workflowDetails.getDocuments().size(); i++) {
                        // The three maps are cleared on each pass before the request is queued, so
                        // responses from an earlier fetch do not mix with the new ones.
                        pagesByKey.clear();
                        fieldsByDocument.clear();
                        viewerPages.clear();
                        GetDocumentFields field = new GetDocumentFields(workflowDetails.getPackageId(), workflowDetails.getDocuments().get(i));
                        new GetDocumentFieldsTask(BaseSigningActivity.this).
                                executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, field);
                        // pageCount keeps growing with every fetch, because it is never reset
                        // here.
                        pageCount = pageCount + workflowDetails.getDocuments().get(i).getDocumentPages();
                    }
                }

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse) {
                    checkTokenExpired(authenticationResponse);
                }
            });
        } else {
            for (int i = 0; i < workflowDetails.getDocuments().size(); i++) {

                pagesByKey.clear();
                fieldsByDocument.clear();
                viewerPages.clear();
                GetDocumentFields field = new GetDocumentFields(workflowDetails.getPackageId(), workflowDetails.getDocuments().get(i));
                new GetDocumentFieldsTask(this).
                        executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, field);
                pageCount = pageCount + workflowDetails.getDocuments().get(i).getDocumentPages();
            }
        }


    }

    /**
     * Submits the form fields of every document that has any
     */
    public void fillFormFields(boolean isActionable, boolean isSign, boolean isZoetrope) {

        // Token-guarded like the image loaders. Every document must already be in
        // fieldsByDocument, because hasFillableFields dereferences its response.
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
            TokenManager.getInstance().init(this, "refresh_token");
            TokenManager.getInstance().requestToken(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    for (int i = 0; i < workflowDetails.getDocuments().size(); i++) {
                        GetDocumentFieldsResponse fieldsResponse = fieldsByDocument.get(workflowDetails.getDocuments().get(i).getDocumentId());
                        if (hasFillableFields(fieldsResponse)) {
                            // Counted before the task starts, so one count exists for each
                            // submission in flight.
                            setFillTaskCount(getFillTaskCount() + 1);

                            FillFormFields fillFormFields = new FillFormFields(workflowDetails.getPackageId(),
                                    workflowDetails.getDocuments().get(i).getDocumentId(), fieldsResponse, getCurrentOrder(), getStatus(), allowPartialFill);
                            fillFormFields.setFormFieldEdited(formFieldEdited);
                            FillFormFieldsTask task = new FillFormFieldsTask(BaseSigningActivity.this, isActionable, isZoetrope);
                            // A 403 response does not raise the task's alert. isSign decides
                            // whether the task expects a dialog to be shown.
                            task.setShowAlertOn403(false);
                            task.setDialogWillShow(isSign);
                            // execute uses AsyncTask's default executor, which runs tasks one
                            // after another.
                            task.execute(fillFormFields);
                        }

                    }
                }

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse) {
                    checkTokenExpired(authenticationResponse);
                }
            });
        } else {
            for (int i = 0; i < workflowDetails.getDocuments().size(); i++) {
                GetDocumentFieldsResponse fieldsResponse = fieldsByDocument.get(workflowDetails.getDocuments().get(i).getDocumentId());
                if (hasFillableFields(fieldsResponse)) {
                    setFillTaskCount(getFillTaskCount() + 1);

                    FillFormFields fillFormFields = new FillFormFields(workflowDetails.getPackageId(),
                            workflowDetails.getDocuments().get(i).getDocumentId(), fieldsResponse, getCurrentOrder(), getStatus(), allowPartialFill);
                    fillFormFields.setFormFieldEdited(formFieldEdited);
                    FillFormFieldsTask task = new FillFormFieldsTask(BaseSigningActivity.this, isActionable, isZoetrope);
                    task.setShowAlertOn403(false);
                    task.setDialogWillShow(isSign);
                    task.execute(fillFormFields);
                }
            }
        }
    }

    public void setSignaturesProcessed(boolean signaturesProcessed) {
        this.signaturesProcessed = signaturesProcessed;
    }

    public void setSigningInProgress(boolean signingInProgress) {
        this.signingInProgress = signingInProgress;
    }

    public void setCurrentOrder(int currentOrder) {
        this.currentOrder = currentOrder;
    }

    /**
     * Users whose role is REVIEWER or EDITOR, compared case-insensitively, have their orders
     * collected. Electronic, digital, hand and in-person signatures of those orders are marked
     * REVIEWED, and every field kind of the active order is set active. Example: a DRAFT package
     * with a reviewer at order 2 marks order 2 signatures REVIEWED and activates all order 1
     * fields. Fields are only ever set active, never cleared, and initials or form fields are
     * never marked REVIEWED.
     */
    protected GetDocumentFieldsResponse applyReviewerStates(GetDocumentFieldsResponse fieldsResponse) {
        //Mark reviewer and editor fields as reviewed, activate the fields of the active order
        ArrayList<Integer> reviewerOrders = new ArrayList<>();

        for (int i = 0; i < getWorkflowDetails().getUsers().size(); i++) {
            if (getWorkflowDetails().getUsers().get(i).getRole().equalsIgnoreCase("REVIEWER") || getWorkflowDetails().getUsers().get(i).getRole().equalsIgnoreCase("EDITOR")) {
                reviewerOrders.add(getWorkflowDetails().getUsers().get(i).getOrder());
            }
        }

        for (int i = 0; i < fieldsResponse.getElectronicSignatures().size(); i++) {
            if (reviewerOrders.contains(fieldsResponse.getElectronicSignatures().get(i).getOrder())) {
                fieldsResponse.getElectronicSignatures().get(i).setProcessStatus("REVIEWED");
            }

            if (fieldsResponse.getElectronicSignatures().get(i).getOrder() == resolveActiveOrder()) {
                fieldsResponse.getElectronicSignatures().get(i).setActive(true);
            }

        }

        for (int i = 0; i < fieldsResponse.getDigitalSignatures().size(); i++) {
            if (reviewerOrders.contains(fieldsResponse.getDigitalSignatures().get(i).getOrder())) {
                fieldsResponse.getDigitalSignatures().get(i).setProcessStatus("REVIEWED");
            }

            if (fieldsResponse.getDigitalSignatures().get(i).getOrder() == resolveActiveOrder()) {
                fieldsResponse.getDigitalSignatures().get(i).setActive(true);
            }

        }

        for (int i = 0; i < fieldsResponse.getHandSignatures().size(); i++) {
            if (reviewerOrders.contains(fieldsResponse.getHandSignatures().get(i).getOrder())) {
                fieldsResponse.getHandSignatures().get(i).setProcessStatus("REVIEWED");
            }

            if (fieldsResponse.getHandSignatures().get(i).getOrder() == resolveActiveOrder()) {
                fieldsResponse.getHandSignatures().get(i).setActive(true);
            }

        }

        for (int i = 0; i < fieldsResponse.getInPersonSignatures().size(); i++) {
            if (reviewerOrders.contains(fieldsResponse.getInPersonSignatures().get(i).getOrder())) {
                fieldsResponse.getInPersonSignatures().get(i).setProcessStatus("REVIEWED");
            }

            if (fieldsResponse.getInPersonSignatures().get(i).getOrder() == resolveActiveOrder()) {
                fieldsResponse.getInPersonSignatures().get(i).setActive(true);
            }

        }

        for (int i = 0; i < fieldsResponse.getInitials().size(); i++) {
            if (fieldsResponse.getInitials().get(i).getOrder() == resolveActiveOrder()) {
                fieldsResponse.getInitials().get(i).setActive(true);
            }
        }

        for (int i = 0; i < fieldsResponse.getInputFields().size(); i++) {
            if (fieldsResponse.getInputFields().get(i).getOrder() == resolveActiveOrder()) {
                fieldsResponse.getInputFields().get(i).setActive(true);
            }
        }

        for (int i = 0; i < fieldsResponse.getDropDowns().size(); i++) {
            if (fieldsResponse.getDropDowns().get(i).getOrder() == resolveActiveOrder()) {
                fieldsResponse.getDropDowns().get(i).setActive(true);
            }
        }

        for (int i = 0; i < fieldsResponse.getListBoxes().size(); i++) {
            if (fieldsResponse.getListBoxes().get(i).getOrder() == resolveActiveOrder()) {
                fieldsResponse.getListBoxes().get(i).setActive(true);
            }
        }

        for (int i = 0; i < fieldsResponse.getCheckBoxes().size(); i++) {
            if (fieldsResponse.getCheckBoxes().get(i).getOrder() == resolveActiveOrder()) {
                fieldsResponse.getCheckBoxes().get(i).setActive(true);
            }
        }

        for (int i = 0; i < fieldsResponse.getRadioBoxes().size(); i++) {
            if (fieldsResponse.getRadioBoxes().get(i).getOrder() == resolveActiveOrder()) {
                fieldsResponse.getRadioBoxes().get(i).setActive(true);
            }
        }


        return fieldsResponse;
    }

    /**
     * Acts only when this activity is a PendingViewer. It uses the names recorded by the latest
     * reassignInitials, and the viewer's map must hold a list for documentId.
     */
    public void removeInitialFromViewer(String documentId, int order) {
        if (this instanceof PendingViewer) {
            PendingViewer viewer = (PendingViewer) this;
            ArrayList<GetDocumentFieldsResponse.FieldResponse> initialFields = viewer.getFieldsByDocumentId().get(documentId);

            Iterator<GetDocumentFieldsResponse.FieldResponse> initialsIterator = initialFields.iterator();
            while (initialsIterator.hasNext()) {
                GetDocumentFieldsResponse.FieldResponse initialField = initialsIterator.next();
                if (initialField.getDocumentID().equals(documentId)
                        && initialField.getOrder() == order && initialsByName.containsKey(initialField.getFieldName())) {
                    initialsIterator.remove();
                }
            }

            // The list was changed in place; putting it back keeps the map entry pointing at it.
            viewer.getFieldsByDocumentId().put(documentId, initialFields);

        }
    }

    public void setFillTaskCount(int fillTaskCount) {
        this.fillTaskCount = fillTaskCount;
    }

    /**
     * Clears the temporary images stored in the AppTempImages directory
     */
    public void clearTempImages() {
        // Deletes each entry directly under AppTempImages in the app's files directory.
        // File.delete leaves non-empty subdirectories in place.
        String[] children;
        File tempDir = new File(getFilesDir(), "AppTempImages");
        if (tempDir.isDirectory()) {
            children = tempDir.list();
            for (int i = 0; i < children.length; i++) {
                new File(tempDir, children[i]).delete();
            }
        }
    }

    public void setFormFieldEdited(boolean formFieldEdited) {
        this.formFieldEdited = formFieldEdited;
    }

    public DocumentPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    public void setLoadedDocumentCount(int loadedDocumentCount) {
        this.loadedDocumentCount = loadedDocumentCount;
    }

    public GetWorkflowDetailsResponse.Documents getCurrentDocument() {
        return currentDocument;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public int getCurrentOrder() {
        return currentOrder;
    }

    public void setStatus(PackageStatus status) {
        this.status = status;
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public void setCurrentField(GetDocumentFieldsResponse.FieldResponse currentField) {
        this.currentField = currentField;
    }

    public HashMap<String, GetDocumentFieldsResponse> getFieldsByDocument() {
        return fieldsByDocument;
    }

    public void setDragView(DragFieldView dragView) {
        this.dragView = dragView;
    }

    /**
     * A document counts as processed when any of its in-person, electronic or digital signatures
     * is PROCESSED or SIGNED; hand signatures and initials are ignored. Every document must be in
     * fieldsByDocument, since its response is dereferenced.
     */
    public ArrayList<GetWorkflowDetailsResponse.Documents> getProcessedDocuments() {
        ArrayList<GetWorkflowDetailsResponse.Documents> processedDocuments = new ArrayList<>();
        for (int m = 0; m < getWorkflowDetails().getDocuments().size(); m++) {
            GetDocumentFieldsResponse response = getFieldsByDocument().get(getWorkflowDetails().getDocuments().get(m).getDocumentId());
            ArrayList<Integer> processed = new ArrayList<>();
            boolean isHSProcessed = false;
            for (int j = 0; j < response.getInPersonSignatures().size(); j++) {
                if (response.getInPersonSignatures().get(j).getProcessStatus().equalsIgnoreCase("PROCESSED") || response.getInPersonSignatures().get(j).getProcessStatus().equalsIgnoreCase("SIGNED")) {
                    isHSProcessed = true;
                    break;
                }
            }
            processed = new ArrayList<>();
            for (int j = 0; j < response.getElectronicSignatures().size(); j++) {
                if (response.getElectronicSignatures().get(j).getProcessStatus().equalsIgnoreCase("PROCESSED") || response.getElectronicSignatures().get(j).getProcessStatus().equalsIgnoreCase("SIGNED")) {
                    isHSProcessed = true;
                    break;
                }
            }

            processed = new ArrayList<>();
            for (int j = 0; j < response.getDigitalSignatures().size(); j++) {
                if (response.getDigitalSignatures().get(j).getProcessStatus().equalsIgnoreCase("PROCESSED") || response.getDigitalSignatures().get(j).getProcessStatus().equalsIgnoreCase("SIGNED")) {
                    isHSProcessed = true;
                    break;
                }
            }
            if (isHSProcessed) {
                processedDocuments.add(getWorkflowDetails().getDocuments().get(m));
            }
        }
        return processedDocuments;
    }

    /**
     * Keeps the settings, saves them serialised to Base64 under "signature_settings", and
     * recomputes signature availability. The image loader is put in offline mode; imageLoader must
     * already be set.
     */
    public void applySignatureSettings(SignatureSettingsResponse signatureSettings) {
        this.signatureSettings = signatureSettings;

        AppPreferences.saveString("signature_settings", BitmapUtils.serializeToBase64(signatureSettings));
        SignatureSettings2 availability = SignatureSettings2.getInstance(this, signatureSettings);
        availability.computeAvailability();
        getImageLoader().setOfflineMode(true);
        if (signatureSettings.getAppearance().getHandSignature() != null) {

            // When a hand signature appearance exists, its uploaded image is requested through the
            // image loader into a new ImageView that is not attached to any layout here.
            getImageLoader().displayImage(signatureSettings.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl(), new ImageView(this), BaseSigningActivity.this, false);
        }
    }

    public LinkedHashMap<Integer, GetDocumentFieldsResponse> getViewerPages() {
        return viewerPages;
    }

    /**
     * Opens the legal notice screen with the title and HTML of the current user's default notice,
     * using request code 5. getCurrentUser must return a user.
     */
    public void openLegalNotice() {
        Intent intent = new Intent(BaseSigningActivity.this, LegalNoticeViewer.class);
        intent.putExtra("legal_notice_title", getCurrentUser().getPermission().getLegalNotice().getDefaultNotice().getLegalNoticeName());
        intent.putExtra("legal_notice_content", getCurrentUser().getPermission().getLegalNotice().getDefaultNotice().getLegalNoticeHtml());
        startActivityForResult(intent, 5);
    }

    public StyleRegistry getFieldStore() {
        return fieldStore;
    }

    /**
     * The viewers' shared screen: the package name on the toolbar and a pager whose page changes
     * update the page counter.
     */
    protected void setupViewerLayout() {
        setContentView(com.calrenor.R.layout.document_viewer);
        androidx.appcompat.widget.Toolbar toolbar = findViewById(com.calrenor.common.ViewIds.toolbar);
        toolbar.setTitle(workflowDetails.getPackageName());
        setSupportActionBar(toolbar);
        applyToolbarColors(toolbar);
        viewPager = findViewById(com.calrenor.R.id.viewer_pager);
        // currentPageIndex is updated before updatePageCounter runs, because the counter reads it.
        viewPager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPageIndex = position;
                updatePageCounter();
            }
        });
    }

    /**
     * Subtracts each document's page count from the 1-based position until the result is zero or
     * below; that document holds the page, and its page number is the document's page count plus
     * the remainder. Example: documents of 3 and 4 pages with index 4 give 5, 5-3=2, 2-4=-2, so
     * the second document, page 4-2=2. A position beyond all pages keeps the old document and
     * shows page 0.
     */
    public void updatePageCounter() {
        //Check which document the pageIndex belongs to
        int documentIndex = (currentPageIndex + 1);

        int newPageIndex = 0;
        for (int i = 0; i < workflowDetails.getDocuments().size(); i++) {
            documentIndex = documentIndex - workflowDetails.getDocuments().get(i).getDocumentPages();
            if (documentIndex <= 0) {
                currentDocument = workflowDetails.getDocuments().get(i);
                //update page
                newPageIndex = (workflowDetails.getDocuments().get(i).getDocumentPages() + documentIndex);
                break;
            }
        }
        if (currentDocument != null) {
            // The first page of a document also names the document in the toast; other pages show
            // only "n/total".
            if (newPageIndex == 1) {
                showToastReplacingPrevious(newPageIndex + "/" + currentDocument.getDocumentPages() + " " + getString(Strings.pageOf) + " '" + currentDocument.getDocumentName() + "'");
            } else {
                showToastReplacingPrevious(newPageIndex + "/" + currentDocument.getDocumentPages());
            }

        }
    }

    public int getFillTaskCount() {
        return fillTaskCount;
    }


    /**
     * Does nothing unless the response counts as a success. Both branches re-render the fragment
     * at the field's package index minus one, release the field in an editable draft, and drop the
     * view from pending. The casts of dragView to DigitalSignatureView, InPersonSignatureView or
     * SignatureFieldView must match currentField's type.
     */
    public void handleSignatureResult(DocumentImageResponse result, boolean isNext) {

        if (BitmapUtils.isSuccessResponse(result, this)) {
            // This branch marks electronic signatures embedded and detaches the view, without
            // writing a status or verification onto the field.
            if (isNext) {
                ((BaseDocumentFieldFragment) pagerAdapter.getExistingFragment(dragView.getFieldResponse().getPackageIndex() - 1)).renderPageBitmap();

                // Fields are released only in a DRAFT package whose templates are all editable.
                if (status == PackageStatus.DRAFT && (!isTemplateReadOnly())) {
                    dragView.getDragScaleManager().releaseField();
                }
                //Remove from pending Status
                if (dragView instanceof SignableFieldView) {
                    ((SignableFieldView) dragView).removeFromPending();
                }
                if (currentField instanceof GetDocumentFieldsResponse.DigitalSignature) {
                    if (((GetDocumentFieldsResponse.DigitalSignature) currentField).getDisplay() != null && ((GetDocumentFieldsResponse.DigitalSignature) currentField).getDisplay().equalsIgnoreCase("INVISIBLE")) {
                        showToast(getString(Strings.signatureApplied));
                    }
                    dragView.onDetach();
                } else if (currentField instanceof GetDocumentFieldsResponse.InPersonSignature) {
                    showToast(getString(Strings.inPersonSignatureApplied));
                    dragView.onDetach();
                } else if (currentField instanceof GetDocumentFieldsResponse.ElectronicSignature) {

                    if (((GetDocumentFieldsResponse.ElectronicSignature) currentField).getDisplay() != null && ((GetDocumentFieldsResponse.ElectronicSignature) currentField).getDisplay().equalsIgnoreCase("INVISIBLE")) {
                        if (isWitnessSignature(currentField, "electronic_signature")) {
                            showToast(getString(Strings.signatureApplied));
                        }
                    }

                    currentField.setEmbedded(true);
                    ((SignatureFieldView) dragView).bindView(currentField);
                    dragView.onDetach();

                }
            } else {

                ((BaseDocumentFieldFragment) pagerAdapter.getExistingFragment(dragView.getFieldResponse().getPackageIndex() - 1)).renderPageBitmap();

                if (status == PackageStatus.DRAFT && (!isTemplateReadOnly())) {
                    dragView.getDragScaleManager().releaseField();
                }
                //Remove from pending Status
                if (dragView instanceof SignableFieldView) {

                    ((SignableFieldView) dragView).removeFromPending();
                }
                // The branches below are tried in order, so non-hand digital and electronic
                // signatures with a verification are handled before their hand-signature forms.
                // Each matching branch writes SIGNED or PROCESSED and the verification onto the
                // field, stores the verification in SessionStore, and rebinds the view.
                if ((currentField instanceof GetDocumentFieldsResponse.DigitalSignature) && !((GetDocumentFieldsResponse.DigitalSignature) currentField).isHandSignature() && verification.getVerification() != null) {

                    if (((GetDocumentFieldsResponse.DigitalSignature) currentField).getDisplay() != null && ((GetDocumentFieldsResponse.DigitalSignature) currentField).getDisplay().equalsIgnoreCase("INVISIBLE")) {
                        showToast(getString(Strings.signatureApplied));
                    }
                    ((GetDocumentFieldsResponse.DigitalSignature) currentField).setProcessStatus("SIGNED");
                    ((GetDocumentFieldsResponse.DigitalSignature) currentField).setVerification(verification.getVerification());
                    SessionStore storage = SessionStore.getInstance();
                    // Other screens can read the latest verification from SessionStore under this
                    // key.
                    storage.put("key_verification_to_details", verification.getVerification());
                    ((DigitalSignatureView) dragView).bindView(currentField);
                    dragView.onDetach();
                } else if (currentField instanceof GetDocumentFieldsResponse.InPersonSignature && verification.getVerification() != null) {

                    showToast(getString(Strings.inPersonSignatureApplied));
                    ((GetDocumentFieldsResponse.InPersonSignature) currentField).setProcessStatus("PROCESSED");
                    ((GetDocumentFieldsResponse.InPersonSignature) currentField).setVerification(verification.getVerification());
                    SessionStore storage = SessionStore.getInstance();
                    storage.put("key_verification_to_details", verification.getVerification());
                    ((InPersonSignatureView) dragView).bindView(currentField);
                    dragView.onDetach();

                } else if (currentField instanceof GetDocumentFieldsResponse.InPersonSignature && verification.getVerification() == null) {

                    // Without a verification, an in-person signature only shows the toast and its
                    // view is removed.
                    showToast(getString(Strings.inPersonSignatureApplied));
                    removeDragView();
                } else if ((currentField instanceof GetDocumentFieldsResponse.ElectronicSignature) && !((GetDocumentFieldsResponse.ElectronicSignature) currentField).isHandSignature() && verification.getVerification() != null) {

                    if (((GetDocumentFieldsResponse.ElectronicSignature) currentField).getDisplay() != null && ((GetDocumentFieldsResponse.ElectronicSignature) currentField).getDisplay().equalsIgnoreCase("INVISIBLE")) {
                        if (isWitnessSignature(currentField, "electronic_signature")) {
                            showToast(getString(Strings.signatureApplied));
                        }
                    }
                    ((GetDocumentFieldsResponse.ElectronicSignature) currentField).setProcessStatus("SIGNED");
                    ((GetDocumentFieldsResponse.ElectronicSignature) currentField).setVerification(verification.getVerification());
                    SessionStore storage = SessionStore.getInstance();
                    storage.put("key_verification_to_details", verification.getVerification());
                    currentField.setEmbedded(true);
                    ((SignatureFieldView) dragView).bindView(currentField);
                    dragView.onDetach();

                } else if ((currentField instanceof GetDocumentFieldsResponse.ElectronicSignature) && !((GetDocumentFieldsResponse.ElectronicSignature) currentField).isHandSignature() && verification.getVerification() == null) {

                    if (((GetDocumentFieldsResponse.ElectronicSignature) currentField).getDisplay() != null && ((GetDocumentFieldsResponse.ElectronicSignature) currentField).getDisplay().equalsIgnoreCase("INVISIBLE")) {
                        if (isWitnessSignature(currentField, "electronic_signature")) {
                            showToast(getString(Strings.signatureApplied));
                        }
                    }
                    // Without a verification, a PENDING package still marks the electronic
                    // signature SIGNED and embeds it. In any other status the view is removed and
                    // finished is set.
                    if (status == PackageStatus.PENDING) {
                        ((GetDocumentFieldsResponse.ElectronicSignature) currentField).setProcessStatus("SIGNED");
                        currentField.setEmbedded(true);

                        ((SignatureFieldView) dragView).bindView(currentField);
                        dragView.onDetach();
                    } else {
                        removeDragView();
                        finished = true;
                    }

                } else if ((currentField instanceof GetDocumentFieldsResponse.DigitalSignature) && ((GetDocumentFieldsResponse.DigitalSignature) currentField).isHandSignature()) {

                    showToast(getString(Strings.signatureApplied));
                    removeDragView();
                } else if ((currentField instanceof GetDocumentFieldsResponse.ElectronicSignature) && ((GetDocumentFieldsResponse.ElectronicSignature) currentField).isHandSignature()) {

                    showToast(getString(Strings.signatureApplied));
                    removeDragView();
                } else if (currentField instanceof GetDocumentFieldsResponse.HandSignature) {
                    showToast(getString(Strings.signatureApplied));
                    removeDragView();
                } else if (currentField instanceof GetDocumentFieldsResponse.Initial) {
                    showToast(getString(Strings.initialsApplied));
                    removeDragView();
                } else {

                    removeDragView();
                }
            }
        }

    }

    public int getLoadedDocumentCount() {
        return loadedDocumentCount;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;

    }

    /**
     * Re-renders the page and refreshes the adapter, then for an initial removes every initial of
     * the same order in its document through reassignInitials. refreshFields runs after that, so
     * the removed initials disappear from the page.
     */
    public void handleInitialResult(DocumentImageResponse result) {

        if (BitmapUtils.isSuccessResponse(result, this)) {

            BaseDocumentFieldFragment documentFieldFragment = (BaseDocumentFieldFragment) pagerAdapter.getExistingFragment(dragView.getFieldResponse().getPackageIndex() - 1);
            documentFieldFragment.renderPageBitmap();
            pagerAdapter.notifyDataSetChanged();
            if (status == PackageStatus.DRAFT && (!isTemplateReadOnly())) {
                dragView.getDragScaleManager().releaseField();
            }
            if (currentField instanceof GetDocumentFieldsResponse.Initial) {
                initialsSaved++;

                reassignInitials(dragView.getFieldResponse().getOrder(), dragView.getFieldResponse().getDocumentID());
                showToast(getString(Strings.initialsApplied));

                documentFieldFragment.refreshFields();
                dragView.onResize();
            }
        }
    }


    /**
     * For a PENDING package the current user is the one whose order equals currentOrder. Otherwise
     * it is the first user matching the logged-in name, delegator or group member. Null comes back
     * when none match, and callers such as openLegalNotice and isSigningTurn dereference it.
     */
    public GetWorkflowDetailsResponse.Users getCurrentUser() {
        switch (workflowDetails.getPackageStatus()) {

            case "PENDING":
                for (int i = 0; i < workflowDetails.getUsers().size(); i++) {

                    if (workflowDetails.getUsers().get(i).getOrder() == currentOrder) {
                        return workflowDetails.getUsers().get(i);
                    }
                }
                break;
            default:

                for (int i = 0; i < workflowDetails.getUsers().size(); i++) {

                    if (isCurrentUser(workflowDetails.getUsers().get(i), true)) {
                        return workflowDetails.getUsers().get(i);
                    }

                }

        }
        return null;
    }

    public PackageStatus getStatus() {
        return status;
    }

    public SignatureSettingsResponse getSignatureSettings() {
        return signatureSettings;
    }

    public int getPageCount() {
        return pageCount;
    }

    public VerticalViewPager getViewPager() {
        return viewPager;
    }

    public GetWorkflowDetailsResponse getWorkflowDetails() {
        return workflowDetails;
    }


    public boolean isSignaturesProcessed() {
        return signaturesProcessed;
    }

    /**
     * A null validation rule is skipped, but the value is dereferenced. Only the value "false"
     * counts as unchecked, so an empty value is treated as checked. Example: a mandatory box of
     * the order with value "false" returns true.
     */
    public boolean hasUncheckedMandatoryCheckBox(int order, String documentId) {
        boolean unCheckedCheckBox = false;
        GetDocumentFieldsResponse documentFieldsResponse = fieldsByDocument.get(documentId);
        if (documentFieldsResponse != null) {
            for (int i = 0; i < documentFieldsResponse.getCheckBoxes().size(); i++) {
                if (documentFieldsResponse.getCheckBoxes().get(i).getOrder() == order
                        && documentFieldsResponse.getCheckBoxes().get(i).getValidationRule() != null
                        && documentFieldsResponse.getCheckBoxes().get(i).getValidationRule().equalsIgnoreCase("mandatory")
                        && documentFieldsResponse.getCheckBoxes().get(i).getValue().equalsIgnoreCase("false")) {
                    return true;
                }
            }
        }


        return unCheckedCheckBox;
    }


    public boolean isSigningInProgress() {
        return signingInProgress;
    }

    /**
     * Defaults to true, which every non-DRAFT package keeps. A DRAFT SERIAL workflow allows only
     * order 1.
     */
    public boolean isSigningTurn(int currentOrder) {
        boolean result = true;
        if (workflowDetails.getPackageStatus().equalsIgnoreCase("DRAFT") && workflowDetails.getWorkflow().getWorkflowType().equalsIgnoreCase("SERIAL")) {
            if (currentOrder == 1) {
                result = true;
            } else {
                result = false;
            }
        }

        // In a DRAFT CUSTOM workflow the parameter is ignored. The current user must hold the
        // smallest signing order among all users. Example: signing orders 2, 1, 3 give 1, so only
        // a current user with order 1 may sign. The user list must not be empty and getCurrentUser
        // must return a user.
        if (workflowDetails.getPackageStatus().equalsIgnoreCase("DRAFT") && workflowDetails.getWorkflow().getWorkflowType().equalsIgnoreCase("CUSTOM")) {

            int signoder = workflowDetails.getUsers().get(0).getSigning_order();
            for (int i = 0; i < workflowDetails.getUsers().size(); i++) {
                if (signoder > workflowDetails.getUsers().get(i).getSigning_order())
                    signoder = workflowDetails.getUsers().get(i).getSigning_order();
            }

            if (getCurrentUser().getSigning_order() == signoder)
                result = true;
            else
                result = false;
        }

        return result;
    }
}
