/*
 * Fetches administrator branding as a standalone AsyncTask rather than a BaseTask, so it has no
 * status-code dialogs and no 401 handling. A 200 reply replaces any enterprise branding with the
 * admin branding in AppSettings2, then lets an AppSettings screen save its settings or a Home
 * screen refresh. Any other reply, or a null one, changes nothing, and only a null one is logged
 * as a failure.
 */
package com.calrenor.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.activities.AppSettings;
import com.calrenor.activities.Home;
import com.calrenor.common.util.Logger;
import com.calrenor.sdk.apis.v3.branding.AdminBranding;
import com.calrenor.sdk.apis.v3.branding.BrandingResponse;

public class BrandingTask extends AsyncTask<AdminBranding, Void, BrandingResponse> {

    private AdminBranding request;
    private Activity activity;
    private ProgressDialog progressDialog;

    /**
     * Both flags are off by default, so the loader appears only after setShowProgress(true).
     */
    protected boolean showProgress = false;
    protected boolean showErrors = false;

    public BrandingTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected BrandingResponse doInBackground(AdminBranding... params) {
        request = params[0];
        return (BrandingResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(BrandingResponse response) {
        super.onPostExecute(response);
        // Relies on showProgress being unchanged since onPreExecute, which created the dialog
        // under the same flag.
        if (showProgress) {
            progressDialog.dismiss();
        }
        if (response != null) {
            if (response.getStatusCode() == 200) {
                Logger.log(activity, "Admin Branding Call Success");
                // Storage is updated before the screen callbacks run.
                AppSettings2.clearEnterpriseBranding(activity);
                AppSettings2.saveAdminBranding(response, activity);
                if (activity instanceof AppSettings) {
                    ((AppSettings) activity).saveSettings();
                }

                if (activity instanceof Home) {
                    ((Home) activity).refreshHome();
                }
            }
        } else {
            Logger.log(activity, "Admin Branding Call Failure");
        }
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * Callers switch errors off to match the other configuration tasks; this task shows none anyway.
     */
    public void setShowErrors(boolean showErrors) {
        this.showErrors = showErrors;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Logger.log(activity, "Admin Branding Call Started");
        if (showProgress) {
            progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.COMMON_LOADER_LABEL_LOAD));
        }
    }

}
