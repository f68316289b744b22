/*
 * Sends one recipient update off the UI thread and routes a 200 response to the screen that
 * started it. onPreExecute can show a progress dialog. doInBackground stores the request and sends
 * it. onPostExecute dismisses the dialog and acts on the hosting activity: a PackagePreparer gets
 * a callback, while a ContactList or GroupList returns the updated recipient as its result and
 * closes. The isHide flag is read in both UI callbacks, so setHideDialog has to be called before
 * execute to take effect.
 */
package com.calrenor.sdk.asynctasks.v3.recipients;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.ContactList;
import com.calrenor.sdk.activities.GroupList;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.UpdateRecipient;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * Handles the result for {@link PackagePreparer}, {@link ContactList} and {@link GroupList}.
 */
public class UpdateRecipientTask extends CommonAsyncTask<UpdateRecipient, Void, Response> {
    /**
     * Kept from doInBackground so onPostExecute can read the recipient's order and name after the
     * send.
     */
    private UpdateRecipient request;
    private boolean isHide;
    private ProgressDialog dialog;
    private Activity activity;

    public UpdateRecipientTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(this.getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!isHide) {
            dialog = ProgressDialog.show(activity, "", activity.getString(ResourceIds.progress_message));
        }
    }

    public void setHideDialog(boolean isHide) {
        this.isHide = isHide;
    }

    @Override
    protected Response doInBackground(UpdateRecipient... requests) {
        request = requests[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (!isHide) {
            dialog.dismiss();
        }
        // A null response or any status other than 200 only dismisses the dialog, leaving the
        // screen open with no callback.
        if (response != null && response.getStatusCode() == 200) {
            if (activity instanceof PackagePreparer) {
                PackagePreparer packagePreparer = (PackagePreparer) activity;
                // The order is passed as a zero-based index, so a recipient with order 3 is
                // reported at position 2.
                packagePreparer.onPlaceholderUpdated(
                        response,
                        request.getRecipient().getOrder() - 1,
                        request.getRecipient().getName());
            } else if (activity instanceof ContactList) {
                // Both list screens return the same extras, close_screen set to true and the
                // updated recipient, with RESULT_OK before finishing.
                Intent recipientIntent = new Intent();
                recipientIntent.putExtra("close_screen", true);
                recipientIntent.putExtra("recipient", request.getRecipient());
                activity.setResult(Activity.RESULT_OK, recipientIntent);
                activity.finish();
            } else if (activity instanceof GroupList) {
                Intent groupIntent = new Intent();
                groupIntent.putExtra("close_screen", true);
                groupIntent.putExtra("recipient", request.getRecipient());
                activity.setResult(Activity.RESULT_OK, groupIntent);
                activity.finish();
            }
        }
    }
}
