/*
 * Holds one authentication profile as Gson maps it from JSON. The app_id, method and profile_name
 * keys fill the three fields, and extending Response lets the object also carry a status.
 */
package com.calrenor.sdk.apis.v3.global.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

public class AuthProfilesResponse extends Response {

    //-------------------------------------------------
    // JSON Attributes
    //-------------------------------------------------
    @SerializedName("app_id")
    private String appId;
    /**
     * With no annotation, Gson reads this from a JSON key named exactly method.
     */
    private String method;
    @SerializedName("profile_name")
    private String profileName;

    public String getAppId() {
        return appId;
    }

    public String getMethod() {
        return method;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }
}
