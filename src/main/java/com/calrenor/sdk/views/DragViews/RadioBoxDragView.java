/*
 * Displays one radio-box field as a drag-and-drop view and keeps the shared field models in step
 * with it. initViews stacks a border layer, a selection layer and a borderless RadioButton that
 * takes the touches. A touch on release reaches onTap. onTap clears every radio box in the same
 * group and signer order, both in the activity's page and document indexes and in the loaded
 * neighbouring page views. It then toggles this box and writes the result back into the document
 * list through onDetach. onDragStart, setIcon and the style hooks recolour the group for the
 * selected signer, and the add and update request builders turn the field's state into API
 * requests.
 */
package com.calrenor.sdk.views.DragViews;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrenor.appstate.SessionManager;
import com.calrenor.common.ColorResources;
import com.calrenor.common.DimenIds;
import com.calrenor.common.DrawableResources;
import com.calrenor.common.PackageStatus;
import com.calrenor.common.progress.ClickListener;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.fragments2.BaseDocumentFieldFragment;
import com.calrenor.sdk.activities.BaseSigningActivity;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.v3.common.Dimension;
import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldRadioBoxRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRadioBoxRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;

import java.util.ArrayList;

/**
 * A field view that also acts as the drag manager's click listener and as the touch listener of
 * its own radio button.
 */
public class RadioBoxDragView extends StatusFieldView implements ClickListener, View.OnTouchListener {

    /**
     * The border layer and selection layer drawn under the button. Both stay null until initViews
     * runs, which is why setIcon and applyActiveStyle check them.
     */
    private View backgroundView, selectionView;
    /**
     * Has no button drawable, so its look comes only from the background that setIcon gives it.
     */
    private RadioButton compoundButton;

    /**
     * Both constructors build the layers before showRequiredMarker, which reads isActive and the
     * field's validation rule.
     */
    public RadioBoxDragView(BaseSigningActivity activity, DragScaleManager dragScaleManager, GetDocumentFieldsResponse.FieldResponse fieldResponse, Page page, Bitmap documentThumb) {
        super(activity, dragScaleManager, fieldResponse, page, documentThumb);
        initViews();
        showRequiredMarker();
    }

    /**
     * Children are added in this order: border, then selection, then button last. The button is
     * therefore on top and is the view that receives touches.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initViews() {
        compoundButton = new RadioButton(activity);
        compoundButton.setButtonDrawable(ContextCompat.getDrawable(activity, android.R.color.transparent));
        RelativeLayout.LayoutParams radiobtnParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        radiobtnParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        compoundButton.setLayoutParams(radiobtnParam);
        backgroundView = new View(activity);
        RelativeLayout.LayoutParams backgroundViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        backgroundViewParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        backgroundView.setBackground(BitmapUtils.getTintedDrawable(activity, DrawableResources.RADIO_BORDER, Color.WHITE));
        backgroundView.setLayoutParams(backgroundViewParam);
        selectionView = new View(activity);
        RelativeLayout.LayoutParams selectionViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        selectionViewParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        selectionView.setLayoutParams(selectionViewParam);
        getHolderView().addView(backgroundView);
        getHolderView().addView(selectionView);
        getHolderView().addView(compoundButton);
        // The model's string value is rewritten from its checked flag, so "true" or "false" always
        // matches the button state from the start.
        if (((GetDocumentFieldsResponse.RadioBox) getFieldResponse()).isChecked()) {
            compoundButton.setChecked(true);
            ((GetDocumentFieldsResponse.RadioBox) getFieldResponse()).setValue("true");
        } else {
            compoundButton.setChecked(false);
            ((GetDocumentFieldsResponse.RadioBox) getFieldResponse()).setValue("false");
        }
        // Touches on the button come back to onTouch, and taps reported by the drag manager come
        // back to onTap.
        getCompoundButton().setOnTouchListener(RadioBoxDragView.this);
        getDragScaleManager().setClickListener(this);
        applyStatusStyle();
    }

    /**
     * A page with no loaded fragment, or a fragment with no field container, is skipped. Only
     * views whose document ID (ignoring case), group name and order all match this field are
     * unchecked. The models behind them are left alone.
     */
    private void uncheckRadioBoxesOnPage(int page) {
        BaseDocumentFieldFragment fragment = (BaseDocumentFieldFragment) activity.getPagerAdapter().getExistingFragment(page);
        if (fragment != null) {
            RelativeLayout fieldContainer = fragment.getFieldContainer();
            if (fieldContainer != null) {
                for (int i = 0; i < fieldContainer.getChildCount(); i++) {
                    if (fieldContainer.getChildAt(i) instanceof RadioBoxDragView) {
                        RadioBoxDragView field = ((RadioBoxDragView) fieldContainer.getChildAt(i));
                        if ((field.getFieldResponse().getDocumentID().equalsIgnoreCase(getFieldResponse().getDocumentID()))
                                && ((GetDocumentFieldsResponse.RadioBox) field.getFieldResponse()).getRadioGroupName().equals(((GetDocumentFieldsResponse.RadioBox) getFieldResponse()).getRadioGroupName()) && getFieldResponse().getOrder() == field.getFieldResponse().getOrder()) {
                            field.getCompoundButton().setChecked(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the group in three places, in this order: the per-page model lists, the on-screen
     * views of up to three pages, and the per-document model list. Each cleared model is also
     * marked edited.
     */
    private void uncheckRadioGroup() {
        // Viewer pages are looked up by keys 1 to size. For each page, only the first radio box's
        // document ID decides whether the whole page belongs to this document.
        for (int key = 1; key <= activity.getViewerPages().size(); key++) {
            ArrayList<GetDocumentFieldsResponse.RadioBox> pageRadioBoxes = activity.getViewerPages().get(key).getRadioBoxes();
            if ((!pageRadioBoxes.isEmpty()) && (pageRadioBoxes.get(0).getDocumentID().equalsIgnoreCase(getFieldResponse().getDocumentID()))) {
                for (int i = 0; i < pageRadioBoxes.size(); i++) {
                    if (pageRadioBoxes.get(i).getRadioGroupName().equals(((GetDocumentFieldsResponse.RadioBox) getFieldResponse()).getRadioGroupName()) && getFieldResponse().getOrder() == pageRadioBoxes.get(i).getOrder()) {
                        pageRadioBoxes.get(i).setChecked(false);
                        pageRadioBoxes.get(i).setValue("false");
                        pageRadioBoxes.get(i).setEdited(true);
                    }
                }
            }
        }
        // Only the current page and its neighbours are visited, in a window of up to three pages.
        // For example, with 5 pages: current 0 visits 0, 1, 2; current 4 visits 4, 3, 2; current 2
        // visits 2, 1, 3.
        int currentPageIndex = activity.getCurrentPageIndex();
        uncheckRadioBoxesOnPage(currentPageIndex);
        if (currentPageIndex == 0) {
            uncheckRadioBoxesOnPage(currentPageIndex + 1);//next page
            uncheckRadioBoxesOnPage(currentPageIndex + 2); //next next page
        } else if (currentPageIndex == activity.getPageCount() - 1) {
            uncheckRadioBoxesOnPage(currentPageIndex - 1);//previous page
            uncheckRadioBoxesOnPage(currentPageIndex - 2); //previous previous page
        } else {
            uncheckRadioBoxesOnPage(currentPageIndex - 1); //previous page
            uncheckRadioBoxesOnPage(currentPageIndex + 1);//next page
        }
        GetDocumentFieldsResponse document = activity.getFieldsByDocument().get(fieldResponse.getDocumentID());
        if ((document != null) && (!document.getRadioBoxes().isEmpty())) {
            for (int i = 0; i < document.getRadioBoxes().size(); i++) {
                if (document.getRadioBoxes().get(i).getRadioGroupName().equals(((GetDocumentFieldsResponse.RadioBox) getFieldResponse()).getRadioGroupName()) && getFieldResponse().getOrder() == document.getRadioBoxes().get(i).getOrder()) {
                    document.getRadioBoxes().get(i).setChecked(false);
                    document.getRadioBoxes().get(i).setValue("false");
                    document.getRadioBoxes().get(i).setEdited(true);
                }
            }
        }
    }

    /**
     * Matches by document and group name but not by order, so every box of the group is
     * recoloured. The highlight colours are used when this field's order equals the selected
     * signer's order. This requires the activity to be a DraftViewer.
     */
    private void setAssignedAllRadioButtonInUI(int page) {
        BaseDocumentFieldFragment fragment = (BaseDocumentFieldFragment) activity.getPagerAdapter().getExistingFragment(page);
        if (fragment != null) {
            RelativeLayout fieldContainer = fragment.getFieldContainer();
            if (fieldContainer != null) {
                for (int i = 0; i < fieldContainer.getChildCount(); i++) {
                    if (fieldContainer.getChildAt(i) instanceof RadioBoxDragView) {
                        RadioBoxDragView field = ((RadioBoxDragView) fieldContainer.getChildAt(i));
                        if ((field.getFieldResponse().getDocumentID().equalsIgnoreCase(getFieldResponse().getDocumentID()))
                                && ((GetDocumentFieldsResponse.RadioBox) field.getFieldResponse()).getRadioGroupName().equals(((GetDocumentFieldsResponse.RadioBox) getFieldResponse()).getRadioGroupName())) {
                            if (getFieldResponse().getOrder() == ((DraftViewer) activity).getSelectedUser().getOrder()) {
                                field.setIcon(SessionManager.getFooterColor(), SessionManager.getPrimaryColor());
                            } else {
                                field.setIcon(ContextCompat.getColor(activity, ColorResources.FIELD_TINT), Color.WHITE);
                            }
                            // The marker follows this field's validation rule, not the rule of
                            // each matched box, so the whole group shows or hides it together.
                            if ((((GetDocumentFieldsResponse.RadioBox) getFieldResponse()).getValidationRule() != null) && (((GetDocumentFieldsResponse.RadioBox) getFieldResponse()).getValidationRule().equalsIgnoreCase("mandatory"))) {
                                field.showRequiredMarker();
                            } else {
                                field.hideRequiredMarker();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes this field back into the document's list. The loop finds this field's position by
     * field name and document ID. It also copies this field's order and validation rule onto every
     * box in the same group, so these settings stay uniform across the group.
     */
    @Override
    public void onDetach() {
        int index = 0;
        GetDocumentFieldsResponse document = activity.getFieldsByDocument().get(fieldResponse.getDocumentID());
        if ((document != null) && (!document.getRadioBoxes().isEmpty())) {
            for (int i = 0; i < document.getRadioBoxes().size(); i++) {
                if (document.getRadioBoxes().get(i).getFieldName().equalsIgnoreCase(getFieldResponse().getFieldName()) && document.getRadioBoxes().get(i).getDocumentID().equalsIgnoreCase(getFieldResponse().getDocumentID())) {
                    index = i;
                }
                if (document.getRadioBoxes().get(i).getRadioGroupName().equalsIgnoreCase(((GetDocumentFieldsResponse.RadioBox) getFieldResponse()).getRadioGroupName()) && document.getRadioBoxes().get(i).getDocumentID().equalsIgnoreCase(getFieldResponse().getDocumentID())) {
                    document.getRadioBoxes().get(i).setOrder(getFieldResponse().getOrder());
                    document.getRadioBoxes().get(i).setValidationRule(((GetDocumentFieldsResponse.RadioBox) getFieldResponse()).getValidationRule());
                }
            }
        }
        // Removing and then inserting at the same index replaces the entry with this field's own
        // model object.
        if (!activity.getFieldsByDocument().get(getFieldResponse().getDocumentID()).getRadioBoxes().isEmpty()) {
            activity.getFieldsByDocument().get(getFieldResponse().getDocumentID()).getRadioBoxes().remove(index);
            activity.getFieldsByDocument().get(getFieldResponse().getDocumentID()).getRadioBoxes().add(index, (GetDocumentFieldsResponse.RadioBox) getFieldResponse());
        }
    }

    /**
     * Sets the three layers: border stroked with strokeColor, button background in the fixed field
     * tint, and selection layer in tint.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setIcon(int tint, int strokeColor) {
        if ((getCompoundButton() == null) || (selectionView == null) || (backgroundView == null)) {
            return;
        }
        backgroundView.setBackground(BitmapUtils.getTintedDrawable(activity, DrawableResources.RADIO_BORDER, strokeColor));
        getCompoundButton().setBackground(BitmapUtils.getTintedDrawable(activity, DrawableResources.RADIO_BUTTON_BACKGROUND, ContextCompat.getColor(activity, ColorResources.FIELD_TINT)));
        selectionView.setBackground(BitmapUtils.getTintedDrawable(activity, DrawableResources.RADIO_SELECTION, tint));
    }

    /**
     * Builds a request for a new radio box. It is always unchecked, carries this field's
     * validation rule and the current size and position, and is assigned to the DraftViewer's
     * selected signer.
     */
    public AddFieldRadioBoxRequest createAddRequest(int pageNo) {
        AddFieldRadioBoxRequest addRadioBoxes = new AddFieldRadioBoxRequest();
        addRadioBoxes.setOrder((((DraftViewer) activity).getSelectedUser().getOrder()));
        addRadioBoxes.setPageNo(pageNo);
        addRadioBoxes.setValue("false");
        addRadioBoxes.setValidationRule(((GetDocumentFieldsResponse.RadioBox) getFieldResponse()).getValidationRule());
        // The group name is built from the signer order, then resolved. For example, order 2 gives
        // "Default Group 2" before resolveLabel runs.
        addRadioBoxes.setRadioGroupName(activity.getFieldStore().resolveLabel("Default Group " + addRadioBoxes.getOrder()));
        addRadioBoxes.setDimensions(toDimension());
        return addRadioBoxes;
    }

    /**
     * The field's own Dimension object is changed in place and then sent. The stored response
     * therefore already holds the new position, for example x 120 and y 40, before the request is
     * made.
     */
    @Override
    public UpdateFieldRadioBoxRequest buildUpdateRequest(int mPage, int x, int y, float width, float height) {
        UpdateFieldRadioBoxRequest request = new UpdateFieldRadioBoxRequest();
        Dimension existingDimension = getFieldResponse().getDimensions().getField();
        existingDimension.setX(x);
        existingDimension.setY(y);
        existingDimension.setWidth(width);
        existingDimension.setHeight(height);
        request.setFieldName(getFieldResponse().getFieldName());
        request.setPageNo(mPage);
        request.setDimensions(existingDimension);
        request.setValue(((GetDocumentFieldsResponse.RadioBox) getFieldResponse()).getValue());
        request.setValidationRule(((GetDocumentFieldsResponse.RadioBox) getFieldResponse()).getValidationRule());
        request.setRadioGroupName(((GetDocumentFieldsResponse.RadioBox) getFieldResponse()).getRadioGroupName());
        return request;
    }

    /**
     * Does nothing unless the field is active. The group is cleared before the toggle. The toggle
     * reads the button after that clearing, and the model writes come after both steps, so this
     * field's own value is the last one written to the shared model objects.
     */
    @Override
    public void onTap(View view) {
        if (isActive()) {
            uncheckRadioGroup();
            if (getCompoundButton().isChecked()) {
                getCompoundButton().setChecked(false);
            } else {
                getCompoundButton().setChecked(true);
            }
            if (fieldResponse != null) {
                ((GetDocumentFieldsResponse.RadioBox) getFieldResponse()).setValue(String.valueOf(getCompoundButton().isChecked()));
                ((GetDocumentFieldsResponse.RadioBox) getFieldResponse()).setChecked(getCompoundButton().isChecked());
                ((GetDocumentFieldsResponse.RadioBox) getFieldResponse()).setEdited(true);
                activity.setFormFieldEdited(true);
            }
            // Pushes the updated model and the group-wide order and validation rule into the
            // document list.
            onDetach();
            if (activity instanceof PendingViewer) {
                ((PendingViewer) activity).checkConnectionForMenu();
            }
        }
    }

    /**
     * Registers the same model object in two indexes: the document map, keyed by document ID, and
     * the viewer-page map, keyed by package index. A later change to the object shows in both.
     */
    @Override
    public void bindFieldResponse(GetDocumentFieldsResponse.FieldResponse fieldResponse) {
        // Expects the document map to already hold an entry for this document ID.
        GetDocumentFieldsResponse document = activity.getFieldsByDocument().get(fieldResponse.getDocumentID());
        document.getRadioBoxes().add(((GetDocumentFieldsResponse.RadioBox) fieldResponse));
        activity.getFieldsByDocument().put(fieldResponse.getDocumentID(), document);
        currentPageFields.getRadioBoxes().add(((GetDocumentFieldsResponse.RadioBox) fieldResponse));
        activity.getViewerPages().put(fieldResponse.getPackageIndex(), currentPageFields);
    }

    /**
     * Removes this field's model from both indexes. The document entry is matched by order and
     * field name, and the page entry by document ID and field name.
     */
    @Override
    public void onResize() {
        int index = 0;
        GetDocumentFieldsResponse document = activity.getFieldsByDocument().get(fieldResponse.getDocumentID());
        if ((document != null) && (!document.getRadioBoxes().isEmpty())) {
            for (int i = 0; i < document.getRadioBoxes().size(); i++) {
                if (document.getRadioBoxes().get(i).getOrder() == fieldResponse.getOrder() && document.getRadioBoxes().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                    index = i;
                }
            }
            document.getRadioBoxes().remove(index);
            activity.getFieldsByDocument().put(fieldResponse.getDocumentID(), document);
        }
        GetDocumentFieldsResponse page = activity.getViewerPages().get(fieldResponse.getPackageIndex());
        if ((page != null) && (!page.getRadioBoxes().isEmpty())) {
            index = 0;
            for (int i = 0; i < page.getRadioBoxes().size(); i++) {
                if (page.getRadioBoxes().get(i).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID()) && page.getRadioBoxes().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                    index = i;
                }
            }
            page.getRadioBoxes().remove(index);
            activity.getViewerPages().put(fieldResponse.getPackageIndex(), page);
        }
    }

    /**
     * Moves touch handling from the container to the button, so drags on the container stop and
     * taps on the button still reach onTap.
     */
    @Override
    public void onStyleUpdated() {
        if (getCompoundButton() == null) {
            return;
        }
        getCompoundButton().setOnTouchListener(this);
        setOnTouchListener(null);
    }

    @Override
    public CompoundButton getCompoundButton() {
        return compoundButton;
    }

    /**
     * Recolours the group across the same three-page window that uncheckRadioGroup uses.
     */
    @Override
    public void onDragStart() {
        int currentPageIndex = activity.getCurrentPageIndex();
        setAssignedAllRadioButtonInUI(currentPageIndex);
        if (currentPageIndex == 0) {
            setAssignedAllRadioButtonInUI(currentPageIndex + 1);//next page
            setAssignedAllRadioButtonInUI(currentPageIndex + 2); //next next page
        } else if (currentPageIndex == activity.getPageCount() - 1) {
            setAssignedAllRadioButtonInUI(currentPageIndex - 1);//previous page
            setAssignedAllRadioButtonInUI(currentPageIndex - 2); //previous previous page
        } else {
            setAssignedAllRadioButtonInUI(currentPageIndex - 1); //previous page
            setAssignedAllRadioButtonInUI(currentPageIndex + 1);//next page
        }
    }

    /**
     * The null check skips the recolouring when the layers do not exist yet, but the field is
     * still marked active.
     */
    @Override
    protected void applyActiveStyle() {
        if (backgroundView != null) {
            setIcon(SessionManager.getFooterColor(), SessionManager.getPrimaryColor());
        }
        active = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for every action except release keeps those events from the button's own
        // handling. The field changes only through onTap, once per release.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;

        }
        onTap(v);
        return false;
    }

    // The given height is ignored; the holder height follows its width.
    @Override
    public void setHolderHeight(int holderHeight) {
        this.holderHeight = holderWidth;
    }

    /**
     * Greys out the field, hides the required marker and hands touches to the button through
     * onStyleUpdated.
     */
    @Override
    public void applyDisabledStyle() {
        if (backgroundView != null) {
            setIcon(SessionManager.getAccentColor(), ContextCompat.getColor(activity, ColorResources.DISABLED_STROKE));
        }
        if (requiredMarker != null) {
            requiredMarker.setVisibility(View.GONE);
        }
        active = false;
        onStyleUpdated();
    }

    @Override
    protected void showRequiredMarker() {
        // Shown only for draft or pending packages, on an active field whose rule is "mandatory"
        // (ignoring case). The marker is created once, pinned to the top-right corner, and only
        // made visible again on later calls.
        if (((activity.getStatus() == PackageStatus.DRAFT) || (activity.getStatus() == PackageStatus.PENDING)) && (isActive()) && (((GetDocumentFieldsResponse.RadioBox) getFieldResponse()).getValidationRule() != null) && (((GetDocumentFieldsResponse.RadioBox) getFieldResponse()).getValidationRule().equalsIgnoreCase("mandatory"))) {
            if (requiredMarker == null) {
                requiredMarker = new TextView(activity);
                requiredMarker.setId(89);
                requiredMarker.setText("*");
                requiredMarker.setTextColor(SessionManager.getBorderColor());
                requiredMarker.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DimenIds.REQUIRED_MARKER_TEXT_SIZE));
                requiredMarker.setPadding(0, 1, (int) getResources().getDimension(DimenIds.REQUIRED_MARKER_PADDING), 0);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                requiredMarker.setLayoutParams(layoutParams);
                addView(requiredMarker);
            } else {
                requiredMarker.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same as the first constructor, but with no page passed to the superclass.
     */
    public RadioBoxDragView(BaseSigningActivity activity, DragScaleManager dragScaleManager, GetDocumentFieldsResponse.FieldResponse fieldResponse, Bitmap documentThumb) {
        super(activity, dragScaleManager, fieldResponse, documentThumb);
        initViews();
        showRequiredMarker();
    }

}
