/*
 * Fetches account details in the background, optionally behind a loading dialog, and on a 200
 * response stores them in AppPreferences and hands off to the activity. A PackageSigningActivity
 * first runs checkEnterprisePlan. Then, with no AccountManager set, a PackageSigner activity
 * receives the response; otherwise the manager's configureRas runs. Both setters take effect only
 * if called before execute, since onPreExecute reads showProgressDialog and onPostExecute reads
 * the manager.
 */
package com.calrenor.sdk.asynctasks.v3.account;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.ResourceIds;
import com.calrenor.appstate.AccountManager;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.activities.PackageSigningActivity;
import com.calrenor.sdk.apis.v3.account.GetAccountDetail;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * Async Task implementation for request account <br/>
 *
 * @see GetAccountDetail
 */
public class GetAccountDetailTask extends CommonAsyncTask<GetAccountDetail, Void, GetAccountDetailResponse> {
    /**
     * Holds the same activity that the constructor also passes to the base class.
     */
    protected Activity activity;
    protected ProgressDialog dialog;
    private GetAccountDetail request;

    private AccountManager goSignConnectingManager;

    /**
     * Defaults to false, so no dialog appears unless setShowProgressDialog(true) is called before
     * execute.
     */
    private boolean showProgressDialog;

    /**
     * Constructor
     *
     * @param activity Context required
     */
    public GetAccountDetailTask(Activity activity) {
        super(activity);
        this.activity = activity;
        // The log label is derived from the simple class name.
        setLogMsg(BitmapUtils.formatTaskName(getClass()
                .getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (showProgressDialog) {
            dialog = ProgressDialog.show(activity, "", activity.getString(ResourceIds.loadingMessage));
        }
    }

    public void setGoSignConnectingManager(AccountManager goSignConnectingManager) {
        this.goSignConnectingManager = goSignConnectingManager;
    }

    public void setShowProgressDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
    }

    @Override
    protected GetAccountDetailResponse doInBackground(GetAccountDetail... params) {
        request = params[0];
        return params[0].send();
    }

    @Override
    protected void onPostExecute(GetAccountDetailResponse response) {
        super.onPostExecute(response);

        // The dialog exists only if showProgressDialog was true in onPreExecute. Dismissal is
        // skipped for a closing activity.
        if (showProgressDialog && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (dialog.isShowing()) {

                dialog.dismiss();
            }
        }

        // The status is checked directly instead of through isProcessWillContinue: only 200 is
        // saved, and a 201, though a success to the base class, does nothing here.
        if (response != null && response.getStatusCode() == 200) {
            AppPreferences.saveAccountDetails(response, activity);
            if (activity instanceof PackageSigningActivity) {
                ((PackageSigningActivity) activity).checkEnterprisePlan();
            }

            // Without a connecting manager the signer activity handles the details itself
            if (goSignConnectingManager == null) {
                if (activity instanceof PackageSigner)
                    ((PackageSigner) activity).handleAccountDetail(response);
            } else {
                goSignConnectingManager.configureRas(activity);
            }
        }
    }
}
