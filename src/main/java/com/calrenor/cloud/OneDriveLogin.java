/*
 * Runs only while the stored preference marks a OneDrive session as signed in. It builds a client
 * from an MSA authenticator configuration, signs in through the given activity, then logs that
 * session out and clears the flag. Both steps finish in nested asynchronous callbacks, so login
 * returns before either completes.
 */
package com.calrenor.cloud;

import android.app.Activity;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.calrenor.common.AppPreferences;

public class OneDriveLogin {

    /**
     * Package-visible and shared across calls; assigned in the sign-in success callback before
     * logout is requested, and null until a sign-in succeeds.
     */
    static IOneDriveClient client;

    // Signs in with the stored session only to log it out again and clear the flag.
    public static void login(Activity activity) {
        // When the flag is false or absent (default false), nothing happens, so calls after a
        // completed logout do no work.
        if (AppPreferences.getBooleanSetting("key_one_drive_login", false)) {
            IClientConfig config = DefaultClientConfig.createWithAuthenticator(new MSAAuthenticator() {

                @Override
                public String getClientId() {
                    return "YOUR_ONEDRIVE_CLIENT_ID";
                }

                @Override
                public String[] getScopes() {
                    return new String[]{
                            "onedrive.readwrite",
                            "onedrive.appfolder",
                            "wl.offline_access"
                    };
                }
            });


            ICallback<IOneDriveClient> callback = new ICallback<IOneDriveClient>() {
                @Override
                public void failure(final ClientException e) {

                }

                @Override
                public void success(final IOneDriveClient result) {

                    client = result;

                    client.getAuthenticator().logout(new ICallback<Void>() {

                        @Override
                        public void failure(final ClientException e) {
                        }

                        @Override
                        public void success(final Void result) {
                            // Cleared only after logout succeeds; the failure handlers are empty,
                            // so a failed sign-in or logout leaves the flag true and the next call
                            // runs the whole sequence again.
                            AppPreferences.saveBoolean("key_one_drive_login", false);
                        }

                    });
                }
            };


            OneDriveClient.Builder builder = new OneDriveClient.Builder();
            builder.fromConfig(config);
            builder.loginAndBuildClient(activity, callback);
        }
    }


}
