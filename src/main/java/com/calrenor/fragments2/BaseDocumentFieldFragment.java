/*
 * Shows one document page with its form fields laid over it. onCreate looks up this page's field
 * response in the host activity's viewer pages. onCreateView then either posts displayCachedImage,
 * when a cached page image exists, or starts ImageLoader with this fragment as listener. Each add
 * method walks one field list, stamps every field with the package index and PDF page, builds the
 * matching view over pageBitmap and adds it to fieldContainer; in draft mode with an editable
 * template, views also get drag and scale handling. Signature methods choose visibility from
 * process status and display, and in draft mode group views in the DraftViewer's fieldsByKey map.
 */
package com.calrenor.fragments2;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrenor.common.LayoutIds;
import com.calrenor.common.PackageStatus;
import com.calrenor.common.ViewIds;
import com.calrenor.common.progress.DragCallback;
import com.calrenor.common.progress.DropHandler;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.common.util.Logger;
import com.calrenor.sdk.activities.BaseActivity;
import com.calrenor.sdk.activities.BaseSigningActivity;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.PackageSigningActivity;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.views.ImageLoader;
import com.calrenor.sdk.views.DragViews.CheckBoxView;
import com.calrenor.sdk.views.DragViews.DigitalSignatureView;
import com.calrenor.sdk.views.DragViews.DragFieldView;
import com.calrenor.sdk.views.DragViews.DragScaleManager;
import com.calrenor.sdk.views.DragViews.DropdownView;
import com.calrenor.sdk.views.DragViews.InPersonSignatureView;
import com.calrenor.sdk.views.DragViews.InitialDragView;
import com.calrenor.sdk.views.DragViews.InputFieldView;
import com.calrenor.sdk.views.DragViews.ListBoxDragView;
import com.calrenor.sdk.views.DragViews.RadioBoxDragView;
import com.calrenor.sdk.views.DragViews.SignatureFieldView;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseDocumentFieldFragment extends Fragment implements DropHandler, DragCallback {
    /**
     * Set by either onAttach overload only when the context is a BaseActivity, otherwise left
     * null. The signature methods cast it to BaseSigningActivity, and in draft mode to
     * DraftViewer.
     */
    protected BaseActivity hostActivity;
    /**
     * Assigned in onCreate by casting getActivity() to PackageSigningActivity, so a host of any
     * other type fails with ClassCastException there.
     */
    protected com.calrenor.sdk.activities.BaseSigningActivity hostActivityCommon;
    /**
     * Created lazily by addInitials; it lists the initial views that refreshFields detaches before
     * rebuilding them.
     */
    protected ArrayList<InitialDragView> initialViews;
    /**
     * The "position" argument plus one. It keys both the viewer-pages lookup and the cached image
     * name, e.g. position 0 gives 1 and "AppTempImages/image1.png".
     */
    protected int packageIndex;
    protected String packageId;
    protected String documentId;
    protected int pageNumber;
    /**
     * Every add method calls addView on this without a null check, so it must be set before any of
     * them runs.
     */
    protected RelativeLayout fieldContainer;
    /**
     * Field data for this page, which every add method reads. It is loaded in onCreate and
     * reloaded by refreshFields.
     */
    public GetDocumentFieldsResponse fieldsResponse;
    protected GetDocumentFieldsResponse.FieldResponse selectedField;
    protected DragFieldView focusedField;
    protected Bitmap pageBitmap;
    protected ImageView pageImageView;
    protected boolean draftMode;
    protected DragScaleManager dragScaleManager;
    protected ImageLoader pageViewHelper = new ImageLoader();
    protected View rootView;
    protected RelativeLayout pageLayout;

    /**
     * setting all check boxes
     */
    protected void addCheckBoxes() {
        // The list is read afresh on every pass; the package index and PDF page are copied onto
        // each field before its view is built.
        for (int i = 0; i < fieldsResponse.getCheckBoxes().size(); i++) {
            com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.CheckBox _checkBox = fieldsResponse.getCheckBoxes().get(i);
            _checkBox.setPackageIndex(packageIndex);
            _checkBox.getDimensions().setPage(fieldsResponse.getPdfPage());
            CheckBoxView checkBoxView = new CheckBoxView(this.hostActivityCommon, this.dragScaleManager, _checkBox, pageBitmap);
            checkBoxView.setCurrentPageFields(fieldsResponse);
            // Drag handling is attached only to the view's compound button, only for active views,
            // and only horizontally.
            if (draftMode && !this.hostActivityCommon.isTemplateReadOnly()) {
                if (checkBoxView.isActive()) {
                    checkBoxView.initDragScaleForView(com.calrenor.appstate.FieldDragController.Orientation.HORIZONTAL, this, checkBoxView.getCompoundButton(), false);
                }
            }
            fieldContainer.addView(checkBoxView);
        }
    }

    /**
     * setting digital signatures
     */
    protected void addDigitalSignatures() {
        for (int i = 0; i < fieldsResponse.getDigitalSignatures().size(); i++) {
            // Reviewed digital signatures are skipped before any view is built, so they never
            // appear on the page.
            if (fieldsResponse.getDigitalSignatures().get(i).getProcessStatus().equalsIgnoreCase("REVIEWED")) {
                continue;
            }
            com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.DigitalSignature _digitalSignature = fieldsResponse.getDigitalSignatures().get(i);
            _digitalSignature.setPackageIndex(packageIndex);
            _digitalSignature.getDimensions().setPage(fieldsResponse.getPdfPage());
            DigitalSignatureView digitalsignatureView = new DigitalSignatureView(this.hostActivityCommon, this.dragScaleManager, _digitalSignature, pageBitmap);
            digitalsignatureView.setCurrentPageFields(fieldsResponse);
            if (draftMode && !hostActivityCommon.isTemplateReadOnly()) {
                digitalsignatureView.initDragScale(com.calrenor.appstate.FieldDragController.Orientation.BOTH, this);
            }
            if (draftMode) {
                // In draft mode, the view is hidden only when all of these hold: processed or
                // signed, display INVISIBLE, not a hand signature, and the package not DECLINED.
                if ((_digitalSignature.getProcessStatus().equalsIgnoreCase("PROCESSED") || _digitalSignature.getProcessStatus().equalsIgnoreCase("SIGNED")) && (_digitalSignature.getDisplay() != null && _digitalSignature.getDisplay().equalsIgnoreCase(
                        "INVISIBLE")) && !_digitalSignature.isHandSignature() && ((com.calrenor.sdk.activities.BaseSigningActivity) hostActivity).getStatus() != PackageStatus.DECLINED) {
                    digitalsignatureView.setVisibility(View.GONE);
                }
                // The comparison ignores case, so any non-empty display other than VISIBLE (e.g.
                // "INVISIBLE") shows the icon, while null, "" or "visible" hide it.
                if (_digitalSignature.getDisplay() != null && !_digitalSignature.getDisplay().equalsIgnoreCase("") && !_digitalSignature.getDisplay().equalsIgnoreCase("VISIBLE")) {
                    digitalsignatureView.setIconVisibility(View.VISIBLE);
                } else {
                    digitalsignatureView.setIconVisibility(View.GONE);
                }

                // The key joins document id, order and a type suffix, e.g. "D" and 2 give
                // "D2digital_signature". It has no page part, so views with the same document and
                // order on different pages share one list.
                ArrayList<DigitalSignatureView> digitalViewList = (ArrayList<DigitalSignatureView>) ((DraftViewer) hostActivity).getFieldsByKey().get(_digitalSignature.getDocumentID() + _digitalSignature.getOrder() + "digital_signature");
                if (digitalViewList == null) {
                    digitalViewList = new ArrayList<DigitalSignatureView>();
                }
                digitalViewList.add(digitalsignatureView);
                // after the last signature of the page, move the first view of the group to the end
                if (i == fieldsResponse.getDigitalSignatures().size() - 1) {
                    DigitalSignatureView firstView = digitalViewList.get(0);
                    digitalViewList.remove(0);
                    digitalViewList.add(firstView);
                }
                ((DraftViewer) hostActivity).getFieldsByKey().put(_digitalSignature.getDocumentID() + _digitalSignature.getOrder() + "digital_signature", digitalViewList);
            } else {
                // Outside draft mode, an INVISIBLE non-hand signature on a non-declined package is
                // shown only while UN_PROCESSED. Every other signature keeps the view's own
                // visibility.
                if (_digitalSignature.getDisplay() != null && _digitalSignature.getDisplay().equalsIgnoreCase("INVISIBLE") && !_digitalSignature.isHandSignature() && ((com.calrenor.sdk.activities.BaseSigningActivity) hostActivity).getStatus() != PackageStatus.DECLINED) {
                    if (_digitalSignature.getProcessStatus().equalsIgnoreCase("UN_PROCESSED")) {
                        digitalsignatureView.setVisibility(View.VISIBLE);
                    } else {
                        digitalsignatureView.setVisibility(View.GONE);
                    }
                }
            }
            fieldContainer.addView(digitalsignatureView);
        }
    }

    /**
     * setting all dropdowns
     */
    protected void addDropdowns() {
        for (int i = 0; i < fieldsResponse.getDropDowns().size(); i++) {
            com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.Dropdown _dropdown = fieldsResponse.getDropDowns().get(i);
            _dropdown.setPackageIndex(packageIndex);
            _dropdown.getDimensions().setPage(fieldsResponse.getPdfPage());
            // Dropdowns get no drag or scale handling in any mode.
            DragFieldView dropdownView = new DropdownView(this.hostActivityCommon, this.dragScaleManager, _dropdown, pageBitmap);
            dropdownView.setCurrentPageFields(fieldsResponse);
            fieldContainer.addView(dropdownView);
        }
    }

    /**
     * setting electronic signatures
     */
    protected void addElectronicSignatures() {
        for (int i = 0; i < fieldsResponse.getElectronicSignatures().size(); i++) {
            // As with digital signatures, reviewed electronic signatures get no view at all.
            if (fieldsResponse.getElectronicSignatures().get(i).getProcessStatus().equalsIgnoreCase("REVIEWED")) {
                continue;
            }
            GetDocumentFieldsResponse.ElectronicSignature _signature = fieldsResponse.getElectronicSignatures().get(i);
            _signature.setPackageIndex(packageIndex);
            _signature.getDimensions().setPage(fieldsResponse.getPdfPage());
            SignatureFieldView signatureFieldView = new SignatureFieldView(this.hostActivityCommon, this.dragScaleManager, _signature, pageBitmap);
            signatureFieldView.setCurrentPageFields(fieldsResponse);
            if (draftMode && !hostActivityCommon.isTemplateReadOnly()) {
                signatureFieldView.initDragScale(com.calrenor.appstate.FieldDragController.Orientation.BOTH, this);
            }
            if (draftMode) {
                // The rule matches digital signatures, except that the host must also report this
                // field as a witness signature for the "electronic_signature" type.
                if ((_signature.getProcessStatus().equalsIgnoreCase("PROCESSED") || _signature.getProcessStatus().equalsIgnoreCase("SIGNED")) && (_signature.getDisplay() != null && _signature.getDisplay().equalsIgnoreCase(
                        "INVISIBLE")) && (((com.calrenor.sdk.activities.BaseSigningActivity) hostActivity).isWitnessSignature(_signature, "electronic_signature")) && !_signature.isHandSignature() && ((BaseSigningActivity) hostActivity).getStatus() != PackageStatus.DECLINED) {
                    signatureFieldView.setVisibility(View.GONE);
                }
                if (_signature.getDisplay() != null && !_signature.getDisplay().equalsIgnoreCase("") && !_signature.getDisplay().equalsIgnoreCase("VISIBLE")) {
                    signatureFieldView.setIconVisibility(View.VISIBLE);
                } else {
                    signatureFieldView.setIconVisibility(View.GONE);
                }

                // The key uses the "electronic_signature" suffix, so electronic and digital
                // signatures with the same document and order are kept in separate lists.
                ArrayList<SignatureFieldView> signatureViewList = (ArrayList<SignatureFieldView>) ((DraftViewer) hostActivity).getFieldsByKey().get(_signature.getDocumentID() + _signature.getOrder() + "electronic_signature");
                if (signatureViewList == null) {
                    signatureViewList = new ArrayList<SignatureFieldView>();

                }
                signatureViewList.add(signatureFieldView);
                // after the last signature of the page, move the first view of the group to the end
                if (i == fieldsResponse.getElectronicSignatures().size() - 1) {
                    SignatureFieldView firstView = signatureViewList.get(0);
                    signatureViewList.remove(0);
                    signatureViewList.add(firstView);
                }
                ((DraftViewer) hostActivity).getFieldsByKey().put(_signature.getDocumentID() + _signature.getOrder() + "electronic_signature", signatureViewList);
            } else {
                // This is the non-draft rule for digital signatures with the extra witness check.
                // UN_PROCESSED fields stay visible; all others are hidden.
                if (_signature.getDisplay() != null && _signature.getDisplay().equalsIgnoreCase("INVISIBLE") && (((com.calrenor.sdk.activities.BaseSigningActivity) hostActivity).isWitnessSignature(_signature, "electronic_signature")) && !_signature.isHandSignature() && ((BaseSigningActivity) hostActivity).getStatus() != PackageStatus.DECLINED) {
                    if (_signature.getProcessStatus().equalsIgnoreCase("UN_PROCESSED")) {
                        signatureFieldView.setVisibility(View.VISIBLE);
                    } else {
                        signatureFieldView.setVisibility(View.GONE);
                    }
                }

            }
            fieldContainer.addView(signatureFieldView);

        }
    }

    /**
     * setting In Person signatures
     */
    protected void addInPersonSignatures() {
        for (int i = 0; i < fieldsResponse.getInPersonSignatures().size(); i++) {
            // Reviewed in-person signatures are skipped as well.
            if (fieldsResponse.getInPersonSignatures().get(i).getProcessStatus().equalsIgnoreCase("REVIEWED")) {
                continue;
            }
            GetDocumentFieldsResponse.InPersonSignature _signature = fieldsResponse.getInPersonSignatures().get(i);
            _signature.setPackageIndex(packageIndex);
            _signature.getDimensions().setPage(fieldsResponse.getPdfPage());
            final InPersonSignatureView signatureFieldView = new InPersonSignatureView(this.hostActivityCommon, this.dragScaleManager, _signature, pageBitmap);
            signatureFieldView.setCurrentPageFields(fieldsResponse);
            // Besides drag and scale, each editable in-person signature in draft mode bumps the
            // DraftViewer's refresh count once.
            if (draftMode && !hostActivityCommon.isTemplateReadOnly()) {
                signatureFieldView.initDragScale(com.calrenor.appstate.FieldDragController.Orientation.BOTH, this);
                ((DraftViewer) hostActivityCommon).incrementRefreshCount();
            }
            // Unlike the other signature types, in-person views skip the hand-signature check and
            // are never registered in fieldsByKey.
            if (draftMode) {
                if ((_signature.getProcessStatus().equalsIgnoreCase("PROCESSED") || _signature.getProcessStatus().equalsIgnoreCase("SIGNED")) && (_signature.getDisplay() != null && _signature.getDisplay().equalsIgnoreCase(
                        "INVISIBLE")) && (((com.calrenor.sdk.activities.BaseSigningActivity) hostActivity).isWitnessSignature(_signature, "in_person_signature")) && ((com.calrenor.sdk.activities.BaseSigningActivity) hostActivity).getStatus() != PackageStatus.DECLINED) {
                    signatureFieldView.setVisibility(View.GONE);
                }

                if (_signature.getDisplay() != null && !_signature.getDisplay().equalsIgnoreCase("") && !_signature.getDisplay().equalsIgnoreCase("VISIBLE")) {
                    signatureFieldView.setIconVisibility(View.VISIBLE);
                } else {
                    signatureFieldView.setIconVisibility(View.GONE);
                }

            } else {
                if (_signature.getDisplay() != null && _signature.getDisplay().equalsIgnoreCase("INVISIBLE") && (((com.calrenor.sdk.activities.BaseSigningActivity) hostActivity).isWitnessSignature(_signature, "in_person_signature")) && ((com.calrenor.sdk.activities.BaseSigningActivity) hostActivity).getStatus() != PackageStatus.DECLINED) {
                    if (_signature.getProcessStatus().equalsIgnoreCase("UN_PROCESSED")) {
                        signatureFieldView.setVisibility(View.VISIBLE);
                    } else {
                        signatureFieldView.setVisibility(View.GONE);
                    }
                }

            }
            fieldContainer.addView(signatureFieldView);

        }
    }

    /**
     * setting all initials
     */
    protected void addInitials() {
        for (int i = 0; i < fieldsResponse.getInitials().size(); i++) {
            com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.Initial _initial = fieldsResponse.getInitials().get(i);
            _initial.setPackageIndex(packageIndex);
            _initial.getDimensions().setPage(fieldsResponse.getPdfPage());
            DragFieldView initialDragView = new InitialDragView(this.hostActivityCommon, this.dragScaleManager, _initial, pageBitmap);
            initialDragView.setCurrentPageFields(fieldsResponse);
            if (draftMode && !hostActivityCommon.isTemplateReadOnly()) {
                initialDragView.initDragScale(com.calrenor.appstate.FieldDragController.Orientation.BOTH, this);
            }
            fieldContainer.addView(initialDragView);
            // The list is created on first use; refreshFields clears it but keeps it non-null.
            if (initialViews == null) {
                initialViews = new ArrayList<>();
            }
            // The cast holds because each view here is constructed as an InitialDragView.
            initialViews.add((InitialDragView) initialDragView);
        }
    }

    /**
     * setting all input fields
     */
    protected void addInputFields() {
        for (int i = 0; i < fieldsResponse.getInputFields().size(); i++) {
            GetDocumentFieldsResponse.InputField _inputField = fieldsResponse.getInputFields().get(i);
            _inputField.setPackageIndex(packageIndex);
            _inputField.getDimensions().setPage(fieldsResponse.getPdfPage());

            InputFieldView inputFieldView = new InputFieldView(this.hostActivityCommon, this.dragScaleManager, _inputField, pageBitmap);
            inputFieldView.setCurrentPageFields(fieldsResponse);
            if (draftMode && !hostActivityCommon.isTemplateReadOnly()) {
                // Drag handling is attached to the text input widget, and the multiline flag is
                // passed through to it.
                if (inputFieldView.isActive()) {
                    inputFieldView.initDragScaleForView(com.calrenor.appstate.FieldDragController.Orientation.BOTH, this, inputFieldView.getFieldInput(), inputFieldView.isMultiline());

                }
            }
            fieldContainer.addView(inputFieldView);

        }
    }

    /**
     * setting all list boxes
     */
    protected void addListBoxes() {
        for (int i = 0; i < fieldsResponse.getListBoxes().size(); i++) {
            com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.ListBox _listBox = fieldsResponse.getListBoxes().get(i);
            _listBox.setPackageIndex(packageIndex);
            _listBox.getDimensions().setPage(fieldsResponse.getPdfPage());
            // Like dropdowns, list boxes are added without drag or scale handling.
            DragFieldView listboxDragView = new ListBoxDragView(this.hostActivityCommon, this.dragScaleManager, _listBox, pageBitmap);
            listboxDragView.setCurrentPageFields(fieldsResponse);
            fieldContainer.addView(listboxDragView);
        }
    }

    /**
     * setting all radio boxes
     */
    protected void addRadioBoxes() {
        for (int i = 0; i < fieldsResponse.getRadioBoxes().size(); i++) {
            GetDocumentFieldsResponse.RadioBox _radioBox = fieldsResponse.getRadioBoxes().get(i);
            _radioBox.setPackageIndex(packageIndex);
            _radioBox.getDimensions().setPage(fieldsResponse.getPdfPage());
            RadioBoxDragView radioboxDragView = new RadioBoxDragView(this.hostActivityCommon, this.dragScaleManager, _radioBox, pageBitmap);
            radioboxDragView.setCurrentPageFields(fieldsResponse);
            if (draftMode && !hostActivityCommon.isTemplateReadOnly()) {
                if (radioboxDragView.isActive()) {
                    // As with check boxes, only active radio views are made draggable,
                    // horizontally and through their compound button.
                    radioboxDragView.initDragScaleForView(com.calrenor.appstate.FieldDragController.Orientation.HORIZONTAL, this, radioboxDragView.getCompoundButton(), false);
                }
            }
            fieldContainer.addView(radioboxDragView);
        }
    }

    public BaseActivity getHostActivity() {
        return hostActivity;
    }

    public String getDocumentId() {
        return documentId;
    }

    /**
     * This overload and the Activity one below set the same field, so hostActivity is assigned
     * whichever of them the platform calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity)
            hostActivity = (BaseActivity) context;
        else
            Logger.log(context, "This fragment should be used with Common activity of SDK");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivityCommon = (com.calrenor.sdk.activities.PackageSigningActivity) getActivity();
        // Without arguments, the indices stay 0 and fieldsResponse stays null.
        if (getArguments() != null) {
            packageIndex = getArguments().getInt("position");
            // Viewer pages are looked up one past the given position, e.g. position 3 reads viewer
            // page 4.
            packageIndex = packageIndex + 1;
            packageId = getArguments().getString("packageID");
            documentId = getArguments().getString("documentID");
            pageNumber = getArguments().getInt("pageNumber");
            fieldsResponse = hostActivityCommon.getViewerPages().get(packageIndex);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the container's layout parameters are not applied to
        // rootView.
        rootView = getActivity().getLayoutInflater().inflate(LayoutIds.page_fragment, null);
        pageLayout = rootView.findViewById(ViewIds.page_layout);
        // The loading view is shown first, and it stays up until a subclass or the image callback
        // replaces it.
        rootView.findViewById(ViewIds.loading_view).setVisibility(View.VISIBLE);
        // The cached page image lives in the app's private files directory under a name built from
        // packageIndex.
        File tempFile = new File(getActivity().getFilesDir(), "AppTempImages/image" + packageIndex + ".png");
        if (tempFile.exists()) {
            // Posting delays displayCachedImage to a later main-looper pass, after this method has
            // returned rootView to the framework.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    displayCachedImage();
                }
            });
        } else {
            // With no cached file, the page is fetched from the response's image URL into a
            // throwaway ImageView, with this fragment passed as the listener.
            pageViewHelper.loadImage(fieldsResponse.getImageUrl(), new ImageView(getActivity()), this);
        }
        return rootView;
    }

    /**
     * Subclasses render the page from the cached file found in onCreateView.
     */
    public abstract void displayCachedImage();

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public int getPackageIndex() {
        return packageIndex;
    }

    public RelativeLayout getFieldContainer() {
        return fieldContainer;
    }

    public void renderPageBitmap() {
        if (null == pageImageView) {
            pageImageView = new ImageView(hostActivityCommon);
        }
        // The page passed to BitmapUtils is the selected page minus the scroll offset, e.g.
        // selected page 5 with offset 3 loads page 2.
        pageBitmap = BitmapUtils.loadPageImage(this.hostActivityCommon, packageIndex, ((PackageSigningActivity) hostActivityCommon).getSelectedPage() - ((PackageSigningActivity) hostActivityCommon).getScrollOffset());
        pageImageView.setImageBitmap(pageBitmap);
        // MATRIX draws the bitmap through the view's image matrix, which is the identity unless it
        // is set elsewhere, so the page is not fitted to the view.
        pageImageView.setScaleType(ImageView.ScaleType.MATRIX);

    }

    public void setSelectedField(com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.FieldResponse selectedField) {
        this.selectedField = selectedField;
    }

    public void setFocusedField(DragFieldView field) {
        this.focusedField = field;
    }

    /**
     * Only initials are rebuilt; the views of every other field type stay as they are.
     */
    public void refreshFields() {
        if (initialViews != null) {
            for (InitialDragView view : initialViews) {
                // A view with no parent makes getParent() return null. The resulting exception is
                // caught and printed, so the loop still reaches the remaining views.
                try {
                    ((ViewGroup) view.getParent()).removeView(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (initialViews != null)
            initialViews.clear();
        // The page data is re-read from the host before rebuilding, so addInitials sees the
        // current initials list.
        fieldsResponse = hostActivityCommon.getViewerPages().get(packageIndex);
        addInitials();
    }

    /**
     * This overload mirrors onAttach(Context), for platform versions that call the Activity form.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof BaseActivity)
            hostActivity = (BaseActivity) context;
        else
            Logger.log(context, "This fragment should be used with Common activity of SDK");

    }
}
