/*
 * Stands in for com.microsoft.aad.adal.AuthenticationContext of Microsoft ADAL (Azure AD / Office
 * 365 sign-in, a Microsoft service not rebuilt here). acquireToken opens the stand-in sign-in
 * page (AuthenticationActivity, request code 1001 as in ADAL); the caller forwards its
 * onActivityResult here, which answers the callback: onSuccess with the account the user typed as
 * the access token, or onError with AuthenticationCancelError when the page was left.
 */
package com.microsoft.aad.adal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AuthenticationContext {
    static final int BROWSER_FLOW = 1001;
    static final String EXTRA_ACCOUNT = "account";
    private AuthenticationCallback<AuthenticationResult> pending;

    public AuthenticationContext(Context appContext, String authority, boolean validateAuthority) {
    }

    public void acquireToken(Activity activity, String resource, String clientId, String redirectUri, String loginHint,
                             PromptBehavior prompt, String extraQueryParameters, AuthenticationCallback<AuthenticationResult> callback) {
        pending = callback;
        activity.startActivityForResult(new Intent(activity, AuthenticationActivity.class).putExtra(EXTRA_ACCOUNT, loginHint), BROWSER_FLOW);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != BROWSER_FLOW || pending == null) {
            return;
        }
        AuthenticationCallback<AuthenticationResult> callback = pending;
        pending = null;
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(new AuthenticationResult(data.getStringExtra(EXTRA_ACCOUNT)));
        } else {
            callback.onError(new AuthenticationCancelError());
        }
    }
}
