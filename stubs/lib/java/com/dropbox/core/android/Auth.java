/*
 * Stands in for com.dropbox.core.android.Auth of the Dropbox SDK (dropbox-core-sdk), the start of the
 * Dropbox sign-in (the Dropbox app or web page, a service not rebuilt here). The served class hands over
 * to that service only when the app key is registered in the manifest, and the key stays hidden, so this
 * class takes its place on the class path: the sign-in is answered at once, as if the user had allowed
 * access, with a token for the local Dropbox file service (LocalDropboxRequestor, setting "dropbox.dir").
 */
package com.dropbox.core.android;

import android.content.Context;

import java.util.UUID;

public class Auth {
    private static String token;
    private static String uid;

    public static void startOAuth2Authentication(Context context, String appKey) {
        token = UUID.randomUUID().toString();
        uid = "local";
    }

    /** The token of the last sign-in, or null before any. */
    public static String getOAuth2Token() {
        return token;
    }

    public static String getUid() {
        return uid;
    }
}
