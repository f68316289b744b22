package com.calrenor.sdk.apis.v2.responses;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

/**
 * How much of each plan limit is used. Both numbers are strings; allowed may be a word such as
 * UNLIMITED.
 */
public class AccountStatisticsUsageResponse extends Response implements Serializable {
    private Usage signatures;
    private Usage storage;
    private Usage templates;
    private Usage users;
    private Usage workflows;

    public Usage getSignatures() {
        return signatures;
    }

    public Usage getStorage() {
        return storage;
    }

    public Usage getTemplates() {
        return templates;
    }

    public Usage getUsers() {
        return users;
    }

    public Usage getWorkFlows() {
        return workflows;
    }

    public static class Usage implements Serializable {
        private String allowed;
        private String consumed;

        public String getAllowed() {
            return allowed;
        }

        public String getConsumed() {
            return consumed;
        }
    }
}
