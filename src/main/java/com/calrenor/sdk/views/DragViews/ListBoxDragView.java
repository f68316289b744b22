/*
 * Displays a list-box form field as a single line of its current value beside a scaled dropdown
 * arrow. While the view is active, a tap opens a dialog that lets the user pick a new value from
 * the field's choices. The constructor builds the arrow first so the value text can be placed to
 * its left, and adds a required marker when the validation rule is mandatory. Picking an item
 * writes it to the label and to the ListBox response, and flags the form as edited. onDetach then
 * puts that response back into the activity's fields-by-document list at its matching position.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.common.DimenIds;
import com.calrenor.common.DrawableResources;
import com.calrenor.common.ViewIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.BaseSigningActivity;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;

/**
 * The type List box drag view.
 */
public class ListBoxDragView extends DragFieldView {

    private TextView valueView;
    private ListView listView;

    /**
     * Instantiates a new List box drag view.
     *
     * @param activity             the activity
     * @param dragScaleManager     the drag scale managers
     * @param fieldResponse        the field response
     * @param dragFieldContentView the page bitmap
     */
    public ListBoxDragView(BaseSigningActivity activity, DragScaleManager dragScaleManager, GetDocumentFieldsResponse.FieldResponse fieldResponse, Bitmap dragFieldContentView) {
        super(activity, dragScaleManager, fieldResponse, dragFieldContentView);
        setupValueView();
        // The cast needs the response to be a FormField. The comparison ignores case, so both
        // "MANDATORY" and "mandatory" show the marker.
        if (((GetDocumentFieldsResponse.FormField) getFieldResponse()).getValidationRule().equalsIgnoreCase("mandatory")) {
            showRequiredMarker();
        }
    }

    private ImageView createDropIcon() {
        ImageView valueView = new ImageView(activity);
        Bitmap bitmap = BitmapUtils.loadDrawableAsBitmap(activity, DrawableResources.dropdownArrow);
        // The arrow size is scaled separately for width and height with computeScaledValue. Each
        // axis maps the page dimension from the field's dimensions onto the page bitmap's matching
        // pixel dimension.
        bitmap = Bitmap.createScaledBitmap(bitmap, BitmapUtils.computeScaledValue(12.0, fieldResponse.getDimensions().getPage().getWidth(), this.pageBitmap.getWidth()), BitmapUtils.computeScaledValue(12.0, fieldResponse.getDimensions().getPage().getHeight(), this.pageBitmap.getHeight()), true);
        valueView.setImageBitmap(bitmap);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // The right margin is given as 2 dp and turned into pixels for the current screen density.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, activity.getResources().getDisplayMetrics());
        params.rightMargin = margin;
        valueView.setLayoutParams(params);
        getHolderView().addView(valueView);
        // The id lets setupValueView place the text LEFT_OF the arrow. The rule reads this id, so
        // the arrow must exist before that rule is built.
        valueView.setId(ViewIds.dropIcon);
        return valueView;
    }

    private void setupValueView() {
        valueView = new TextView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Calling createDropIcon here adds the arrow to the holder before the text view is added,
        // and returns it so its id can anchor the rule.
        params.addRule(RelativeLayout.LEFT_OF, createDropIcon().getId());
        valueView.setLayoutParams(params);
        valueView.setPadding(6, 0, 1, 0);
        valueView.setTextColor(Color.BLACK);
        // The size is read from resources as a dimension and applied in raw pixels, so it is not
        // scaled a second time.
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DimenIds.textSize));
        valueView.setGravity(Gravity.CENTER);
        valueView.setSingleLine(true);
        valueView.setEllipsize(TextUtils.TruncateAt.END);

        // The initial text is the value already stored on the ListBox response.
        valueView.setText(((GetDocumentFieldsResponse.ListBox)getFieldResponse()).getValue());

        // The whole holder, not just the text, opens the dialog, and only while the view is
        // active.
        getHolderView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isActive()) {
                    showChoiceDialog();
                }
            }
        });
        getHolderView().addView(valueView);
    }

    private void showChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The items come from getChoices(), and the chosen index is looked up in that same array.
        // The label and the stored value therefore always get the same string.
        builder.setItems(((GetDocumentFieldsResponse.ListBox)getFieldResponse()).getChoices(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                valueView.setText(((GetDocumentFieldsResponse.ListBox)getFieldResponse()).getChoices()[which]);
                ((GetDocumentFieldsResponse.ListBox)getFieldResponse()).setValue(((GetDocumentFieldsResponse.ListBox)getFieldResponse()).getChoices()[which]);
                // Sets the activity's edited flag. InitialDragView reads this flag and passes it
                // to PackageSigner as key_form_fields_edited.
                activity.setFormFieldEdited(true);
            }
        });
        builder.create().show();
    }


    @Override
    public void bindFieldResponse(GetDocumentFieldsResponse.FieldResponse fieldResponse) {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onResize() {

    }

    @Override
    public void onStyleUpdated() {

    }

    @Override
    public void onDragStart() {

    }

    @Override
    public UpdateFieldRequest buildUpdateRequest(int x, int y, int order, float xOffset, float yOffset) {
        return null;
    }

    @Override
    public void onDragEnd() {

    }

    @Override
    public void onDetach() {
        // Finds the first list box whose field name matches, ignoring case, and swaps this view's
        // response in at that index, so the selected value is stored in the document's list. The
        // document ID must map to a response, because the list is read again here without a null
        // check.
        int removeIndex=0;
        GetDocumentFieldsResponse documentFields = activity.getFieldsByDocument().get(fieldResponse.getDocumentID());
        if(documentFields!=null&&!documentFields.getListBoxes().isEmpty()) {
            for (int i = 0; i < documentFields.getListBoxes().size(); i++) {
                if (documentFields.getListBoxes().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                    removeIndex = i;
                    break;
                }
            }
        }
        activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getListBoxes().remove(removeIndex);
        activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getListBoxes().add(removeIndex, (GetDocumentFieldsResponse.ListBox) fieldResponse);
    }

    /**
     * Gets list view.
     *
     * @return the list view
     */
    public ListView getListView(){
        return listView;
    }
}
