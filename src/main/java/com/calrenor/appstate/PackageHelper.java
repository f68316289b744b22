/*
 * Holds one shared helper that creates a workflow package and keeps its ID for the current
 * activity. createPackage sends the add-package request, refreshing an expired token first, and
 * passes this helper to AddPackageTask. onPackageAdded stores the returned ID and tells the
 * activity, as a PackagePreparer, that the package is ready. clear resets the shared instance, so
 * the next getInstance builds a new one.
 */
package com.calrenor.appstate;

import android.app.Activity;
import android.os.AsyncTask;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.BaseActivity;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.workflow.AddPackage;
import com.calrenor.sdk.apis.v3.workflow.responses.AddPackageResponse;
import com.calrenor.sdk.asynctasks.v3.workflow.AddPackageTask;

public class PackageHelper {

    private static PackageHelper instance;
    private String packageId = null;
    private Activity activity;

    protected PackageHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The activity argument is used only when the instance is first created; later calls keep the
     * stored activity. Use setActivity when a new screen reuses the helper.
     */
    public static PackageHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new PackageHelper(activity);
        }
        return instance;
    }

    /*
    Add package
     */
    public void createPackage(final String workflowId) {
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0))) {
            TokenManager.getInstance().refreshToken(activity, "refresh_token");
            TokenManager.getInstance().acquireToken(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    AddPackage addPackage = new AddPackage(workflowId);
                    AddPackageTask addPackageTask = new AddPackageTask(activity, PackageHelper.this);
                    addPackageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, addPackage);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    ((BaseActivity) activity).handleTokenExpired(response);
                }
            });
        } else {
            AddPackage addPackage = new AddPackage(workflowId);
            AddPackageTask addPackageTask = new AddPackageTask(activity, this);
            addPackageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, addPackage);
        }
    }

    /*
    Get package ID
     */
    public String getPackageId() {
        // With no ID stored, the user sees a toast, the activity is finished, and an empty string
        // is returned instead of null.
        if (packageId == null) {
            ((BaseActivity) activity).showToast("Unable to fetch package, Please re-open New Workflow.");
            activity.finish();
            return "";
        } else {
            return packageId;
        }
    }

    public void clear() {
        packageId = null;
        activity = null;
        // Also drops the static instance, so the next getInstance builds a fresh helper instead of
        // reusing the cleared one.
        instance = null;
    }

    /*
    Update the instance with a new activity.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    /*
    Store the package ID from the add package API response and notify the package preparer.
     */
    public void onPackageAdded(AddPackageResponse response) {
        // On an unsuccessful response, the preparer is still notified but the stored ID is left
        // unchanged. If no ID was stored yet, the next getPackageId call finishes the activity.
        if (!BitmapUtils.isSuccessResponse(response, activity)) {
            ((PackagePreparer) activity).onPackageReady();
            return;
        }

        packageId = response.getPackageID();

        if (activity instanceof PackagePreparer && activity != null)
            ((PackagePreparer) activity).onPackageReady();
    }


}
