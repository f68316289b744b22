/*
 * Shows a dropdown form field as a single-line text of the current value, next to a small arrow
 * that is scaled to the page. A click on the holder of an active field opens a list dialog of the
 * field's choices. Picking a choice updates the text and the response value, flags the activity as
 * edited and writes the response back into the document's dropdown list. Releasing the field hides
 * the resize handles and ending a drag shows them, but only for fields that are not embedded;
 * embedded fields refresh a style instead.
 */
package com.calrenor.sdk.views.DragViews;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.common.DimenIds;
import com.calrenor.common.DrawableResources;
import com.calrenor.common.ViewIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.BaseSigningActivity;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;

public class DropdownView extends DragFieldView {
	private TextView valueView;

	public DropdownView(BaseSigningActivity activity, DragScaleManager dragScaleManager,
			GetDocumentFieldsResponse.FieldResponse fieldResponse, Bitmap backgroundBitmap) {
		super(activity, dragScaleManager, fieldResponse, backgroundBitmap);
		initView();
		// The marker is requested only when the validation rule is "mandatory", ignoring case.
		if (((GetDocumentFieldsResponse.FormField) getFieldResponse()).getValidationRule().equalsIgnoreCase("mandatory")) {
			showRequiredMarker();
		}

		
	}

	// icon
	private ImageView createArrowIcon()
	{
		// The arrow's width and height are each computed by computeScaledValue from a base of 12,
		// the page dimension from the response, and the matching size of the page bitmap, so the
		// arrow follows the rendered page scale.
		ImageView arrowImageView = new ImageView(activity);
		arrowImageView.setImageBitmap(Bitmap.createScaledBitmap(
				BitmapUtils.loadDrawableAsBitmap(activity, DrawableResources.dropdown_arrow),
				BitmapUtils.computeScaledValue(12.0, fieldResponse.getDimensions().getPage().getWidth(), pageBitmap.getWidth()),
				BitmapUtils.computeScaledValue(12.0, fieldResponse.getDimensions().getPage().getHeight(), pageBitmap.getHeight()),
				true));

		//add params
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		//alignment
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);

		//margins
		params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, activity.getResources()
				.getDisplayMetrics());

		arrowImageView.setLayoutParams(params);
		getHolderView().addView(arrowImageView);
		// The ID is set before returning because initView uses it as the LEFT_OF anchor for the
		// value text.
		arrowImageView.setId(ViewIds.dropdown_arrow);
		
		return arrowImageView;
	}
	
	private void initView() {

		valueView = new TextView(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Creating the arrow here also adds it to the holder before the text; LEFT_OF makes the
		// text end where the arrow begins.
		params.addRule(RelativeLayout.LEFT_OF, createArrowIcon().getId());
		valueView.setLayoutParams(params);
		valueView.setPadding(6, 0, 1, 0);
		valueView.setTextColor(Color.BLACK);

		valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(DimenIds.field_text_size));
		valueView.setGravity(Gravity.CENTER);
		valueView.setSingleLine(true);
		// Long values stay on one line and are cut with an ellipsis at the end.
		valueView.setEllipsize(TextUtils.TruncateAt.END);

		valueView.setText(((GetDocumentFieldsResponse.Dropdown)getFieldResponse()).getValue());
		// The listener is on the whole holder, so a click anywhere on the field opens the choices,
		// but only while the field is active.
		getHolderView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isActive()) {
	     		showChoicesDialog();
				}
			}
		});
		getHolderView().addView(valueView);
	}

	private void showChoicesDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Items come from the same choices array that the callback indexes with which, so the
		// shown label and the stored value are identical.
		builder.setItems(((GetDocumentFieldsResponse.Dropdown)getFieldResponse()).getChoices(), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        // The 'which' argument contains the index position of the selected item
		    	valueView.setText(((GetDocumentFieldsResponse.Dropdown)getFieldResponse()).getChoices()[which]);
		    	((GetDocumentFieldsResponse.Dropdown)getFieldResponse()).setValue(((GetDocumentFieldsResponse.Dropdown)getFieldResponse()).getChoices()[which]);
		    	activity.setFormFieldEdited(true);
		    	// Runs after the new value is stored, so the document list receives the chosen
		    	// value.
		    	onDetach();
		    }
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void bindFieldResponse(GetDocumentFieldsResponse.FieldResponse fieldResponse) {

	}

	@Override
	public void onResize() {

	}

    @Override
    public void onStyleUpdated() {

    }

	@Override
	public void onRelease() {
		// Free-floating fields hide their resize handles; embedded fields only refresh their selection
		// style.
		if(!getFieldResponse().isEmbedded()){
			getDragScaleManager().hideHandles();
		}
		else {
			updateSelectionStyle();
		}
	}

	@Override
	public void onDragStart() {

    }

	@Override
	public UpdateFieldRequest buildUpdateRequest(int pageNo, int x, int y, float scaledWidth, float scaledHeight) {
		return null;
	}

	@Override
	public void onDetach() {
        // Finds the first dropdown in the document whose field name matches, ignoring case, and
        // replaces it with this view's response object. If none matches, index 0 is used.
        GetDocumentFieldsResponse documentFields = this.activity.getFieldsByDocument().get(this.fieldResponse.getDocumentID());

        int listIndex = 0;
        if (documentFields != null && !documentFields.getDropDowns().isEmpty()) {
            for(int index = 0; index < documentFields.getDropDowns().size(); ++index) {
                if (documentFields.getDropDowns().get(index).getFieldName().equalsIgnoreCase(this.fieldResponse.getFieldName())) {
                    listIndex = index;
                    break;
                }
            }
        }

        this.activity.getFieldsByDocument().get(this.fieldResponse.getDocumentID()).getDropDowns().remove(listIndex);
        this.activity.getFieldsByDocument().get(this.fieldResponse.getDocumentID()).getDropDowns().add(listIndex,
                (GetDocumentFieldsResponse.Dropdown) this.fieldResponse);
	}

    public TextView getTextView() {
        return valueView;
    }

    @Override
    public void onDragEnd() {
        // Mirrors onRelease: the handles come back only for fields that are not embedded.
        if (!getFieldResponse().isEmbedded()) {
            // Shows the handles again only for a field that is not embedded; embedded fields
            // refresh their order style instead.
            getDragScaleManager().showHandles();
        }
        else {
            updateOrderStyle();
        }
    }
}
