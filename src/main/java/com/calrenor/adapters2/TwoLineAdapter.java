/*
 * Adapts a list of NamedItem objects to ListView rows that show a label and, when present, a value
 * underneath. The list is held in a public field, and getItem, getCount and getView read it
 * directly, because the superclass was built without data.
 */
package com.calrenor.adapters2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrenor.common.ViewIds;
import com.calrenor.common.model.NamedItem;

import java.util.ArrayList;

public class TwoLineAdapter extends ArrayAdapter<NamedItem> {
	
	/**
	 * Public and not copied, so changing it outside only shows after the adapter is notified.
	 */
	public ArrayList<NamedItem> items;
	private Activity activity;
	private int layoutResId;	
	
	public TwoLineAdapter(Activity activity, int layoutResId, ArrayList<NamedItem> items) {
		super(activity, layoutResId);
		this.activity = activity;
		this.layoutResId = layoutResId;
		this.items = items;
	}

	@Override
	public NamedItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		
		return items.size();

	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		View returnView = mInflater.inflate(layoutResId, null);
		NamedItem item = items.get(position);		
		
		TextView mainView = (TextView) returnView.findViewById(ViewIds.main_text);
		mainView.setText(item.getLabel());

		// When the value is null or empty, the second line keeps whatever text the layout defines.
		if (item.getValue() != null && !item.getValue().isEmpty()) {
			TextView subView = (TextView) returnView.findViewById(ViewIds.sub_text);
			subView.setText(item.getValue());
		}
			
		return (returnView);
				
	}
		
}
