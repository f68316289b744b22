/*
 * Fetches the authentication profiles for a username before login and decides how the Login screen
 * proceeds. Success passes the profiles and username on. A 403 from a server at version 7750 or
 * later is shown to the user, and the screen is then told the lookup failed. Every other failure,
 * including a null response, falls back to a locally built password profile.
 */
package com.calrenor.tasks;

import android.app.Activity;
import android.content.DialogInterface;

import com.calrenor.R;
import com.calrenor.activities.Login;
import com.calrenor.common.AppPreferences;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.sdk.apis.authentication.AuthenticatePre;
import com.calrenor.sdk.apis.v3.global.responses.AuthProfilesResponse;

/**
 * Task class to fetch the authentication profiles available to a user before login
 */
public class PasswordLoginTask extends BaseTask<AuthenticatePre, Void, AuthProfilesResponse> {

    /**
     * Passed along only on the success path; the fallback call receives null instead.
     */
    private String userName;

    public PasswordLoginTask(Activity activity, String username) {
        super(activity);
        this.userName = username;
    }

    @Override
    protected AuthProfilesResponse doInBackground(AuthenticatePre... params) {
        return (AuthProfilesResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(AuthProfilesResponse authResponse) {
        super.onPostExecute(authResponse);

        if (success) {
            if (activity instanceof Login) {
                ((Login) activity).loginWithAuthProfile(authResponse, userName,false);
            }
        } else {
            // A 403 from a server reporting 7800 enters this branch. The same 403 from 7700, or a
            // 500 from any version, builds the default profile below instead.
            if (AppPreferences.getServerVersionNumber() >= 7750L &&
                    authResponse != null && authResponse.getStatusCode()==403) {

                // The error must match "inactive_account" exactly; any other or null error takes
                // the generic error dialog.
                if (authResponse.getError() != null && authResponse.getError().equals("inactive_account")) {

                    //show the activation email popup on inactive/not activate account user trying to logged in
                    if (activity instanceof Login) {
                        ((Login) activity).showActionDialog(activity.getString(R.string.LOGIN_ALERT_TITLE_ACTIVATE_ACCOUNT), authResponse.getErrorDescription() + " " +
                                        activity.getString(R.string.LOGIN_ALERT_SEND_EMAIL_MSG),
                                activity.getString(R.string.FORGOT_PASSWORD_PAGE_BUTTON_TEXT_SEND_EMAIL),
                                new DialogInterface.OnClickListener() {
                                    // The dialog button asks the Login screen to send the
                                    // activation email.
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        ((Login) activity).sendActivationEmail();
                                    }
                                });
                    }
                } else {

                    //display the server error for failed login cases like other than user inactive error
                    DialogHelper.showErrorDialog(activity, authResponse.getErrorDescription());
                }
                // Runs after either dialog, so the Login screen hears of the failure in both 403
                // cases.
                if (activity instanceof Login) {
                    ((Login) activity).onAuthProfilesFailed();
                }

            } else {
                //otherwise fall back to the default password profile
                AuthProfilesResponse profiles = new AuthProfilesResponse();
                // The hand-built profile uses the PASSWORD method and an empty app id, and the
                // username passed with it is null.
                profiles.setMethod("PASSWORD");
                profiles.setProfileName("CalreNor Id");
                profiles.setAppId("");
                if (activity instanceof Login) {
                    ((Login) activity).loginWithAuthProfile(profiles, null, false);
                }
            }

        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
