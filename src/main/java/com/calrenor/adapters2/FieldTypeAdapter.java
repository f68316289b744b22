/*
 * Lists the signing methods the PackageSigner activity allows, showing a localized label for each
 * while keeping the raw type at the same index. The constructor maps each type to its label once,
 * and getType turns a chosen position back into the raw type string.
 */
package com.calrenor.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.sdk.activities.PackageSigner;

public class FieldTypeAdapter extends ArrayAdapter<String> {

    private int layoutRes;
    private PackageSigner activity;
    private String[] types;
    private String[] labels;

    public FieldTypeAdapter(PackageSigner activity, int layoutRes) {
        super(activity, layoutRes, activity.allowedMethods);
        this.activity = activity;
        this.types = activity.allowedMethods;
        this.layoutRes = layoutRes;

        labels = new String[types.length];

        for (int i = 0; i < types.length; i++) {
            // Matching ignores case, so "draw" and "DRAW" both get the draw label. A type other
            // than these three leaves its label null.
            if (types[i].equalsIgnoreCase("DRAW")) {
                labels[i] = activity.getString(ResourceIds.drawMethod);
            } else if (types[i].equalsIgnoreCase("TEXT")) {
                labels[i] = activity.getString(ResourceIds.textMethod);
            } else if (types[i].equalsIgnoreCase("UPLOAD")) {
                labels[i] = activity.getString(ResourceIds.uploadMethod);
            }
        }

    }

    public String getType(int position) {
        return types[position];
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call; convertView is not reused.
        convertView = mInflater.inflate(layoutRes, null);

        String i_item = labels[position];

        TextView text = (TextView) convertView.findViewById(ViewIds.methodLabel);
        text.setText(i_item);

        return convertView;
    }
}
