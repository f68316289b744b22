/*
 * Lists font assets, and each row renders a fixed sample name in bold using the typeface loaded
 * from the asset path at that position. The context is cast to an Activity for asset access, and
 * the row count comes from the font name list rather than from the superclass.
 */
package com.calrenor.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calrenor.R;

import java.util.ArrayList;

public class FontAdapter extends ArrayAdapter<String> {

    private Activity activity;
    private ArrayList<String> fontNames;

    public FontAdapter(@NonNull Context context, @NonNull ArrayList<String> fontNames) {
        super(context, R.layout.listitem_change_font);
        this.fontNames = fontNames;
        // A context that is not an Activity fails here with a ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public int getCount() {
        return fontNames.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        String option = fontNames.get(position);
        FontViewHolder holder;

        if (convertView == null) {

            holder = new FontViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());

            convertView = inflater.inflate(R.layout.listitem_change_font, parent, false);

            holder.nameView = convertView.findViewById(R.id.textview_option_one);

            convertView.setTag(holder);

        } else {

            holder = (FontViewHolder) convertView.getTag();
        }

        // Each entry is treated as a path inside the app's assets, and the typeface is created
        // again on every getView call, including calls for recycled rows.
        Typeface tf = Typeface.createFromAsset(activity.getResources().getAssets(), option);
        holder.nameView.setTypeface(tf, Typeface.BOLD);
        holder.nameView.setText("Jane Doe");

        return convertView;
    }

    public static class FontViewHolder {
        public TextView nameView;
    }
}
