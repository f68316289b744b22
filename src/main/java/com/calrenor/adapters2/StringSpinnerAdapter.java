/*
 * Adapts a list of strings to a spinner. The open list uses the platform dropdown row, and the
 * closed view uses a custom layout. Both are filled by one helper that requires the inflated
 * layout to be a `TextView`. The closed view always shows the spinner's currently selected item,
 * whatever position it is asked for.
 */
package com.calrenor.adapters2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrenor.common.LayoutIds;
import com.calrenor.sdk.activities.BaseActivity;

import java.util.List;

public class StringSpinnerAdapter extends ArrayAdapter {
    private List<String> items;
    private BaseActivity activity;

    public StringSpinnerAdapter(BaseActivity activity, int resource, List items) {
        super(activity, resource, items);
        this.items = items;
        this.activity = activity;
    }

    /**
     * A recycled view is cast straight to `TextView`, and so is a newly inflated one, so both
     * layouts must have a `TextView` at their root.
     */
    private View createItemView(int position, View convertView, ViewGroup parent, int layoutId, boolean forDropdown) {

        final TextView view;

        if (convertView != null) {
            view = (TextView) convertView;
        } else {
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = (TextView) inflater.inflate(layoutId, parent, false);
        }

        view.setText(items.get(position));

        return view;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Open-list rows use the platform's standard spinner dropdown layout.
        final int layoutId = android.R.layout.simple_spinner_dropdown_item;
        return createItemView(position, convertView, parent, layoutId, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int layoutId = LayoutIds.spinner_selected_item;
        final int viewPosition;

        // When the parent is an `AdapterView`, its selected position is used instead of
        // `position`. Example: with item 2 selected, a call for position 0 still shows
        // `items.get(2)`. With any other parent, the given position is used.
        if(parent instanceof AdapterView) {
            viewPosition = ((AdapterView) parent).getSelectedItemPosition();
        } else {
            viewPosition = position;
        }
        return createItemView(viewPosition, convertView, parent, layoutId, false);
    }
}
