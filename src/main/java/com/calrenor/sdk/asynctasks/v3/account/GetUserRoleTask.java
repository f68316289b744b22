/*
 * Fetches the user's role in the account in the background and saves any non-null response to
 * AppPreferences, whatever its status code. A loading dialog is shown during the call only when
 * the activity is a BaseActivity that is not closing.
 */
package com.calrenor.sdk.asynctasks.v3.account;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.BaseActivity;
import com.calrenor.sdk.apis.v3.account.GetUserRole;
import com.calrenor.sdk.apis.v3.account.responses.GetUserRoleResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * Async Task implementation for request user role in account
 *
 * @see GetUserRole
 */
public class GetUserRoleTask extends CommonAsyncTask<GetUserRole, Void, GetUserRoleResponse> {

    protected Activity activity;
    protected ProgressDialog dialog;
    private GetUserRole request;

    /**
     * Constructor
     *
     * @param activity Context required
     */
    public GetUserRoleTask(Activity activity) {
        super(activity);

        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(getClass()
                .getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is created only for a live BaseActivity. onPostExecute applies the same
        // activity checks before dismissing it.
        if (activity instanceof BaseActivity) {
            if (!activity.isFinishing() && !activity.isDestroyed())
                dialog = ProgressDialog.show(activity, "", activity.getString(ResourceIds.loadingMessage));
        }
    }

    @Override
    protected GetUserRoleResponse doInBackground(GetUserRole... params) {
        request = params[0];
        return params[0].send();
    }

    @Override
    protected void onPostExecute(GetUserRoleResponse response) {
        super.onPostExecute(response);

        // Dismissal happens only while the activity is still alive, so nothing is dismissed on a
        // window that is going away.
        if (activity instanceof BaseActivity)
            if (!activity.isFinishing() && !activity.isDestroyed())
                dialog.dismiss();

        // The status code is not checked, so an error response is stored as well.
        if (response != null) {
            AppPreferences.saveUserRole(response, activity);
        }
    }
}
