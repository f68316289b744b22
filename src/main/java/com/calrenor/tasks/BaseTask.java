/*
 * Shared base for activity-bound API calls. onPreExecute logs the start and may show a loading
 * dialog, the subclass sends the request in doInBackground, and onPostExecute dismisses the
 * dialog, sorts the Response by status code, sets success and shows errors. Subclasses call
 * super.onPostExecute first and then read success to choose their own callbacks, so a Result
 * passed to it must be a Response or null.
 */
package com.calrenor.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.calrenor.R;
import com.calrenor.activities.AppSettings;
import com.calrenor.activities.BrandedActivity;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.common.util.Logger;
import com.calrenor.sdk.apis.Response;

public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected BrandedActivity activity;
    protected ProgressDialog progressDialog;
    protected boolean showProgress;
    /**
     * Starts true, but every branch of onPostExecute overwrites it with this call's outcome.
     */
    protected boolean success;
    protected boolean showErrors;
    protected boolean cancelable;

    private String callName = "";

    public BaseTask(Activity activity) {
        // The cast means callers must pass a BrandedActivity.
        this.activity = (BrandedActivity) activity;
        showProgress = true;
        success = true;
        showErrors = true;
    }

    /**
     * Setters must be called before execute, because onPreExecute reads showProgress and
     * cancelable on the UI thread before the request starts.
     */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setCallName(String callName) {
        this.callName = callName;
    }

    public void setShowErrors(boolean showErrors) {
        this.showErrors = showErrors;
    }

    /**
     * Whether back may dismiss the loading dialog; it may not unless set.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (activity != null && progressDialog != null && progressDialog.isShowing()
                && !activity.isFinishing() && !activity.isDestroyed()) {
            progressDialog.dismiss();
        }
        // A result that arrives after the activity started finishing is treated like a missing
        // one: success is false and, because of the finishing check below, no dialog appears.
        if (result != null && !activity.isFinishing()) {
            Response response = (Response) result;
            switch (response.getStatusCode()) {
                case 200:
                case 201:
                    success = true;
                    break;
                case 401:
                    // A 401 goes to the activity's own handler and shows no dialog here, even with
                    // showErrors on.
                    activity.handleUnauthorized(response);
                    success = false;
                    break;
                default:
                    success = false;
                    if (activity != null && response.getMessage() != null && !activity.isFinishing() && !activity.isDestroyed() && showErrors) {
                        DialogHelper.showErrorDialog(activity, response.getMessage());
                    }
                    break;
            }
        } else {
            success = false;
            if (activity != null && showErrors && !activity.isFinishing() && !activity.isDestroyed()) {
                DialogHelper.showErrorDialogWithListener(activity, activity.getString(R.string.COMMON_ERROR_MSG), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Dismissing the generic error closes the screen, except in AppSettings,
                        // which stays open.
                        if (!(activity instanceof AppSettings)) {
                            activity.finish();
                        }
                    }
                });
            }
        }

        if (success) {
            Logger.log(activity, callName + " Call Success");
        } else {
            Logger.log(activity, callName + " Call Failure");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Logger.log(activity, callName + " Call Started");
        if (activity != null && showProgress && !activity.isFinishing()) {
            progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.COMMON_LOADER_LABEL_LOAD), false, cancelable);
        }
    }

}
