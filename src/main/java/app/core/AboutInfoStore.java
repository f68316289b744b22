package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import app.fingerprint.SessionManager;

import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.apis.ras.global.responses.AboutResponse;
import com.fenmevex.sdk.apis.ras.responses.GetDeviceSettingsResponse;
import com.google.gson.Gson;

/**
 * What the RAS part keeps between runs, in the app's "CalreNor" preferences under "ras_" keys:
 * the RAS configuration, the session tokens (the access token expires at 90 % of its lifetime)
 * and this device's registration. The about data is kept for the running process only. All
 * members are static; getInstance() serves the callers that read through an instance.
 */
public class AboutInfoStore {

  private static final AboutInfoStore instance = new AboutInfoStore();
  private static AboutResponse aboutResponse;

  public static AboutInfoStore getInstance() {
    return instance;
  }

  private static SharedPreferences prefs() {
    return SessionManager.getContext().getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
  }

  private static String get(String key) {
    return prefs().getString("ras_" + key, null);
  }

  private static void put(String key, String value) {
    prefs().edit().putString("ras_" + key, value).apply();
  }

  public static String getPreference(String key, String defValue) {
    return prefs().getString(key, defValue);
  }

  public static void setRaUserId(String raUserId) {
    put("user_id", raUserId);
  }

  public static String getRaUserId() {
    return get("user_id");
  }

  public static void setClientId(String clientId) {
    put("client_id", clientId);
  }

  public static String getClientId() {
    return get("client_id");
  }

  public static void setClientSecret(String clientSecret) {
    put("client_secret", clientSecret);
  }

  public static String getClientSecret() {
    return get("client_secret");
  }

  public static void setRasUrl(String rasUrl) {
    put("url", rasUrl);
  }

  public static String getRasUrl() {
    return get("url");
  }

  public static boolean isRasConfigured() {
    return getRaUserId() != null && getClientId() != null && getClientSecret() != null && getRasUrl() != null;
  }

  /**
   * Keeps the tokens of a token answer; a refresh answer without a refresh token keeps the old one.
   */
  public static void save(AuthenticationResponse response) {
    setAccessToken(response.getAccessToken());
    if (response.getRefreshToken() != null) {
      put("refresh_token", response.getRefreshToken());
    }
    prefs().edit().putLong("ras_expires_at", System.currentTimeMillis() + response.getExpiresIn() * 900).apply();
  }

  public static void saveRasAuthentication(AuthenticationResponse response) {
    save(response);
  }

  public static void setAccessToken(String accessToken) {
    put("access_token", accessToken);
  }

  public static String getToken() {
    return get("access_token");
  }

  public static String getAccessToken() {
    return getToken();
  }

  public static String getRasToken() {
    return getToken();
  }

  public static String getRefreshToken() {
    return get("refresh_token");
  }

  public static long getExpiresAt() {
    return prefs().getLong("ras_expires_at", 0);
  }

  /**
   * Ends the RAS session; the device registration is kept.
   */
  public static void clear() {
    prefs().edit().remove("ras_access_token").remove("ras_refresh_token").remove("ras_expires_at").apply();
  }

  public static void setAboutResponse(AboutResponse response) {
    aboutResponse = response;
  }

  public static AboutResponse getAboutResponse() {
    return aboutResponse;
  }

  public static void setDeviceSettings(GetDeviceSettingsResponse deviceSettings) {
    put("device_settings", new Gson().toJson(deviceSettings));
  }

  public static GetDeviceSettingsResponse getDeviceSettings() {
    return new Gson().fromJson(get("device_settings"), GetDeviceSettingsResponse.class);
  }

  public static String getDeviceID() {
    return getDeviceSettings().getDeviceID();
  }

  public static String getDeviceKeyType() {
    return getDeviceSettings().getDeviceKeyType();
  }

  public static void setDeviceRegistered(boolean registered) {
    prefs().edit().putBoolean("ras_device_registered", registered).apply();
  }

  public static boolean isRegistered() {
    return prefs().getBoolean("ras_device_registered", false);
  }

  /**
   * The RAS screens always run inside this app, opened through SessionManager.configure.
   */
  public static boolean isStandalone() {
    return false;
  }
}
