/*
 * Loads the user's profile, stores it through AppPreferences on success and then notifies the
 * calling screen: DashBoard shows it, and UserProfile and DelegateSigning get onProfileLoaded. On
 * failure only a Login caller is notified, through onLoadFailed.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.DashBoard;
import com.calrenor.activities.DelegateSigning;
import com.calrenor.activities.Login;
import com.calrenor.activities.UserProfile;
import com.calrenor.common.AppPreferences;
import com.calrenor.sdk.apis.v3.account.Profile;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;

public class ProfileTask2 extends BaseTask<Profile, Void, ProfileResponse> {
    private Profile request;

    public ProfileTask2(Activity activity) {
        super(activity);
        this.setCallName("Profile");
    }

    @Override
    protected ProfileResponse doInBackground(Profile... params) {
        request = params[0];
        return (ProfileResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(ProfileResponse response) {
        super.onPostExecute(response);
        if (success) {
            // Saving comes before the screen callbacks and happens even for callers that match
            // none of the three screens.
            AppPreferences.saveUserProfile(response, activity);
            if (activity instanceof DashBoard) {
                ((DashBoard) activity).showProfile(response);
            } else if (activity instanceof UserProfile) {
                ((UserProfile) activity).onProfileLoaded(response);
            } else if (activity instanceof DelegateSigning) {
                ((DelegateSigning) activity).onProfileLoaded(response);
            }
        } else {
            // Login is notified only of failures; the success branch has no Login case.
            if (activity instanceof Login) {
                ((Login) activity).onLoadFailed();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
