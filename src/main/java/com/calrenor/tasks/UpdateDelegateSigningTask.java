/*
 * Sends an update to the delegate signing settings in the background. When it succeeds and the
 * launching screen is a DelegateSigning activity, the response is reported back to that screen;
 * other screens get no callback.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.DelegateSigning;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.settings.UpdateDelegateSigning;

/**
 * Task class to update the Delegate Signing settings
 */
public class UpdateDelegateSigningTask extends BaseTask<UpdateDelegateSigning, Void, Response> {

    public UpdateDelegateSigningTask(Activity activity) {
        super(activity);
        // The call name given to the base task begins with a space.
        this.setCallName(" Update Delegate Signing");
    }

    @Override
    protected Response doInBackground(UpdateDelegateSigning... params) {
        // Only the first request passed to execute is sent.
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);

        if (super.success) {
            if (activity instanceof DelegateSigning) {
                ((DelegateSigning) activity).onDelegateSigningUpdated(result);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
