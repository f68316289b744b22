/*
 * Binds a list of InfoItem key/value pairs to rows inflated from about_info_cell, one row per
 * item. The ArrayAdapter superclass gets no objects, so the row count comes from the held list
 * through getCount, and getView reads each item straight from that list. Each inflated row caches
 * its two text views in a ViewHolder stored as the view tag, so recycled rows skip the lookups.
 */
package com.calrenor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calrenor.R;
import com.calrenor.models.InfoItem;

import java.util.ArrayList;

public class AboutInfoAdapter extends ArrayAdapter<String> {

    private ArrayList<InfoItem> items;

    public AboutInfoAdapter(@NonNull Context context, ArrayList<InfoItem> items) {

        super(context, R.layout.about_info_cell);

        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        InfoItem item = items.get(position);

        ViewHolder holder;

        // A null convertView means no row is being recycled, so a fresh one is inflated and its
        // holder is attached as the tag; otherwise the holder set here earlier is read back from
        // the tag.
        if (convertView == null) {

            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());

            convertView = inflater.inflate(R.layout.about_info_cell, parent, false);

            holder.keyView = convertView.findViewById(R.id.key);
            holder.valueView = convertView.findViewById(R.id.value);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        holder.keyView.setText(item.getKey());
        holder.valueView.setText(item.getValue());

        return convertView;
    }

    public static class ViewHolder {
        public TextView keyView;
        public TextView valueView;
    }
}
