/*
 * Wraps a list of AuthProfilesResponse items, so that a JSON array reply can travel as one
 * Response carrying an HTTP status code and message.
 */
package com.calrenor.sdk.apis.v3.global.responses;

import com.calrenor.sdk.apis.Response;

import java.util.ArrayList;

public class AuthProfileListResponse extends Response {

    /**
     * Null when built with the no-argument constructor; a list passed in is stored as given, not
     * copied.
     */
    private ArrayList<AuthProfilesResponse> listAuthProfiles;

    public AuthProfileListResponse() {
    }

    public ArrayList<AuthProfilesResponse> getListAuthProfiles() {
        return listAuthProfiles;
    }

    public void setListAuthProfiles(ArrayList<AuthProfilesResponse> listAuthProfiles) {
        this.listAuthProfiles = listAuthProfiles;
    }

    public AuthProfileListResponse(ArrayList<AuthProfilesResponse> listAuthProfiles) {
        this.listAuthProfiles = listAuthProfiles;
    }
}
