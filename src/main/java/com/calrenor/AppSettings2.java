/*
 * Keeps login options in static fields that loadSettings fills from the preferences file and
 * saveSettings writes back, next to a session flag that lives only in memory. Server responses
 * (document statistics, admin and enterprise branding, system settings) are cached as Gson JSON
 * strings under their own keys and read back by matching getters, which fall back to null or a
 * default object. resolveBranding chooses between the two branding sets and publishes the choice
 * to AppPreferences.branding. Until loadSettings runs, the static fields hold only their initial
 * values.
 */
package com.calrenor;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.calrenor.activities.Splash;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.sdk.apis.v2.responses.DocumentStatisticsResponse;
import com.calrenor.sdk.apis.v3.branding.BrandingResponse;
import com.calrenor.sdk.apis.v3.global.responses.SystemSettingsResponse;

/**
 * All state lives in static fields and in one private preferences file named "CalreNor". Every
 * method here reads or writes that same file, so key names must stay unique across methods.
 */
public class AppSettings2 {


    /**
     * Null until loadSettings runs, which then sets it to an empty string when no value is stored.
     */
    public static String enterpriseUrl;
    /**
     * Starts at the same value loadSettings uses as its fallback, so reads before and after a
     * first load on an empty file agree.
     */
    public static String apiUrl = "https://api.esign-service.example";
    public static String userName;
    public static String userEmail;
    public static boolean rememberUser;
    /**
     * Not read or written by loadSettings or saveSettings, so it is never persisted here.
     */
    public static boolean enabled = true;
    public static boolean updateGeoLocation;
    public static boolean urlChangeable;
    public static boolean authenticationTypeChangeable;
    public static boolean biometricLogin;
    public static String authenticationType;

    /**
     * Kept only in memory, so a new process starts with it false whatever was set before.
     */
    private static boolean sessionStarted;

    public static void startSession() {
        sessionStarted = true;
    }

    public static boolean isSessionStarted() {
        return sessionStarted;
    }

    public static void endSession() {
        sessionStarted = false;
    }

    /**
     * Defaults for an empty file are geolocation and both changeable flags true, biometric login
     * false and authentication type "password". Returns false if any read throws, for example when
     * a key holds a value of another type; fields assigned before that read keep their new values.
     */
    public static boolean loadSettings(Context context) {
        try {
            SharedPreferences pref = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
            apiUrl = pref.getString("url", "https://api.esign-service.example");
            userName = pref.getString("user_name", "");
            userEmail = pref.getString("user_email", "");
            rememberUser = pref.getBoolean("is_remember", false);
            updateGeoLocation = pref.getBoolean("is_update_geo_location", true);
            enterpriseUrl = pref.getString("enterprise_url", "");
            urlChangeable = pref.getBoolean("url_changeable", true);
            authenticationTypeChangeable = pref.getBoolean("authentication_type_changeable", true);
            biometricLogin = pref.getBoolean("is_biometric_login", false);
            authenticationType = pref.getString("authentication_type", "password");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes every persisted field in one synchronous commit, and true means only that no
     * exception was thrown. Android's putString with a null value removes the key, so a null
     * userName loads back as an empty string.
     */
    public static boolean saveSettings(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE).edit();
            editor.putString("url", apiUrl);
            editor.putString("user_name", userName);
            editor.putString("user_email", userEmail);
            editor.putBoolean("is_remember", rememberUser);
            editor.putBoolean("is_update_geo_location", updateGeoLocation);
            editor.putString("enterprise_url", enterpriseUrl);
            editor.putBoolean("url_changeable", urlChangeable);
            editor.putBoolean("authentication_type_changeable", authenticationTypeChangeable);
            editor.putBoolean("is_biometric_login", biometricLogin);
            editor.putString("authentication_type", authenticationType);
            editor.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void logout(Context context) {

        // Must be set before saveSettings so the cleared flag is what gets stored.
        rememberUser = false;
        saveSettings(context);

        AccountPermissions.clearSession(context);
        AppPreferences.saveUserProfile(null, context);
        // Only enterprise branding is removed; admin branding stays, so resolveBranding falls back
        // to it after logout.
        clearEnterpriseBranding(context);

    }

    /**
     * Writes to the same file as the fixed keys above, so passing a name such as "is_remember"
     * overwrites that setting.
     */
    public static void setBooleanPreference(Context context, String property, boolean value) {

        SharedPreferences.Editor editor = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE).edit();
        editor.putBoolean(property, value);
        editor.commit();

    }

    public static boolean getBooleanPreference(Context context, String property, boolean defState) {
        return context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE).getBoolean(property, defState);
    }

    /**
     * A null stats stores null, which removes the key rather than storing an empty value.
     */
    public static void saveDocumentStatistics(DocumentStatisticsResponse stats, Context context) {

        String json = null;

        if (stats != null) {
            Gson gson = new Gson();
            json = gson.toJson(stats);
        }

        SharedPreferences.Editor editor = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE).edit();
        editor.putString("document_stats", json);
        editor.commit();

    }

    /**
     * Unlike the branding getters, returns a new empty instance when nothing is stored and null
     * only when parsing throws.
     */
    public static DocumentStatisticsResponse getDocumentStatistics(Context context) {

        DocumentStatisticsResponse stats = new DocumentStatisticsResponse();

        try {
            SharedPreferences pref = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
            String json = pref.getString("document_stats", null);

            if (json != null && !json.isEmpty()) {
                Gson gson = new Gson();
                stats = gson.fromJson(json, DocumentStatisticsResponse.class);
            }

        } catch (Exception e) {
            stats = null;
        }

        return stats;

    }

    public static void saveAdminBranding(BrandingResponse branding, Context context) {

        String json = null;

        if (branding != null) {
            Gson gson = new Gson();
            json = gson.toJson(branding);
        }

        SharedPreferences.Editor editor = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE).edit();
        editor.putString("admin_branding", json);
        editor.commit();

    }

    /**
     * A null branding removes the stored enterprise branding, the same effect as
     * clearEnterpriseBranding.
     */
    public static void saveEnterpriseBranding(BrandingResponse branding, Context context) {

        String json = null;

        if (branding != null) {
            Gson gson = new Gson();
            json = gson.toJson(branding);
        }

        SharedPreferences.Editor editor = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE).edit();
        editor.putString("enterprise_branding", json);
        editor.commit();

    }

    public static BrandingResponse getEnterpriseBranding(Context context) {

        BrandingResponse branding = null;

        try {
            SharedPreferences pref = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
            String json = pref.getString("enterprise_branding", null);

            if (json != null && !json.isEmpty()) {
                Gson gson = new Gson();
                branding = gson.fromJson(json, BrandingResponse.class);
            }

        } catch (Exception e) {
            branding = null;
        }

        return branding;

    }

    /**
     * Any read or parse failure is swallowed and leaves the result null.
     */
    public static BrandingResponse getAdminBranding(Context context) {
        BrandingResponse branding = null;

        try {
            SharedPreferences pref = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
            String json = pref.getString("admin_branding", null);

            if (json != null && !json.isEmpty()) {
                Gson gson = new Gson();
                branding = gson.fromJson(json, BrandingResponse.class);
            }

        } catch (Exception e) {
        }

        return branding;
    }

    public static void clearEnterpriseBranding(Context context) {

        SharedPreferences.Editor editor = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE).edit();
        editor.putString("enterprise_branding", null);
        editor.commit();
    }

    /**
     * Returns enterprise branding when it is stored and the context is not a Splash screen, and
     * admin branding otherwise. From Splash, admin branding is used even if enterprise branding
     * exists. A null result is still assigned to AppPreferences.branding.
     */
    public static BrandingResponse resolveBranding(Context ctx) {

        BrandingResponse branding = AppSettings2.getEnterpriseBranding(ctx);

        if (branding == null || ctx instanceof Splash) //default appearance, retrieve from SharedPrefs
            branding = AppSettings2.getAdminBranding(ctx);

        AppPreferences.branding = branding;

        return branding;

    }

    public static void saveSystemSettings(SystemSettingsResponse settings, Context context) {

        Gson gson = new Gson();
        String json = null;

        if (settings != null) {
            json = gson.toJson(settings);
        }

        SharedPreferences.Editor editor = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE).edit();

        try {
            // When settings is null this call throws, the exception is caught, and the
            // "allow_national_id" flag keeps its earlier value while the JSON key below is
            // removed.
            editor.putBoolean("allow_national_id", settings.isAllow_users_to_add_NID());
        } catch (Exception e) {
            e.printStackTrace();
        }

        editor.putString("system_settings", json);
        editor.commit();
    }

    public static SystemSettingsResponse getSystemSettings(Context context) {

        SystemSettingsResponse settings = null;

        try {
            SharedPreferences pref = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
            String json = pref.getString("system_settings", null);

            if (json != null && !json.isEmpty()) {
                Gson gson = new Gson();
                settings = gson.fromJson(json, SystemSettingsResponse.class);
            }

        } catch (Exception e) {
            settings = null;
        }

        return settings;

    }

    /**
     * Reads the flag written by saveSystemSettings, so it is false until system settings with the
     * option enabled have been saved.
     */
    public static boolean isNationalIdAllowed(Context context) {
        try {
            return context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE).getBoolean("allow_national_id", false);
        } catch (Exception e) {
            return false;
        }
    }

}
