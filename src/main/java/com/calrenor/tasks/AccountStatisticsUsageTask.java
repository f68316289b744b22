/*
 * Fetches account usage statistics in the background. After BaseTask dismisses the loader and
 * classifies the status, a 200 or 201 response goes to ServicePlan.showStatistics, and any other
 * outcome is handled only by BaseTask.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.ServicePlan;
import com.calrenor.sdk.apis.v2.AccountStatisticsUsage;
import com.calrenor.sdk.apis.v2.responses.AccountStatisticsUsageResponse;

public class AccountStatisticsUsageTask extends BaseTask<AccountStatisticsUsage, Void, AccountStatisticsUsageResponse> {

    private AccountStatisticsUsage request;

    public AccountStatisticsUsageTask(Activity activity) {
        super(activity);
        this.setCallName("Account statistics usage");
    }

    @Override
    protected AccountStatisticsUsageResponse doInBackground(AccountStatisticsUsage... params) {
        request = params[0];
        return (AccountStatisticsUsageResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(AccountStatisticsUsageResponse response) {
        super.onPostExecute(response);
        // success reflects this call, because BaseTask sets it on every path of its onPostExecute.
        if (success) {
            ((ServicePlan) activity).showStatistics(response);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
