/*
 * Carries one page of notifications plus the total and unread counts. The two counts are
 * transient, so Gson neither reads nor writes them; the caller must set them with the setters
 * after parsing. Each Notification holds one entry and points to an Information object for its
 * value label. setUnread changes an entry's read state in memory.
 */
package com.calrenor.sdk.apis.v3.notifications;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of the user's notifications. The total and unread counts come from the x-total-records
 * and x-unread-records response headers.
 */
public class NotificationResponse extends Response {
    private ArrayList<Notification> notifications;

    /**
     * Being transient, this is skipped by Gson and comes only from setTotalRecords. It is a
     * String, so callers must parse it when they need a number.
     */
    private transient String totalRecords;

    /**
     * Also transient, so it is skipped by Gson and is set by setUnreadRecords.
     */
    private transient String unreadRecords;

    public ArrayList<Notification> getNotifications() {
        return notifications;
    }

    public String getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(String totalRecords) {
        this.totalRecords = totalRecords;
    }

    public String getUnreadRecords() {
        return unreadRecords;
    }

    public void setUnreadRecords(String unreadRecords) {
        this.unreadRecords = unreadRecords;
    }

    /**
     * One notification: what happened (activity label) to what (information value label) in which
     * module, who caused it and when.
     */
    public static class Notification implements Serializable {
        private String activity_label;
        private String date_time;
        private Information information;
        private String module;
        private String sender_name;
        private String type;
        /**
         * A primitive, so an entry whose unread key is missing reads as already read.
         */
        private boolean unread;

        public String getActivityLabel() {
            return activity_label;
        }

        public String getDateTime() {
            return date_time;
        }

        public Information getInformation() {
            return information;
        }

        public String getModule() {
            return module;
        }

        public String getSenderName() {
            return sender_name;
        }

        public String getType() {
            return type;
        }

        public boolean isUnread() {
            return unread;
        }

        /**
         * Changes only this in-memory object; nothing in this class passes the change to the
         * server.
         */
        public void setUnread(boolean unread) {
            this.unread = unread;
        }
    }

    /**
     * Holds the value_label shown for a notification's subject, filled from each entry's nested
     * information object.
     */
    public static class Information implements Serializable {
        private String value_label;

        public String getValueLabel() {
            return value_label;
        }
    }
}
