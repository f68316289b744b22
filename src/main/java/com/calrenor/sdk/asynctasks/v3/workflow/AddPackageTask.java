/*
 * Creates a package through an AddPackage request on a background thread and reports the result to
 * the PackageHelper passed at construction. No progress dialog is shown, and onPreExecute only
 * runs the inherited setup. onPostExecute forwards the response without checking it, so a null
 * response or an error status reaches onPackageAdded as well.
 */
package com.calrenor.sdk.asynctasks.v3.workflow;

import android.app.Activity;

import com.calrenor.appstate.PackageHelper;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.v3.workflow.AddPackage;
import com.calrenor.sdk.apis.v3.workflow.responses.AddPackageResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class AddPackageTask extends CommonAsyncTask<AddPackage, Void, AddPackageResponse> {

    private PackageHelper newWorkFlowManager;
    private AddPackage request;
    private Activity activity;

    public AddPackageTask(Activity activity,
                          PackageHelper newWorkFlowManager) {
        super(activity);
        this.activity = activity;
        this.newWorkFlowManager = newWorkFlowManager;
        setLogMsg(BitmapUtils.formatTaskName(this.getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected AddPackageResponse doInBackground(AddPackage... addPackages) {
        request = addPackages[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(AddPackageResponse response) {
        super.onPostExecute(response);
        // Runs on the UI thread, as onPostExecute does, so the helper can update views directly.
        newWorkFlowManager.onPackageAdded(response);
    }
}
