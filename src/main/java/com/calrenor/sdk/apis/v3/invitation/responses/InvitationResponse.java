package com.calrenor.sdk.apis.v3.invitation.responses;

import java.io.Serializable;

/**
 * One pending invitation to join an enterprise, with the role offered and who sent it.
 */
public class InvitationResponse implements Serializable {
    private String enterprise_name;
    private String enterprise_role;
    private String invited_by;

    public String getEnterpriseName() {
        return enterprise_name;
    }

    public String getEnterpriseRole() {
        return enterprise_role;
    }

    public String getInvitedBy() {
        return invited_by;
    }
}
