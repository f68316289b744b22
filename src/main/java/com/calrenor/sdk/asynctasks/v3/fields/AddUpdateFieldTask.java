/*
 * Adds or updates a field through AddUpdateField in the background and routes the outcome by
 * status code. There are two kinds of host. An activity host gets a progress dialog and is
 * expected to be a FieldSettings screen. A fragment host gets a dialog only when showLoading is
 * true. Status 200 finishes the FieldSettings activity, and status 201 hands the response to a
 * FieldPlacementFragment. Other statuses and null responses only dismiss the dialog.
 */
package com.calrenor.sdk.asynctasks.v3.fields;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;

import com.calrenor.common.ResourceIds;
import com.calrenor.fragments2.FieldPlacementFragment;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.FieldSettings;
import com.calrenor.sdk.apis.v3.fields.AddUpdateField;
import com.calrenor.sdk.apis.v3.fields.responses.AddFieldResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * <p>Used to add field in package</p>
 *
 */
public class AddUpdateFieldTask extends CommonAsyncTask<AddUpdateField, Void, AddFieldResponse> {

    private Fragment fragment;
    private Activity activity;
    private AddUpdateField addUpdateField;
    private ProgressDialog dialog;
    private boolean showLoading;

    public AddUpdateFieldTask(Activity activity) {
        // This constructor leaves fragment null and showLoading false, so only the activity
        // branches below apply.
        super(activity);
        this.activity = activity;
    }

    public AddUpdateFieldTask(Fragment fragment, boolean showLoading) {
        // Here activity stays null, so a dialog appears only when showLoading is true, and a 200
        // status triggers nothing.
        super(fragment.getActivity());
        this.fragment = fragment;
        this.showLoading = showLoading;
        setLogMsg(BitmapUtils.formatTaskName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (activity != null)
            dialog = ProgressDialog.show(activity, "",
                    activity.getString(ResourceIds.progressMessage), false);
        if (showLoading) {
            dialog = ProgressDialog.show(fragment.getActivity(), "",
                    fragment.getActivity().getString(ResourceIds.progressMessage), false);
        }
    }

    @Override
    protected AddFieldResponse doInBackground(AddUpdateField... request) {
        addUpdateField = request[0];
        return (AddFieldResponse) addUpdateField.send();
    }

    @Override
    protected void onPostExecute(AddFieldResponse response) {
        super.onPostExecute(response);
        // The null check covers a fragment host with showLoading false, where no dialog was ever
        // created.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        if (response != null) {
            switch (response.getStatusCode()) {
                case 200:// Updated successfully
                    // The cast assumes the activity host is a FieldSettings screen.
                    if (activity != null)
                        ((FieldSettings) activity).finishWithResult();
                    break;
                case 201:// Add Success
                    // The instanceof check also rules out the activity constructor, where fragment
                    // is null.
                    if (fragment instanceof FieldPlacementFragment)
                        ((FieldPlacementFragment) fragment).onFieldAdded(response);
                    break;
            }
        }
    }
}
