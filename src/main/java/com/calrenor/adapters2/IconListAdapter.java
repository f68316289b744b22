/*
 * Shows a menu of draft field options as rows with a label and an icon. The icon's background
 * resource comes from each option's type and is tinted with the session's error colour on every
 * bind. `getCount` is not overridden, so the count comes from the list given to super, which is
 * the same list `getView` reads.
 */
package com.calrenor.adapters2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrenor.common.LayoutIds;
import com.calrenor.common.ViewIds;
import com.calrenor.appstate.DraftFieldMenu;
import com.calrenor.appstate.SessionManager;
import com.calrenor.common.util.BitmapUtils;

import java.util.ArrayList;

public class IconListAdapter extends ArrayAdapter<DraftFieldMenu.FieldOption> {

    private final Activity activity;
    private final ArrayList<DraftFieldMenu.FieldOption> items;

    public IconListAdapter(Activity activity, ArrayList<DraftFieldMenu.FieldOption> items) {
        super(activity, LayoutIds.icon_list_item, items);
        this.activity = activity;
        this.items = items;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are looked up in the stored `items` list, the same list passed to super, so
        // position and count agree.
        final DraftFieldMenu.FieldOption item = items.get(position);
        IconViewHolder viewHolder;

        // On first inflation the label and icon views are cached in a holder kept as the tag;
        // recycled rows read it back.
        if (convertView == null) {
            viewHolder = new IconViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(LayoutIds.icon_list_item, parent, false);

            viewHolder.label = convertView.findViewById(ViewIds.option_label);
            viewHolder.icon = convertView.findViewById(ViewIds.option_icon);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (IconViewHolder) convertView.getTag();
        }

        viewHolder.label.setText(item.getLabel());
        // The option's type value is used directly as a drawable resource id.
        viewHolder.icon.setBackgroundResource(item.getType());

        // The tint is reapplied on each bind, after the background is set, so it acts on the new
        // background.
        BitmapUtils.setBackgroundTint(viewHolder.icon, SessionManager.getErrorColor(), activity);

        return convertView;
    }

    public static class IconViewHolder {
        public TextView label;
        public ImageView icon;
    }

}
