/*
 * Shows the account's service plan type and its usage figures for storage, workflows, templates,
 * users and signatures. onCreate sets up the drawer and toolbar, hands the drawer the document
 * statistics and unread notification value from the intent, binds the text views and calls
 * loadUsageData. loadUsageData refreshes an expired token first, then starts two independent
 * tasks, one for usage statistics and one for account info. showStatistics and showAccountInfo
 * render those two response types. Each shows an error dialog for a null response or one carrying
 * a message, and otherwise fills only the rows that have usable values.
 */
package com.calrenor.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.calrenor.R;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.AppPreferences;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.drawer.NavigationDrawer;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v2.AccountInfo;
import com.calrenor.sdk.apis.v2.AccountStatisticsUsage;
import com.calrenor.sdk.apis.v2.responses.AccountInfoResponse;
import com.calrenor.sdk.apis.v2.responses.AccountStatisticsUsageResponse;
import com.calrenor.sdk.apis.v2.responses.DocumentStatisticsResponse;
import com.calrenor.tasks.AccountInfoTask;
import com.calrenor.tasks.AccountStatisticsUsageTask;

public class ServicePlan extends NavigationActivity {

    /**
     * Row views bound in onCreate; each keeps its layout text until a response supplies a value
     * for it.
     */
    private TextView accountTypeView, storageView, workflowsView, templatesView, usersView, signatureView;

    @Override
    public void initNavigationMenu() {

        // Builds the side drawer for this screen's drawer layout, then wires its clicks and
        // applies branding.
        menuAdapter = new NavigationDrawer(this, getDrawerLayout());
        menuAdapter.setClickListeners();
        menuAdapter.applyBranding();
    }

    public void loadUsageData(){

        // A stale token is refreshed first and both requests are sent from the success callback. A
        // failed refresh goes to handleUnauthorized and sends neither request.
        if(BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in",0L))){
            TokenManager.getInstance().requestToken(ServicePlan.this, "refresh_token");
            TokenManager.getInstance().setCallback(new TokenManager.AuthCallback() {
                @Override
                public void onTokenRefreshed(AuthenticationResponse response) {
                        AccountStatisticsUsage accountStatisticsUsage = new AccountStatisticsUsage();
                        new AccountStatisticsUsageTask(ServicePlan.this).execute(accountStatisticsUsage);
                        AccountInfo accountInfo = new AccountInfo();
                        new AccountInfoTask(ServicePlan.this).execute(accountInfo);
                }
                @Override
                public void onRefreshFailed(AuthenticationResponse response) {
                    handleUnauthorized(response);
                }
            });
        }else{
            // The two requests do not depend on each other; each response type updates its own
            // views.
            AccountStatisticsUsage accountStatisticsUsage = new AccountStatisticsUsage();
            new AccountStatisticsUsageTask(ServicePlan.this).execute(accountStatisticsUsage);
            AccountInfo accountInfo = new AccountInfo();
            new AccountInfoTask(ServicePlan.this).execute(accountInfo);
        }
    }

    /**
     * Converts a numeric size string into a rounded label. It divides by 1024 and rounds, keeps KB
     * below 1024 and otherwise divides again for MB. For example, "512000" gives 500 KB, while
     * "2097152" gives 2048 and then 2 MB. Input that does not parse falls to the catch block.
     */
    public String formatSize(String sizeInKBytes){
        String size;
        try {
            float sizeInBytes = Float.parseFloat(sizeInKBytes);
            sizeInBytes = (float) Math.round(sizeInBytes/1024);
            if(sizeInBytes < 1024){
                size = ((int)(float)Math.round(sizeInBytes))+" KB";
            }else{
                size = ((int)(float)Math.round(sizeInBytes/1024))+" MB";
            }
        }catch (Exception ex){
            // Null or empty input gives an empty label, since parseFloat throws on both. Other
            // text keeps its first character as is and has the rest lower-cased, so "UNLIMITED"
            // becomes "Unlimited".
            if (sizeInKBytes == null || sizeInKBytes.isEmpty()) {
                size = "";
            } else {
                size = sizeInKBytes.substring(0,1) + sizeInKBytes.substring(1).toLowerCase();
            }
        }
        return size;
    }

    public void showAccountInfo(AccountInfoResponse response){

        // A null response gets the generic error text and leaves the view unchanged.
        if (response == null) {
            DialogHelper.showErrorDialog(this, getString(R.string.COMMON_ERROR_MSG));
            return;
        }
        // Any non-null message is treated as an error and stops rendering.
        if (response.getMessage() != null) {
            DialogHelper.showErrorDialog(this, response.getMessage());
            return;
        }

        // The plan type is shown with its case normalised, so "PREMIUM" becomes "Premium". The
        // service plan object itself is dereferenced without a null check.
        if (response.getServicePlan().getType() != null && !response.getServicePlan().getType().isEmpty()) {
            String type = response.getServicePlan().getType().substring(0, 1) + response.getServicePlan().getType().substring(1).toLowerCase();
            accountTypeView.setText(type);
        }
    }

    public void showStatistics(AccountStatisticsUsageResponse response){

        if (response == null) {
            DialogHelper.showErrorDialog(this, getString(R.string.COMMON_ERROR_MSG));
            return;
        }
        if (response.getMessage() != null) {
            DialogHelper.showErrorDialog(this, response.getMessage());
            return;
        }
        // Each row is updated only when its consumed value (and, past storage, its allowed value)
        // is non-empty. Otherwise it keeps its layout default. Storage values go through
        // formatSize, while the other limits only have their case adjusted.
        if (response.getStorage().getConsumed() != null && !response.getStorage().getConsumed().isEmpty()) {
            // Only the consumed value is checked here. A null or empty allowed value passes
            // through formatSize as "", giving text such as "2 MB/".
            storageView.setText(formatSize(response.getStorage().getConsumed()) + "/" + formatSize(response.getStorage().getAllowed()));
        }

        // Both values must be non-empty. The consumed count is shown unchanged and only the
        // allowed value's case is adjusted, so "3" and "UNLIMITED" produce "3/Unlimited".
        if (response.getWorkFlows().getConsumed() != null && !response.getWorkFlows().getConsumed().isEmpty()
                && response.getWorkFlows().getAllowed() != null && !response.getWorkFlows().getAllowed().isEmpty()) {
            String allowed = response.getWorkFlows().getAllowed().substring(0, 1) + response.getWorkFlows().getAllowed().substring(1).toLowerCase();
            workflowsView.setText(response.getWorkFlows().getConsumed() + "/" + allowed);
        }

        if (response.getTemplates().getConsumed() != null && !response.getTemplates().getConsumed().isEmpty()
                && response.getTemplates().getAllowed() != null && !response.getTemplates().getAllowed().isEmpty()) {
            String allowed = response.getTemplates().getAllowed().substring(0, 1) + response.getTemplates().getAllowed().substring(1).toLowerCase();
            templatesView.setText(response.getTemplates().getConsumed() + "/" + allowed);
        }

        if (response.getUsers().getConsumed() != null && !response.getUsers().getConsumed().isEmpty()
                && response.getUsers().getAllowed() != null && !response.getUsers().getAllowed().isEmpty()) {
            String allowed = response.getUsers().getAllowed().substring(0, 1) + response.getUsers().getAllowed().substring(1).toLowerCase();
            usersView.setText(response.getUsers().getConsumed() + "/" + allowed);
        }

        if (response.getSignatures().getConsumed() != null && !response.getSignatures().getConsumed().isEmpty()
                && response.getSignatures().getAllowed() != null && !response.getSignatures().getAllowed().isEmpty()) {
            String allowed = response.getSignatures().getAllowed().substring(0, 1) + response.getSignatures().getAllowed().substring(1).toLowerCase();
            signatureView.setText(response.getSignatures().getConsumed() + "/" + allowed);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_plan);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setupDrawerAndToolbar();
        setToolbarTitle(getString(R.string.ACTIVATION_PAGE_LABEL_SERVICE_PLAN).toUpperCase());
        // The drawer receives the document statistics and unread notification value passed in the
        // intent, then updates its badge.
        menuAdapter.setDocumentStatistics((DocumentStatisticsResponse)getIntent().getSerializableExtra("document_statistics"));
        menuAdapter.setUnreadNotification(getIntent().getStringExtra("unread_notification"));
        menuAdapter.updateNotificationBadge();

        // Views are bound before loadUsageData so the render methods have targets to write to.
        accountTypeView = (TextView)findViewById(R.id.account_type);
        storageView = (TextView)findViewById(R.id.storage);
        workflowsView = (TextView)findViewById(R.id.workflows);
        templatesView = (TextView)findViewById(R.id.templates);
        usersView = (TextView)findViewById(R.id.users);
        signatureView = (TextView)findViewById(R.id.signature);

        loadUsageData();
    }
}
