package com.calrenor.drawer;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

import com.calrenor.AppSettings2;

/**
 * Applies the managed configuration an administrator sets for the app (Android app restrictions)
 * to AppSettings2: the server URL, the authentication type and whether the user may change them.
 * Keys use the same names as the settings file.
 */
public class FeatureManager {

    private static FeatureManager instance;

    public static FeatureManager getInstance() {
        if (instance == null) {
            instance = new FeatureManager();
        }
        return instance;
    }

    /**
     * Gives the user back the right to change URL and authentication type, as on a fresh install.
     */
    public void resetFeatures(Context context) {
        AppSettings2.urlChangeable = true;
        AppSettings2.authenticationTypeChangeable = true;
        AppSettings2.saveSettings(context);
    }

    /**
     * Keys missing from the managed configuration keep their current values.
     */
    public void applyFeatures(Context context) {
        RestrictionsManager manager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle config = manager == null ? null : manager.getApplicationRestrictions();
        if (config == null || config.isEmpty()) {
            return;
        }
        AppSettings2.apiUrl = config.getString("url", AppSettings2.apiUrl);
        AppSettings2.urlChangeable = config.getBoolean("url_changeable", AppSettings2.urlChangeable);
        AppSettings2.authenticationType = config.getString("authentication_type", AppSettings2.authenticationType);
        AppSettings2.authenticationTypeChangeable = config.getBoolean("authentication_type_changeable",
                AppSettings2.authenticationTypeChangeable);
        AppSettings2.saveSettings(context);
    }

    /**
     * False when the managed configuration fixes the server URL.
     */
    public boolean isSettingsEditable() {
        return AppSettings2.urlChangeable;
    }
}
