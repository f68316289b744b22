package app.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;

import app.core.AboutInfoStore;
import app.core.task.auth.LoginTask;
import app.core.util.DeviceUtils;

import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.activities.ThemedActivity;
import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.GenerateLoginAuthentication;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.apis.ras.responses.CreateCertificateResponse;
import com.fenmevex.sdk.apis.ras.responses.GetDeviceSettingsResponse;
import com.fenmevex.sdk.models.OTPVerifyInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.ras.core.AppCoreInitializer;
import okhttp3.FormBody;

/**
 * Entry point and session of the remote-authorisation (RAS) part: the host app configures it and
 * it opens the pending-authorisation screen; it signs the user in to the RAS server and renews
 * the session token. Server calls run in the background and report to a ResponseCallback on the
 * main thread: onSuccess for status 200/201, else onError (or onFailure) with the response, null
 * when the server could not be reached.
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();
    private static Context context;
    private final Map<String, String> colors = new HashMap<>();
    private String locale;
    private String grantType = "client_credentials";

    private final RetryListener retryListener = new RetryListener() {
        @Override
        public void onRetry(Activity activity, CreateCertificateResponse response) {
            SignatureFlow.getInstance(activity).startAuthentication();
        }

        @Override
        public void onDeviceRegistered(Activity activity) {
            // nothing more to do: the flow goes on to the signing request
        }
    };

    public static SessionManager getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        SessionManager.context = context;
    }

    /**
     * Keeps the RAS configuration and opens the pending-authorisation screen for result 56.
     */
    public void configure(Activity activity, String raUserId, String clientId, String clientSecret, String rasUrl) {
        AppCoreInitializer.init(activity);
        AboutInfoStore.setRaUserId(raUserId);
        AboutInfoStore.setClientId(clientId);
        AboutInfoStore.setClientSecret(clientSecret);
        AboutInfoStore.setRasUrl(rasUrl);
        activity.startActivityForResult(new Intent(activity, PendingAuthorizationRequest.class), 56);
    }

    /**
     * Starts the session on the pending-authorisation screen: a live token goes straight on, an expired one is renewed first, and
     * without one (or when renewal fails) the user signs in.
     */
    public void initialize(final Activity activity) {
        AppCoreInitializer.init(activity);
        if (!DeviceUtils.isTokenExpired(AboutInfoStore.getToken())) {
            ((PendingAuthorizationRequest) activity).showAuthorizationFragment();
        } else if (AboutInfoStore.getRefreshToken() != null) {
            setGrantType(activity, "refresh_token");
            requestSession(new ResponseCallback() {
                @Override
                public void onSuccess(Response response) {
                    ((ThemedActivity) activity).saveAuthentication((AuthenticationResponse) response);
                    ((PendingAuthorizationRequest) activity).showAuthorizationFragment();
                }

                @Override
                public void onError(Response response) {
                    login(activity);
                }
            }, activity);
        } else {
            login(activity);
        }
    }

    private void login(Activity activity) {
        new LoginTask(activity).execute(new GenerateLoginAuthentication(AboutInfoStore.getRaUserId()));
    }

    /**
     * Drops the session and signs in again, which sends new codes.
     */
    public void logout(Activity activity) {
        AboutInfoStore.clear();
        login(activity);
    }

    public String getDisplayName() {
        return AboutInfoStore.getRaUserId();
    }

    /**
     * Chooses the grant of the next token request: "refresh_token" or "client_credentials".
     */
    public void setGrantType(Context context, String grantType) {
        this.grantType = grantType;
    }

    public void prepare(Context context, String grantType) {
        setGrantType(context, grantType);
    }

    public void requestToken(Context context, String grantType) {
        setGrantType(context, grantType);
    }

    public void removeToken(Context context, String grantType) {
        setGrantType(context, grantType);
    }

    /**
     * Requests a session token with the chosen grant. The caller saves it.
     */
    public void requestSession(ResponseCallback callback, Context context) {
        FormBody.Builder form = new FormBody.Builder().add("grant_type", grantType)
                .add("client_id", AboutInfoStore.getClientId())
                .add("client_secret", AboutInfoStore.getClientSecret())
                .add("user_id", AboutInfoStore.getRaUserId());
        if (grantType.equals("refresh_token") && AboutInfoStore.getRefreshToken() != null) {
            form.add("refresh_token", AboutInfoStore.getRefreshToken());
        }
        send(request("POST", "oauth2/token", form.build(), AuthenticationResponse.class), callback);
    }

    public void authenticate(ResponseCallback callback, Context context) {
        requestSession(callback, context);
    }

    public void refreshSession(ResponseCallback callback, Context context) {
        requestSession(callback, context);
    }

    /**
     * Signs in with the text of a scanned QR code.
     */
    public void authenticate(Activity activity, String qrCode, ResponseCallback callback) {
        send(request("POST", "v1/login/qr", Collections.singletonMap("qr", qrCode), AuthenticationResponse.class), callback);
    }

    public void verifyOtps(Activity activity, List<OTPVerifyInfo> otps, ResponseCallback callback) {
        send(request("POST", "v1/login/otp", Collections.singletonMap("otps", otps), AuthenticationResponse.class), callback);
    }

    /**
     * Verifies the e-mail and SMS codes sent together as "emailCode:smsCode".
     */
    public void verifyCombinedOtp(Activity activity, String otp, ResponseCallback callback) {
        send(request("POST", "v1/login/otp", Collections.singletonMap("otp", otp), AuthenticationResponse.class), callback);
    }

    /**
     * Tells the server to drop this device's registration.
     */
    public void revokeDevice(Activity activity) {
        GetDeviceSettingsResponse deviceSettings = AboutInfoStore.getDeviceSettings();
        if (deviceSettings != null) {
            send(request("DELETE", "v1/devices/" + deviceSettings.getDeviceID(), null, Response.class), null);
        }
    }

    public RetryListener getRetryListener() {
        return retryListener;
    }

    private static Request request(final String method, final String path, final Object body,
                                   final Class<? extends Response> type) {
        return new Request() {
            @Override
            public Response send() {
                return parse(call(method, path, body), type);
            }
        };
    }

    private static void send(final Request request, final ResponseCallback callback) {
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                return request.send();
            }

            @Override
            protected void onPostExecute(Response response) {
                if (callback != null && response != null
                        && (response.getStatusCode() == 200 || response.getStatusCode() == 201)) {
                    callback.onSuccess(response);
                } else if (callback != null) {
                    callback.onError(response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    // region Colours: "#RRGGBB" strings from the host app's branding; unset or unreadable ones
    // fall back to the default.

    private static int color(String name, int defaultColor) {
        try {
            return Color.parseColor(instance.colors.get(name));
        } catch (RuntimeException e) {
            return defaultColor;
        }
    }

    public static int getAccentColor() {
        return color("accent", Color.DKGRAY);
    }

    public static int getTextColor() {
        return color("secondary", Color.WHITE);
    }

    public static int getStatusBarColor() {
        return color("header", Color.BLACK);
    }

    public void setHeaderColor(String color) { colors.put("header", color); }

    public void setTintColor(String color) { colors.put("tint", color); }

    public void setBorderColor(String color) { colors.put("border", color); }

    public void setTitleColor(String color) { colors.put("title", color); }

    public void setSecondaryColor(String color) { colors.put("secondary", color); }

    public void setHintColor(String color) { colors.put("hint", color); }

    public void setFooterColor(String color) { colors.put("footer", color); }

    public void setPrimaryColor(String color) { colors.put("primary", color); }

    public void setAccentColor(String color) { colors.put("accent", color); }

    public void setLabelColor(String color) { colors.put("label", color); }

    public void setMenuColor(String color) { colors.put("menu", color); }

    public void setHighlightColor(String color) { colors.put("highlight", color); }

    public void setErrorColor(String color) { colors.put("error", color); }

    // endregion

    /**
     * Result of a server call; implement onError or onFailure (onError passes on to onFailure).
     */
    public interface ResponseCallback {
        void onSuccess(Response response);

        default void onError(Response response) {
            onFailure(response);
        }

        default void onFailure(Response response) {
        }
    }

    /**
     * Told when registering the device failed (the user chose to retry) or succeeded.
     */
    public interface RetryListener {
        void onRetry(Activity activity, CreateCertificateResponse response);

        void onDeviceRegistered(Activity activity);
    }
}
