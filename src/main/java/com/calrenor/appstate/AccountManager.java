/*
 * Keeps one shared object that loads the signed-in account's details and sets up the remote
 * signing session. fetchAccountDetail first checks the stored token expiry. When the token has
 * expired, it asks TokenManager for a refresh and starts the detail request only from the
 * acquireToken success callback; otherwise it starts the request at once. configureRas reads the
 * RA user ID, the service plan's RAS URL and the client credentials from what AppPreferences
 * holds, so the account details and user profile have to be stored first. Before configuring the
 * imported SessionManager, it pushes the colour theme and the locale into it.
 */
package com.calrenor.appstate;

import android.app.Activity;
import android.os.AsyncTask;

import app.fingerprint.SessionManager;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.GetAccountDetail;
import com.calrenor.sdk.asynctasks.v3.account.GetAccountDetailTask;

public class AccountManager {

    private static AccountManager instance;

    private AccountManager() {

    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /*
    Start fetching account detail. If the token has expired, it is refreshed first and the account detail is fetched after the refresh.
     */
    public void fetchAccountDetail(final Activity activity, final AuthCallback callback) {
        // Expiry is judged from the stored "expires_in" value, which reads as 0 when nothing is
        // stored. refreshToken is called before acquireToken registers its callback, and the
        // detail request here starts only from that callback's success branch.
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0))) {
            TokenManager.getInstance().refreshToken(activity, "refresh_token");
            TokenManager.getInstance().acquireToken(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    GetAccountDetail getAccountDetail = new GetAccountDetail();
                    GetAccountDetailTask getAccountDetailTask = new GetAccountDetailTask(activity);
                    getAccountDetailTask.setGoSignConnectingManager(instance);
                    getAccountDetailTask.setShowProgressDialog(true);
                    // The request runs on the shared thread pool with a progress dialog. This
                    // block matches the non-expired branch below, so a change to one needs the
                    // same change in the other.
                    getAccountDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getAccountDetail);

                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    // The caller's callback is used only when the token cannot be acquired; a
                    // successful fetch never calls it here. A null callback is allowed.
                    if (callback != null)
                        callback.onAuthenticated(response);
                }
            });
        } else {
            GetAccountDetail getAccountDetail = new GetAccountDetail();
            GetAccountDetailTask getAccountDetailTask = new GetAccountDetailTask(activity);
            getAccountDetailTask.setGoSignConnectingManager(instance);
            getAccountDetailTask.setShowProgressDialog(true);
            getAccountDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getAccountDetail);
        }
    }

    /*
    Apply the RAS colours and configure the RAS client
    with the RA user ID and the service plan's client credentials
    */
    public void configureRas(Activity activity) {
        applyConfig();
        String userName = AppPreferences.getUserProfile(activity).getGeneral().getRaUserID();
        String url = AppPreferences.getAccountDetails(activity).getServicePlan().getRAS().getUrl();
        // Ensures exactly one slash before the service path: a stored base of "base" or "base/"
        // both become "base/adss/service/ras".
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        url = url + "adss/service/ras";
        String clientId = AppPreferences.getAccountDetails(activity).getServicePlan().getRAS().getClientID();
        String clientSecret = AppPreferences.getAccountDetails(activity).getServicePlan().getRAS().getClientSecret();
        SessionManager.getInstance().configure(activity, userName, clientId, clientSecret, url);
    }

    private void applyConfig() {

        // The setters belong to the imported SessionManager. The colour values come from static
        // fields of the same-named class in this package, which is why each one carries the full
        // package name.
        SessionManager.getInstance().setHeaderColor(com.calrenor.appstate.SessionManager.colorHeader);
        SessionManager.getInstance().setTintColor(com.calrenor.appstate.SessionManager.colorTint);
        SessionManager.getInstance().setBorderColor(com.calrenor.appstate.SessionManager.colorBorder);
        SessionManager.getInstance().setTitleColor(com.calrenor.appstate.SessionManager.colorTitle);
        SessionManager.getInstance().setSecondaryColor(com.calrenor.appstate.SessionManager.colorSecondary);
        SessionManager.getInstance().setHintColor(com.calrenor.appstate.SessionManager.colorHint);
        SessionManager.getInstance().setFooterColor(com.calrenor.appstate.SessionManager.colorFooter);
        SessionManager.getInstance().setPrimaryColor(com.calrenor.appstate.SessionManager.colorPrimary);
        SessionManager.getInstance().setAccentColor(com.calrenor.appstate.SessionManager.colorAccent);
        SessionManager.getInstance().setLabelColor(com.calrenor.appstate.SessionManager.colorLabel);
        SessionManager.getInstance().setMenuColor(com.calrenor.appstate.SessionManager.colorMenu);
        SessionManager.getInstance().setHighlightColor(com.calrenor.appstate.SessionManager.colorHighlight);
        SessionManager.getInstance().setErrorColor(com.calrenor.appstate.SessionManager.colorError);
        // The locale falls back to "en_us" when no "language" setting is stored.
        SessionManager.getInstance().setLocale(AppPreferences.getStringSetting("language", "en_us"));
    }

    public interface AuthCallback {
        void onAuthenticated(AuthenticationResponse response);
    }


}
