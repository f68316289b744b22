/*
 * Binds string items into a Spinner with separate styling for the open dropdown and the closed
 * selection. Both paths go through bindView, which reuses a TextView row when one is passed in and
 * otherwise inflates the given layout. The closed view always shows the spinner's current
 * selection, coloured with the accent or the default text colour.
 */
package com.calrenor.adapters2;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrenor.common.ColorResources;
import com.calrenor.common.LayoutIds;
import com.calrenor.sdk.activities.BaseActivity;

import java.util.List;

public class SpinnerTextAdapter extends ArrayAdapter {
	
	private List<String> items;
	private BaseActivity activity;
	private boolean useAccentColor;

	public SpinnerTextAdapter(BaseActivity activity, int resource, List objects, boolean useAccentColor) {
		super(activity, resource, objects);
		this.items = objects;
	    this.activity = activity;	
	    this.useAccentColor = useAccentColor;
	}
	
	/**
	 * convertView is assumed to be a TextView, because both layouts inflate to a bare TextView.
	 * Dropdown rows are forced to black on white, whatever the theme is.
	 */
	private View bindView(int position, View convertView, ViewGroup parent, int layoutId, boolean isDropdown) {
		
        TextView field = null;

        if (convertView != null) 
            field = (TextView) convertView;
        else
        	field = (TextView) LayoutInflater.from(activity).inflate(layoutId, parent, false);

        field.setText(items.get(position));
        
        if (isDropdown) {
        	field.setTextColor(Color.BLACK);
        	field.setBackgroundColor(Color.WHITE);
        } else {

        	// Set colours using resources
        	if (useAccentColor)
        		field.setTextColor(ContextCompat.getColor(activity, ColorResources.accent_text));
        	else field.setTextColor(ContextCompat.getColor(activity, ColorResources.default_text));

        }

        return field;
	
	}

	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
		
        return bindView(position, convertView, parent, LayoutIds.spinner_dropdown_item, true);
	
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When the parent is an AdapterView, the selected item's position is shown instead of the
        // requested one, so the closed spinner always shows the current choice.
        return bindView((parent instanceof AdapterView<?>) ? ((AdapterView<?>) parent).getSelectedItemPosition() : position, convertView, parent, LayoutIds.spinner_selected_item, false);
    }

}
