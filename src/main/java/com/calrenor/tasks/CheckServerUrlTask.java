/*
 * Checks a server URL by sending one CheckServerUrl request in the background. A successful
 * response goes to the launching activity, which must be an AppSettings screen; a failure triggers
 * no callback from this class.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.AppSettings;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.global.CheckServerUrl;

/**
 * Task class to verify the server Url set in the Application Settings
 */
public class CheckServerUrlTask extends BaseTask<CheckServerUrl, Void, Response> {

    public CheckServerUrlTask(Activity activity) {
        super(activity);
        this.setCallName("Check Server Url");
    }

    @Override
    protected Response doInBackground(CheckServerUrl... params) {
        // Runs on the background thread. Execute must receive at least one request, and only the
        // first is used.
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);

        if (super.success) {
            ((AppSettings) activity).onUrlCheckSuccess(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
