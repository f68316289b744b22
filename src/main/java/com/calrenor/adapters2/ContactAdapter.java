/*
 * Binds contacts to selectable list rows, searches them by name, email and optionally national ID,
 * and tells the hosting activity which contact was tapped. Three pieces of state are shared:
 * `contacts` is the full list, `filteredContacts` is what is shown, and `selectedPosition` indexes
 * into the shown list. `getCount` and `getView` read only `filteredContacts`. `ContactFilter`
 * builds a new shown list from `contacts` and swaps it in, re-pointing `selectedPosition` at the
 * same contact. A row tap sets the selection and redraws every row, so exactly one row carries the
 * check mark and highlight.
 */
package com.calrenor.adapters2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrenor.common.LayoutIds;
import com.calrenor.common.ViewIds;
import com.calrenor.appstate.SessionManager;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.ContactList;
import com.calrenor.sdk.apis.v3.recipients.responses.ContactListResponse;

import java.util.ArrayList;

public class ContactAdapter extends ArrayAdapter<ContactListResponse.Contact> implements Filterable {

    /**
     * Both start as the same list object. Each filter run replaces `filteredContacts` with a fresh
     * list, while `contacts` stays the source every search starts from.
     */
    private ArrayList<ContactListResponse.Contact> contacts,filteredContacts;
    /**
     * Index into filteredContacts, -1 for none. After filtering it follows the selected contact,
     * or becomes -1 if that contact is no longer shown.
     */
    private int selectedPosition=-1;
    private Activity activity;
    /**
     * Read once in the constructor and never changed. It decides both whether the NID line is
     * shown and whether NID takes part in matching, so the two always agree.
     */
    private boolean nationalIdEnabled = false;

    private ContactFilter filter;

    public ContactAdapter(Activity activity, ArrayList<ContactListResponse.Contact> contacts) {
        super(activity, LayoutIds.contact_item, contacts);
        this.contacts = contacts;
        this.filteredContacts = contacts;
        this.activity = activity;
        try {
            // If the key is missing the default is false. If the lookup throws, the exception is
            // printed and the flag keeps its false initial value.
            SharedPreferences prefs = activity.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
            nationalIdEnabled = prefs.getBoolean("allow_national_id", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls notifyDataSetChanged so every visible row rebinds: the old row drops its check mark
     * and the new one gains it.
     */
    public void setSelectedPosition(int position){
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count comes from the shown list, not the full list, so rows past the filtered size
        // are never requested.
        return filteredContacts.size();
    }

    @Override
    public Filter getFilter() {
        // Created lazily and then reused, so every caller shares the one filter and its results
        // land in this adapter.
        if (filter == null)
            filter = new ContactFilter();

        return filter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ContactListResponse.Contact contact = filteredContacts.get(position);

        ContactViewHolder viewHolder;

        // A new row inflates its layout once and caches its child views in a holder stored as the
        // tag. A recycled row reads the holder back instead of calling findViewById again.
        if (convertView == null) {
            viewHolder = new ContactViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(LayoutIds.contact_item, parent, false);

            viewHolder.nameView = convertView.findViewById(ViewIds.contact_name);
            viewHolder.emailView = convertView.findViewById(ViewIds.contact_email);
            viewHolder.nidView = convertView.findViewById(ViewIds.contact_nid);
            viewHolder.checkView = convertView.findViewById(ViewIds.check_container);
            viewHolder.selectionBar = convertView.findViewById(ViewIds.selection_bar);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactViewHolder) convertView.getTag();
        }

        viewHolder.nameView.setText(contact.getUserName());
        viewHolder.emailView.setText(contact.getUserEmail());

        // Show NID if enabled and present
        if (nationalIdEnabled && contact.getUserNID() != null && !contact.getUserNID().isEmpty()) {
            viewHolder.nidView.setVisibility(View.VISIBLE);
            viewHolder.nidView.setText(contact.getUserNID());
        } else {
            viewHolder.nidView.setVisibility(View.GONE);
        }




        // The listener is reattached on every bind because a recycled row now stands for a
        // different contact and position. The host must be a `ContactList`, or the cast throws
        // when the row is tapped.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContactList) activity).setSelectedContact(contact);
                setSelectedPosition(position);
            }
        });

        // Both branches set the check and bar state. A recycled view may have been drawn as
        // selected for another position, so the non-selected branch must clear it.
        if(position==selectedPosition){
            BitmapUtils.setBackgroundTint((ImageView)convertView.findViewById(ViewIds.check_icon), SessionManager.getTintColor(), activity);
            viewHolder.checkView.setVisibility(View.VISIBLE);
            viewHolder.selectionBar.setBackgroundColor(SessionManager.getHighlightColor());
        } else {
            viewHolder.checkView.setVisibility(View.GONE);
            viewHolder.selectionBar.setBackgroundColor(ContextCompat.getColor(activity,
                    android.R.color.transparent));
        }

        return convertView;
    }

    private class ContactFilter extends Filter {



        protected FilterResults performFiltering(CharSequence constraint) {
            // match by name, email or NID, ignoring case
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            ArrayList<ContactListResponse.Contact> filteredItems = new ArrayList<>();

            // Iterates the full list, not the currently shown one, so narrowing and widening a
            // search both work from all contacts.
            for(int i = 0, l = contacts.size(); i < l; i++) {
                ContactListResponse.Contact m = contacts.get(i);
                if ((m.getUserName() != null && m.getUserName().toLowerCase().contains(constraint)) ||
                        (m.getUserEmail() != null && m.getUserEmail().toLowerCase().contains(constraint)) ||
                        (nationalIdEnabled && m.getUserNID() != null && m.getUserNID().toLowerCase().contains(constraint)))

                    filteredItems.add(m);
            }
            result.values = filteredItems;
            result.count = filteredItems.size();
            return result;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The selected contact must be captured before the shown list is swapped. Example: the
            // selection at index 3 is contact X, and X lands at index 1 in the new results, so
            // `selectedPosition` becomes 1. If X is not in the results, `indexOf` gives -1.
            ContactListResponse.Contact selected = (selectedPosition >= 0 && selectedPosition < filteredContacts.size())
                    ? filteredContacts.get(selectedPosition) : null;
            filteredContacts = (ArrayList<ContactListResponse.Contact>) results.values;
            selectedPosition = selected == null ? -1 : filteredContacts.indexOf(selected);
            notifyDataSetChanged();
        }

    }

    /**
     * Caches the row's child views so each bind skips the lookups.
     */
    public static class ContactViewHolder {
        public TextView nameView, emailView, nidView;
        public View checkView,selectionBar;
    }

}
