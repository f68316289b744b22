package com.calrenor.common;

import android.app.Application;
import android.content.Context;

/**
 * The application class (android:name in the manifest). It keeps the running instance so that
 * code without a screen at hand (AppPreferences, HttpClient, services) can reach a Context.
 */
public class AppContext extends Application {
    private static AppContext instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }
}
