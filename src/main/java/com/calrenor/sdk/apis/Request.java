package com.calrenor.sdk.apis;

import android.content.Context;

/**
 * Base of every server call: send() performs the call and hands the raw HttpClient result to
 * parseResponse(), which turns it into the typed response.
 */
public abstract class Request {

    /**
     * Package the call is about; null or empty for calls that concern none.
     */
    protected String packageID;

    /**
     * Context of the caller, set by requests that need one.
     */
    protected Context activity;

    public Request() {
    }

    public Request(String packageID) {
        this.packageID = packageID;
    }

    public String getPackageID() {
        return packageID;
    }

    /**
     * Builds the typed response from the raw body, status and headers in response.
     */
    public abstract Response parseResponse(Response response);

    /**
     * Runs on a background thread; returns null when the call could not be made or parsed.
     */
    public abstract Response send();
}
