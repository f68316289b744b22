/*
 * Displays a hand-signature field on a signing page and keeps the field's record in step across
 * three shared collections: the view's `currentPageFields`, the activity's per-document field map
 * keyed by document ID, and the activity's viewer-page map keyed by package index. The constructor
 * calls `setUpView`, which sets the label text from the package status, the signing order and any
 * digital signature with the same order. It then wires the click handler or hides the view,
 * depending on the field's process status. A tap on an unprocessed field passes plan, signer and
 * settings checks, then starts `PackageSigner` for a result with the field, workflow and document
 * fields as extras.
 */
package com.calrenor.sdk.views.DragViews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.PackageStatus;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.sdk.activities.BaseSigningActivity;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.FieldResponse;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.HandSignature;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;

import java.util.ArrayList;

/**
 * Most methods change lists owned by the activity or by `currentPageFields` in place, so edits
 * here are seen by every other view that reads those collections.
 */
public class HandSignatureView extends SignableFieldView {

    public HandSignatureView(final BaseSigningActivity activity, DragScaleManager manager, FieldResponse fieldResponse, Bitmap icon) {
        super(activity, manager, fieldResponse, icon);
        // This runs after the superclass constructor, because `setUpView` reads `fieldResponse`,
        // `activity` and `label`, which the superclass is given.
        setUpView();
    }

    @Override
    public void onDetach() {

        // Replace this field's entry in the page, document and package field lists
        int position=0;
        // `position` stays 0 when nothing matches, so the entry at index 0 is the one replaced.
        if(currentPageFields!=null) {
            for (int i = 0; i <currentPageFields.getHandSignatures().size() ; i++) {
                // The page list is matched by field name alone, ignoring case; the document and
                // package lists below also compare document IDs.
                if(fieldResponse.getFieldName().equalsIgnoreCase(currentPageFields.getHandSignatures().get(i).getFieldName())){
                    position=i;
                    break;
                }
            }
        }
        currentPageFields.getHandSignatures().remove(position);
        currentPageFields.getHandSignatures().add(position,(HandSignature) fieldResponse);
        // The page list is stored back under this field's package index.
        activity.getViewerPages().put((fieldResponse).getPackageIndex(), currentPageFields);
        GetDocumentFieldsResponse fields=activity.getFieldsByDocument().get(fieldResponse.getDocumentID());
        int documentPosition=0;
        if(fields!=null  && !fields.getHandSignatures().isEmpty()){
            for (int i = 0; i <fields.getHandSignatures().size() ; i++) {
                if(fields.getHandSignatures().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName()) && fields.getHandSignatures().get(i).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID())){
                    documentPosition=i;
                    break;
                }

            }

        }
        // `remove(documentPosition)` on an empty list would throw `IndexOutOfBoundsException`, so
        // the swap is done only when the list has entries.
        if(!activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getHandSignatures().isEmpty()) {
            activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getHandSignatures().remove(documentPosition);
            activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getHandSignatures().add(documentPosition, (HandSignature) fieldResponse);
        }
        GetDocumentFieldsResponse fieldsPackage=activity.getViewerPages().get(getFieldResponse().getPackageIndex());
        // Each match is replaced in place, not just the first. Because `remove(i)` is followed by
        // `add(i, …)`, the size stays the same and the loop index stays valid. For example, `[A,
        // B]` with a match at 1 becomes `[A]` and then `[A, B']`.
        for (int i = 0; i <fieldsPackage.getHandSignatures().size() ; i++) {
            if(fieldsPackage.getHandSignatures().get(i).getFieldName().equalsIgnoreCase(getFieldResponse().getFieldName()) &&
                    fieldsPackage.getHandSignatures().get(i).getDocumentID().equalsIgnoreCase(getFieldResponse().getDocumentID())){
                fieldsPackage.getHandSignatures().remove(i);
                fieldsPackage.getHandSignatures().add(i,(HandSignature) getFieldResponse());
            }
        }
    }

    @Override
    public void initViews() {

        boolean allow;
        String Username = "";
        try {
            SharedPreferences preferences = activity.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
            allow=preferences.getBoolean("allow_national_id",false);
        } catch (Exception e) {
            e.printStackTrace();
            allow=false;
        }

        // The "sign here" text is shown only to the current signer: the package must be pending
        // and this field's order must equal the activity's current order.
        if(activity.getStatus()==PackageStatus.PENDING && getFieldResponse().getOrder()==activity.getCurrentOrder()){
            // The first workflow user with the field's order supplies the national ID. If no user
            // matches, `Username` stays empty and the plain label is used.
            for (int i = 0; i < activity.getWorkflowDetails().getUsers().size(); i++) {
                if(getFieldResponse().getOrder()==activity.getWorkflowDetails().getUsers().get(i).getOrder()){
                    Username=activity.getWorkflowDetails().getUsers().get(i).getUserNID();
                    break;
                }
            }

            // The signer's national id is shown only when allowed and present
            if (!allow || Username == null || Username.isEmpty()) {
                label.setText(activity.getString(ResourceIds.signHereLabel) + "\n - - - - - - - - - - - -");
            } else {
                label.setText(activity.getString(ResourceIds.signHereLabel) + "\n(" + Username + ")\n - - - - - - - - - - - -");
            }
        }else{

            boolean found=false;
            // In every other case, the field counts as signed when any digital signature in the
            // same document has the field's order. For example, a field with order 2 and
            // digital-signature orders `[1, 2]` gets the signed label. With orders `[1]` it gets
            // the awaiting label.
            ArrayList<GetDocumentFieldsResponse.DigitalSignature> digitalSignatures  = activity.getFieldsByDocument().get(getFieldResponse().getDocumentID()).getDigitalSignatures();
            for (int i =0 ; i < digitalSignatures.size(); i++){

                if(digitalSignatures.get(i).getOrder()==getFieldResponse().getOrder()){

                    found=true;
                }
            }
            for (int i = 0; i < activity.getWorkflowDetails().getUsers().size(); i++) {
                if(getFieldResponse().getOrder()==activity.getWorkflowDetails().getUsers().get(i).getOrder()){
                    Username=activity.getWorkflowDetails().getUsers().get(i).getUserNID();
                    break;
                }
            }
            if (found) {
                if (!allow || Username == null || Username.isEmpty()) {
                    label.setText(activity.getString(ResourceIds.signedLabel) + "\n - - - - - - - - - - - - - - - ");
                } else {
                    label.setText(activity.getString(ResourceIds.signedLabel) + "\n (" + Username + ")\n - - - - - - - - - - - - - - - ");
                }
            } else {

                if ((!allow) || Username == null || Username.isEmpty()) {
                    label.setText(activity.getString(ResourceIds.awaitingSignatureLabel)+"\n - - - - - - - - - - - - - - - - - -  ");
                } else {

                    label.setText(activity.getString(ResourceIds.awaitingSignatureLabel)+"\n (" + Username + ")\n - - - - - - - - - - - - - - - - - -  ");
                }
            }
        }
    }

    /**
     * The body matches `onDetach`. It works on `this.fieldResponse`, and the `response` argument
     * is not read.
     */
    @Override
    public void bindView(FieldResponse response) {


        int position=0;
        if(currentPageFields!=null) {
            for (int i = 0; i <currentPageFields.getHandSignatures().size() ; i++) {
                if(this.fieldResponse.getFieldName().equalsIgnoreCase(currentPageFields.getHandSignatures().get(i).getFieldName())){
                    position=i;
                    break;
                }
            }
        }
        // As in `onDetach`, when no name matched, the entry at index 0 is removed and replaced.
        currentPageFields.getHandSignatures().remove(position);

        currentPageFields.getHandSignatures().add(position,(HandSignature) fieldResponse);

        activity.getViewerPages().put((fieldResponse).getPackageIndex(), currentPageFields);

        GetDocumentFieldsResponse fields=activity.getFieldsByDocument().get(fieldResponse.getDocumentID());
        int documentPosition=0;
        if(fields!=null && !fields.getHandSignatures().isEmpty()){
            for (int i = 0; i <fields.getHandSignatures().size() ; i++) {
                if(fields.getHandSignatures().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName()) && fields.getHandSignatures().get(i).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID())){
                    documentPosition=i;
                    break;
                }

            }

        }
        if(!activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getHandSignatures().isEmpty()) {
            activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getHandSignatures().remove(documentPosition);
            activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getHandSignatures().add(documentPosition, (HandSignature) fieldResponse);
        }
        GetDocumentFieldsResponse fieldsPackage=activity.getViewerPages().get(getFieldResponse().getPackageIndex());
        // The same in-place swap as in `onDetach`: removing and re-adding at `i` keeps the list
        // size and order unchanged.
        for (int i = 0; i <fieldsPackage.getHandSignatures().size() ; i++) {
            if(fieldsPackage.getHandSignatures().get(i).getFieldName().equalsIgnoreCase(getFieldResponse().getFieldName()) &&
                    fieldsPackage.getHandSignatures().get(i).getDocumentID().equalsIgnoreCase(getFieldResponse().getDocumentID())){
                fieldsPackage.getHandSignatures().remove(i);
                fieldsPackage.getHandSignatures().add(i,(HandSignature) getFieldResponse());
            }
        }
    }


    /**
     * The checks run in order, and the first failure stops signing. First, an enterprise plan
     * whose user role may not sign documents gets a toast. Next, a signer the activity reports as
     * inactive gets a toast. Last, missing signature settings, or settings with a status code
     * other than 200, get an error dialog showing the server message.
     */
    public void startSigning(){
        if(AppPreferences.getAccountDetails(activity).getServicePlan().getType().equalsIgnoreCase("ENTERPRISE") && !AppPreferences.getUserRole(activity).getUserSetting().isSignDocumentsAllowed()) {

            activity.showToast(activity.getString(ResourceIds.signingNotAllowedMessage));
            return;
        }
        if(!activity.isUserActive(fieldResponse.getOrder())){
            activity.showToast(activity.getString(ResourceIds.inactiveSignerMessage));
            return;
        }
        if(activity.getSignatureSettings()==null){
            DialogHelper.showErrorDialog(activity, activity.getString(ResourceIds.signatureSettingsUnavailableMessage));
            return;
        }else if(activity.getSignatureSettings().getStatusCode()!=200){
            DialogHelper.showErrorDialog(activity, activity.getSignatureSettings().getMessage());
            return;
        }
        // The activity is given this view and its field before `PackageSigner` starts.
        activity.setDragView(this);
        activity.setCurrentField(this.fieldResponse);
        Intent intent = new Intent(activity, PackageSigner.class);
        intent.putExtra("workflow_details", activity.getWorkflowDetails());
        intent.putExtra("document_fields", activity.getFieldsByDocument());
        intent.putExtra("field_type", "hand_signature");
        intent.putExtra("field_response", this.fieldResponse);
        // Request code 1 identifies this launch when the result comes back to the activity's
        // `onActivityResult`.
        activity.startActivityForResult(intent, 1);
    }

    public void setUpView() {
        // The label is set first, so a view hidden below already has its text.
        initViews();
        String str = ((HandSignature) this.fieldResponse).getProcessStatus();
        // Only these two statuses are handled. Any other value leaves the view visible without a
        // click listener. `hideIfDeclinedUser` still runs in every case.
        switch (str) {
            case "UN_PROCESSED":
                // Only unprocessed fields get this view as their click listener, which makes them
                // the only ones that can reach `onClick` and start signing.
                setOnClickListener(this);
                hideIfDeclined();
                break;
            case "PROCESSED":
                // A processed field takes no space in the layout.
                setVisibility(View.GONE);
                break;
        }
        hideIfDeclinedUser();
    }

    /**
     * The field is appended to the document's hand-signature list and to the page list with no
     * duplicate check, so binding the same field twice adds it twice.
     */
    @Override
    public void bindFieldResponse(FieldResponse fieldResponse) {
        GetDocumentFieldsResponse fields=activity.getFieldsByDocument().get(fieldResponse.getDocumentID());
        // This assumes the document already has an entry in the map, since `fields` is
        // dereferenced without a null check.
        ArrayList<GetDocumentFieldsResponse.HandSignature> list=fields.getHandSignatures();
        GetDocumentFieldsResponse.HandSignature handSignature=(GetDocumentFieldsResponse.HandSignature) fieldResponse;
        list.add(handSignature);
        activity.getFieldsByDocument().put(fieldResponse.getDocumentID(),fields);
        int pageNo=fieldResponse.getPackageIndex();
        currentPageFields.getHandSignatures().add(handSignature);
        activity.getViewerPages().put(pageNo,currentPageFields);

    }

    @Override
    public void onTap(View view) {

    }

    /**
     * The field is removed from both the document list and the package-page list. The two lists
     * are matched on different keys: order plus name, and document ID plus name.
     */
    @Override
    public void onResize(){


        GetDocumentFieldsResponse fields=activity.getFieldsByDocument().get(fieldResponse.getDocumentID());
        int position=0;
        if(fields!=null && !fields.getHandSignatures().isEmpty()){

            // There is no `break`, so the last match wins. For example, in `[A, B, A']`, where A
            // and A' both match, `position` ends at 2. When nothing matches, index 0 is removed.
            for (int i = 0; i <fields.getHandSignatures().size() ; i++) {
                if(fields.getHandSignatures().get(i).getOrder()==fieldResponse.getOrder() && fields.getHandSignatures().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())){

                    position=i;
                }
            }

            activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getHandSignatures().remove(position);
            activity.getFieldsByDocument().put(fieldResponse.getDocumentID(),fields);
        }
        GetDocumentFieldsResponse fieldsPackage=activity.getViewerPages().get(fieldResponse.getPackageIndex());
        if(fieldsPackage!=null && !fieldsPackage.getHandSignatures().isEmpty()){
            // `position` is reset so that the document-list result does not carry over into this
            // search. As above, the last match is removed, or index 0 when nothing matches.
            position=0;
            for (int i = 0; i <fieldsPackage.getHandSignatures().size() ; i++) {

                if(fieldsPackage.getHandSignatures().get(i).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID()) &&
                        fieldsPackage.getHandSignatures().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())){
                    position=i;
                }
            }
            activity.getViewerPages().get(fieldResponse.getPackageIndex()).getHandSignatures().remove(position);
            activity.getViewerPages().put(fieldResponse.getPackageIndex(),fieldsPackage);
        }

    }

    @Override
    public UpdateFieldRequest buildUpdateRequest(int pageNo, int x, int y, float h, float w) {
        // The request comes from the superclass unchanged.
        return super.buildUpdateRequest(pageNo, x, y, h, w);
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored unless `isActive()` holds. Even then, only an unprocessed field
        // starts signing.
        if (isActive()) {
            String str = ((HandSignature) this.fieldResponse).getProcessStatus();
            switch (str) {
                case "UN_PROCESSED":
                    startSigning();
                    return;
            }
        }
    }
}
