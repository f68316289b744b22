package com.calrenor.sdk.apis.v3.registration.responses;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

/**
 * The account just registered: its e-mail, name and the name of its service plan.
 */
public class RegistrationResponse extends Response implements Serializable {
    private String user_email;
    private String user_name;
    private String service_plan;

    public String getUserEmail() {
        return user_email;
    }

    public String getUserName() {
        return user_name;
    }

    public String getServicePlan() {
        return service_plan;
    }
}
