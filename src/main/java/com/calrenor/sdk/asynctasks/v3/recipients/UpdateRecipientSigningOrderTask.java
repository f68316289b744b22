/*
 * Updates a recipient on a worker thread and, on a 200 status, reports the change to the calling
 * screen. A progress dialog appears unless setHideDialog(true) was called before execute. A
 * package preparer receives the response, the recipient's zero-based position and its signing
 * order. Contact and group lists close with RESULT_OK and an intent carrying close_screen and the
 * updated recipient.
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

public class UpdateRecipientSigningOrderTask extends CommonAsyncTask<UpdateRecipient, Void, Response> {
    private Activity activity;

    private ProgressDialog dialog;

    private UpdateRecipient request;
    /**
     * Must keep the same value from onPreExecute to onPostExecute, because the dialog is created
     * and dismissed only when it is false.
     */
    private boolean isHide;

    public UpdateRecipientSigningOrderTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!isHide)
            dialog = ProgressDialog.show(activity, "", activity.getString(ResourceIds.progressMessage));
    }

    public void setHideDialog(boolean hide) {
        isHide = hide;
    }

    @Override
    protected Response doInBackground(UpdateRecipient... params) {
        request = params[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        if (!isHide)
            dialog.dismiss();
        // Null and non-200 responses return here without notifying the activity.
        if (response == null || response.getStatusCode() != 200) return;

        // Activity types other than these three get no callback after a successful update.
        if (activity instanceof PackagePreparer) {
            // the recipient's order is 1-based, the preparer expects a 0-based position
            ((PackagePreparer) activity).onSigningOrderUpdated(response, request.getRecipient().getOrder() - 1, request.getRecipient().getSigningOrder());
        }else if (activity instanceof ContactList){
            Intent intent=new Intent();
            intent.putExtra("close_screen",true);
            // The recipient sent back comes from the request, not the response, so the caller sees
            // the values it submitted.
            intent.putExtra("recipient",request.getRecipient());
            activity.setResult(Activity.RESULT_OK,intent);
            activity.finish();
        }else if (activity instanceof GroupList){
            Intent intent=new Intent();
            intent.putExtra("close_screen",true);
            intent.putExtra("recipient",request.getRecipient());
            activity.setResult(Activity.RESULT_OK,intent);
            activity.finish();
        }
    }
}
