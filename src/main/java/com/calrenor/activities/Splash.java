/*
 * Startup screen: it loads the stored app settings and corrects a few of them, applies the debug
 * flag, fetches app information, and requests a client token that then triggers the branding and
 * system settings requests. It then either goes to Home or tries a refresh-token login. A
 * successful refresh requests invitations, and onInvitationsLoaded opens the invitation screen or
 * the dashboard path. Each move to another screen is delayed by 1000 ms on a Timer, except a
 * failed refresh, which goes to Home at once.
 */
package com.calrenor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.common.util.Logger;
import com.calrenor.drawer.FeatureManager;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.branding.AdminBranding;
import com.calrenor.sdk.apis.v3.global.AboutApp;
import com.calrenor.sdk.apis.v3.global.SystemSettings;
import com.calrenor.sdk.apis.v3.invitation.Invitations;
import com.calrenor.sdk.apis.v3.invitation.responses.InvitationListResponse;
import com.calrenor.sdk.helper.SessionStore;
import com.calrenor.tasks.AboutTask;
import com.calrenor.tasks.BrandingTask;
import com.calrenor.tasks.InvitationListTask;
import com.calrenor.tasks.SystemSettingsTask;
import app.core.ui.toast.Toaster;

import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class Splash extends BrandedActivity {
    //Data members
    private Intent nextIntent;
    private Timer timer;

    //Override functions
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the stored settings fail to load, an error dialog is shown and onCreate returns
        // before any layout, request or navigation.
        if (!AppSettings2.loadSettings(getApplicationContext())) {
            DialogHelper.showErrorDialog(this, getString(R.string.COMMON_ERROR_SHARED_PREFERENCES));
            return;
        }

        // A missing or empty email is filled from the user name when that name is non-empty, and
        // the change is saved.
        if (AppSettings2.userEmail == null || AppSettings2.userEmail.equals("")) {
            if (AppSettings2.userName != null && (!AppSettings2.userName.equals(""))) {
                AppSettings2.userEmail = AppSettings2.userName;
                AppSettings2.saveSettings(this);
            }
        }

        applyDebugMode();
        setContentView(R.layout.splash);
        AppSettings2.clearEnterpriseBranding(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // A session that is not remembered but has enabled set has that flag cleared and saved,
        // and the feature set is reset and then applied again.
        if (!AppSettings2.rememberUser && AppSettings2.enabled) {

            Logger.log(this, "Configurations are updated in app settings from Splash");

            AppSettings2.enabled = false;
            AppSettings2.saveSettings(this);
            FeatureManager.getInstance().resetFeatures(this);
            FeatureManager.getInstance().applyFeatures(this);

        }

        // Biometric login and a remembered user are not kept together: rememberUser is cleared and
        // saved, so the routing below goes to Home.
        if (AppSettings2.biometricLogin && AppSettings2.rememberUser) {
            AppSettings2.rememberUser = false;
            AppSettings2.saveSettings(this);
        }

        // Runs with neither a progress dialog nor error display, so a failure does not interrupt
        // the splash.
        AboutTask aboutTask = new AboutTask(this);
        aboutTask.setShowProgress(false);
        aboutTask.setShowErrors(false);
        aboutTask.execute(new AboutApp());


        loadConfiguration();

        // Only a remembered session without biometric login, on a device not reported as rooted,
        // tries a token refresh. Every other case goes to Home.
        if (AppSettings2.biometricLogin || !AppSettings2.rememberUser || CommonUtils.isRooted())
            navigateToHome();
        else
            refreshSessionOrGoHome();
    }

    @Override
    protected void onResume() {
        super.onResume();
        float gg = getResources().getDimension(R.dimen.text_size_pending);
        float kk = getResources().getDisplayMetrics().density;
        float xyz = getWindowManager().getDefaultDisplay().getHeight();
        float abc = getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending delayed navigation so that it cannot start a screen after this
        // activity is destroyed.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    //User defined functions
    private void applyDebugMode() {
        // The in_debug_mode boolean resource sets the debug flag of both Logger and Toaster.
        boolean inDebugMode = getResources().getBoolean(R.bool.in_debug_mode);
        Logger.debugMode = inDebugMode;
        Toaster.debugMode = inDebugMode;
    }

    public void loadConfiguration() {

        // Requests a client-credentials token. On success the enterprise branding is cleared again
        // and both the branding request and a silent system settings request start; on failure
        // nothing happens.
        TokenManager.getInstance().requestToken(this, AppSettings2.apiUrl, "client_credentials");

        TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {

                               @Override
                               public void onSuccess(AuthenticationResponse response) {
                                   AppSettings2.clearEnterpriseBranding(Splash.this);
                                   final BrandingTask brandingTask = new BrandingTask(Splash.this);
                                   brandingTask.execute(new AdminBranding());

                                   SystemSettingsTask systemSettingsTask = new SystemSettingsTask(Splash.this);
                                   systemSettingsTask.setShowProgress(false);
                                   systemSettingsTask.setShowErrors(false);
                                   systemSettingsTask.execute(new SystemSettings());
                               }

                               @Override
                               public void onFailure(AuthenticationResponse response) {
                               }
                           }
        );

    }

    private void navigateToDashBoard() {
        // When buildPermissions returns null, the user goes to Home instead of the dashboard.
        if (AccountPermissions.buildPermissions(Splash.this) != null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    nextIntent = new Intent(Splash.this, DashBoard.class);
                    // Extras from the intent that launched the splash are copied onto the next
                    // screen's intent.
                    if (getIntent().getExtras() != null)
                        nextIntent.putExtras(getIntent());
                    startActivity(nextIntent);
                }
            }, 1000);
        } else {
            navigateToHome();
        }
    }

    public void navigateToHome() {
        // Waits 1000 ms on a Timer thread before starting the next activity; the timer field keeps
        // the latest timer so onDestroy can cancel it.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                nextIntent = new Intent(Splash.this, Home.class);
                if (getIntent().getExtras() != null)
                    nextIntent.putExtras(getIntent());
                startActivity(nextIntent);

            }
        }, 1000);
    }

    public void onInvitationsLoaded(InvitationListResponse response) {
        if (response != null) {
            // A null response, a status other than 200, or an empty list goes to the dashboard
            // path; otherwise the invitation screen opens with CLEAR_TOP, the list and "Splash" as
            // its source.
            if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {

                navigateToDashBoard();
            } else {
                if (response.getInvitationList().isEmpty()) {
                    navigateToDashBoard();
                } else {
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Splash.this, AccountInvitation.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("invitation_list", response.getInvitationList());
                            intent.putExtra("invitation_from", "Splash");
                            startActivity(intent);
                        }
                    }, 1000);

                }
            }
        } else {
            navigateToDashBoard();
        }
    }

    public void refreshSessionOrGoHome() {
        // Attempts a refresh-token login; on success the invitation list for the stored email is
        // requested.
        TokenManager.getInstance().requestRefreshToken(this, "refresh_token");
        TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {

            @Override
            public void onSuccess(AuthenticationResponse response) {
                new InvitationListTask(Splash.this).execute(new Invitations(AppSettings2.userEmail, true));
            }

            @Override
            public void onFailure(AuthenticationResponse response) {
                String rememberMeLoginErrorMessge = getString(R.string.COMMON_ERROR_MSG);

                // The message is chosen in order: status 505 gives the timeout text, 401 gives the
                // expired-refresh-token text, then a non-empty server error description is used,
                // and otherwise the generic error stays, which also covers a null response.
                if (response != null && response.getStatusCode() == 505) {
                    rememberMeLoginErrorMessge = getString(R.string.COMMON_ERROR_INTERNET_CONNECTION_TIMEOUT);
                } else if (response != null && response.getStatusCode() == 401) {
                    rememberMeLoginErrorMessge = getString(R.string.ERROR_MSG_REFRESH_TOKEN_EXPIRED);
                } else if (response != null && response.getErrorDescription() != null && !response.getErrorDescription().isEmpty()) {
                    rememberMeLoginErrorMessge = response.getErrorDescription();
                }

                // The message is stored in the session store under "remember_me_login_error", and
                // Home starts at once, without the 1000 ms delay.
                SessionStore.getInstance().put("remember_me_login_error", rememberMeLoginErrorMessge);

                nextIntent = new Intent(Splash.this, Home.class);
                if (getIntent().getExtras() != null)
                    nextIntent.putExtras(getIntent());
                startActivity(nextIntent);
            }
        });

    }
}
