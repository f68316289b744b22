/*
 * Wraps one private SharedPreferences file named "CalreNor" with static typed getters and setters,
 * so every key read or written here lives in a single shared store. Response objects are saved as
 * Gson JSON strings and read back by matching get methods, while encrypted strings pass through
 * CryptoHelper with the same alias on save and read. Some methods take a Context and others reach
 * the store through AppContext.getContext(), so those need that context to be set before they are
 * called. applyLocale reads the stored locale, updates the resource configuration, and writes the
 * locale back in two spellings.
 */
package com.calrenor.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.calrenor.appstate.CryptoHelper;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.account.responses.GetUserRoleResponse;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.sdk.apis.v3.branding.BrandingResponse;
import com.calrenor.sdk.apis.v3.global.responses.AuthProfileListResponse;

import java.util.Locale;

/**
 * Save and get values from AppPreferences
 */
public class AppPreferences {

    /**
     * Held only in memory for the process; no method in this class saves or loads it.
     */
    public static BrandingResponse branding = null;

    public static void saveLong(String key, long value) {
        SharedPreferences pref = AppContext.getContext().getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        // commit writes synchronously on the calling thread, unlike the apply calls used by some
        // of the JSON savers below.
        editor.commit();
    }

    public static void saveString(String key, String value) {
        SharedPreferences pref = AppContext.getContext().getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Stores the value encrypted under the "CalreNor" alias. Read it back only through
     * getDecryptedString, which uses the same alias.
     */
    public static void saveEncryptedString(String key, String value) {
        SharedPreferences pref = AppContext.getContext().getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        try {
            // The same "CalreNor" string serves as both the preferences file name and the
            // CryptoHelper alias.
            value = CryptoHelper.getInstance().encrypt("CalreNor", value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns null when "account_details" is absent or empty and also when the JSON cannot be
     * parsed, because the exception is swallowed.
     */
    public static GetAccountDetailResponse getAccountDetails(Context context) {
        GetAccountDetailResponse response = null;
        try {
            SharedPreferences pref = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);

            String json = pref.getString("account_details", null);

            if (json != null && !json.isEmpty()) {
                Gson gson = new Gson();
                response = gson.fromJson(json, GetAccountDetailResponse.class);
            }
        } catch (Exception e) {
        }
        return response;
    }

    /**
     * Unlike getAccountDetails, an absent or empty entry yields a new empty
     * AuthProfileListResponse, and null comes back only when reading or parsing throws, so callers
     * must handle both outcomes.
     */
    public static AuthProfileListResponse getAuthProfiles(Context context) {
        AuthProfileListResponse authProfileListResponse = new AuthProfileListResponse();
        try {
            SharedPreferences pref = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);

            String json = pref.getString("auth_profiles", null);

            if (json != null && !json.isEmpty()) {
                Gson gson = new Gson();
                authProfileListResponse = gson.fromJson(json, AuthProfileListResponse.class);
            }
        } catch (Exception e) {
            return null;
        }
        return authProfileListResponse;
    }

    public static String getContactsTabSelection(Context context) {
        SharedPreferences pref = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);

        // Contacts falls back to "PERSONAL", while the group, library and templates tabs fall back
        // to "ENTERPRISE".
        return pref.getString("contacts_tab_selection", "PERSONAL");
    }

    public static String getGroupTabSelection(Context context) {
        SharedPreferences pref = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);

        return pref.getString("group_tab_selection", "ENTERPRISE");
    }

    public static String getLibraryTabSelection(Context context) {
        SharedPreferences pref = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);

        return pref.getString("library_tab_selection", "ENTERPRISE");
    }

    public static Locale getLocale(Context context) {
        SharedPreferences pref = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
        String lang = pref.getString("language-local", "en_us");

        // The whole stored string becomes the language part of the Locale, with no country split,
        // so the default "en_us" gives a locale whose toString is "en_us".
        return new Locale(lang);
    }

    public static long getServerVersionNumber() {
        SharedPreferences pref = AppContext.getContext().getSharedPreferences("CalreNor", Context.MODE_PRIVATE);

        // 7740 is returned when nothing has been saved, and saveServerVersionNumber also stores
        // 7740 when it cannot parse its input.
        return pref.getLong("server_version_number", 7740);
    }

    public static String getTemplatesTabSelection(Context context) {
        SharedPreferences pref = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);

        return pref.getString("templates_tab_selection", "ENTERPRISE");
    }

    public static ProfileResponse getUserProfile(Context context) {
        ProfileResponse response = null;
        try {
            SharedPreferences pref = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);

            String json = pref.getString("user_profile", null);

            if (json != null && !json.isEmpty()) {
                Gson gson = new Gson();
                response = gson.fromJson(json, ProfileResponse.class);
            }
        } catch (Exception e) {
        }
        return response;
    }

    /**
     * Same contract as getAuthProfiles: a fresh empty object when the entry is absent, null when
     * reading or parsing fails.
     */
    public static GetUserRoleResponse getUserRole(Context context) {
        GetUserRoleResponse userRole = new GetUserRoleResponse();
        try {
            SharedPreferences pref = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);

            String json = pref.getString("user_role", null);

            if (json != null && !json.isEmpty()) {
                Gson gson = new Gson();
                userRole = gson.fromJson(json, GetUserRoleResponse.class);
            }
        } catch (Exception e) {
            return null;
        }
        return userRole;
    }

    public static boolean getBooleanSetting(String key, boolean defValue) {
        SharedPreferences pref = AppContext.getContext().getSharedPreferences("CalreNor", Context.MODE_PRIVATE);

        return pref.getBoolean(key, defValue);
    }

    public static long getLongSetting(String key, long defValue) {
        SharedPreferences pref = AppContext.getContext().getSharedPreferences("CalreNor", Context.MODE_PRIVATE);

        return pref.getLong(key, defValue);
    }

    public static String getStringSetting(String key, String defValue) {
        SharedPreferences pref = AppContext.getContext().getSharedPreferences("CalreNor", Context.MODE_PRIVATE);

        return pref.getString(key, defValue);
    }

    public static String getDecryptedString(String key, String defValue) {
        SharedPreferences pref = AppContext.getContext().getSharedPreferences("CalreNor", Context.MODE_PRIVATE);

        String value = pref.getString(key, defValue);

        // When the stored value equals the default, including when the key is missing, decryption
        // is skipped and the default comes back unchanged; if decryption throws, the raw stored
        // string is returned.
        if (!value.equals(defValue)) {
            try {
                value = CryptoHelper.getInstance().decrypt("CalreNor", value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Same as getDecryptedString.
     */
    public static String getStoredString(String key, String defValue) {
        return getDecryptedString(key, defValue);
    }

    public static void saveAccountDetails(GetAccountDetailResponse response, Context context) {
        Gson gson = new Gson();
        String json = null;

        // A null response leaves json null, and putString with null removes the key, so
        // getAccountDetails then returns null.
        if (response != null) {
            json = gson.toJson(response);
        }

        SharedPreferences pref = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("account_details", json);
        // apply writes to disk asynchronously, whereas saveAuthProfiles uses commit for the same
        // kind of data.
        editor.apply();
    }

    public static void saveAuthProfiles(AuthProfileListResponse response, Context context) {
        Gson gson = new Gson();
        String json = null;

        if (response != null) {
            json = gson.toJson(response);
        }

        SharedPreferences pref = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("auth_profiles", json);
        editor.commit();
    }

    public static void saveContactsTabSelection(String value, Context context) {
        SharedPreferences pref = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("contacts_tab_selection", value);
        editor.commit();
    }

    public static void saveFcmToken(String value, Context context) {
        SharedPreferences pref = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("firebase_token", value);
        editor.apply();
    }

    public static void saveGroupTabSelection(String value, Context context) {
        SharedPreferences pref = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("group_tab_selection", value);
        editor.commit();
    }

    public static void saveLibraryTabSelection(String value, Context context) {
        SharedPreferences pref = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("library_tab_selection", value);
        editor.commit();
    }

    public static void applyLocale(Context context) {
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        Locale oldLocale = conf.locale;

        // Reads "language-local" through getLocale, so the new locale is whatever was last stored
        // there.
        Locale newLocale = AppPreferences.getLocale(context);

        // Compared case-insensitively by toString, so a configuration locale of "en_US" matches
        // the stored "en_us" and nothing is updated or rewritten.
        if(!oldLocale.toString().equalsIgnoreCase(newLocale.toString())) {
            conf.setLocale(newLocale);
            res.updateConfiguration(conf, null);

            SharedPreferences pref = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // The applied locale is written back. "language-local" keeps the underscore form and
            // "language" gets hyphens, so "fr_FR" is stored as "fr_fr" and "fr-fr".
            editor.putString("language-local", newLocale.toString());
            editor.putString("language", newLocale.toString().replace("_", "-"));
            editor.commit();
        }
    }

    public static void saveServerVersionNumber(final String newVersionNumber) {

        long formattedVersionNumber;

        try {
            String temp = newVersionNumber.replace(".", "");
            if(temp.length() > 4) {
                temp = temp.substring(0, 4);
            }
            formattedVersionNumber = Long.parseLong(temp);
        } catch (Exception e) {
            e.printStackTrace();
            // Reached for null input or when characters other than digits remain after dot
            // removal, such as "7.7-beta".
            formattedVersionNumber = 7740;
        }

        SharedPreferences pref = AppContext.getContext().getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("server_version_number", formattedVersionNumber);
        editor.commit();
    }

    public static void saveTemplatesTabSelection(String value, Context context) {
        SharedPreferences pref = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("templates_tab_selection", value);
        editor.commit();
    }

    public static void saveUserProfile(ProfileResponse response, Context context) {
        Gson gson = new Gson();
        String json = null;

        // A null profile removes "user_profile", after which getUserProfile returns null.
        if (response != null) {
            json = gson.toJson(response);
        }

        SharedPreferences pref = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("user_profile", json);
        editor.apply();
    }

    public static void saveUserRole(GetUserRoleResponse userRole, Context context) {
        Gson gson = new Gson();
        String json = null;

        // A null role removes "user_role", after which getUserRole returns a fresh empty
        // GetUserRoleResponse rather than null.
        if (userRole != null) {
            json = gson.toJson(userRole);
        }

        SharedPreferences pref = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("user_role", json);
        editor.apply();
    }

    public static void saveBoolean(String key, boolean value) {
        SharedPreferences pref = AppContext.getContext().getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

}
