/*
 * Installation-wide settings read from JSON by field name and exposed only through getters.
 */
package com.calrenor.sdk.apis.v3.global.responses;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

/**
 * Installation-wide settings: its name and what users may change or add.
 */
public class SystemSettingsResponse extends Response implements Serializable {
    private String installation_name;
    /**
     * The boolean flags are primitives, so any flag whose key is missing reads as false, that is,
     * not allowed.
     */
    private boolean allow_changing_country;
    private boolean allow_changing_timezone;
    private boolean allow_marketing_emails;
    /**
     * The mixed-case name must match the JSON key exactly, or the flag stays false.
     */
    private boolean allow_users_to_add_NID;

    public String getInstallationName() {
        return installation_name;
    }

    public boolean isAllowChangingCountry() {
        return allow_changing_country;
    }

    public boolean isAllowChangingTimezone() {
        return allow_changing_timezone;
    }

    public boolean isAllowMarketingEmails() {
        return allow_marketing_emails;
    }

    public boolean isAllow_users_to_add_NID() {
        return allow_users_to_add_NID;
    }
}
