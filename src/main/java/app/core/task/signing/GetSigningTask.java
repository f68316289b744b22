/*
 * Fetches an authorized signing in the background and hands it to the PendingAuthorizationRequest
 * activity when the base class reports success.
 */
package app.core.task.signing;

import android.app.Activity;

import app.core.task.ActivityTask;
import app.core.util.DeviceUtils;

import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.ras.GetSigningRequest;
import com.fenmevex.sdk.apis.ras.responses.GetAuthorizedSigningResponse;

/**
 * Sends a get signing request and passes the authorized signing to the activity
 */
public class GetSigningTask extends ActivityTask<GetSigningRequest, Void, GetAuthorizedSigningResponse> {

    /**
     * Constructor
     *
     * @param activity calling activity
     */
    public GetSigningTask(Activity activity) {
        super(activity);
        setCallName(DeviceUtils.formatCallName(GetSigningTask.class.getSimpleName()));
    }

    private GetSigningRequest request;

    @Override
    protected GetAuthorizedSigningResponse doInBackground(GetSigningRequest... params) {
        request = params[0];
        // Only the first argument is sent, and its response is cast to
        // GetAuthorizedSigningResponse.
        return (GetAuthorizedSigningResponse) request.send();
    }

    @Override
    protected void onPostExecute(final GetAuthorizedSigningResponse result) {
        // The authorization fragment is told the request finished before success is checked, so
        // this happens on failure too, after any base alert has been shown.
        super.onPostExecute(result);
        ((PendingAuthorizationRequest) activity).getAuthorizationFragment().onRequestFinished();
        if (success) {
            ((PendingAuthorizationRequest) activity).setAuthorizedSigning(result);
        }
    }

    @Override protected void onPreExecute() {
        super.onPreExecute();
    }
}
