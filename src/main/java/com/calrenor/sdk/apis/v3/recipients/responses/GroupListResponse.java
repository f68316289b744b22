/*
 * Each group reuses ContactListResponse.Contact for its members, so a member carries an e-mail, a
 * name and a national id.
 */
package com.calrenor.sdk.apis.v3.recipients.responses;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of the user's contact groups, sent as a JSON array.
 */
public class GroupListResponse extends Response {
    /**
     * Starts as an empty list, so a reply with no groups gives size 0 rather than null.
     */
    public ArrayList<Group> groupList = new ArrayList<>();

    public ArrayList<Group> getGroupList() {
        return groupList;
    }

    public static class Group implements Serializable {
        private String group_name;
        /**
         * This is null, not empty, when a group comes without the key.
         */
        private ArrayList<ContactListResponse.Contact> group_members;

        public String getGroupName() {
            return group_name;
        }

        public ArrayList<ContactListResponse.Contact> getGroupMembers() {
            return group_members;
        }
    }
}
