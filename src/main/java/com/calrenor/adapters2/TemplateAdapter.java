/*
 * Shows workflow templates as selectable rows, filtered by template name, with one highlighted
 * selection. allTemplates is the full set every search scans, and visibleTemplates backs getItem,
 * getCount and the rows; both begin as the same list. Clicking a row hands its template to the
 * Templates activity and records the row index, and each filter result remaps that index to where
 * the selected template now sits. The context must be an Activity, and clicks require it to be
 * Templates.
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

import com.calrenor.appstate.SessionManager;
import com.calrenor.common.LayoutIds;
import com.calrenor.common.ViewIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.Templates;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;

import java.util.ArrayList;

public class TemplateAdapter extends ArrayAdapter<GetWorkflowDetailsResponse.Documents.Template> implements Filterable{

    private ArrayList<GetWorkflowDetailsResponse.Documents.Template> allTemplates;
    private ArrayList<GetWorkflowDetailsResponse.Documents.Template> visibleTemplates;
    private Activity activity;
    private TemplateFilter filter;
    /**
     * -1 means nothing is selected. The index follows the selected template when filtering
     * replaces visibleTemplates.
     */
    private int selectedPosition = -1;

    public TemplateAdapter(Context context, ArrayList<GetWorkflowDetailsResponse.Documents.Template> templates) {
        // super gets no list, since item access is overridden to use visibleTemplates.
        super(context, LayoutIds.templateListItem);
        allTemplates = templates;
        visibleTemplates = templates;
        this.activity = (Activity)context;
    }

    @Override
    public GetWorkflowDetailsResponse.Documents.Template getItem(int position) {
        return visibleTemplates.get(position);
    }

    /**
     * notifyDataSetChanged redraws the rows so the highlight moves to the new index.
     */
    public void setSelectedPosition(int position){
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleTemplates.size();
    }

    @Override
    public Filter getFilter() {
        // Built lazily once and returned on every later call.
        if(filter == null){
            filter = new TemplateFilter();
        }

        return filter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GetWorkflowDetailsResponse.Documents.Template template = visibleTemplates.get(position);

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(LayoutIds.templateListItem, parent, false);

            holder.nameView = (TextView) convertView.findViewById(ViewIds.itemTitle);
            holder.detailView = (TextView) convertView.findViewById(ViewIds.itemSubtitle);
            holder.selectedIndicator = convertView.findViewById(ViewIds.selectedIndicator);
            holder.background = convertView.findViewById(ViewIds.itemBackground);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(template.getTemplateName());
        // The subtitle view is always hidden for templates.
        holder.detailView.setVisibility(View.GONE);

        // Each rebind sets a fresh listener, so a recycled view acts on the template it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Templates)activity).selectTemplate(template);
                setSelectedPosition(position);
            }
        });

        // The highlighted row gets the tinted icon, a visible indicator and the session highlight
        // color. Other rows reset to transparent, so recycled views lose a stale highlight.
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
        public TextView detailView;
        public View background;
        public View selectedIndicator;
    }

    private class TemplateFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Lowercases both sides for a case-insensitive contains check; an empty search keeps
            // all templates.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // Filtering starts from allTemplates each time. It runs on a worker thread, while
            // publishResults runs on the UI thread.
            ArrayList<GetWorkflowDetailsResponse.Documents.Template> allList = allTemplates;
            int count = allList.size();

            final ArrayList<GetWorkflowDetailsResponse.Documents.Template> nlist = new ArrayList<GetWorkflowDetailsResponse.Documents.Template>();
            String filterableString ;

            for (int i = 0; i < count; i++) {
                GetWorkflowDetailsResponse.Documents.Template item = allList.get(i);
                filterableString = item.getTemplateName();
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
            // Reads the selected template from the old visible list before swapping. Example:
            // index 1 in [X, Y] with a result of [W, Y] stays 1, and a result without Y gives -1.
            // Matching uses equals.
            GetWorkflowDetailsResponse.Documents.Template selected = (selectedPosition >= 0 && selectedPosition < visibleTemplates.size()) ? visibleTemplates.get(selectedPosition) : null;
            visibleTemplates = (ArrayList<GetWorkflowDetailsResponse.Documents.Template>) results.values;
            selectedPosition = selected == null ? -1 : visibleTemplates.indexOf(selected);
            notifyDataSetChanged();

        }

    }
}
