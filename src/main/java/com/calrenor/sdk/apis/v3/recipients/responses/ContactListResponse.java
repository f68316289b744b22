/*
 * Holds one page of contacts plus a total count. The count is not part of the body and must be
 * filled in separately through setTotalRecords.
 */
package com.calrenor.sdk.apis.v3.recipients.responses;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of the user's contacts, sent as a JSON array. The total count comes from the
 * x-total-records response header.
 */
public class ContactListResponse extends Response {
    /**
     * Starts as an empty list, so a reply with no contacts gives size 0 rather than null.
     */
    public ArrayList<Contact> contactList = new ArrayList<>();

    /**
     * This is text and stays null until it is set. Parse it before comparing it with the list
     * size.
     */
    private String totalRecords;

    public ArrayList<Contact> getContactList() {
        return contactList;
    }

    public String getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(String totalRecords) {
        this.totalRecords = totalRecords;
    }

    public static class Contact implements Serializable {
        private String user_email;
        private String user_name;
        /**
         * This field has a getter but no setter, so only parsing fills it.
         */
        private String user_national_id;

        public String getUserEmail() {
            return user_email;
        }

        public void setUserEmail(String user_email) {
            this.user_email = user_email;
        }

        public String getUserName() {
            return user_name;
        }

        public void setUserName(String user_name) {
            this.user_name = user_name;
        }

        public String getUserNID() {
            return user_national_id;
        }
    }
}
