/*
 * Sends an AssignField request in the background. The response goes only to the base class's
 * onPostExecute, so nothing on screen is updated here. Either an activity or a fragment supplies
 * the context; with the fragment constructor, its hosting activity is used.
 */
package com.calrenor.sdk.asynctasks.v3.fields;

import android.app.Activity;
import android.app.Fragment;

import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.fields.AssignField;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * <p>Used to handle assign action for field</p>
 *
 */
public class AssignFieldTask extends CommonAsyncTask<AssignField, Void, Response> {

    private Fragment fragment;
    private Activity activity;
    private AssignField assignField;

    public AssignFieldTask(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public AssignFieldTask(Fragment fragment) {
        // getActivity is read at construction, so the fragment must already be attached when the
        // task is created.
        super(fragment.getActivity());
        this.fragment = fragment;
        setLogMsg(BitmapUtils.formatTaskName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Response doInBackground(AssignField... request) {
        assignField = request[0];
        return assignField.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
    }
}
