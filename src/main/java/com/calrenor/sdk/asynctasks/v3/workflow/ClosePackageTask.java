/*
 * Sends a close request for a package and, by default, ends the hosting activity with RESULT_OK
 * and a package_shared extra. FinishPackageTask and SharePackageTask start it after their own
 * request succeeds. Calling setDoAction(false) before execute keeps the activity open after the
 * close.
 */
package com.calrenor.sdk.asynctasks.v3.workflow;

import android.app.Activity;
import android.content.Intent;

import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.workflow.ClosePackage;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class ClosePackageTask extends CommonAsyncTask<ClosePackage, Void, Response> {
    private ClosePackage request;
    private Activity activity;
    private boolean doAction = true;

    public ClosePackageTask(Activity activity) {
        super(activity);
        this.activity = activity;
        isResponseDialogWillShow = false;
        setLogMsg(BitmapUtils.formatTaskName(this.getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public void setDoAction(boolean doAction) {
        this.doAction = doAction;
    }

    @Override
    protected Response doInBackground(ClosePackage... closePackages) {
        request = closePackages[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // The result is set and the activity finished whatever the response is, including a null
        // or non-200 response.
        if (doAction) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("package_shared", true);
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        }
    }
}
