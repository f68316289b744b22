/*
 * Routes push-notification intents that carry a "package_id" extra. handleIntent picks the
 * destination: the dashboard while a session runs, the splash screen when none does, or, for
 * "Authorized Remote Signing" pushes, an account detail fetch instead of a new screen. It then
 * finishes this activity. handlePushIntent does the same routing for other activities, loading the
 * package's workflow directly, and getUserEmail reads the "user_email" extra.
 */
package com.calrenor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.calrenor.AppSettings2;
import com.calrenor.appstate.AccountManager;
import com.calrenor.appstate.SessionManager;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;

public class FCMHandlerActivity extends BrandedActivity
{
    /**
     * Returns null only for remote signing pushes during a running session, matching the type
     * without regard to case. Without a session it also finishes the activities below this one in
     * the task, so Splash starts on a cleared stack.
     */
    private Intent createTargetIntent(final Context activity)
    {
        final Intent intent;

        if (AppSettings2.isSessionStarted()) {
            if (getIntent() != null && getIntent().getExtras().getString("push_notification_type", "")
                    .equalsIgnoreCase("Authorized Remote Signing")) {
                intent = null;
            } else {
                intent = new Intent(activity, DashBoard.class);
            }
        } else {
            intent = new Intent(activity, Splash.class);
            ActivityCompat.finishAffinity(this);
        }

        if (intent != null) {
            // CLEAR_TOP brings an existing instance of the target in the task to the front and
            // removes everything above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        return intent;
    }

    /**
     * Returns null when the intent has no extras or no "user_email" value.
     */
    public static String getUserEmail(final Intent intent)
    {
        if (intent.getExtras() != null) {
            if (intent.getExtras().getString("user_email", null) != null) {
                return intent.getExtras().getString("user_email");
            }
        }
        return null;
    }

    /**
     * Returns true when the intent carried a package id and was acted on, and false when there was
     * nothing to handle. With a session, an empty id does nothing but still counts as handled.
     * Without one, the extras are forwarded to Splash and the calling activity finishes.
     */
    public static boolean handlePushIntent(final Intent intent, final Activity activity)
    {
        if (intent.getExtras() != null) {
            Log.d("push notification", "pakcage id: " + " " + intent.getExtras().getString("package_id", ""));
        }

        if (intent.getExtras() != null && intent.getExtras().getString("package_id", null) != null) {
            if (AppSettings2.isSessionStarted()) {
                final String packageId = intent.getExtras().getString("package_id", null);

                if (packageId != null && !packageId.isEmpty()) {
                    final SessionManager sessionManager = new SessionManager(activity);
                    if (intent.getExtras().getString("push_notification_type", "")
                            .equalsIgnoreCase("Authorized Remote Signing"))
                        AccountManager.getInstance().fetchAccountDetail(activity, new AccountManager.AuthCallback() {
                            @Override
                            public void onAuthenticated(AuthenticationResponse authenticationResponse) {
                                // The fetch result reaches handleUnauthorized only when the caller
                                // is a BrandedActivity; for other activities it is dropped.
                                if (activity instanceof BrandedActivity)
                                    ((BrandedActivity) activity).handleUnauthorized(authenticationResponse);
                            }
                        });
                    else sessionManager.loadWorkflowDetails(packageId);
                }

                return true;
            } else {
                final Intent splashIntent = new Intent(activity, Splash.class);
                splashIntent.putExtras(intent);
                activity.startActivity(splashIntent);
                activity.finish();
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    /**
     * Acts only on intents with a package id, and then finishes this activity whether or not a new
     * screen was started. The return value is false in every path.
     */
    public boolean handleIntent(Intent intent)
    {
        if (intent.getExtras() != null) {
            Log.d("push notification", "pakcage id: " + " " + intent.getExtras().getString("package_id", ""));
        }

        if (intent.getExtras() != null && intent.getExtras().getString("package_id", null) != null) {
            final Intent targetIntent = createTargetIntent(this);
            if (targetIntent != null) {
                // Copies this activity's launching extras onto the target so it can read the
                // package id and push type.
                targetIntent.putExtras(getIntent());
                startActivity(targetIntent);
            } else {
                // Remote signing pushes open no screen; the account fetch result goes to
                // handleUnauthorized.
                AccountManager.getInstance().fetchAccountDetail(this, new AccountManager.AuthCallback() {
                    @Override
                    public void onAuthenticated(AuthenticationResponse authenticationResponse) {
                        handleUnauthorized(authenticationResponse);
                    }
                });
            }

            finish();
        }

        return false;
    }
}
