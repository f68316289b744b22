package com.calrenor.common.util;

import android.content.Context;
import android.util.Log;

/**
 * Writes to the Android log, tagged with the caller's class name. Nothing is written unless
 * debugMode is on (Splash sets it from R.bool.in_debug_mode).
 */
public class Logger {

    public static boolean debugMode = false;

    public static void log(Context context, String message) {
        write(Log.INFO, context, message);
    }

    public static void debug(Context context, String message) {
        write(Log.DEBUG, context, message);
    }

    public static void e(Context context, String message) {
        write(Log.ERROR, context, message);
    }

    /**
     * One HTTP exchange: URL, method, headers (without Authorization), status and body.
     */
    public static void logRequest(Context context, String message) {
        write(Log.DEBUG, context, message);
    }

    public static void logUrl(Context context, String url) {
        write(Log.DEBUG, context, "URL: " + url);
    }

    /**
     * Separator written before each logged request.
     */
    public static void beginEntry() {
        write(Log.DEBUG, null, "----------------------------------------");
    }

    private static void write(int priority, Context context, String message) {
        if (debugMode) {
            Log.println(priority, context == null ? "CalreNor" : context.getClass().getSimpleName(), String.valueOf(message));
        }
    }
}
