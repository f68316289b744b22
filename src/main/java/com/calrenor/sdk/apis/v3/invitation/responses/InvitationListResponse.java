package com.calrenor.sdk.apis.v3.invitation.responses;

import com.calrenor.sdk.apis.Response;

import java.util.ArrayList;

/**
 * The user's pending invitations; the server sends them as a JSON array.
 */
public class InvitationListResponse extends Response {
    public ArrayList<InvitationResponse> invitationList = new ArrayList<>();

    public ArrayList<InvitationResponse> getInvitationList() {
        return invitationList;
    }
}
