/*
 * Feeds a document spinner that shows document names. The closed view and the open list inflate
 * the same layout and repaint it on every bind with the header colour and the secondary colour
 * from `SessionManager`. In the closed view the dropdown icon is hidden. In the open list the icon
 * is tinted to match the text. There is no view holder, so each bind looks the child views up
 * again.
 */
package com.calrenor.adapters2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrenor.common.LayoutIds;
import com.calrenor.common.ViewIds;
import com.calrenor.appstate.SessionManager;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.BaseActivity;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;

import java.util.ArrayList;

public class DocumentSpinnerAdapter extends ArrayAdapter<GetWorkflowDetailsResponse.Documents> {

    private ArrayList<GetWorkflowDetailsResponse.Documents> documents;
    private BaseActivity activity;
    /**
     * Overwritten by every `getView` and `getDropDownView` call, so they hold only the views of
     * the row bound last. They are only used inside the call that sets them.
     */
    private ImageView iconView;
    private TextView textView;

    public DocumentSpinnerAdapter(BaseActivity activity, ArrayList<GetWorkflowDetailsResponse.Documents> docs) {
        super(activity, LayoutIds.document_spinner_item, docs);
        documents = docs;
        this.activity = activity;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so an id is stable only while the list order stays the
        // same.
        return position;
    }

    @Override
    public GetWorkflowDetailsResponse.Documents getItem(int position) {
        // Reads the `documents` field directly. This is the same list given to super, so items and
        // count agree.
        return documents.get(position);
    }

    @Override
    public int getCount() {
        return documents.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(LayoutIds.document_spinner_item, parent, false);
        }

        // The background is repainted on every bind, so a recycled view picks up the current
        // header colour.
        convertView.findViewById(ViewIds.spinner_background).setBackgroundColor(SessionManager.getHeaderColor());

        iconView = (ImageView) convertView.findViewById(ViewIds.dropdown_icon);
        textView = convertView.findViewById(ViewIds.document_name);
        textView.setTextColor(SessionManager.getSecondaryColor());

        // The icon is tinted with the same secondary colour as the text so the two match in each
        // dropdown row.
        BitmapUtils.setBackgroundTint(iconView, SessionManager.getSecondaryColor(), activity);

        textView.setText(documents.get(position).getDocumentName());

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(LayoutIds.document_spinner_item, parent, false);
        }

        convertView.findViewById(ViewIds.spinner_background).setBackgroundColor(SessionManager.getHeaderColor());

        iconView = (ImageView) convertView.findViewById(ViewIds.dropdown_icon);
        textView = convertView.findViewById(ViewIds.document_name);

        // The closed spinner shows only the name: the icon is set to GONE here.
        iconView.setVisibility(View.GONE);

        textView.setText(documents.get(position).getDocumentName());
        textView.setTextColor(SessionManager.getSecondaryColor());

        return convertView;

    }

}
