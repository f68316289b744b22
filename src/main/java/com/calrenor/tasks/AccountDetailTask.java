/*
 * Loads account details in the background. After BaseTask's status handling, a success saves them
 * to preferences and passes them to the Login screen, and a failure tells a Login caller through
 * onLoadFailed.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.Login;
import com.calrenor.common.AppPreferences;
import com.calrenor.sdk.apis.v3.account.GetAccountDetail;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;

public class AccountDetailTask extends BaseTask<GetAccountDetail, Void, GetAccountDetailResponse> {
    private GetAccountDetail request;

    public AccountDetailTask(Activity activity) {
        super(activity);
        this.setCallName("Get Account Details");
    }

    @Override
    protected GetAccountDetailResponse doInBackground(GetAccountDetail... params) {
        request = params[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(GetAccountDetailResponse response) {
        super.onPostExecute(response);
        // Saving comes first, so preferences already hold the new details when
        // onAccountDetailsLoaded runs.
        if (success) {
            AppPreferences.saveAccountDetails(response, activity);
            ((Login) activity).onAccountDetailsLoaded(response);
        } else {
            // A failed call from a non-Login caller gets no callback here, only BaseTask's
            // handling.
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
