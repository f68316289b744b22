package lib.ras.core;

import android.content.Context;

import app.fingerprint.SessionManager;

/**
 * Readies the RAS part outside its screens (the home-screen widget): its store needs the
 * application context.
 */
public class AppCoreInitializer {

    public static void init(Context context) {
        SessionManager.setContext(context.getApplicationContext());
    }
}
