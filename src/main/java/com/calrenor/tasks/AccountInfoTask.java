/*
 * Sends an AccountInfo request off the UI thread and hands the response to the ServicePlan screen
 * that started it, but only when BaseTask reports a 200 or 201; failures are left to BaseTask's
 * dialogs.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.ServicePlan;
import com.calrenor.sdk.apis.v2.AccountInfo;
import com.calrenor.sdk.apis.v2.responses.AccountInfoResponse;

public class AccountInfoTask extends BaseTask<AccountInfo, Void, AccountInfoResponse> {
    private AccountInfo request;

    public AccountInfoTask(Activity activity) {
        super(activity);
        this.setCallName("Account Info");
    }

    @Override
    protected AccountInfoResponse doInBackground(AccountInfo... params) {
        request = params[0];
        return (AccountInfoResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(AccountInfoResponse response) {
        super.onPostExecute(response);
        // The cast assumes the task was started from ServicePlan.
        if (success) {
            ((ServicePlan) activity).showAccountInfo(response);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
