/*
 * Adapts DocumentStatus entries for a spinner-style control. The closed view shows only the
 * upper-cased title of the currently selected status, while each drop-down row shows an icon, a
 * title and a count in parentheses, all coloured from the BrandedActivity's level colours. The
 * array is handed to the superclass and also kept in items, which getItem, getCount and both view
 * methods read directly.
 */
package com.calrenor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calrenor.R;
import com.calrenor.activities.BrandedActivity;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.models.DocumentStatus;

public class NavigationAdapter extends ArrayAdapter<DocumentStatus> {

    public DocumentStatus[] items;
    /**
     * These three fields are reassigned on every view call and hold only the views of the row
     * drawn most recently.
     */
    private ImageView statusIcon;
    private TextView statusView;
    private TextView countView;
    private BrandedActivity context;

    public NavigationAdapter(BrandedActivity context, DocumentStatus[] items) {

        super(context, R.layout.navigation_cell, items);

        this.items = items;

        this.context = context;
    }

    @Override
    public DocumentStatus getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return this.items.length;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.navigation_cell, parent, false);
        }
        convertView.findViewById(R.id.parent_view).setBackgroundColor(context.getLevelOneColor());

        statusIcon = convertView.findViewById(R.id.status_icon);
        statusView = convertView.findViewById(R.id.document_status);
        statusView.setTextColor(context.getLevelFiveColor());
        countView = convertView.findViewById(R.id.document_count);
        countView.setTextColor(context.getLevelFiveColor());

        statusIcon.setBackgroundResource(items[position].getIcon());
        // Every drop-down icon is tinted with the level five colour except the one at position 8,
        // which gets the level two colour.
        if (position != 8) {
            BitmapUtils.setBackgroundTint(statusIcon, context.getLevelFiveColor(), context);
        }
        else {
            BitmapUtils.setBackgroundTint(statusIcon, context.getLevelTwoColor(), context);
        }
        statusView.setText(items[position].getTitle());
        // A count of 5 is shown as "(5)".
        countView.setText("(" + items[position].getCount() + ")");
        return convertView;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // When the parent is an AdapterView, the requested position is replaced by its selected
        // position, so the closed view always shows the current selection whatever position is
        // asked for.
        if (parent instanceof AdapterView) {
            position = ((AdapterView) parent).getSelectedItemPosition();
        }

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.navigation_cell, parent, false);
        }

        convertView.findViewById(R.id.parent_view).setBackgroundColor(context.getLevelOneColor());

        statusIcon = convertView.findViewById(R.id.status_icon);
        statusView = convertView.findViewById(R.id.document_status);
        countView = convertView.findViewById(R.id.document_count);
        statusIcon.setBackgroundResource(items[position].getIcon());
        // In the closed view the icon and count are hidden, leaving only the title, whereas
        // getDropDownView shows all three.
        statusIcon.setVisibility(View.GONE);
        statusView.setText(items[position].getTitle().toUpperCase());
        statusView.setTextColor(context.getLevelFiveColor());
        countView.setVisibility(View.GONE);
        return convertView;
    }
}
