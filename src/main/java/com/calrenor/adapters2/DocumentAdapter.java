/*
 * Shows workflow documents as rows holding the document name and a colour bar, with one row index
 * highlighted. The highlighted index is fixed when the adapter is built, and `getCount` and
 * `getView` both read the `documents` list passed in.
 */
package com.calrenor.adapters2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrenor.common.LayoutIds;
import com.calrenor.common.ViewIds;
import com.calrenor.appstate.SessionManager;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;

import java.util.ArrayList;

public class DocumentAdapter extends ArrayAdapter<GetWorkflowDetailsResponse.Documents> implements Filterable {

    private ArrayList<GetWorkflowDetailsResponse.Documents> documents;
    private Activity activity;
    /**
     * Set only by the constructor, and nothing here changes it. Any value outside 0..size-1, such
     * as -1, highlights no row.
     */
    private int selectedPosition;

    public DocumentAdapter(Activity activity, ArrayList<GetWorkflowDetailsResponse.Documents> documents,
                           int selectedPos) {
        super(activity, LayoutIds.document_item, documents);
        this.documents = documents;
        this.activity = activity;
        this.selectedPosition = selectedPos;
    }

    @Override
    public int getCount() {
        return documents.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GetWorkflowDetailsResponse.Documents document = documents.get(position);

        DocumentViewHolder viewHolder;

        // Same holder pattern as the other row adapters: inflate and look up the views once, then
        // reuse the holder from the tag.
        if (convertView == null) {
            viewHolder = new DocumentViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(LayoutIds.document_item, parent, false);

            viewHolder.nameView = convertView.findViewById(ViewIds.document_name);
            viewHolder.selectionBar = convertView.findViewById(ViewIds.selection_bar);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DocumentViewHolder) convertView.getTag();
        }

        viewHolder.nameView.setText(document.getDocumentName());

        // Both branches set a colour because a recycled view may carry the highlight from a row
        // drawn earlier.
        if (selectedPosition == position)
            viewHolder.selectionBar.setBackgroundColor(SessionManager
                    .getHighlightColor());
        else
            viewHolder.selectionBar.setBackgroundColor(ContextCompat.getColor(activity,
                    android.R.color.transparent));

        return convertView;
    }


    public static class DocumentViewHolder {
        public TextView nameView;
        public View selectionBar;
    }

}
