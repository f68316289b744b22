package com.calrenor.appstate;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import com.calrenor.common.AppPreferences;
import com.calrenor.sdk.apis.authentication.LoginAuthentication;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;

/**
 * Gets tokens from /authenticate (LoginAuthentication) and keeps them in AppPreferences. Callers
 * start a request, then register the callback for it; the result is delivered afterwards on the
 * main thread.
 */
public class TokenManager {
    private static TokenManager instance;

    /**
     * Callback slot of the request started last; registering fills it.
     */
    private AuthCallback[] pending = new AuthCallback[1];

    /**
     * Callback slots told the result of the refresh_token grant in flight; null while none is. The
     * server takes each refresh token once, so a refresh asked for meanwhile waits for that one.
     */
    private List<AuthCallback[]> refreshing;

    private TokenManager() {
    }

    public static TokenManager getInstance() {
        if (instance == null) {
            instance = new TokenManager();
        }
        return instance;
    }

    /**
     * Told the result of a token request: every success method on status 200, every failure
     * method otherwise (null when the answer could not be read; status 505 on a timeout).
     * Implementers override the pair they use.
     */
    public interface AuthCallback {
        default void onSuccess(AuthenticationResponse response) {
        }

        default void onFailure(AuthenticationResponse response) {
        }

        default void onError(AuthenticationResponse response) {
        }

        default void onAuthSuccess(AuthenticationResponse response) {
        }

        default void onAuthFailure(AuthenticationResponse response) {
        }

        default void onAuthenticated(AuthenticationResponse response) {
        }

        default void onAuthenticationFailed(AuthenticationResponse response) {
        }

        default void onTokenRefreshed(AuthenticationResponse response) {
        }

        default void onRefreshFailed(AuthenticationResponse response) {
        }
    }

    /**
     * Starts a grant ("client_credentials", "refresh_token") against the "url" setting. The other
     * names below start the same request.
     */
    public void requestToken(Context context, String grantType) {
        send(new LoginAuthentication(context, grantType));
    }

    public void authenticate(Context context, String grantType) { requestToken(context, grantType); }
    public void refreshToken(Context context, String grantType) { requestToken(context, grantType); }
    public void requestAccessToken(Context context, String grantType) { requestToken(context, grantType); }
    public void requestRefreshToken(Context context, String grantType) { requestToken(context, grantType); }
    public void requestRefresh(Context context, String grantType) { requestToken(context, grantType); }
    public void refresh(Context context, String grantType) { requestToken(context, grantType); }
    public void init(Context context, String grantType) { requestToken(context, grantType); }
    public void prepareRequest(Context context, String grantType) { requestToken(context, grantType); }
    public void removeToken(Context context, String grantType) { requestToken(context, grantType); }
    public void clearToken(Context context, String grantType) { requestToken(context, grantType); }
    public void clearSetting(Context context, String grantType) { requestToken(context, grantType); }

    /**
     * Starts a grant against the given server URL, which LoginAuthentication then saves as the
     * "url" setting.
     */
    public void requestToken(Context context, String url, String grantType) {
        send(new LoginAuthentication(context, url, grantType));
    }

    public void authenticateWithUrl(Context context, String url, String grantType) { requestToken(context, url, grantType); }

    /**
     * Starts any prepared request, e.g. the password or active_directory grant with its OTP or
     * terms header set. On 200 a client_credentials token is saved as
     * "client_credential_access_token"/"client_credential_expires_in"; any other grant saves the
     * encrypted "access_token"/"refresh_token" and "expires_in". Expiry times are absolute
     * (ms), at 90% of the lifetime the server gives. A refresh_token grant asked for while one is
     * in flight starts none: its callback is told the result of that one.
     */
    public void send(final LoginAuthentication request) {
        final AuthCallback[] slot = pending = new AuthCallback[]{new AuthCallback() {
        }};
        boolean refresh = request.getGrantType().equals("refresh_token");
        if (refresh && refreshing != null) {
            refreshing.add(slot);
            return;
        }
        final List<AuthCallback[]> slots = new ArrayList<>();
        slots.add(slot);
        if (refresh) {
            refreshing = slots;
        }
        new AsyncTask<Void, Void, AuthenticationResponse>() {
            @Override
            protected AuthenticationResponse doInBackground(Void... voids) {
                AuthenticationResponse response = (AuthenticationResponse) request.send();
                if (response != null && response.getStatusCode() == 200) {
                    long expires = System.currentTimeMillis() + (long) (Long.parseLong(response.getExpiresIn()) * 0.9) * 1000;
                    if (request.getGrantType().equals("client_credentials")) {
                        AppPreferences.saveString("client_credential_access_token", response.getAccessToken());
                        AppPreferences.saveLong("client_credential_expires_in", expires);
                    } else {
                        AppPreferences.saveEncryptedString("access_token", response.getAccessToken());
                        AppPreferences.saveLong("expires_in", expires);
                        AppPreferences.saveEncryptedString("refresh_token", response.getRefreshToken());
                    }
                }
                return response;
            }

            @Override
            protected void onPostExecute(AuthenticationResponse response) {
                if (refreshing == slots) {
                    refreshing = null;
                }
                for (AuthCallback[] waiting : slots) {
                    AuthCallback callback = waiting[0];
                    if (response != null && response.getStatusCode() == 200) {
                        callback.onSuccess(response);
                        callback.onAuthSuccess(response);
                        callback.onAuthenticated(response);
                        callback.onTokenRefreshed(response);
                    } else {
                        callback.onFailure(response);
                        callback.onError(response);
                        callback.onAuthFailure(response);
                        callback.onAuthenticationFailed(response);
                        callback.onRefreshFailed(response);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sets the callback of the request started last. The other names below do the same.
     */
    public void setCallback(AuthCallback callback) {
        pending[0] = callback;
    }

    public void setAuthCallback(AuthCallback callback) { setCallback(callback); }
    public void setListener(AuthCallback callback) { setCallback(callback); }
    public void acquireToken(AuthCallback callback) { setCallback(callback); }
    public void execute(AuthCallback callback) { setCallback(callback); }
    public void fetchToken(AuthCallback callback) { setCallback(callback); }
    public void refreshToken(AuthCallback callback) { setCallback(callback); }
    public void refresh(AuthCallback callback) { setCallback(callback); }
    public void authenticate(AuthCallback callback) { setCallback(callback); }
    public void requestToken(AuthCallback callback) { setCallback(callback); }
}
