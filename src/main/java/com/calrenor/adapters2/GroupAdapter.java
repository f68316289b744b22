/*
 * Binds groups to selectable rows showing the name and member count, searches them by name, and
 * hands a tapped group to the hosting activity. A tap on the member count instead opens a
 * member-list screen with that group's data. State works as in the contact adapter: a full list, a
 * shown list and a selection index into the shown list. The filter swaps in new results and
 * re-points the selection. After each filter run, an optional fragment listener is told whether
 * the results are empty.
 */
package com.calrenor.adapters2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.appstate.SessionManager;
import com.calrenor.fragments2.GroupListFragment;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.GroupList;
import com.calrenor.sdk.activities.GroupMemberList;
import com.calrenor.sdk.apis.v3.recipients.responses.GroupListResponse;

import java.util.ArrayList;

public class GroupAdapter extends ArrayAdapter<GroupListResponse.Group> implements Filterable {

    /**
     * Both start as the same list object. `filteredGroups` is replaced after each filter run,
     * while `groups` stays the full source.
     */
    private ArrayList<GroupListResponse.Group> groups,filteredGroups;
    /**
     * Index into filteredGroups, -1 for none; after filtering it follows the selected group, or
     * becomes -1 if that group is no longer shown.
     */
    private int selectedPosition=-1;
    private Activity activity;

    private GroupFilter filter;

    /**
     * Optional. While it is null, filter results are still shown but the empty-message callback is
     * skipped.
     */
    private GroupListFragment listener;

    /**
     * The context must be an Activity; it is cast here, so any other context throws at
     * construction.
     */
    public GroupAdapter(Context context, ArrayList<GroupListResponse.Group> group) {
        super(context, LayoutIds.group_item, group);
        this.groups = group;
        this.filteredGroups = group;
        activity = (Activity) context;
    }

    public void setListener(GroupListFragment listener) {
        this.listener = listener;
    }

    /**
     * Stores the index and redraws every row so the old highlight clears and the new one shows.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredGroups.size();
    }

    @Override
    public Filter getFilter() {
        // Created lazily and reused, so every caller shares the one filter.
        if (filter == null)
            filter = new GroupFilter();

        return filter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GroupListResponse.Group group = filteredGroups.get(position);

        GroupViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new GroupViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(LayoutIds.group_item, parent, false);

            viewHolder.nameView = convertView.findViewById(ViewIds.group_name);
            viewHolder.membersView = convertView.findViewById(ViewIds.group_members);
            viewHolder.checkView = convertView.findViewById(ViewIds.check_container);
            viewHolder.selectionBar = convertView.findViewById(ViewIds.selection_bar);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }

        viewHolder.nameView.setText(group.getGroupName());
        // Example: a group with 3 members shows "3 " followed by the localised members string.
        viewHolder.membersView.setText(group.getGroupMembers().size() + " " + getContext().getString(ResourceIds.members));

        // Reattached on every bind because recycled rows change group and position. The host must
        // be a `GroupList`, or the cast throws on tap.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GroupList) activity).setSelectedGroup(group);
                setSelectedPosition(position);
            }
        });

        // The non-selected branch resets the check and bar, since a recycled view may still show
        // another row's selection.
        if (position == selectedPosition) {
            BitmapUtils.setBackgroundTint((ImageView)
                    convertView.findViewById(ViewIds.check_icon), SessionManager.getTintColor(), activity);
            viewHolder.checkView.setVisibility(View.VISIBLE);
            viewHolder.selectionBar.setBackgroundColor(SessionManager.getHighlightColor());
        } else {
            viewHolder.checkView.setVisibility(View.GONE);
            viewHolder.selectionBar.setBackgroundColor(ContextCompat
                    .getColor(activity, android.R.color.transparent));
        }

        // This listener is set on the member-count text itself, so a tap there opens the member
        // list rather than selecting the row. The group name and members travel as intent extras.
        convertView.findViewById(ViewIds.group_members).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, GroupMemberList.class);
                intent.putExtra("group_name", group.getGroupName());
                intent.putExtra("group_members", group.getGroupMembers());
                activity.startActivity(intent);
            }
        });

        return convertView;
    }

    private class GroupFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Only the group name is matched, case-insensitively. Example: "sales" matches "Sales
            // Team" and "Presales".
            constraint = constraint.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            // This local list shadows the adapter field of the same name. The field is replaced
            // only in `publishResults`.
            ArrayList<GroupListResponse.Group> filteredGroups = new ArrayList<GroupListResponse.Group>();

            // Searches the full list each time, not the currently shown one.
            for (int i = 0, l = groups.size(); i < l; i ++) {
                GroupListResponse.Group groupElement = groups.get(i);

                if (groupElement.getGroupName().toLowerCase().contains(constraint)) {
                    filteredGroups.add(groupElement);
                }
            }

            filterResults.values = filteredGroups;
            filterResults.count = filteredGroups.size();

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The selected group is captured before the swap. Example: if the selected group moves
            // from index 4 to index 0 in the new results, `selectedPosition` becomes 0; if it is
            // gone, `indexOf` gives -1.
            GroupListResponse.Group selected = (selectedPosition >= 0 && selectedPosition < filteredGroups.size())
                    ? filteredGroups.get(selectedPosition) : null;
            filteredGroups = (ArrayList<GroupListResponse.Group>) results.values;
            selectedPosition = selected == null ? -1 : filteredGroups.indexOf(selected);

            // The argument tells the listener whether to hide the empty message: true when results
            // exist, false when none matched.
            if (filteredGroups.size() > 0) {
                if (listener != null) {
                    listener.hideEmptyMessage(true);
                }
            } else {
                if (listener != null) {
                    listener.hideEmptyMessage(false);
                }
            }

            notifyDataSetChanged();
        }

    }

    /**
     * Caches the name, member count, check and bar views for reuse through the row tag.
     */
    public static class GroupViewHolder {
        public TextView nameView, membersView;
        public View checkView, selectionBar;
    }

}
