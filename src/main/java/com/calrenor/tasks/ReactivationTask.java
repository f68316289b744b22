package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.ActivationRequired;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.registration.Reactivation;

public class ReactivationTask extends BaseTask<Reactivation, Void, Response> {
    private Reactivation request;

    public ReactivationTask(Activity activity) {
        super(activity);
        this.setCallName("Reactivation");
    }

    @Override
    protected Response doInBackground(Reactivation... params) {
        request = params[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // Must be run from ActivationRequired; on success any other activity throws
        // ClassCastException at the cast.
        if (success) {
            ((ActivationRequired) activity).onReactivationResult(response);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
