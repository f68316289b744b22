/*
 * Loads the contact list on a worker thread for a fragment, with no progress dialog. The response,
 * unchecked for null or status, goes to ContactListFragment.onContactsLoaded.
 */
package com.calrenor.sdk.asynctasks.v3.recipients;

import androidx.fragment.app.Fragment;

import com.calrenor.fragments2.ContactListFragment;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.v3.recipients.GetContactList;
import com.calrenor.sdk.apis.v3.recipients.responses.ContactListResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class ContactListTask extends CommonAsyncTask<GetContactList,Void,ContactListResponse>{
    private Fragment fragment;

    private GetContactList request;

    public ContactListTask(Fragment fragment) {
        // The fragment's host activity is read now, at construction, and passed to the base class.
        super(fragment.getActivity());
        this.fragment = fragment;
        setLogMsg(BitmapUtils.formatTaskName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ContactListResponse doInBackground(GetContactList... params) {
        request = params[0];
        return (ContactListResponse) request.send();
    }

    @Override
    protected void onPostExecute(ContactListResponse response) {
        // The fragment is then cast to ContactListFragment, so only that type may be passed to the
        // constructor.
        super.onPostExecute(response);
        ((ContactListFragment)fragment).onContactsLoaded(response);
    }
}
