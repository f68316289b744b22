package com.calrenor.common.model;

import com.calrenor.sdk.apis.v3.recipients.responses.ContactListResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A recipient to add to or update in a package workflow. The type is "user", "group" or
 * "placeholder" (plural in add requests), and the name holds the user name, group name or
 * placeholder text. The workflow order is also the id used in the update URL.
 */
public class Recipient implements Serializable {

    private int order;
    private int signingOrder;
    private String role;
    private String type;
    private String name;
    private String email;
    private ArrayList<ContactListResponse.Contact> groupMembers;
    private boolean active;
    private boolean emailNotification = true;

    public int getId() {
        return order;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getSigningOrder() {
        return signingOrder;
    }

    public void setSigningOrder(int signingOrder) {
        this.signingOrder = signingOrder;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserName(String userName) {
        this.name = userName;
    }

    public void setPlaceholder(String placeholder) {
        this.name = placeholder;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUserEmail(String userEmail) {
        this.email = userEmail;
    }

    public void setGroupMembers(ArrayList<ContactListResponse.Contact> groupMembers) {
        this.groupMembers = groupMembers;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isEmailNotification() {
        return emailNotification;
    }
}
