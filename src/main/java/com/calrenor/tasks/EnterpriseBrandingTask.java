/*
 * Downloads the enterprise branding without the BaseTask machinery and logs the start and the
 * outcome itself. It stores a 200 response through AppSettings2, then asks a DashBoard to reapply
 * its theme.
 */
package com.calrenor.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.calrenor.AppSettings2;
import com.calrenor.activities.DashBoard;
import com.calrenor.common.util.Logger;
import com.calrenor.sdk.apis.v3.branding.BrandingResponse;
import com.calrenor.sdk.apis.v3.branding.EnterpriseBranding;

/**
 * Task class to save the Enterprise Branding locally
 */
public class EnterpriseBrandingTask extends AsyncTask<EnterpriseBranding, Void, BrandingResponse> {

    private EnterpriseBranding branding;
    /**
     * Used as the logging context and for saving, and also for the theme refresh when it is a
     * DashBoard.
     */
    private Activity activity;

    public EnterpriseBrandingTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected BrandingResponse doInBackground(EnterpriseBranding... params) {
        this.branding = params[0];
        return (BrandingResponse) branding.send();
    }

    @Override
    protected void onPostExecute(BrandingResponse result) {
        super.onPostExecute(result);
        if (result != null) {

            // A non-null response with any other status, such as 404, is neither saved nor logged
            // as a failure.
            if (result.getStatusCode() == 200) {
                Logger.log(activity, "Enterprise branding Call Success");

                AppSettings2.saveEnterpriseBranding(result, activity);
                if (activity instanceof DashBoard) {
                    ((DashBoard) this.activity).applyTheme();
                }
            }

        }else{
            Logger.log(activity, "Enterprise branding Call Failure");
        }

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Logger.log(activity, "Enterprise branding Call Started");
    }

}
