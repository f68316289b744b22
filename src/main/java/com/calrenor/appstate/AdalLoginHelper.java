/*
 * Starts an interactive Microsoft sign-in through ADAL for the Microsoft Graph resource against
 * the common authority, and returns the AuthenticationContext so the caller can keep using it.
 */
package com.calrenor.appstate;

import android.app.Activity;
import android.content.Context;

import com.microsoft.aad.adal.AuthenticationCallback;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationResult;
import com.microsoft.aad.adal.PromptBehavior;

public class AdalLoginHelper {
    private AuthenticationContext authContext;
    /**
     * Both redirect fields hold the same out-of-band URI, so auth types 100 and 101 send identical
     * requests.
     */
    private String redirectUri = "urn:ietf:wg:oauth:2.0:oob";
    private String nativeRedirectUri = "urn:ietf:wg:oauth:2.0:oob";

    public AdalLoginHelper() {
    }

    public AuthenticationContext authenticate(Context context, Activity activity, String clientId, int authType, String loginHint, AuthenticationCallback<AuthenticationResult> callback) {
        authContext = new AuthenticationContext(context, "https://login.microsoftonline.com/common", false);
        // Any authType other than 100 or 101 requests no token and only returns the new context.
        // PromptBehavior.Always makes the user sign in every time.
        if (authType == 100) {
            authContext.acquireToken(activity, "https://graph.microsoft.com/", clientId, redirectUri, loginHint, PromptBehavior.Always,
                    null, callback);
        } else if (authType == 101) {
            authContext.acquireToken(activity, "https://graph.microsoft.com/", clientId, nativeRedirectUri, loginHint, PromptBehavior.Always,
                    null, callback);
        }
        return authContext;
    }
}
