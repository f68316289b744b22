/*
 * Sends an SSO authentication request in the background and hands the resulting token to a
 * PackageSigner activity so it can fetch account details. After the base class sorts the response,
 * a success passes the access token and a 403 passes the OTP access token instead. Other failures
 * go to showAuthError.
 */
package com.calrenor.sdk.asynctasks.authentication;

import android.app.Activity;

import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.apis.authentication.AuthenticateSSO;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * Async Task implementation for requesting SSO token
 *
 * @see AuthenticateSSO
 */
public class AuthenticateSSOTask extends CommonAsyncTask<AuthenticateSSO, Void, AuthenticationResponse> {

    /**
     * Constructor
     *
     * @param activity Context required
     */
    public AuthenticateSSOTask(Activity activity) {
        super(activity);
        setLogMsg("SSO");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected AuthenticationResponse doInBackground(AuthenticateSSO... params) {
        // Only the first request is sent, and the result of send is cast to
        // AuthenticationResponse.
        return (AuthenticationResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(AuthenticationResponse authenticationResponse) {
        super.onPostExecute(authenticationResponse);

        if (isProcessWillContinue) {
            if (activity instanceof PackageSigner)
                ((PackageSigner) activity).fetchAccountDetail(authenticationResponse.getAccessToken());
        } else {
            // For a null response the base class has already handled the error, so nothing more is
            // done.
            if (authenticationResponse == null)
                return;
            // A 403 is a failure to the base class, yet it still proceeds to fetchAccountDetail,
            // using the OTP access token.
            if (authenticationResponse.getStatusCode() == 403) {
                ((PackageSigner) activity).fetchAccountDetail(authenticationResponse.getOtpAccessToken());
            } else {
                if (activity instanceof PackageSigner)
                    ((PackageSigner) activity).showAuthError(authenticationResponse);
            }
        }
    }


}
