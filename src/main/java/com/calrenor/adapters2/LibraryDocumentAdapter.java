/*
 * Shows library documents as selectable rows, with a search filter on the document name and a
 * single highlighted selection. Two lists are kept: allDocuments is the full set the filter always
 * searches, and visibleDocuments is what the rows, getItem and getCount show; both start as the
 * same list. A click passes the document to the Library activity and stores its row index, and
 * publishResults moves that index to the document's new place after each filter run. The context
 * given must be an Activity, and clicks need it to be Library.
 */
package com.calrenor.adapters2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrenor.common.LayoutIds;
import com.calrenor.common.ViewIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.appstate.SessionManager;
import com.calrenor.sdk.activities.Library;
import com.calrenor.sdk.apis.v3.documents.responses.DocumentsFromLibraryResponse;

import java.util.ArrayList;

public class LibraryDocumentAdapter extends ArrayAdapter<DocumentsFromLibraryResponse.LibraryDocuments> implements Filterable{

    private ArrayList<DocumentsFromLibraryResponse.LibraryDocuments> allDocuments;
    private ArrayList<DocumentsFromLibraryResponse.LibraryDocuments> visibleDocuments;
    private Activity activity;
    private DocumentFilter filter;
    /**
     * -1 means nothing is selected. The index follows the selected document when filtering
     * replaces visibleDocuments.
     */
    private int selectedPosition = -1;

    public LibraryDocumentAdapter(Context context, ArrayList<DocumentsFromLibraryResponse.LibraryDocuments> documents) {
        // No list is passed to super, because getItem, getCount and getView are overridden to read
        // visibleDocuments instead.
        super(context, LayoutIds.libraryDocumentItem);
        allDocuments = documents;
        visibleDocuments = documents;
        this.activity = (Activity) context;
    }

    @Override
    public DocumentsFromLibraryResponse.LibraryDocuments getItem(int position) {
        return visibleDocuments.get(position);
    }

    /**
     * Triggers a redraw so the old row loses its highlight and the new one gains it.
     */
    public void setSelectedPosition(int position){
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleDocuments.size();
    }

    @Override
    public Filter getFilter() {
        // Created on first use and then reused, so one filter instance serves all searches.
        if(filter == null){
            filter = new DocumentFilter();
        }

        return filter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DocumentsFromLibraryResponse.LibraryDocuments document = visibleDocuments.get(position);

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(LayoutIds.libraryDocumentItem, parent, false);

            holder.nameView = (TextView) convertView.findViewById(ViewIds.itemTitle);
            holder.templateView = (TextView) convertView.findViewById(ViewIds.itemSubtitle);
            holder.selectedIndicator = convertView.findViewById(ViewIds.selectedIndicator);
            holder.background = convertView.findViewById(ViewIds.itemBackground);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(document.getDocument_name());

        // The subtitle appears only for a non-empty template name. Otherwise it is hidden, which
        // also clears it on a recycled row.
        if(document.getTemplate_name() != null && !document.getTemplate_name().isEmpty()){
            holder.templateView.setText(document.getTemplate_name());
            holder.templateView.setVisibility(View.VISIBLE);
        } else {
            holder.templateView.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, so it captures this row's document and position
        // even when the view is recycled.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Library)activity).setSelectedDocuments(document);
                setSelectedPosition(position);
            }
        });

        // The selected row gets the tinted icon, the indicator and the session highlight color.
        // Other rows reset to transparent, so a recycled view drops a stale highlight.
        if(position == selectedPosition){
            BitmapUtils.setBackgroundTint((ImageView)convertView.findViewById(ViewIds.selectedIcon), SessionManager.getTintColor(), activity);
            holder.selectedIndicator.setVisibility(View.VISIBLE);
            holder.background.setBackgroundColor(SessionManager.getHighlightColor());
        } else {
            holder.selectedIndicator.setVisibility(View.GONE);
            holder.background.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView nameView;
        public TextView templateView;
        public View background;
        public View selectedIndicator;
    }

    private class DocumentFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Case-insensitive substring match on the document name; an empty constraint matches
            // every document.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // Filter runs this off the UI thread and always searches the full set, so widening a
            // search brings back entries an earlier search removed.
            ArrayList<DocumentsFromLibraryResponse.LibraryDocuments> allList = allDocuments;
            int count = allList.size();

            final ArrayList<DocumentsFromLibraryResponse.LibraryDocuments> nlist = new ArrayList<DocumentsFromLibraryResponse.LibraryDocuments>();
            String filterableString ;

            for (int i = 0; i < count; i++) {
                DocumentsFromLibraryResponse.LibraryDocuments item = allList.get(i);
                filterableString = item.getDocument_name();
                if (filterableString.toLowerCase().contains(constraint)) {
                    nlist.add(item);
                }
            }

            result.values = nlist;
            result.count = nlist.size();
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Example: visible [A, B, C] with C selected at index 2. A search leaving [C, D] moves
            // the selection to 0, and a search excluding C sets it to -1. indexOf relies on the
            // item's equals.
            DocumentsFromLibraryResponse.LibraryDocuments selected = (selectedPosition >= 0 && selectedPosition < visibleDocuments.size()) ? visibleDocuments.get(selectedPosition) : null;
            visibleDocuments = (ArrayList<DocumentsFromLibraryResponse.LibraryDocuments>) results.values;
            selectedPosition = selected == null ? -1 : visibleDocuments.indexOf(selected);
            notifyDataSetChanged();

        }

    }
}
