/*
 * Fetches the server's about information off the UI thread. Once BaseTask has dismissed the loader
 * and classified the status, it either hands the result to the About screen or, from any other
 * screen, stores the reported server version.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.About;
import com.calrenor.common.AppPreferences;
import com.calrenor.sdk.apis.v3.global.AboutApp;
import com.calrenor.sdk.apis.v3.global.responses.AboutResponse;

public class AboutTask extends BaseTask<AboutApp, Void, AboutResponse> {
    private AboutApp request;

    public AboutTask(Activity activity) {
        super(activity);
        setCallName("About");
    }

    @Override
    protected AboutResponse doInBackground(AboutApp... params) {
        request = params[0];
        return (AboutResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(AboutResponse response) {
        super.onPostExecute(response);
        // From any other screen the response is not displayed, and the version is saved only on a
        // non-null 200 or 201 reply.
        if (activity instanceof About) {
            if (success) {
                ((About) activity).onAboutLoaded(response);
            }
        } else if (response!=null && (response.getStatusCode() == 200 || response.getStatusCode() == 201)) {
            AppPreferences.saveServerVersionNumber(response.getVersion());
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
     }
}
