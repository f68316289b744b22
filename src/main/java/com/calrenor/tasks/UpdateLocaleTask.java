/*
 * Saves the user's locale on the server in the background. On success, a Locale screen receives
 * the response together with the caller's refresh flag. Any other launcher shows the
 * geolocation-updated message, is then treated as a DashBoard and is given emptyHook.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.R;
import com.calrenor.activities.DashBoard;
import com.calrenor.activities.Locale;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.UpdateLocale;

/**
 * Task class to update the user Locale Info
 */
public class UpdateLocaleTask extends BaseTask<UpdateLocale, Void, Response> {

    /**
     * Set by the constructor and passed unchanged to onLocaleUpdated.
     */
    private boolean refresh = true;

    public UpdateLocaleTask(Activity activity, boolean refresh) {
        super(activity);
        this.refresh = refresh;
        this.setCallName("Update Locale");
    }


    @Override
    protected Response doInBackground(UpdateLocale... params) {
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (super.success) {
            if (activity instanceof Locale) {
                ((Locale) activity).onLocaleUpdated(response,refresh);
            }else{
                // This branch requires a DashBoard, since the cast that follows has no type check.
                activity.showMessage(activity.getString(R.string.UPDATE_GEOLOCATION_SUCCESS_MSG));
                ((DashBoard)activity).emptyHook();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
