package com.calrenor.sdk.apis.v2.responses;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

/**
 * Account information: only the service plan's type (for example INDIVIDUAL or ENTERPRISE) is
 * read.
 */
public class AccountInfoResponse extends Response implements Serializable {
    private ServicePlan service_plan;

    public ServicePlan getServicePlan() {
        return service_plan;
    }

    public static class ServicePlan implements Serializable {
        private String type;

        public String getType() {
            return type;
        }
    }
}
