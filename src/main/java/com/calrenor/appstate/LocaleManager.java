/*
 * Temporarily switches the app's resources and the JVM default locale to English, then later puts
 * back the locale that was active before. setEnglishLocale records the previous locale and sets a
 * flag, and restoreLocale does nothing unless that flag is set. The two methods therefore work as
 * a pair on the one shared instance.
 */
package com.calrenor.appstate;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleManager {

    private static LocaleManager instance;
    private Locale defaultLocale = Locale.ENGLISH; //English language
    private Locale previousLocale;
    private boolean localeChanged;

    private LocaleManager() {

    }

    public static LocaleManager getInstance() {
        if (instance == null) {
            instance = new LocaleManager();
        }
        return instance;
    }

    public boolean isLocaleChanged() {
        return localeChanged;
    }

    //Restore the locale that was active before switching to English.
    public void restoreLocale(Activity activity) {
        if (localeChanged) {
            if (previousLocale != null) {
                Locale.setDefault(previousLocale);
                Configuration config = new Configuration();
                config.locale = previousLocale;
                try {
                    activity.getResources().updateConfiguration(config, null);
                    // State is cleared only when the update succeeds. If updateConfiguration
                    // throws, the flag and the saved locale remain, so a later call can try again.
                    localeChanged = false;
                    previousLocale = null;
                } catch (Exception e) {

                }
            }
        }
    }

    //Set the locale to English, remembering the previous one so it can be restored.
    public void setEnglishLocale(Activity activity) {
        // Locale objects are compared by reference against the Locale.ENGLISH constant. The
        // previous locale is read after Locale.setDefault, but from the resources configuration,
        // which does not change until updateConfiguration runs.
        if (activity.getResources().getConfiguration().locale != defaultLocale) {
            Locale.setDefault(defaultLocale);
            previousLocale = activity.getResources().getConfiguration().locale;
            Configuration config = new Configuration();
            config.locale = defaultLocale;
            try {
                activity.getResources().updateConfiguration(config, null);
                localeChanged = true;
            } catch (Exception e) {

            }
        }
    }
}
