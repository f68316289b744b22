/*
 * Shows one document page as an image inside a zoom layout and lays field views over it, so a
 * sender can add fields for the selected signer and move or resize them. displayCachedImage builds
 * the view tree and the views of existing fields, then sets ready. Each add method builds a field
 * model from its style group in fieldSettings, wraps it in a drag view, builds an add request and
 * passes both to submitField, which sends a POST. onFieldAdded completes the add once the server
 * answers, using the focused and selected field recorded before sending. onDrop and onDragEnded
 * turn view pixels into page units and send a PUT through updateField; onDragEnded also stores the
 * new size as the default for that kind of field.
 */
package com.calrenor.fragments2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.LayoutIds;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.appstate.FieldDragController;
import com.calrenor.appstate.StyleRegistry;
import com.calrenor.appstate.TokenManager;
import com.calrenor.style.AlignStyles;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.common.util.Logger;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.PackageSigningActivity;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.common.Dimension;
import com.calrenor.sdk.apis.v3.common.Font;
import com.calrenor.sdk.apis.v3.fields.AddUpdateField;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldCheckBoxRequest;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldRadioBoxRequest;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldRequest;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldTextBoxRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.AddFieldResponse;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.asynctasks.v3.fields.AddUpdateFieldTask;
import com.calrenor.sdk.views.DragViews.CheckBoxView;
import com.calrenor.sdk.views.DragViews.DigitalSignatureView;
import com.calrenor.sdk.views.DragViews.DragFieldView;
import com.calrenor.sdk.views.DragViews.InPersonSignatureView;
import com.calrenor.sdk.views.DragViews.InitialDragView;
import com.calrenor.sdk.views.DragViews.InputFieldView;
import com.calrenor.sdk.views.DragViews.RadioBoxDragView;
import com.calrenor.sdk.views.DragViews.SignableFieldView;
import com.calrenor.sdk.views.DragViews.SignatureFieldView;
import com.calrenor.sdk.views.DragViews.ZoomLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * Overlays field views on a document page image, adds new fields to the page and
 * sends field additions and position/size changes to the server.
 */
public class FieldPlacementFragment extends BaseDocumentFieldFragment {

    /**
     * Default sizes and options for new fields, shared with the host activity and assigned in
     * onCreateView only when that activity is a PackageSigningActivity; every add method and
     * resizeField read it. Each field kind uses its own style group: shape for digital signatures,
     * text for electronic signatures, border for in-person signatures, color for initials,
     * position for multiline text, size for names, font for email, padding for job titles, icon
     * for dates, fill for companies and spacing for formatted text. Align and visibility supply
     * only the mandatory flag for radio boxes and check boxes.
     */
    private StyleRegistry fieldSettings;

    /**
     * Starts false and becomes true only at the end of the cached-image branch of
     * displayCachedImage, after the zoom layout, field container and existing field views exist,
     * which the add methods need.
     */
    private boolean ready = false;

    /**
     * Only width and height go into the field box, and the page part is taken from fieldsResponse
     * at call time, so the PDF page that displayCachedImage may copy in from pageViewHelper must
     * already be in place.
     */
    private GetDocumentFieldsResponse.GetDocumentFieldDimension
                                               buildDimensions(int width, int height) {
        Dimension dimension = new Dimension();
        dimension.setHeight(height);
        dimension.setWidth(width);
        GetDocumentFieldsResponse.GetDocumentFieldDimension documentFieldDimension
                = new GetDocumentFieldsResponse.GetDocumentFieldDimension();
        documentFieldDimension.setField(dimension);
        documentFieldDimension.setPage(fieldsResponse.getPdfPage());
        return documentFieldDimension;
    }

    /**
     * Returns an instance of FieldPlacementFragment.
     *
     * @param position         Position of the page
     * @param package_id       Package ID
     * @param document_id      Document ID
     * @param page_number      Image's page number
     * @param documentResponse GetDocumentFieldsResponse object
     */
    public static FieldPlacementFragment newInstance(int position, String package_id,
            String document_id, int page_number, GetDocumentFieldsResponse documentResponse) {
        // All state travels in the arguments Bundle because the framework restores a fragment's
        // arguments when it recreates it, but not values passed to a constructor.
        FieldPlacementFragment f = new FieldPlacementFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("packageID", package_id);
        args.putString("documentID", document_id);
        args.putInt("pageNumber", page_number);
        // putSerializable means the whole field response for the document is stored in the Bundle
        // along with the page position and identifiers.
        args.putSerializable("documentFields", documentResponse);
        f.setArguments(args);
        return f;
    }

    /**
     * Sends a request to the server to add the field, refreshing the access token first
     * if it has expired.
     *
     * @param type       A String representing the field type
     * @param dragView   The new field view to be added to the page
     * @param request    The request object to send to the server
     * @param fieldResponse The field that the new view displays
     */
    private void submitField(final String type, final DragFieldView dragView,
            AddFieldRequest request, GetDocumentFieldsResponse.FieldResponse fieldResponse) {
        // These record the new view and its model, which onFieldAdded later completes through
        // focusedField and selectedField when the server answers; only one pending add is held at
        // a time, so they must be set before the task starts.
        setFocusedField(dragView);
        setSelectedField(fieldResponse);
        // The expiry time comes from preferences with 0 as the default when nothing is stored;
        // when BitmapUtils.isExpired reports it as expired, the request is sent only from the
        // token refresh's success callback, and no request is sent if the refresh fails.
        long expTime = AppPreferences.getLongSetting("expires_in", 0L);
        if (BitmapUtils.isExpired(expTime)) {
            // The refresh is started first and the callback registered on the same shared
            // TokenManager instance right after; onSuccess builds the request from the captured
            // type and request, the same values used on the direct path.
            TokenManager.getInstance().refreshToken(hostActivity, "refresh_token");
            TokenManager.getInstance().setCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    // Add requests use the POST method with true passed to AddUpdateFieldTask,
                    // while updateField uses PUT with false; the package id, document id as a
                    // string, and type string are otherwise built the same way.
                    AddUpdateField addField = new AddUpdateField(packageId, String.valueOf(
                            documentId), "POST", type, request);
                    new AddUpdateFieldTask(FieldPlacementFragment.this,
                            true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                                   addField);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    // On a failed refresh the field is never sent, so onFieldAdded never runs and
                    // the new view is not added to the page.
                    hostActivity.handleAuthenticationFailure(response);

                }
            });

        } else {
            // Token still valid: the POST goes out at once on the thread pool executor, so several
            // field tasks can run side by side.
            AddUpdateField field = new AddUpdateField(this.packageId, String.valueOf(
                    this.documentId), "POST", type, request);
            new com.calrenor.sdk.asynctasks.v3.fields.AddUpdateFieldTask(this,
                    true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, field);
        }
    }

    /**
     * Stores the field's new size as the size used for new fields of its type.
     *
     * @param dragView  The resized drag view
     * @param updateFieldRequest The update request for the field
     */
    private void resizeField(DragFieldView dragView, UpdateFieldRequest updateFieldRequest) {
        // Both sizes are converted from the view's holder size in screen pixels into page units by
        // computeScaledValue, using the rendered bitmap's size and the page size from the field's
        // own dimensions, the same conversion onDragEnded sends to the server.
        int fieldHeight = BitmapUtils.computeScaledValue(dragView.getHolderHeight(),
                pageBitmap.getHeight(), dragView.getFieldResponse().getDimensions().getPage().getHeight());
        int fieldWidth = BitmapUtils.computeScaledValue(dragView.getHolderWidth(),
                pageBitmap.getWidth(), dragView.getFieldResponse().getDimensions().getPage().getWidth());
        // The first matching branch wins, so the multiline InputFieldView test must stay ahead of
        // the general InputFieldView branch; a multiline field stores its size in position styles
        // whatever its format type. Check boxes and radio boxes match no branch, so their sizes
        // are not stored.
        if (dragView instanceof DigitalSignatureView) {
            fieldSettings.getShapeStyles().setHeight(fieldHeight);
            fieldSettings.getShapeStyles().setWidth(fieldWidth);
        } else if (dragView instanceof SignatureFieldView) {
            fieldSettings.getTextStyles().setHeight(fieldHeight);
            fieldSettings.getTextStyles().setWidth(fieldWidth);
        } else if (dragView instanceof InPersonSignatureView) {
            fieldSettings.getBorderStyles().setHeight(fieldHeight);
            fieldSettings.getBorderStyles().setWidth(fieldWidth);
        } else if (dragView instanceof InitialDragView) {
            fieldSettings.getColorStyles().setHeight(fieldHeight);
            fieldSettings.getColorStyles().setWidth(fieldWidth);
        } else if (dragView instanceof InputFieldView && ((InputFieldView) dragView)
                .isMultiline()) {
            fieldSettings.getPositionStyles().setHeight(fieldHeight);
            fieldSettings.getPositionStyles().setWidth(fieldWidth);
        } else if (dragView instanceof InputFieldView) {
            // For single-line input fields the format type selects the style group, so the model
            // must be an InputField with a non-null format type, since equals is called on it;
            // format types other than those listed leave fieldSettings unchanged.
            if (((GetDocumentFieldsResponse.InputField) dragView.getFieldResponse()).
                    getFormatType().equals("NAME")) {
                fieldSettings.getSizeStyles().setHeight(fieldHeight);
                fieldSettings.getSizeStyles().setWidth(fieldWidth);

            } else if (((GetDocumentFieldsResponse.InputField) dragView.getFieldResponse()).
                    getFormatType().equals("EMAIL")) {
                fieldSettings.getFontStyles().setHeight(fieldHeight);
                fieldSettings.getFontStyles().setWidth(fieldWidth);

            } else if (((GetDocumentFieldsResponse.InputField) dragView.getFieldResponse()).
                    getFormatType().equals("JOBTITLE")) {
                fieldSettings.getPaddingStyles().setHeight(fieldHeight);
                fieldSettings.getPaddingStyles().setWidth(fieldWidth);
            } else if (((GetDocumentFieldsResponse.InputField) dragView.getFieldResponse()).
                    getFormatType().equals("DATE")) {
                fieldSettings.getIconStyles().setHeight(fieldHeight);
                fieldSettings.getIconStyles().setWidth(fieldWidth);
            } else if (((GetDocumentFieldsResponse.InputField) dragView.getFieldResponse()).
                    getFormatType().equals("COMPANY")) {
                fieldSettings.getFillStyles().setHeight(fieldHeight);
                fieldSettings.getFillStyles().setWidth(fieldWidth);

            } else if (((GetDocumentFieldsResponse.InputField) dragView.getFieldResponse()).
                    getFormatType().equals("TEXT")) {
                // TEXT and NUMBER both store into spacing styles, the group addFormattedTextField
                // reads its width and height from.
                fieldSettings.getSpacingStyles().setHeight(fieldHeight);
                fieldSettings.getSpacingStyles().setWidth(fieldWidth);
            } else if (((GetDocumentFieldsResponse.InputField) dragView.getFieldResponse()).
                    getFormatType().equals("NUMBER")) {
                fieldSettings.getSpacingStyles().setHeight(fieldHeight);
                fieldSettings.getSpacingStyles().setWidth(fieldWidth);
            }
        }
    }

    /**
     * Handles logic for adding an electronic signature field.
     */
    public void addElectronicSignature()
    {
        // Electronic and digital signatures exclude each other for one signer order: if a digital
        // signature already exists for the selected user's order, an error dialog is shown and
        // nothing is built or sent.
        if (hasDigitalSignatureAtOrder()) {
            DialogHelper.showErrorDialog(hostActivityCommon, getString(ResourceIds.electronicSignatureNotAllowed));
            return;
        }
        // The host's map of signable views is keyed by the document id, the signer order and the
        // type name joined as one string; for example document id 5 and order 2 give the key
        // "52electronic_signature".
        ArrayList<SignableFieldView> fields = ((DraftViewer)hostActivity).getFieldsByKey()
                .get(documentId + ((DraftViewer)hostActivityCommon).getSelectedUser().getOrder() + "electronic_signature");
        SignatureFieldView signatureField;
        if (fields != null && fields.size() > 0) {
            signatureField = (SignatureFieldView) fields.get(fields.size() - 1);
        }
        // The new model starts active and UN_PROCESSED, tied to this document and package index,
        // with its size taken from the text style group so a size stored by resizeField is reused.
        GetDocumentFieldsResponse.ElectronicSignature electronicSignature = new GetDocumentFieldsResponse.ElectronicSignature();
        electronicSignature.setActive(true);
        electronicSignature.setDocumentID(documentId);
        electronicSignature.setPackageIndex(packageIndex);
        electronicSignature.setProcessStatus("UN_PROCESSED");
        electronicSignature.setDimensions(buildDimensions(fieldSettings.getTextStyles().getWidth(),
                fieldSettings.getTextStyles().getHeight()));

        // The witness sub type depends only on the account's service plan setting; every other
        // account gets NONE.
        if (AccountPermissions.getAccountDetail(hostActivityCommon).getServicePlan().getSettings().isWitnessSiganture()) {
            electronicSignature.setSignature_sub_type("WITNESS");
        }
        else {
            electronicSignature.setSignature_sub_type("NONE");
        }

        String displayMode;
        // The text style group's visibility flag gives the display mode; it is written to both the
        // model and the request, and updateField later copies it from the model onto each update
        // request.
        if (fieldSettings.getTextStyles().isVisible()) {
            displayMode = "VISIBLE";
        } else  {
            displayMode = "INVISIBLE";
        }

        electronicSignature.setDisplay(displayMode);
        // The view receives the zoom layout, the page dimensions from the model, the rendered page
        // bitmap and the selected user, so it is bound to the signer chosen in the host at the
        // time of adding.
        SignatureFieldView electronicSignatureView = new SignatureFieldView(hostActivityCommon,
                dragScaleManager, electronicSignature, electronicSignature.getDimensions().getPage(),
                pageBitmap, ((DraftViewer)hostActivityCommon).getSelectedUser());
        // Registering this fragment with both orientations allowed sends the view's drops and drag
        // ends to onDrop and onDragEnded below.
        electronicSignatureView.initDragScale(FieldDragController.Orientation.BOTH, this);
        electronicSignatureView.setCurrentPageFields(fieldsResponse);

        // The request is built from the view for the current page number and stored on the model
        // as its field data before sending, so the model and the request describe the same field.
        AddFieldRequest request = electronicSignatureView.createAddRequest(pageNumber);
        request.setDisplay(displayMode);
        electronicSignature.setFieldData(request);
        submitField("electronic_signature", electronicSignatureView, request, electronicSignature);
    }

    /**
     * Handles logic for adding an email field.
     */
    public void addEmailField()
    {
        // The model's type and format type are both EMAIL, while field_type TEXT marks it as a
        // text box, the kind updateField and resizeField send and size as "text".
        GetDocumentFieldsResponse.InputField emailField = new GetDocumentFieldsResponse.InputField();
        emailField.setType("EMAIL");
        emailField.setPlaceholder(fieldSettings.getFontStyles().getPlaceholder(getActivity()));

        emailField.setFormatType("EMAIL");
        emailField.setField_type("TEXT");
        // The name is provisional, SH_FF_EMAIL_100; onFieldAdded replaces it with the name
        // returned by the server.
        String fieldName = "SH_FF_" + "EMAIL" + "_" + "100";
        emailField.setFieldName(fieldName);
        emailField.setActive(true);
        emailField.setPackageIndex(packageIndex);
        emailField.setDocumentID(documentId);
        // Setting the order ties the field to the signer selected in the host, the same order the
        // signature checks compare against.
        emailField.setOrder(((DraftViewer)hostActivityCommon).getSelectedUser().getOrder());

        // Field text font
        Font font = new Font();
        font.setName(fieldSettings.getFontStyles().getFontName());
        font.setSize(fieldSettings.getFontStyles().getFontSize());
        // The font keeps the style's raw size in size, while embedded_size is derived by
        // computePageScale from that size, the PDF page and the activity, so the two can differ.
        font.setEmbedded_size(BitmapUtils.computePageScale(fieldSettings.getFontStyles()
                .getFontSize(), this.fieldsResponse.getPdfPage(), this.hostActivityCommon));
        emailField.setFont(font);

        // The style group's mandatory flag maps to MANDATORY, otherwise OPTIONAL; every text-type
        // add method uses this same rule.
        String validationRule;
        if (fieldSettings.getFontStyles().isMandatory()) {
            validationRule = "MANDATORY";
        } else {
            validationRule = "OPTIONAL";
        }

        emailField.setValidationRule(validationRule);

        emailField.setMaxLength(fieldSettings.getFontStyles().getMaxLength());

        emailField.setDimensions(buildDimensions(fieldSettings.getFontStyles().getWidth(),
                fieldSettings.getFontStyles().getHeight()));

        // The input widget and multiline flag are passed with the view so its drag and scale
        // handling works on the text box; the view's own isMultiline flag is used.
        InputFieldView inputFieldView = new InputFieldView(hostActivityCommon, dragScaleManager, emailField,
                emailField.getDimensions().getPage(), pageBitmap);
        inputFieldView.setCurrentPageFields(fieldsResponse);
        inputFieldView.initDragScaleForView(FieldDragController.Orientation.BOTH, this,
                inputFieldView.getFieldInput(), inputFieldView.isMultiline());

        AddFieldTextBoxRequest request = inputFieldView.createTextBoxRequest(pageNumber);
        emailField.setFieldData(request);
        // All input field kinds send the type "text", matching what updateField sends for an
        // InputFieldView.
        submitField("text", inputFieldView, request, emailField);
    }

    /**
     * Handles logic for adding an in-person signature field.
     */
    public void addInPersonSignature()
    {
        // Built like the electronic signature but with border style sizes and visibility, and
        // without the check that excludes digital signatures.
        GetDocumentFieldsResponse.InPersonSignature inPersonSignature = new GetDocumentFieldsResponse
                .InPersonSignature();
        inPersonSignature.setActive(true);
        inPersonSignature.setDocumentID(documentId);
        inPersonSignature.setPackageIndex(packageIndex);
        inPersonSignature.setProcessStatus("UN_PROCESSED");
        inPersonSignature.setDimensions(buildDimensions(fieldSettings.getBorderStyles().getWidth(),
                fieldSettings.getBorderStyles().getHeight()));

        // The witness sub type follows the same service plan setting as for electronic signatures.
        if (AccountPermissions.getAccountDetail(hostActivityCommon).getServicePlan().getSettings().isWitnessSiganture()) {
            inPersonSignature.setSignature_sub_type("WITNESS");
        }
        else {
            inPersonSignature.setSignature_sub_type("NONE");
        }

        String displayMode;
        if (fieldSettings.getBorderStyles().isVisible()) {
            displayMode = "VISIBLE";
        } else  {
            displayMode = "INVISIBLE";
        }
        inPersonSignature.setDisplay(displayMode);

        // The label is the resource string followed by the host's refresh count; the count is
        // incremented only after this view is made, so if it is 2, this view is labelled with 2
        // and the next in-person field gets 3.
        InPersonSignatureView inPersonSignatureView = new InPersonSignatureView(hostActivityCommon,
                dragScaleManager, inPersonSignature, inPersonSignature.getDimensions().getPage(),
                pageBitmap, ((DraftViewer)hostActivityCommon).getSelectedUser(),
                getString(ResourceIds.inPersonSignatureLabel) + " " +
                        ((DraftViewer)hostActivityCommon).getRefreshCount());
        inPersonSignatureView.initDragScale(FieldDragController.Orientation.BOTH, this);
        inPersonSignatureView.setCurrentPageFields(fieldsResponse);
        ((DraftViewer)hostActivityCommon).incrementRefreshCount();

        AddFieldRequest request = inPersonSignatureView.createAddRequest(pageNumber);
        // The request carries the same display mode that was set on the field object above.
        request.setDisplay(displayMode);
        inPersonSignature.setFieldData(request);
        submitField("in_person_signature", inPersonSignatureView, request, inPersonSignature);
    }

    /**
     * Handles logic for adding an initials field.
     */
    public void addInitial()
    {
        // Initials have no display mode, sub type or signer order here; the size comes from color
        // styles.
        GetDocumentFieldsResponse.Initial initial = new GetDocumentFieldsResponse.Initial();
        initial.setActive(true);
        initial.setDocumentID(documentId);
        initial.setPackageIndex(packageIndex);
        initial.setProcessStatus("UN_PROCESSED");
        initial.setDimensions(buildDimensions(fieldSettings.getColorStyles().getWidth(),
                fieldSettings.getColorStyles().getHeight()));

        // The view is built from the model's page dimensions and the current bitmap, then
        // registered for drags in both directions like the signature views.
        InitialDragView initials = new InitialDragView(hostActivityCommon, dragScaleManager,
                initial, initial.getDimensions().getPage(), pageBitmap);

        initials.initDragScale(FieldDragController.Orientation.BOTH, this);
        initials.setCurrentPageFields(fieldsResponse);
        AddFieldRequest request = initials.createAddRequest(pageNumber);
        initial.setFieldData(request);
        // After the server answers, onFieldAdded also adds this view to initialViews, which only
        // initial views go into.
        submitField("initials", initials, request, initial);
    }

    /**
     * Handles logic for adding a formatted text field.
     */
    public void addFormattedTextField()
    {
        // Unlike the other input fields, the format type comes from spacing styles, so one method
        // adds any formatted text; for example a NUMBER format gives the provisional name
        // SH_FF_NUMBER_100, while the type stays TEXT.
        String textFormattype = fieldSettings.getSpacingStyles().getFormatType();
        GetDocumentFieldsResponse.InputField textField = new GetDocumentFieldsResponse.InputField();
        textField.setType("TEXT");
        textField.setPlaceholder(fieldSettings.getSpacingStyles().getPlaceholder(getActivity()));

        textField.setFormatType(textFormattype);
        textField.setField_type("TEXT");
        String fieldName = "SH_FF_" + textFormattype + "_" + "100";
        textField.setFieldName(fieldName);
        textField.setActive(true);
        textField.setPackageIndex(packageIndex);
        textField.setDocumentID(documentId);
        textField.setOrder(((DraftViewer)hostActivityCommon).getSelectedUser().getOrder());

        // A custom placeholder replaces the default one only when it is set and not empty.
        if (fieldSettings.getSpacingStyles().getCustomPlaceholder() != null && !fieldSettings.getSpacingStyles().getCustomPlaceholder().isEmpty()) {
            textField.setPlaceholder(fieldSettings.getSpacingStyles().getCustomPlaceholder());
        }

        // Field text font
        Font font = new Font();
        font.setName(fieldSettings.getSpacingStyles().getFontName());
        font.setSize(fieldSettings.getSpacingStyles().getFontSize());
        // The embedded font size is derived the same way as for the other text fields, from the
        // spacing style's font size and the PDF page.
        font.setEmbedded_size(BitmapUtils.computePageScale(fieldSettings.getSpacingStyles()
                .getFontSize(), fieldsResponse.getPdfPage(), hostActivityCommon));
        textField.setFont(font);

        String validationRule;
        if (fieldSettings.getSpacingStyles().isMandatory()) {
            validationRule = "MANDATORY";
        } else {
            validationRule = "OPTIONAL";
        }

        textField.setValidationRule(validationRule);
        textField.setMaxLength(fieldSettings.getSpacingStyles().getMaxLength());
        // Width and height come from spacing styles, which resizeField updates when a single-line
        // TEXT or NUMBER field is resized.
        textField.setDimensions(buildDimensions(fieldSettings.getSpacingStyles().getWidth(),
                fieldSettings.getSpacingStyles().getHeight()));

        InputFieldView inputFieldView = new InputFieldView(hostActivityCommon, dragScaleManager, textField,
                textField.getDimensions().getPage(), pageBitmap);
        inputFieldView.setCurrentPageFields(fieldsResponse);
        inputFieldView.initDragScaleForView(FieldDragController.Orientation.BOTH, this,
                inputFieldView.getFieldInput(), inputFieldView.isMultiline());

        AddFieldTextBoxRequest request = inputFieldView.createTextBoxRequest(pageNumber);
        textField.setFieldData(request);
        submitField("text", inputFieldView, request, textField);
    }


    /**
     * Handles logic for adding a job title field.
     */
    public void addJobTitleField()
    {
        // Same flow as addEmailField with the JOBTITLE format and padding styles; resizeField
        // writes resized job title sizes back into padding styles.
        GetDocumentFieldsResponse.InputField jobField = new GetDocumentFieldsResponse.InputField();
        jobField.setType("JOBTITLE");
        jobField.setPlaceholder(fieldSettings.getPaddingStyles().getPlaceholder(getActivity()));

        jobField.setFormatType("JOBTITLE");
        jobField.setField_type("TEXT");
        // Provisional name SH_FF_JOBTITLE_100, replaced in onFieldAdded by the server's name.
        String fieldName = "SH_FF_" + "JOBTITLE" + "_" + "100";
        jobField.setFieldName(fieldName);
        jobField.setActive(true);
        jobField.setPackageIndex(packageIndex);
        jobField.setDocumentID(documentId);
        jobField.setOrder(((DraftViewer)hostActivityCommon).getSelectedUser().getOrder());

        // Field text font
        Font font = new Font();
        font.setName(fieldSettings.getPaddingStyles().getFontName());
        font.setSize(fieldSettings.getPaddingStyles().getFontSize());
        font.setEmbedded_size(BitmapUtils.computePageScale(fieldSettings.getPaddingStyles()
                .getFontSize(), this.fieldsResponse.getPdfPage(), this.hostActivityCommon));
        jobField.setFont(font);

        String validationRule;
        if (fieldSettings.getPaddingStyles().isMandatory()) {
            validationRule = "MANDATORY";
        } else {
            validationRule = "OPTIONAL";
        }

        jobField.setValidationRule(validationRule);

        jobField.setMaxLength(fieldSettings.getPaddingStyles().getMaxLength());

        // The size stored in padding styles by resizeField is what a new job title field starts
        // with.
        jobField.setDimensions(buildDimensions(fieldSettings.getPaddingStyles().getWidth(),
                fieldSettings.getPaddingStyles().getHeight()));

        InputFieldView inputFieldView = new InputFieldView(hostActivityCommon, dragScaleManager, jobField,
                jobField.getDimensions().getPage(), pageBitmap);
        inputFieldView.setCurrentPageFields(fieldsResponse);
        inputFieldView.initDragScaleForView(FieldDragController.Orientation.BOTH, this,
                inputFieldView.getFieldInput(), inputFieldView.isMultiline());

        AddFieldTextBoxRequest request = inputFieldView.createTextBoxRequest(pageNumber);
        jobField.setFieldData(request);
        submitField("text", inputFieldView, request, jobField);
    }

    /**
     * Handles logic for adding a name field.
     */
    public void addNameField()
    {
        // Same flow as addEmailField with the NAME format and size styles.
        GetDocumentFieldsResponse.InputField nameField = new GetDocumentFieldsResponse.InputField();
        nameField.setType("NAME");
        nameField.setPlaceholder(fieldSettings.getSizeStyles().getPlaceholder(getActivity()));

        nameField.setFormatType("NAME");
        nameField.setField_type("TEXT");
        // Provisional name SH_FF_NAME_100, replaced in onFieldAdded by the server's name.
        String fieldName = "SH_FF_" + "NAME" + "_" + "100";
        nameField.setFieldName(fieldName);
        nameField.setActive(true);
        nameField.setPackageIndex(packageIndex);
        nameField.setDocumentID(documentId);
        nameField.setOrder(((DraftViewer)hostActivityCommon).getSelectedUser().getOrder());

        // Field text font
        Font font = new Font();
        font.setName(fieldSettings.getSizeStyles().getFontName());
        font.setSize(fieldSettings.getSizeStyles().getFontSize());
        font.setEmbedded_size(BitmapUtils.computePageScale(fieldSettings.getSizeStyles()
                .getFontSize(), this.fieldsResponse.getPdfPage(), this.hostActivityCommon));
        nameField.setFont(font);

        String validationRule;
        if (fieldSettings.getSizeStyles().isMandatory()) {
            validationRule = "MANDATORY";
        } else {
            validationRule = "OPTIONAL";
        }

        nameField.setValidationRule(validationRule);

        nameField.setMaxLength(fieldSettings.getSizeStyles().getMaxLength());

        // resizeField writes resized name fields back into size styles, so this size follows the
        // last resize of a name field.
        nameField.setDimensions(buildDimensions(fieldSettings.getSizeStyles().getWidth(),
                fieldSettings.getSizeStyles().getHeight()));

        InputFieldView inputFieldView = new InputFieldView(hostActivityCommon, dragScaleManager, nameField,
                nameField.getDimensions().getPage(), pageBitmap);
        inputFieldView.setCurrentPageFields(fieldsResponse);
        inputFieldView.initDragScaleForView(FieldDragController.Orientation.BOTH, this,
                inputFieldView.getFieldInput(), inputFieldView.isMultiline());

        AddFieldTextBoxRequest request = inputFieldView.createTextBoxRequest(pageNumber);
        nameField.setFieldData(request);
        submitField("text", inputFieldView, request, nameField);
    }

    /**
     * Handles logic for adding a radio box field.
     */
    public void addRadioBox()
    {
        // Radio boxes take only their mandatory flag from align styles; no font, placeholder or
        // name is set here.
        GetDocumentFieldsResponse.RadioBox radiobox = new GetDocumentFieldsResponse.RadioBox();
        radiobox.setDocumentID(documentId);
        radiobox.setActive(true);
        radiobox.setPackageIndex(packageIndex);
        String validationRule;
        if (fieldSettings.getAlignStyles().isMandatory()) {
            validationRule = "MANDATORY";
        } else {
            validationRule = "OPTIONAL";
        }
        radiobox.setValidationRule(validationRule);
        // Width is AlignStyles.defaultWidth and height is 16 every time, since resizeField never
        // stores radio box sizes.
        radiobox.setDimensions(buildDimensions(AlignStyles.defaultWidth, 16));
        RadioBoxDragView radiobuttonView = new RadioBoxDragView(hostActivityCommon, dragScaleManager,
                radiobox, radiobox.getDimensions().getPage(), pageBitmap);
        radiobuttonView.setCurrentPageFields(fieldsResponse);
        // Only horizontal scaling is allowed, and the compound button is passed as the view to
        // scale, with multiline false.
        radiobuttonView.initDragScaleForView(FieldDragController.Orientation.HORIZONTAL, this,
                radiobuttonView.getCompoundButton(), false);
        AddFieldRadioBoxRequest request = radiobuttonView.createAddRequest(pageNumber);
        radiobox.setFieldData(request);
        submitField("radio", radiobuttonView, request, radiobox);
    }

    /**
     * Handles logic for adding a multiline text field.
     */
    public void addMultilineTextField()
    {
        GetDocumentFieldsResponse.InputField textField = new GetDocumentFieldsResponse.InputField();
        textField.setType("TEXT");
        // Same flow as addEmailField with the TEXT format and position styles; its placeholder
        // comes from the no-argument getPlaceholder.
        textField.setPlaceholder(fieldSettings.getPositionStyles().getPlaceholder());

        textField.setFormatType("TEXT");
        textField.setField_type("TEXT");
        // Provisional name SH_FF_TEXT_100, replaced in onFieldAdded by the server's name.
        String fieldName = "SH_FF_" + "TEXT" + "_" + "100";
        textField.setFieldName(fieldName);
        textField.setActive(true);
        textField.setPackageIndex(packageIndex);
        textField.setDocumentID(documentId);
        textField.setOrder(((DraftViewer)hostActivityCommon).getSelectedUser().getOrder());

        // Field text font
        Font font = new Font();
        font.setName(fieldSettings.getPositionStyles().getFontName());
        font.setSize(fieldSettings.getPositionStyles().getFontSize());
        font.setEmbedded_size(BitmapUtils.computePageScale(fieldSettings.getPositionStyles()
                .getFontSize(), this.fieldsResponse.getPdfPage(), this.hostActivityCommon));
        textField.setFont(font);

        String validationRule;
        if (fieldSettings.getPositionStyles().isMandatory()) {
            validationRule = "MANDATORY";
        } else {
            validationRule = "OPTIONAL";
        }

        textField.setValidationRule(validationRule);

        textField.setMaxLength(fieldSettings.getPositionStyles().getMaxLength());

        // resizeField routes views whose isMultiline is true to the position style group, which
        // this method reads its defaults from.
        textField.setMultiline(true);

        // Width and height come from position styles, which resizeField updates when a multiline
        // field is resized.
        textField.setDimensions(buildDimensions(fieldSettings.getPositionStyles().getWidth(),
                fieldSettings.getPositionStyles().getHeight()));

        InputFieldView inputFieldView = new InputFieldView(hostActivityCommon, dragScaleManager, textField,
                textField.getDimensions().getPage(), pageBitmap);
        inputFieldView.setCurrentPageFields(fieldsResponse);
        inputFieldView.initDragScaleForView(FieldDragController.Orientation.BOTH, this,
                inputFieldView.getFieldInput(), inputFieldView.isMultiline());

        AddFieldTextBoxRequest request = inputFieldView.createTextBoxRequest(pageNumber);
        textField.setFieldData(request);
        submitField("text", inputFieldView, request, textField);
    }

    /**
     * Handles logic for adding a digital signature field.
     */
    public void addDigitalSignature()
    {
        // Mirror of the check in addElectronicSignature: an existing electronic signature at the
        // selected user's order blocks this add with an error dialog.
        if (hasElectronicSignatureAtOrder(((DraftViewer)hostActivityCommon).getSelectedUser().getOrder())) {
            DialogHelper.showErrorDialog(hostActivityCommon, getString(ResourceIds.digitalSignatureNotAllowed));
            return;
        }
        // Same key scheme as in addElectronicSignature, with digital_signature as the type part.
        ArrayList<SignableFieldView> fields = ((DraftViewer)hostActivity).getFieldsByKey()
                .get(documentId + ((DraftViewer)hostActivityCommon).getSelectedUser().getOrder() + "digital_signature");
        DigitalSignatureView digitalSignature;
        if (fields != null && fields.size() > 0) {
            digitalSignature = (DigitalSignatureView) fields.get(fields.size() - 1);
        }
        // The model carries the signer order and handSignature false, starts UN_PROCESSED, and its
        // size comes from shape styles, where resizeField stores resized digital signatures.
        GetDocumentFieldsResponse.DigitalSignature dSignature = new GetDocumentFieldsResponse.DigitalSignature();
        dSignature.setActive(true);
        dSignature.setDocumentID(documentId);
        dSignature.setPackageIndex(packageIndex);
        dSignature.setOrder(((DraftViewer)hostActivityCommon).getSelectedUser().getOrder());
        dSignature.setHandSignature(false);
        dSignature.setProcessStatus("UN_PROCESSED");


        dSignature.setDimensions(buildDimensions(fieldSettings.getShapeStyles().getWidth(),
                fieldSettings.getShapeStyles().getHeight()));

        String displayMode;
        // Shape style visibility gives the display mode, kept on both the model and the request as
        // for electronic signatures.
        if (fieldSettings.getShapeStyles().isVisible()) {
            displayMode = "VISIBLE";
        } else  {
            displayMode = "INVISIBLE";
        }

        dSignature.setDisplay(displayMode);
        DigitalSignatureView modifiedDigitalView = new DigitalSignatureView(hostActivityCommon, dragScaleManager,
                dSignature, dSignature.getDimensions().getPage(), pageBitmap);
        modifiedDigitalView.initDragScale(FieldDragController.Orientation.BOTH, this);
        modifiedDigitalView.setCurrentPageFields(fieldsResponse);
        AddFieldRequest request = modifiedDigitalView.createAddRequest(pageNumber);
        request.setDisplay(displayMode);
        dSignature.setFieldData(request);
        submitField("digital_signature", modifiedDigitalView, request, dSignature);
    }

    /**
     * Checks if a digital signature is present at the current order.
     */
    public boolean hasDigitalSignatureAtOrder()
    {
        // The document's fields come from the host's map by document id; the map must hold an
        // entry for this document, since the list is read before anything is checked for null.
        GetDocumentFieldsResponse docFields = hostActivityCommon.getFieldsByDocument().get(documentId);
        if (!docFields.getDigitalSignatures().isEmpty()) {
            // Scans the digital signatures in order and returns true at the first one whose order
            // equals the selected user's order; an empty list gives false.
            for (int i = 0; i < docFields.getDigitalSignatures().size(); i++) {

                if ((docFields != null) && (docFields.getDigitalSignatures() != null)
                        && (!docFields.getDigitalSignatures().isEmpty())) {
                    if (((DraftViewer) hostActivityCommon).getSelectedUser().getOrder()
                            == docFields.getDigitalSignatures().get(i).getOrder()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Checks if an electronic signature is present at the given order.
     */
    public boolean hasElectronicSignatureAtOrder(int signerOrder)
    {
        // Same scan as hasDigitalSignatureAtOrder over electronic signatures, but the caller
        // supplies the signer order to compare.
        GetDocumentFieldsResponse docFields = hostActivityCommon.getFieldsByDocument().get(documentId);
        if (!docFields.getElectronicSignatures().isEmpty()) {
            for (int i = 0; i < docFields.getElectronicSignatures().size(); i++) {

                if ((docFields != null) && (docFields.getElectronicSignatures() != null)
                        && (!docFields.getElectronicSignatures().isEmpty())) {

                    if (signerOrder == docFields.getElectronicSignatures().get(i).getOrder()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Gets whether or not the page is laid out so we can add fields to it.
     */
    public boolean getReady()
    {
        return ready;
    }

    /**
     * Sends an update request for the field to the server, refreshing the access token first
     * if it has expired.
     *
     * @param dragFieldView The drag view to be updated
     * @param request        The request object to send to the server
     */
    public void updateField(DragFieldView dragFieldView, UpdateFieldRequest request)
    {
        // The view is recorded as focused before the request is sent; unlike submitField, no
        // selected field is set.
        setFocusedField(dragFieldView);
        final UpdateFieldRequest updateFieldRequest = request;
        String fieldType = "";
        // The first matching class gives the type string; for the three signature kinds the
        // display mode stored on the model is also copied onto the request. A view that matches no
        // class is sent with an empty type.
        if (dragFieldView instanceof DigitalSignatureView) {
            request.setDisplay(((GetDocumentFieldsResponse.DigitalSignature)dragFieldView.getFieldResponse())
                    .getDisplay());
            fieldType = "digital_signature";
        } else if (dragFieldView instanceof SignatureFieldView) {
            request.setDisplay(((GetDocumentFieldsResponse.ElectronicSignature)dragFieldView.getFieldResponse())
                    .getDisplay());
            fieldType = "electronic_signature";
        } else if (dragFieldView instanceof InPersonSignatureView) {
            request.setDisplay(((GetDocumentFieldsResponse.InPersonSignature)dragFieldView.getFieldResponse())
                    .getDisplay());
            fieldType = "in_person_signature";
        } else if (dragFieldView instanceof InitialDragView) {
            fieldType = "initials";
        } else if (dragFieldView instanceof InputFieldView) {
            fieldType = "text";
        } else if (dragFieldView instanceof CheckBoxView) {
            fieldType = "checkbox";
        } else if (dragFieldView instanceof RadioBoxDragView) {
            fieldType = "radio";
        }
        // The anonymous callback can capture only effectively final locals, and fieldType is
        // reassigned above, so a final copy is made for onSuccess.
        final String finalFieldType = fieldType;
        // Same token check as submitField: the PUT is sent at once or only after a successful
        // refresh.
        long expTime = AppPreferences.getLongSetting("expires_in", 0L);
        if (BitmapUtils.isExpired(expTime)) {
            TokenManager.getInstance().refreshToken(hostActivity, "refresh_token");
            TokenManager.getInstance().setCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response){
                    AddUpdateField updateField = new AddUpdateField(packageId, String.valueOf(
                            documentId), "PUT", finalFieldType, updateFieldRequest);
                    new AddUpdateFieldTask(FieldPlacementFragment.this,
                            false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    updateField);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    hostActivity.handleAuthenticationFailure(response);

                }
            });

        }
        else{
            // Token still valid: the PUT uses fieldType directly and passes false to the task,
            // unlike the true used for adds.
            AddUpdateField updateField = new AddUpdateField(this.packageId, String.valueOf(
                    this.documentId), "PUT", fieldType, request);
            new com.calrenor.sdk.asynctasks.v3.fields.AddUpdateFieldTask(this,
                    false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updateField);

        }

    }

    /**
     * Sets whether or not the page is laid out so we can add fields to it.
     */
    public void setReady(boolean ready)
    {
        this.ready = ready;
    }

    /**
     * Handles the add-field response: the pending field takes the returned field name and
     * its view is added to the page.
     *
     * @param response Response needed to place the field
     */
    public void onFieldAdded(AddFieldResponse response)
    {
        // Nothing happens unless the response counts as a success and carries a field name; in
        // that case the pending view never joins the page and the focused and selected fields stay
        // as they were.
        if (BitmapUtils.isSuccessResponse(response, hostActivityCommon)) {
            if (response != null && response.getFieldName() != null) {
                // The provisional SH_FF_ name set by the add methods is replaced by the server's
                // name before the model is bound to the view, so later updates carry the server's
                // name.
                selectedField.setFieldName(response.getFieldName());
                focusedField.bindFieldResponse(selectedField);
                // The view joins the page only now, after the server has accepted the field, on
                // top of the page image and existing fields in fieldContainer.
                fieldContainer.addView(focusedField);
                if (focusedField instanceof InitialDragView) {
                    // initialViews is created on first use, so it may still be null here until an
                    // initial field has been added.
                    if (initialViews == null) {
                        initialViews = new ArrayList<>();
                    }
                    initialViews.add((InitialDragView) focusedField);
                }
                ((DraftViewer)hostActivityCommon).getFieldManager().refreshFields();
                ((DraftViewer)hostActivityCommon).onDragStarted(focusedField);
                Toast.makeText(hostActivityCommon, getString(ResourceIds.fieldAddedMessage), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Intermediate moves send nothing; only onDrop and onDragEnded produce server updates.
     */
    @Override
    public void onDragMoved(DragFieldView dragView, int x, int y)
    {
    }

    /**
     * User dropped the view during a drag, notify server of the dimension changes
     *
     * @param dragView The drag view to be repositioned
     */
    @Override
    public void onDragEnded(DragFieldView dragView, float x, float y)
    {
        // A drag end reports a resize: x and y stay as stored on the model, cut to int, while
        // width and height are the holder's current pixel size converted to page units.
        UpdateFieldRequest updateFieldRequest = dragView.buildUpdateRequest(pageNumber,
                (int) dragView.getFieldResponse().getDimensions().getField().getX(),
                (int) dragView.getFieldResponse().getDimensions().getField().getY(),
                BitmapUtils.computeScaledValue(dragView.getHolderWidth(), pageBitmap.getWidth(),
                        dragView.getFieldResponse().getDimensions().getPage().getWidth()),
                BitmapUtils.computeScaledValue(dragView.getHolderHeight(), pageBitmap.getHeight(),
                        dragView.getFieldResponse().getDimensions().getPage().getHeight()));
        // The update is sent first, and the same new size is then stored as the default for that
        // field kind, so the next field of that kind starts at this size.
        updateField(dragView, updateFieldRequest);
        resizeField(dragView, updateFieldRequest);
    }

    /**
     * Nothing is sent while resizing; the final size goes out in onDragEnded.
     */
    @Override
    public void onResizing(final DragFieldView v, float x, float y)
    {
    }

    /**
     * User dragged the view and dropped on the overlay, notify server of the dimension changes
     *
     * @param dragFieldView The drag view to be repositioned
     * @param x            X location where the view was dropped
     * @param y            Y location where the view was dropped
     */
    @Override
    public void onDrop(DragFieldView dragFieldView, int x, int y)
    {
        // The drop point is the view's centre, so half the holder size is taken off to get its
        // top-left corner; for example a drop at (300, 200) with a 100 by 40 holder gives (250,
        // 180), and integer division makes a width of 101 give 50.
        int drag_x = x - dragFieldView.getHolderWidth() / 2;
        int drag_y = y - dragFieldView.getHolderHeight() / 2;
        // The corner is converted from bitmap pixels to page units the same way sizes are in
        // onDragEnded.
        drag_x = BitmapUtils.computeScaledValue(drag_x, pageBitmap.getWidth(),
                dragFieldView.getFieldResponse().getDimensions().getPage().getWidth());
        drag_y = BitmapUtils.computeScaledValue(drag_y, pageBitmap.getHeight(),
                dragFieldView.getFieldResponse().getDimensions().getPage().getHeight());
        // A drop changes only the position; width and height are resent unchanged from the model's
        // field box.
        UpdateFieldRequest updateFieldRequest = dragFieldView.buildUpdateRequest(pageNumber, drag_x,
                drag_y, (int) dragFieldView.getFieldResponse().getDimensions().getField()
                        .getWidth(),
                (int) dragFieldView.getFieldResponse().getDimensions().getField()
                        .getHeight());
        updateField(dragFieldView, updateFieldRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // The host activity's inflater is used with no parent, so the returned view is not yet
        // attached; the framework attaches it to the container.
        rootView = hostActivityCommon.getLayoutInflater().inflate(LayoutIds.fragmentFieldPlacement, null);
        pageLayout = (RelativeLayout) rootView.findViewById(ViewIds.pageLayout);
        View loadingView = rootView.findViewById(ViewIds.loadingView);
        // The loading view stays visible until the cached-image branch of displayCachedImage hides
        // it; while the image is being loaded it stays visible.
        loadingView.setVisibility(View.VISIBLE);
        // A Handler made here uses the main thread's looper, so displayCachedImage runs on a later
        // pass of that loop, after this method has returned rootView.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayCachedImage();
            }
        });
        // With any other host activity fieldSettings stays null.
        if (getActivity() instanceof PackageSigningActivity) {
            fieldSettings = ((PackageSigningActivity) getActivity()).getFieldStore();
        }
        return rootView;
    }

    /**
     * Displays the cached document image with its fields, or loads the image if it is not cached.
     */
    @Override
    public void displayCachedImage()
    {

        // The cached page image is looked up by package index under AppTempImages in the app's
        // files directory; the page is built only if that file exists and both rootView and
        // hostActivity are set.
        File imageFile = new File(hostActivityCommon.getFilesDir(), "AppTempImages/image"+packageIndex+".png");
        if (imageFile.exists() && rootView != null && hostActivity != null) {
            draftMode = true;
            // The helper's PDF page, when present, replaces the one in fieldsResponse, which
            // buildDimensions later reads for every new field.
            if (pageViewHelper.getPdfPage() != null) {
                fieldsResponse.setPdfPage(pageViewHelper.getPdfPage());
            }

            rootView.findViewById(ViewIds.loadingView).setVisibility(View.GONE);

            // The zoom layout hugs the page image: new fields are centred in it and drops are
            // bounded by it.
            ViewGroup.LayoutParams mParentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // A new zoom layout and field container are built each time this branch runs; every
            // field view and new field is created with this zoom layout.
            dragScaleManager = new ZoomLayout(hostActivityCommon);
            dragScaleManager.setLayoutParams(mParentParams);

            fieldContainer = new RelativeLayout(hostActivityCommon);
            fieldContainer.setFocusable(true);
            fieldContainer.setFocusableInTouchMode(true);

            // renderPageBitmap runs before pageImageView is added, and the image is the
            // container's first child, so the field views added afterwards are drawn above it.
            renderPageBitmap();

            fieldContainer.addView(pageImageView);
            dragScaleManager.addView(fieldContainer);
            pageLayout.addView(dragScaleManager);
            // Existing fields are rebuilt by kind after the container is attached to pageLayout.
            addDigitalSignatures();
            addElectronicSignatures();
            addInPersonSignatures();
            addInitials();
            addInputFields();
            addCheckBoxes();
            addRadioBoxes();
            addDropdowns();
            addListBoxes();
            // Prepare this layout to listen for drag events
            fieldContainer.setOnDragListener(new FieldDragController.DropListener(this,
                    this.dragScaleManager));
            // Set last, so getReady turns true only once the page and all its existing fields are
            // in place.
            setReady(true);

        } else if (fieldsResponse != null) {
            // No cached file or no view yet: the image is requested from the response's URL
            // through pageViewHelper, passing this fragment as its callback; the new ImageView is
            // not attached here.
            Logger.debug(hostActivity, "documentFieldsResponse.getImageUrl(): " +
                    fieldsResponse.getImageUrl());
            ImageView imageView = new ImageView(hostActivityCommon);
            pageViewHelper.loadImage(fieldsResponse.getImageUrl(), imageView, this);
        }
    }

    /**
     * Handles logic for adding a check box field.
     */
    public void addCheckBoxField()
    {
        // Check boxes take only their mandatory flag from visibility styles.
        GetDocumentFieldsResponse.CheckBox checkbox = new GetDocumentFieldsResponse.CheckBox();
        checkbox.setDocumentID(documentId);
        checkbox.setActive(true);
        checkbox.setPackageIndex(packageIndex);
        String validationRule;
        if (fieldSettings.getVisibilityStyles().isMandatory()) {
            validationRule = "MANDATORY";
        } else {
            validationRule = "OPTIONAL";
        }
        checkbox.setValidationRule(validationRule);
        // Always 16 by 16, since resizeField never stores check box sizes.
        checkbox.setDimensions(buildDimensions(16, 16));
        CheckBoxView checkboxView = new CheckBoxView(hostActivityCommon, dragScaleManager, checkbox, checkbox
                .getDimensions().getPage(), pageBitmap);
        checkboxView.setCurrentPageFields(fieldsResponse);
        // Only horizontal scaling is allowed, and the compound button is passed as the view to
        // scale, as for radio boxes.
        checkboxView.initDragScaleForView(FieldDragController.Orientation.HORIZONTAL, this,
                checkboxView.getCompoundButton(), false);
        AddFieldCheckBoxRequest request = checkboxView.createAddRequest(pageNumber);
        checkbox.setFieldData(request);
        submitField("checkbox", checkboxView, request, checkbox);
    }

    /**
     * Handles logic for adding a company field.
     */
    public void addCompanyField()
    {
        // Same flow as addEmailField with the COMPANY format and fill styles.
        GetDocumentFieldsResponse.InputField companyField = new GetDocumentFieldsResponse.InputField();
        companyField.setType("COMPANY");
        companyField.setPlaceholder(fieldSettings.getFillStyles().getPlaceholder(getActivity()));

        companyField.setFormatType("COMPANY");
        companyField.setField_type("TEXT");
        // Provisional name SH_FF_COMPANY_100, replaced in onFieldAdded by the server's name.
        String fieldName = "SH_FF_" + "COMPANY" + "_" + "100";
        companyField.setFieldName(fieldName);
        companyField.setActive(true);
        companyField.setPackageIndex(packageIndex);
        companyField.setDocumentID(documentId);
        companyField.setOrder(((DraftViewer)hostActivityCommon).getSelectedUser().getOrder());

        // Field text font
        Font font = new Font();
        font.setName(fieldSettings.getFillStyles().getFontName());
        font.setSize(fieldSettings.getFillStyles().getFontSize());
        font.setEmbedded_size(BitmapUtils.computePageScale(fieldSettings.getFillStyles()
                .getFontSize(), this.fieldsResponse.getPdfPage(), this.hostActivityCommon));
        companyField.setFont(font);

        String validationRule;
        if (fieldSettings.getFillStyles().isMandatory()) {
            validationRule = "MANDATORY";
        } else {
            validationRule = "OPTIONAL";
        }

        companyField.setValidationRule(validationRule);

        companyField.setMaxLength(fieldSettings.getFillStyles().getMaxLength());

        // resizeField writes resized company fields back into fill styles, so new ones start at
        // that size.
        companyField.setDimensions(buildDimensions(fieldSettings.getFillStyles().getWidth(),
                fieldSettings.getFillStyles().getHeight()));

        InputFieldView inputFieldView = new InputFieldView(hostActivityCommon, dragScaleManager, companyField,
                companyField.getDimensions().getPage(), pageBitmap);
        inputFieldView.setCurrentPageFields(fieldsResponse);
        inputFieldView.initDragScaleForView(FieldDragController.Orientation.BOTH, this,
                inputFieldView.getFieldInput(), inputFieldView.isMultiline());

        AddFieldTextBoxRequest request = inputFieldView.createTextBoxRequest(pageNumber);
        companyField.setFieldData(request);
        submitField("text", inputFieldView, request, companyField);
    }

    /**
     * Handles logic for adding a date field.
     */
    public void addDateField()
    {
        GetDocumentFieldsResponse.InputField dateField = new GetDocumentFieldsResponse.InputField();
        dateField.setType("DATE");
        dateField.setFormatType("DATE");
        dateField.setField_type("TEXT");
        // Date fields get the provisional name SH_FF_DATE_1000 and a maximum length of 1000 rather
        // than a style value.
        String fieldName = "SH_FF_" + "DATE" + "_" + "1000";
        dateField.setFieldName(fieldName);

        // The date format is chosen in order: the icon style's format if set and not empty;
        // otherwise, when the host has no pending value, one of two fixed patterns picked by the
        // profile locale's country; otherwise the host's pending value.
        if (fieldSettings.getIconStyles().getDateFormat() != null && !fieldSettings.getIconStyles().getDateFormat().
                isEmpty()) {
            dateField.setFormat(fieldSettings.getIconStyles().getDateFormat());
        } else if (((DraftViewer)hostActivityCommon).getPendingValue() == null) {
            // The country is compared to the text "United States" ignoring case: a match gives
            // mm/dd/yyyy, anything else dd/mm/yy.
            if (AppPreferences.getUserProfile(hostActivity).getLocale().getCountry().
                    equalsIgnoreCase("United States")) {
                dateField.setFormat("mm/dd/yyyy");
            } else {
                dateField.setFormat("dd/mm/yy");
            }
        } else {
            dateField.setFormat(((DraftViewer)hostActivityCommon).getPendingValue());
        }

        dateField.setPlaceholder(fieldSettings.getIconStyles().getPlaceholder(getActivity()));

        dateField.setActive(true);
        dateField.setPackageIndex(packageIndex);
        dateField.setDocumentID(documentId);
        // Width and height come from icon styles, which resizeField updates when a DATE field is
        // resized.
        dateField.setDimensions(buildDimensions(fieldSettings.getIconStyles().getWidth(),
                fieldSettings.getIconStyles().getHeight()));

        dateField.setOrder(((DraftViewer)hostActivityCommon).getSelectedUser().getOrder());

        // Field text font
        Font font = new Font();
        font.setName(fieldSettings.getIconStyles().getFontName());
        font.setSize(fieldSettings.getIconStyles().getFontSize());
        font.setEmbedded_size(BitmapUtils.computePageScale(fieldSettings.getIconStyles()
                .getFontSize(),this.fieldsResponse.getPdfPage(), this.hostActivityCommon));
        dateField.setFont(font);
        dateField.setMaxLength(1000);

        // Same mandatory rule as the other text fields, here written straight onto the model.
        if (fieldSettings.getIconStyles().isMandatory()) {
            dateField.setValidationRule("MANDATORY");
        } else {
            dateField.setValidationRule("OPTIONAL");
        }

        InputFieldView dateFieldView = new InputFieldView(hostActivityCommon, dragScaleManager, dateField,
                dateField.getDimensions().getPage(), pageBitmap);
        dateFieldView.setCurrentPageFields(fieldsResponse);
        // False is always passed as the multiline flag, so a date field is handled as single-line.
        dateFieldView.initDragScaleForView(FieldDragController.Orientation.BOTH, this,
                dateFieldView.getFieldInput(), false);
        AddFieldTextBoxRequest request = dateFieldView.createTextBoxRequest(pageNumber);

        dateField.setFieldData(request);
        submitField("text", dateFieldView, request, dateField);
    }

}
