/*
 * Submits initials in the background behind a progress dialog and, on a 200 status, closes the
 * calling activity with RESULT_OK. The request is kept from doInBackground so its apply-to-all
 * flag can be returned to the caller as an intent extra. Null or non-200 responses leave the
 * activity open.
 */
package com.calrenor.sdk.asynctasks.v3.fields;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.fields.FillInitials;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * <p>This AsyncTask fills initials and returns the result to the activity</p>
 *
 */
public class FillInitialTask extends CommonAsyncTask<FillInitials, Void, Response> {

    private FillInitials request;
    private Activity activity;
    private ProgressDialog dialog;

    public FillInitialTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = ProgressDialog.show(activity, "",
                activity.getString(ResourceIds.progressMessage), false);
    }

    @Override
    protected Response doInBackground(FillInitials... request) {
        this.request = request[0];
        return this.request.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        dialog.dismiss();
        if (response == null)
            return;
        if (response.getStatusCode() == 200) {
            final Intent backIntent = new Intent();
            // Whatever started this activity for a result receives this boolean under the
            // key_sign_all_initials extra of the returned intent.
            backIntent.putExtra("key_sign_all_initials", request.isApplyToAll());
            // setResult must come before finish so the result is delivered with the closing
            // activity.
            activity.setResult(Activity.RESULT_OK, backIntent);
            activity.finish();
        }
    }
}
