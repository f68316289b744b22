/*
 * Lists language options as two-text rows, shading a row light grey when its option is disabled
 * and leaving it transparent otherwise. The context is cast to an Activity for colour lookups. The
 * superclass gets no objects, so the count and row data come from the options list. Rows keep
 * their three views in a TwoOptionsViewHolder set as the view tag.
 */
package com.calrenor.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calrenor.R;
import com.calrenor.activities.Locale;

import java.util.ArrayList;

public class TwoOptionsAdapter extends ArrayAdapter<String> {

    private ArrayList<Locale.LanguageOption> options;
    private Activity activity;

    public TwoOptionsAdapter(@NonNull Context context, @NonNull ArrayList<Locale.LanguageOption> options) {
        super(context, R.layout.listitem_two_options);
        this.options = options;
        activity = (Activity) context;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Locale.LanguageOption option = options.get(position);
        TwoOptionsViewHolder holder;

        // Views are looked up only when a row is inflated; a recycled row reuses the holder from
        // its tag, so the text and background below must be set on every call.
        if (convertView == null) {

            holder = new TwoOptionsViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());

            convertView = inflater.inflate(R.layout.listitem_two_options, parent, false);

            holder.optionOneView = convertView.findViewById(R.id.textview_option_one);
            holder.optionTwoView = convertView.findViewById(R.id.textview_option_two);
            holder.rowLayout = convertView.findViewById(R.id.parentLayout);

            convertView.setTag(holder);

        } else {

            holder = (TwoOptionsViewHolder) convertView.getTag();
        }

        holder.optionOneView.setText(option.getOptionOne());
        holder.optionTwoView.setText(option.getOptionTwo());

        // Setting the background in the enabled case clears any grey a recycled row may carry from
        // a disabled option.
        if (!option.isEnabled()) {
            holder.rowLayout.setBackgroundColor(Color.LTGRAY);
        } else {
            holder.rowLayout.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        }

        return convertView;
    }

    public static class TwoOptionsViewHolder {
        public TextView optionOneView;
        public TextView optionTwoView;
        private View rowLayout;
    }
}
