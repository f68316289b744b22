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

    private Activity activity5;

    private ProgressDialog progressDialog2;

    public GetPackagesTask(Activity activity) {
        super(activity);
        activity5 = activity;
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
        ((PackageListing) activity5).loading = false;
        // The loader is dismissed whenever it is still showing, also when the host has gone to
        // the background, unless its window is already gone.
        if(activity5!=null && !activity5.isFinishing() && !activity5.isDestroyed()) {
            if(progressDialog2!=null && progressDialog2.isShowing())
                progressDialog2.dismiss();
        }
        if (success && activity5 instanceof PackageListing)
            ((PackageListing)activity5).onPackagesLoaded(packageListResponse);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ((PackageListing) activity5).loading = true;
        // The loader is shown only when the window is visible and the host is in the foreground.
        // Otherwise progressDialog2 stays null, and onPostExecute skips the dismiss.
        if(activity5!=null && activity5.getWindow().getDecorView().getRootView().isShown()) {
            if (((PackageListing) activity5).isInForeground)
                progressDialog2 = ProgressDialog.show(activity5, "", activity5.getString(R.string.COMMON_LOADER_LABEL_LOAD));
        }
    }
}
