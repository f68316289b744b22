/*
 * Adds a contact on a worker thread behind a progress dialog and, on a 201 status, advances the
 * calling screen. A contact list is told a contact was selected and a recipient editor is closed.
 * Any other status or activity type leaves the screen unchanged.
 */
package com.calrenor.sdk.asynctasks.v3.recipients;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.ContactList;
import com.calrenor.sdk.activities.RecipientEditor;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.AddContact;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class AddContactTask extends CommonAsyncTask<AddContact, Void, Response> {
    /**
     * Its concrete type chooses the success action in onPostExecute.
     */
    private Activity activity;

    private ProgressDialog dialog;

    private AddContact request;

    public AddContactTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = ProgressDialog.show(activity, "", activity.getString(ResourceIds.progressMessage));
    }

    @Override
    protected Response doInBackground(AddContact... params) {
        request = params[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        dialog.dismiss();
        // A null response ends the task silently once the dialog is gone.
        if (response == null) return;


        // Only 201 counts as success here; a 200 would be ignored.
        if (response.getStatusCode() == 201) {
            if (activity instanceof ContactList)
                ((ContactList) activity).onContactSelected();
            else if (activity instanceof RecipientEditor)
                activity.finish();
        }
    }
}
