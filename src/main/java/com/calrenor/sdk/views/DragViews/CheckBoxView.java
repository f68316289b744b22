/*
 * Shows a document field as a check box that can be placed, resized and toggled on a page, and
 * keeps the activity's shared field lists in step with it. The holder stacks three full-size
 * layers: a colored background, a tinted highlight and the CheckBox itself. A tap arrives through
 * either the drag manager's click callback or a direct touch on the button, toggles the value and
 * then writes it back through onDetach. The per-document lists are keyed by document ID and the
 * per-page lists by package index. The same lists are what bindFieldResponse appends to and
 * onResize removes from.
 */
package com.calrenor.sdk.views.DragViews;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrenor.common.DrawableResources;
import com.calrenor.common.ColorResources;
import com.calrenor.common.DimenIds;
import com.calrenor.common.PackageStatus;
import com.calrenor.common.progress.ClickListener;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.appstate.SessionManager;
import com.calrenor.sdk.activities.BaseSigningActivity;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.v3.common.Dimension;
import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldCheckBoxRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldCheckBoxRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;

/**
 * Acts as its own click listener for the drag manager and its own touch listener for the check box
 * button, so both paths end in onTap.
 */
public class CheckBoxView extends StatusFieldView implements ClickListener, View.OnTouchListener {
	/**
	 * Full-size layer whose solid color is the field's background; setIcon recolors it for the
	 * active and disabled styles.
	 */
	private View backgroundView;
	/**
	 * Full-size layer above the background that carries the highlight drawable, tinted with the
	 * icon color in setIcon.
	 */
	private View highlightView;
	/**
	 * The real check box; its checked state is the value that onTap toggles and onDetach copies
	 * into the shared lists.
	 */
	private CheckBox checkBox;

	public CheckBoxView(BaseSigningActivity activity, DragScaleManager dragScaleManager,
			GetDocumentFieldsResponse.FieldResponse fieldResponse, Page page, Bitmap backgroundBitmap) {
		super(activity, dragScaleManager, fieldResponse, page, backgroundBitmap);
		initViews();
		// Runs after initViews, whose last step applies the status style; the marker check reads
		// isActive(), the flag that the active and disabled styles set.
		showRequiredMarker();
	}

	public CheckBoxView(BaseSigningActivity activity, DragScaleManager dragScaleManager,
			GetDocumentFieldsResponse.FieldResponse fieldResponse, Bitmap backgroundBitmap) {
		super(activity, dragScaleManager, fieldResponse, backgroundBitmap);
		initViews();
		showRequiredMarker();
	}

	private void initViews() {
		checkBox = new CheckBox(activity);
		RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		checkBoxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		getCompoundButton().setLayoutParams(checkBoxParams);
		// The boolean checked flag is copied into the string value as "true" or "false", so an
		// update request built later (see buildUpdateRequest) sends a value that matches the box.
		if (((GetDocumentFieldsResponse.CheckBox) getFieldResponse()).isChecked()) {
			checkBox.setChecked(true);
			((GetDocumentFieldsResponse.CheckBox) getFieldResponse()).setValue("true");
		} else {
			checkBox.setChecked(false);
			((GetDocumentFieldsResponse.CheckBox) getFieldResponse()).setValue("false");
		}

		backgroundView = new View(activity);
		RelativeLayout.LayoutParams backGroundViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		backGroundViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		backgroundView.setBackgroundColor(Color.WHITE);
		backgroundView.setLayoutParams(backGroundViewParams);

		highlightView = new View(activity);
		RelativeLayout.LayoutParams checkBoxOutlineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		checkBoxOutlineParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		highlightView.setLayoutParams(checkBoxOutlineParams);

		// Children are drawn in the order they are added, so the check box sits on top of the
		// highlight, which sits on top of the background.
		getHolderView().addView(backgroundView);
		getHolderView().addView(highlightView);
		getHolderView().addView(checkBox);

        // Registers both tap paths: the drag manager reports clicks on the field, and the button's
        // own touches go to onTouch.
        getDragScaleManager().setClickListener(this);
        getCompoundButton().setOnTouchListener(this);
        applyStatusStyle();
	}

	/**
	 * Copies the button's checked state into the matching entry of the current page list, then
	 * replaces the matching entry of the document list with this view's response. Matching uses
	 * field name and document ID, ignoring case. If no entry matches, index 0 stays selected.
	 */
	@Override
	public void onDetach() {
        int pageIndex = 0;
        if (getCurrentPageFields() != null) {
            for (int index = 0; index < getCurrentPageFields().getCheckBoxes().size(); ++index) {
                if (this.fieldResponse.getFieldName().equalsIgnoreCase(getCurrentPageFields().getCheckBoxes().get(index).getFieldName()) &&
                        this.fieldResponse.getDocumentID().equalsIgnoreCase(getCurrentPageFields().getCheckBoxes().get(index).getDocumentID())) {
                    pageIndex = index;
                    break;
                }
            }
        }
        getCurrentPageFields().getCheckBoxes().get(pageIndex).setValue(
                String.valueOf(getCompoundButton().isChecked()));

        getCurrentPageFields().getCheckBoxes().get(pageIndex).setChecked(
        		getCompoundButton().isChecked());

        getCurrentPageFields().getCheckBoxes().get(pageIndex).setEdited(true);

		GetDocumentFieldsResponse documentFields = activity.getFieldsByDocument().get(this.fieldResponse.getDocumentID());

		int listIndex = 0;
		if (documentFields != null && !documentFields.getCheckBoxes().isEmpty()) {
			for(int index = 0; index < documentFields.getCheckBoxes().size(); ++index) {
				if (documentFields.getCheckBoxes().get(index).getFieldName().equalsIgnoreCase(this.fieldResponse.getFieldName()) &&
						documentFields.getCheckBoxes().get(index).getDocumentID().equalsIgnoreCase(this.fieldResponse.getDocumentID())) {
					listIndex = index;
					break;
				}
			}
		}

		// Remove-then-insert at the same index puts this view's own response object in the
		// document list, so later edits through this view are what the list holds.
		if (!activity.getFieldsByDocument().get(this.fieldResponse.getDocumentID()).getCheckBoxes().isEmpty()) {
			activity.getFieldsByDocument().get(this.fieldResponse.getDocumentID()).getCheckBoxes().remove(listIndex);
			activity.getFieldsByDocument().get(this.fieldResponse.getDocumentID()).getCheckBoxes().add(listIndex,
					(GetDocumentFieldsResponse.CheckBox) this.fieldResponse);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void setIcon(int iconColor, int backgroundColor) {
		if (getCompoundButton() != null && backgroundView != null && highlightView != null) {
			backgroundView.setBackgroundColor(backgroundColor);
			getCompoundButton().setBackground(BitmapUtils.getTintedDrawable(activity,
                    DrawableResources.checkbox_background, ContextCompat.getColor(activity, ColorResources.checkbox_tint)));
			getCompoundButton().setButtonDrawable(null);
			highlightView.setBackground(BitmapUtils.getTintedDrawable(activity,
                    DrawableResources.checkbox_highlight, iconColor));
		}
	}

	/**
	 * The activity must be a DraftViewer, since the signing order comes from its selected user. A
	 * new box always starts with the value "false".
	 */
	public AddFieldCheckBoxRequest createAddRequest(int pageNo) {
		AddFieldCheckBoxRequest addRequest = new AddFieldCheckBoxRequest();
		addRequest.setOrder(((DraftViewer) activity).getSelectedUser().getOrder());
		addRequest.setPageNo(pageNo);
		addRequest.setValidationRule(((GetDocumentFieldsResponse.CheckBox) getFieldResponse()).getValidationRule());
		addRequest.setValue("false");
		addRequest.setDimensions(toDimension());
		return addRequest;
	}

	@Override
	public UpdateFieldCheckBoxRequest buildUpdateRequest(int pageNo, int x, int y, float scaledWidth, float scaledHeight) {

		// The Dimension taken from the response gets the new x, y, width and height before it is
		// sent, and the value is the "true"/"false" string kept by initViews and onTap.
		UpdateFieldCheckBoxRequest updateRequest = new UpdateFieldCheckBoxRequest();
		Dimension dimension = getFieldResponse().getDimensions().getField();
		dimension.setX(x);
		dimension.setY(y);
		dimension.setWidth(scaledWidth);
		dimension.setHeight(scaledHeight);
		updateRequest.setFieldName(getFieldResponse().getFieldName());
		updateRequest.setPageNo(pageNo);
		updateRequest.setDimensions(dimension);
		updateRequest.setValue(((GetDocumentFieldsResponse.CheckBox) getFieldResponse()).getValue());
		return updateRequest;
	}

	@Override
	public void bindFieldResponse(GetDocumentFieldsResponse.FieldResponse fieldResponse) {
        // Appends the response to the document's check box list and to the current page's list,
        // then stores both back under the document ID and the package index.
        GetDocumentFieldsResponse documentFields = this.activity.getFieldsByDocument().get(fieldResponse.getDocumentID());
        documentFields.getCheckBoxes().add((GetDocumentFieldsResponse.CheckBox) fieldResponse);
        this.activity.getFieldsByDocument().put(fieldResponse.getDocumentID(), documentFields);

        this.currentPageFields.getCheckBoxes().add((GetDocumentFieldsResponse.CheckBox) fieldResponse);
        this.activity.getViewerPages().put(fieldResponse.getPackageIndex(), this.currentPageFields);
	}

    @Override
    public void onResize() {
		// Removes this field from both shared lists. In the document list an entry matches on
		// order and field name; the loop has no break, so the last match is removed, and listIndex
		// stays -1 when nothing matches.
		GetDocumentFieldsResponse documentFields = this.activity.getFieldsByDocument().get(this.fieldResponse.getDocumentID());

		int listIndex = -1;

		if (documentFields != null && !documentFields.getCheckBoxes().isEmpty()) {
			for(int index = 0; index < documentFields.getCheckBoxes().size(); ++index) {
				if (documentFields.getCheckBoxes().get(index).getOrder() == this.fieldResponse.getOrder() &&
						documentFields.getCheckBoxes().get(index).getFieldName().equalsIgnoreCase(this.fieldResponse.getFieldName())) {
					listIndex = index;
				}
			}

            if (listIndex >= 0) {
                documentFields.getCheckBoxes().remove(listIndex);
            }
            this.activity.getFieldsByDocument().put(this.fieldResponse.getDocumentID(), documentFields);
		}

        GetDocumentFieldsResponse pageFields = this.activity.getViewerPages().get(this.fieldResponse.getPackageIndex());
        if (pageFields != null && !pageFields.getCheckBoxes().isEmpty()) {
            listIndex = 0;
            // Matches on document ID and field name without a break, so the last match is the one
            // removed.
            for(int index = 0; index < pageFields.getCheckBoxes().size(); ++index) {
                if (pageFields.getCheckBoxes().get(index).getDocumentID().equalsIgnoreCase(this.fieldResponse.getDocumentID()) &&
                        pageFields.getCheckBoxes().get(index).getFieldName().equalsIgnoreCase(this.fieldResponse.getFieldName())) {
                    listIndex = index;
                }
            }

            pageFields.getCheckBoxes().remove(listIndex);
            this.activity.getViewerPages().put(this.fieldResponse.getPackageIndex(), pageFields);
        }
    }

    @Override
    public void onStyleUpdated() {
		// Moves touch handling onto the button and clears any touch listener on this container
		// view.
		if (getCompoundButton() != null) {
			getCompoundButton().setOnTouchListener(this);
			setOnTouchListener(null);
		}
    }

    @Override
    public CompoundButton getCompoundButton() {
        return checkBox;
    }

    @Override
    public void onDragStart() {
		// The marker is shown only for the rule "mandatory" (any case); a null or other rule hides
		// it.
		if (((GetDocumentFieldsResponse.CheckBox) getFieldResponse()).getValidationRule() != null &&
				((GetDocumentFieldsResponse.CheckBox) getFieldResponse()).getValidationRule().equalsIgnoreCase("mandatory")) {
			showRequiredMarker();
		} else {
			hideRequiredMarker();
		}
	}

    @Override
    public void onTap(View v) {
        // Taps do nothing while the field is inactive. Otherwise the box is flipped, the response
        // and the activity are marked edited, and onDetach pushes the new state into the shared
        // lists.
        if (isActive()) {
            if (getCompoundButton().isChecked()) {
                getCompoundButton().setChecked(false);
                ((GetDocumentFieldsResponse.CheckBox) getFieldResponse()).setValue("false");
            } else {
                getCompoundButton().setChecked(true);
                ((GetDocumentFieldsResponse.CheckBox) getFieldResponse()).setValue("true");
            }

            if (this.fieldResponse != null) {
                ((GetDocumentFieldsResponse.CheckBox) getFieldResponse()).setValue(String.valueOf(getCompoundButton().isChecked()));
                ((GetDocumentFieldsResponse.CheckBox) getFieldResponse()).setEdited(true);
                activity.setFormFieldEdited(true);
            }
            // Runs after the value changes, so both shared lists receive the toggled state rather
            // than the old one.
            onDetach();

            // Only a PendingViewer gets its menu refreshed after the change.
            if (activity instanceof PendingViewer) {
                ((PendingViewer) activity).checkConnectionForMenu();
            }
        }
    }

    @Override
    protected void applyActiveStyle() {
        if (backgroundView != null) {
            // The footer color tints the highlight and the primary color fills the background.
            setIcon(SessionManager.getFooterColor(), SessionManager.getPrimaryColor());
        }
        this.active = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_UP triggers onTap and returns false. Every other action returns true and is
        // consumed, so the button's own handling never sees the press, and the toggle comes only
        // from onTap.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                onTap(v);
                break;
            default:
                return true;
        }

        return false;
    }

    @Override
    public void setHolderHeight(int width) {
        this.holderHeight = holderWidth;
    }

	@Override
	public void applyDisabledStyle() {
		// The accent color tints the highlight over the disabled-field background color; the
		// marker is hidden and touch handling is reset.
		if (backgroundView != null) {
			setIcon(SessionManager.getAccentColor(),
					ContextCompat.getColor(activity, ColorResources.disabled_field_background));
		}

		if (requiredMarker != null) {
			requiredMarker.setVisibility(View.GONE);
		}
		active = false;
        onStyleUpdated();
	}

	@Override
	protected void showRequiredMarker() {
		// The marker appears only in the DRAFT or PENDING status, on an active field with the rule
		// "mandatory". It is created once and pinned to the top-right with right padding; later
		// calls only make it visible again.
		if ((activity.getStatus() == PackageStatus.DRAFT || activity.getStatus() == PackageStatus.PENDING) &&
				isActive() && ((GetDocumentFieldsResponse.CheckBox) getFieldResponse()).getValidationRule() != null &&
				((GetDocumentFieldsResponse.CheckBox) getFieldResponse()).getValidationRule().equalsIgnoreCase("mandatory")) {
			if (requiredMarker == null) {
				requiredMarker = new TextView(activity);
				requiredMarker.setId(Integer.valueOf(89));
				requiredMarker.setText("*");
				requiredMarker.setTextColor(SessionManager.getBorderColor());
				requiredMarker.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(DimenIds.required_marker_text_size));
				requiredMarker.setPadding(0, 0, (int) getResources().getDimension(DimenIds.required_marker_padding), 0);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				requiredMarker.setLayoutParams(params);
				addView(requiredMarker);
			} else {
				requiredMarker.setVisibility(View.VISIBLE);
			}
		}
	}
}
