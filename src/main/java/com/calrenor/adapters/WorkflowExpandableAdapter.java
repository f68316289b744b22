/*
 * Drives an ExpandableListView of navigation drawer groups. Only the group whose title matches the
 * new-workflow menu label has children: three fixed choices read from string resources. A single
 * adapter-level expanded flag tracks whether that group is open. The group's expand control flips
 * the flag as it expands or collapses the group, and collapseNewWorkflowGroup closes the group
 * from outside and refreshes the views. Group rows show a title, a tinted icon and a count badge
 * whose drawable is recoloured on each bind, using colours from the hosting NavigationActivity.
 */
package com.calrenor.adapters;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.R;
import com.calrenor.activities.NavigationActivity;
import com.calrenor.common.AppPreferences;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.models.DrawerItem;

import java.util.ArrayList;

public class WorkflowExpandableAdapter extends BaseExpandableListAdapter {

    private NavigationActivity activity;

    private ArrayList<DrawerItem> groups;

    /**
     * Set in the constructor and indexed by child position, so any group with children must report
     * exactly these three.
     */
    private String[] childItems;

    /**
     * Shared by every group view; getGroupView picks the expand arrow from it, so it must match
     * the list's real state for the right arrow to show.
     */
    private boolean expanded;

    public WorkflowExpandableAdapter(NavigationActivity activity, ArrayList<DrawerItem> groups) {
        this.activity = activity;
        this.groups = groups;

        activity.getLevelFiveColor();
        activity.getLevelOneColor();
        activity.getLevelFourColor();
        activity.getLevelSevenColor();

        // The three labels are resolved once here, and these stored strings do not change for the
        // life of the adapter.
        childItems = new String[]{
                activity.getString(R.string.NEW_WORKFLOW_ONLY_ME),
                activity.getString(R.string.NEW_WORKFLOW_ME_AND_OTHERS),
                activity.getString(R.string.NEW_WORKFLOW_JUST_OTHERS)};
    }

    /**
     * Does nothing unless the flag says the group is open. The group is found by a
     * case-insensitive title match, and if nothing matches, index 1 is collapsed. Clearing the
     * flag and calling notifyDataSetChanged redraws the group with the expand-more icon.
     */
    public void collapseNewWorkflowGroup(ExpandableListView elv) {
        if (expanded) {
            int index = 1;
            for (int i=0; i<groups.size(); i++) {
                if (groups.get(i).getTitle().equalsIgnoreCase(activity.getString(R.string.MENU_NEW_WORKFLOW))) {
                    index = i;
                    break;
                }
            }
            elv.collapseGroup(index);
            expanded = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getChild(int arg0, int arg1) {
        return null;
    }

    @Override
    public long getChildId(int arg0, int arg1) {
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean arg2, View convertView,
                             ViewGroup parent) {
        ChildViewHolder childViewHolder;

        if (convertView == null) {

            childViewHolder = new ChildViewHolder();

            // Because the root is null, the layout's root layout_* attributes are not applied from
            // the list.
            convertView = LayoutInflater.from(activity).inflate(R.layout.child_expandable_list, null);

            childViewHolder.titleView = convertView.findViewById(R.id.tv_child_item);
            // The text is indexed by child position, which is valid for 0 to 2 because only the
            // new-workflow group reports three children.
            childViewHolder.titleView.setText(childItems[childPosition]);
            childViewHolder.titleView.setTextColor(activity.getLevelFiveColor());

            convertView.setTag(childViewHolder);

        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
            childViewHolder.titleView.setText(childItems[childPosition]);
            childViewHolder.titleView.setTextColor(activity.getLevelFiveColor());
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The title is compared with the localized menu label, ignoring case; every other group
        // reports zero children and so cannot expand.
        if(groups.get(groupPosition).getTitle().equalsIgnoreCase(activity.getString(R.string.MENU_NEW_WORKFLOW))) {
            return childItems.length;
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getGroupView(final int groupPosition, boolean arg1, View convertView, final ViewGroup parent) {
        GroupViewHolder groupViewHolder;

        DrawerItem group = groups.get(groupPosition);

        if (convertView == null) {

            groupViewHolder = new GroupViewHolder();

            convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_drawer, null);

            groupViewHolder.titleView = convertView.findViewById(R.id.title);
            groupViewHolder.countView = convertView.findViewById(R.id.count);
            groupViewHolder.iconView = convertView.findViewById(R.id.icon);
            groupViewHolder.expandIcon = convertView.findViewById(R.id.iv_expand_item);
            groupViewHolder.expandLayout = convertView.findViewById(R.id.layout_expand_item);
            groupViewHolder.separatorView = convertView.findViewById(R.id.separator_expand_button);

            // The expand control is shown only when the stored server version number is at least
            // 7740 and this is the new-workflow group; its arrow follows the shared expanded flag.
            if(AppPreferences.getServerVersionNumber() >= 7740 &&
                    groups.get(groupPosition).getTitle().equalsIgnoreCase(activity.getString(R.string.MENU_NEW_WORKFLOW))) {
                groupViewHolder.expandLayout.setVisibility(View.VISIBLE);
                if(expanded) {
                    groupViewHolder.expandIcon.setImageResource(R.drawable.ic_expand_less);
                }
                else {
                    groupViewHolder.expandIcon.setImageResource(R.drawable.ic_expand_more);
                }
                BitmapUtils.setDrawableTint(groupViewHolder.expandIcon, activity.getLevelFiveColor(), activity);
                groupViewHolder.separatorView.setBackgroundColor(activity.getLevelSixColor());
            }

            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
            if(AppPreferences.getServerVersionNumber() >= 7740 &&
                    groups.get(groupPosition).getTitle().equalsIgnoreCase(activity.getString(R.string.MENU_NEW_WORKFLOW))) {
                groupViewHolder.expandLayout.setVisibility(View.VISIBLE);
                if(expanded) {
                    groupViewHolder.expandIcon.setImageResource(R.drawable.ic_expand_less);
                }
                else {
                    groupViewHolder.expandIcon.setImageResource(R.drawable.ic_expand_more);
                }
                BitmapUtils.setDrawableTint(groupViewHolder.expandIcon, activity.getLevelFiveColor(), activity);
                groupViewHolder.separatorView.setBackgroundColor(activity.getLevelSixColor());
            }
            else {
                // A recycled row from the new-workflow group may still show the control, so it is
                // hidden here for other groups.
                groupViewHolder.expandLayout.setVisibility(View.GONE);
            }
        }

        groupViewHolder.titleView.setText(group.getTitle());
        groupViewHolder.iconView.setBackgroundResource(group.getIcon());
        groupViewHolder.titleView.setTextColor(activity.getLevelFiveColor());
        // A count of zero or below hides the badge; a positive count is passed as a string through
        // formatBadgeCount.
        if (group.getCount() > 0) {
            groupViewHolder.countView.setVisibility(View.VISIBLE);
            groupViewHolder.countView.setText(activity.formatBadgeCount(group.getCount() + ""));
        }
        else {
            groupViewHolder.countView.setVisibility(View.GONE);
        }

        BitmapUtils.setBackgroundTint(groupViewHolder.iconView, activity.getLevelFiveColor(), activity);

        groupViewHolder.countView.setTextColor(activity.getLevelOneColor());
        // The badge background must be a GradientDrawable or this cast throws. The stroke width is
        // 1 dp converted to pixels, for example 3 px on a display with density 3.
        GradientDrawable drawable = (GradientDrawable) groupViewHolder.countView.getBackground();
        drawable.setColor(activity.getLevelFourColor());
        drawable.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                activity.getResources().getDisplayMetrics()), activity.getLevelSevenColor());

        // The holder is copied to a final local so the listener can update this row's arrow. The
        // listener is replaced on every bind, so it always uses the current group position.
        final GroupViewHolder clickHolder = groupViewHolder;
        groupViewHolder.expandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent is cast to ExpandableListView, so this view must be hosted by one.
                // Both branches update the flag and the icon together so that they stay in step.
                if(!expanded) {
                    ((ExpandableListView) parent).expandGroup(groupPosition, true);
                    expanded = true;
                    clickHolder.expandIcon.setImageResource(R.drawable.ic_expand_less);
                }
                else {
                    ((ExpandableListView) parent).collapseGroup(groupPosition);
                    expanded = false;
                    clickHolder.expandIcon.setImageResource(R.drawable.ic_expand_more);
                }
                BitmapUtils.setDrawableTint(clickHolder.expandIcon, activity.getLevelFiveColor(), activity);
            }
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public static class GroupViewHolder {
        public TextView titleView;
        public TextView countView;
        public ImageView iconView;
        public ImageView expandIcon;
        public RelativeLayout expandLayout;
        public View separatorView;
    }

    public static class ChildViewHolder {
        public TextView titleView;
    }
}
