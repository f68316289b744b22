/*
 * Shows a list of contacts, one row per contact with its user name and email. Rows come from the
 * contactListItem layout. A ViewHolder stored in each row's tag keeps the two text views, so a
 * recycled row is rebound without new view lookups. The row count and the bound items both come
 * from visibleContacts, which the constructor points at the same list as contacts.
 */
package com.calrenor.adapters2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calrenor.common.LayoutIds;
import com.calrenor.common.ViewIds;
import com.calrenor.sdk.apis.v3.recipients.responses.ContactListResponse;

import java.util.ArrayList;

public class ContactAdapter2 extends ArrayAdapter<ContactListResponse.Contact> implements Filterable {

    private ArrayList<ContactListResponse.Contact> contacts;
    private ArrayList<ContactListResponse.Contact> visibleContacts;

    public ContactAdapter2(Activity activity, ArrayList<ContactListResponse.Contact> contacts){
        super(activity, LayoutIds.contactListItem, contacts);
        this.contacts = contacts;
        visibleContacts = contacts;
    }

    @Override
    public int getCount() {
        // The count must match the list that getView indexes into, so both read visibleContacts.
        return visibleContacts.size();
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        final ContactListResponse.Contact contact = visibleContacts.get(position);

        ViewHolder holder;

        // A null convertView means there is no row to recycle, so one is inflated and its views
        // are cached. Otherwise the holder set on first inflation is read back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(LayoutIds.contactListItem, parent, false);

            holder.nameView = (TextView) convertView.findViewById(ViewIds.contactName);
            holder.emailView = (TextView) convertView.findViewById(ViewIds.contactEmail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(contact.getUserName());
        holder.emailView.setText(contact.getUserEmail());

        return convertView;
    }

    public static class ViewHolder {
        public TextView nameView;
        public TextView emailView;
    }
}
