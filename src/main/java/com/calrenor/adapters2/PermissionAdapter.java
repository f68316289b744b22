/*
 * Shows each Permission as a titled switch whose state writes straight back into the shared
 * permissions list. Every call inflates a fresh row. The activity must be a PermissionsHandler,
 * for its permission settings and legal-notice toggle, and also a BaseActivity, for the thumb
 * tint.
 */
package com.calrenor.adapters2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.calrenor.common.ViewIds;
import com.calrenor.common.model.Permission;
import com.calrenor.sdk.activities.BaseActivity;
import com.calrenor.sdk.activities.PermissionsHandler;

import java.util.ArrayList;

public class PermissionAdapter extends ArrayAdapter<Permission> {

    private int layoutRes;
    private Activity activity;
    private ArrayList<Permission> permissions;

    public PermissionAdapter(Activity activity, int layoutRes, ArrayList<Permission> permissions) {
        super(activity, layoutRes, permissions);
        this.activity = activity;
        this.layoutRes = layoutRes;
        this.permissions = permissions;
    }

    @Override
    public int getCount() {
        return permissions.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        convertView = mInflater.inflate(layoutRes, null);

        Permission i_item = permissions.get(position);

        final TextView text = (TextView) convertView.findViewById(ViewIds.permissionTitle);
        text.setText(i_item.getTitle());

        final Switch toggle = convertView.findViewById(ViewIds.permissionSwitch);
        // The row at index 5 is disabled when the allowed-notices array exists but is empty. A
        // null array leaves it enabled.
        if(((PermissionsHandler)activity).getPermissionSettings().getPermission().getLegalNotice().getAllowedNotices() != null
                && ((PermissionsHandler)activity).getPermissionSettings().getPermission().getLegalNotice().getAllowedNotices().length == 0 &&
                    position == 5) {
            toggle.setEnabled(false);
        }

        Drawable thumbDrawable = toggle.getThumbDrawable();
        DrawableCompat.setTintList(thumbDrawable, ((BaseActivity) activity).getTintColorList());

        // The checked state is set before the listener is attached, so binding does not fire the
        // listener.
        toggle.setChecked(i_item.isChecked());

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Index 5 also shows or hides the legal notice in the activity before the model is
                // updated.
                if(position == 5){
                    ((PermissionsHandler)activity).setLegalNoticeVisible(isChecked);
                }

                // Writes to the list given to the constructor, so the caller's Permission objects
                // hold the user's choices.
                permissions.get(position).setChecked(isChecked);
            }
        });

        return convertView;
    }
}
