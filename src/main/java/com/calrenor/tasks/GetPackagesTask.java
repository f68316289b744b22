package com.calrenor.tasks;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.R;
import com.calrenor.activities.PackageListing;
import com.calrenor.sdk.apis.v3.workflow.GetPackages;
import com.calrenor.sdk.apis.v3.workflow.responses.PackageListResponse;

/**
 * Runs one GetPackages request off the main thread and returns the result to the host. The casts
 * in onPreExecute and onPostExecute require the host to be a PackageListing.
 */
public class GetPackagesTask extends BaseTask<GetPackages, Void, PackageListResponse> {

    private GetPackages packageRequest;

    private Activity hostActivity;

    private ProgressDialog loadingDialog;

    public GetPackagesTask(Activity activity) {
        super(activity);
        hostActivity = activity;
        setCallName("Get packages");
    }

    @Override
    protected PackageListResponse doInBackground(GetPackages... requests) {
        // Only the first request is sent. Any further arguments are ignored, and an empty call
        // throws here.
        packageRequest = requests[0];
        return packageRequest.send();
    }

    @Override
    protected void onPostExecute(PackageListResponse packageListResponse) {
        super.onPostExecute(packageListResponse);
        ((PackageListing) hostActivity).loading = false;
        // The loader is dismissed whenever it is still showing, also when the host has gone to
        // the background, unless its window is already gone.
        if(hostActivity!=null && !hostActivity.isFinishing() && !hostActivity.isDestroyed()) {
            if(loadingDialog!=null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
        if (success && hostActivity instanceof PackageListing)
            ((PackageListing)hostActivity).onPackagesLoaded(packageListResponse);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ((PackageListing) hostActivity).loading = true;
        // The loader is shown only when the window is visible and the host is in the foreground.
        // Otherwise loadingDialog stays null, and onPostExecute skips the dismiss.
        if(hostActivity!=null && hostActivity.getWindow().getDecorView().getRootView().isShown()) {
            if (((PackageListing) hostActivity).isInForeground)
                loadingDialog = ProgressDialog.show(hostActivity, "", hostActivity.getString(R.string.COMMON_LOADER_LABEL_LOAD));
        }
    }
}
