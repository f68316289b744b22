/*
 * This is a read-only reply: no field here has a setter, so every value comes from the parsed
 * JSON.
 */
package com.calrenor.sdk.apis.v3.settings.responses;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

/**
 * Whether the user's signing is delegated, and to whom and for which dates.
 */
public class DelegateSettingsResponse extends Response implements Serializable {
    /**
     * This is a primitive, so a missing key reads as false; delegate may still be present in that
     * case.
     */
    private boolean enabled;
    private Delegate delegate;

    public boolean isEnabled() {
        return enabled;
    }

    public Delegate getDelegate() {
        return delegate;
    }

    public static class Delegate implements Serializable {
        private String user_email;
        private String user_name;
        /**
         * from and to are text, and no date format is checked here; either may be null.
         */
        private String from;
        private String to;

        public String getUserEmail() {
            return user_email;
        }

        public String getUserName() {
            return user_name;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }
    }
}
