/*
 * Sends the logout request with BaseTask's loader and error handling. On a 200 or 201 it asks the
 * NavigationActivity's menu adapter to log the user out locally.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.NavigationActivity;
import com.calrenor.common.util.Logger;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.Logout;

public class LogoutTask extends BaseTask<Logout, Void, Response> {

    public LogoutTask(Activity activity) {
        super(activity);
        this.setCallName("Logout");
    }

    @Override
    protected Response doInBackground(Logout... params) {
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        // A failed server logout leaves the local session in place; BaseTask's dialogs or 401
        // handler are all that happens.
        super.onPostExecute(response);
        // The local logout (revoke, clear, Login) follows only a successful server logout, and only
        // when the caller is a NavigationActivity.
        if (success) {
            if (activity instanceof NavigationActivity) {
                ((NavigationActivity) activity).getMenuAdapter().logoutUser();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Logger.log(activity, "Logout Call Started");
    }
}
