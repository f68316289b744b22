/*
 * Loads the group list on a worker thread for a fragment, with no progress dialog. The response,
 * unchecked for null or status, is passed to GroupListFragment.onGroupsLoaded.
 */
package com.calrenor.sdk.asynctasks.v3.recipients;

import androidx.fragment.app.Fragment;

import com.calrenor.fragments2.GroupListFragment;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.v3.recipients.GetGroupList;
import com.calrenor.sdk.apis.v3.recipients.responses.GroupListResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class GroupListTask extends CommonAsyncTask<GetGroupList,Void,GroupListResponse>{
    private Fragment fragment;

    private GetGroupList request;

    public GroupListTask(Fragment fragment) {
        // The fragment's host activity is read at construction and passed to the base class.
        super(fragment.getActivity());
        this.fragment = fragment;
        setLogMsg(BitmapUtils.formatTaskName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected GroupListResponse doInBackground(GetGroupList... params) {
        request = params[0];
        return (GroupListResponse) request.send();
    }

    @Override
    protected void onPostExecute(GroupListResponse response) {
        // The fragment is then cast to GroupListFragment, so only that type may be passed in.
        super.onPostExecute(response);
        ((GroupListFragment)fragment).onGroupsLoaded(response);
    }
}
