/*
 * Renders notification entries in a list. Each row shows a title, an action label, an optional
 * sender and open icon, a type icon and a reformatted timestamp, with a grey background when
 * unread. The superclass gets no objects, so the row count and data come from the notifications
 * list. markAllRead clears the unread flag on each entry but does not refresh the list. Rows cache
 * their views in a NotificationViewHolder set as the tag.
 */
package com.calrenor.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calrenor.R;
import com.calrenor.activities.BrandedActivity;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.v3.notifications.NotificationResponse;

import java.util.ArrayList;

public class NotificationAdapter extends ArrayAdapter<NotificationResponse> {

    private ArrayList<NotificationResponse.Notification> notifications;

    private BrandedActivity activity;

    public NotificationAdapter(BrandedActivity context, ArrayList<NotificationResponse.Notification> notifications) {
        super(context, R.layout.listitem_notification);
        this.notifications = notifications;
        this.activity = context;
    }

    /**
     * Only the model flags change here; the grey backgrounds go away when getView next runs for
     * those rows.
     */
    public void markAllRead() {
        for (int i=0; i<notifications.size(); i++) {
            notifications.get(i).setUnread(false);
        }
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Log.i("Noti: ", position+"");
        NotificationResponse.Notification items = notifications.get(position);
        NotificationViewHolder holder;

        if (convertView == null) {

            holder = new NotificationViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());

            convertView = inflater.inflate(R.layout.listitem_notification, parent, false);

            holder.nameView = convertView.findViewById(R.id.name);
            holder.actionView = convertView.findViewById(R.id.action);

            holder.userNameView = convertView.findViewById(R.id.user_name);
            holder.dateView = convertView.findViewById(R.id.date);
            holder.notificationIcon = convertView.findViewById(R.id.notification_image);
            holder.openView = convertView.findViewById(R.id.open);

            holder.rowLayout = convertView.findViewById(R.id.parentLayouts);

            convertView.setTag(holder);

        } else {

            holder = (NotificationViewHolder) convertView.getTag();
        }

        // With an empty value label, the action view is made INVISIBLE, keeping its space, and the
        // name shows the activity label. Otherwise the name shows the value label and the action
        // view shows the activity label. A null information object or value label throws here.
        if(items.getInformation().getValueLabel().isEmpty()) {
            holder.actionView.setVisibility(View.INVISIBLE);
            holder.nameView.setText(items.getActivityLabel());
        }
        else {
            holder.actionView.setVisibility(View.VISIBLE);
            holder.nameView.setText(items.getInformation().getValueLabel());
        }

        holder.actionView.setText(items.getActivityLabel());

        // Both checks ignore case. A document notification that is not a recall shows the sender
        // and a tinted open icon; every other case hides both with GONE.
        if(items.getModule().equalsIgnoreCase("Document") &&
                !items.getActivityLabel().equalsIgnoreCase("Recalled")) {
            holder.userNameView.setText(items.getSenderName());
            holder.userNameView.setVisibility(View.VISIBLE);
            holder.openView.setVisibility(View.VISIBLE);
            BitmapUtils.setBackgroundTint(holder.openView, ContextCompat.getColor(activity, R.color.color_light_grey),
                    activity);
        }
        else {
            holder.userNameView.setVisibility(View.GONE);
            holder.openView.setVisibility(View.GONE);
        }

        // A null type throws in the switch. "warning" and "error" share the exclamation icon with
        // the level three colour, while "info" and any other type get the tick with the level one
        // colour.
        switch (items.getType()) {
            case "info":
                holder.notificationIcon.setBackgroundResource(R.drawable.sdk_circle_tick);
                BitmapUtils.setBackgroundTint(holder.notificationIcon, activity.getLevelOneColor(), activity);
                break;
            case "warning":
            case "error":
                holder.notificationIcon.setBackgroundResource(R.drawable.sdk_circle_exclamation);
                BitmapUtils.setBackgroundTint(holder.notificationIcon, activity.getLevelThreeColor(), activity);
                break;
            default:
                holder.notificationIcon.setBackgroundResource(R.drawable.sdk_circle_tick);
                BitmapUtils.setBackgroundTint(holder.notificationIcon, activity.getLevelOneColor(), activity);
        }

        // The timestamp is turned into display text in steps, and each step is skipped if its
        // substring call throws. First 'T' becomes a space, then the fraction mark is cut.
        String value = items.getDateTime().replaceAll("T", " ");

        try {
            // The span from the first '.' up to the first '+' is replaced by one space, so
            // "hh:mm:ss.fff+hh:mm" becomes "hh:mm:ss +hh:mm". If there is no '+' (index -1), or
            // the '+' comes before the '.', substring throws and the string stays as it was.
            value = value.replace(value.substring(value.indexOf('.'), value.indexOf('+')), " ");
        } catch (Exception ex) {}

        try {
            // The span from the '.' to the next '-' after it becomes a space, so
            // "hh:mm:ss.fff-hh:mm" becomes "hh:mm:ss -hh:mm". If no '.' remains, indexOf returns
            // -1, substring throws and this step is skipped.
            String substr = value.substring(value.indexOf('.'));
            value = value.substring(0, value.indexOf('.')) +
                    substr.replace(substr.substring(substr.indexOf('.'), substr.indexOf('-')), " ");
        } catch (Exception ex) {}

        holder.dateView.setText(value);

        // Both branches set a colour because the row view may be recycled from an unread entry.
        if (items.isUnread()) {
            holder.rowLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_grey));
        } else {
            holder.rowLayout.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        }
        return convertView;
    }

    public static class NotificationViewHolder {
        public TextView nameView;
        public TextView actionView;
        public TextView userNameView;
        public TextView dateView;
        public ImageView openView;
        public ImageView notificationIcon;
        public View rowLayout;
    }
}
