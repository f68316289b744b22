/*
 * Models the user profile as four nested groups, each a Serializable static class that Gson fills
 * from a JSON object of the same name. Any group is null when its key is absent, so getGeneral()
 * and the other getters must be checked before their fields are read. Only General and Security
 * have setters, and General has them for only some fields. Enterprise and Locale can only be read,
 * so their values come solely from the JSON.
 */
package com.calrenor.sdk.apis.v3.account.responses;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

/**
 * The user's profile: general details, enterprise, locale and security question. It is kept in
 * the preferences as JSON.
 */
public class ProfileResponse extends Response implements Serializable {
    private General general;
    private Enterprise enterprise;
    /**
     * This is the nested Locale class below, which shadows java.util.Locale throughout this file.
     */
    private Locale locale;
    private Security security;

    public General getGeneral() {
        return general;
    }

    public Enterprise getEnterprise() {
        return enterprise;
    }

    public Locale getLocale() {
        return locale;
    }

    public Security getSecurity() {
        return security;
    }

    /**
     * The profile image is base64. ra_user_id is the user's id on the remote authorisation
     * server.
     */
    public static class General implements Serializable {
        private String user_name;
        private String user_email;
        private String company_name;
        private String job_title;
        private String mobile_number;
        private String enterprise_role;
        /**
         * The getter and setter pass the base64 text through unchanged; nothing here decodes or
         * checks it.
         */
        private String profile_image;
        /**
         * The key is user_national_id, but the accessors are getUserNID and setUserNID, so search
         * by key when tracing this value.
         */
        private String user_national_id;
        /**
         * Only a getter exists, so this id comes only from the JSON and cannot be changed through
         * this class.
         */
        private String ra_user_id;

        public String getUserName() {
            return user_name;
        }

        public void setUserName(String user_name) {
            this.user_name = user_name;
        }

        public String getUserEmail() {
            return user_email;
        }

        public String getCompanyName() {
            return company_name;
        }

        public void setCompanyName(String company_name) {
            this.company_name = company_name;
        }

        public String getJobTitle() {
            return job_title;
        }

        public void setJobTitle(String job_title) {
            this.job_title = job_title;
        }

        public String getMobileNumber() {
            return mobile_number;
        }

        public void setMobileNumber(String mobile_number) {
            this.mobile_number = mobile_number;
        }

        public String getEnterpriseRole() {
            return enterprise_role;
        }

        public String getProfileImage() {
            return profile_image;
        }

        public void setProfileImage(String profile_image) {
            this.profile_image = profile_image;
        }

        public String getUserNID() {
            return user_national_id;
        }

        public void setUserNID(String user_national_id) {
            this.user_national_id = user_national_id;
        }

        public String getRaUserID() {
            return ra_user_id;
        }
    }

    public static class Enterprise implements Serializable {
        private String enterprise_name;
        /**
         * The enterprise's own number, separate from General's mobile_number; each is read from
         * the mobile_number key inside its own object.
         */
        private String mobile_number;
        private String owner;
        private String owner_email;

        public String getEnterpriseName() {
            return enterprise_name;
        }

        public String getMobileNumber() {
            return mobile_number;
        }

        public String getOwner() {
            return owner;
        }

        public String getOwnerEmail() {
            return owner_email;
        }
    }

    public static class Locale implements Serializable {
        private String country;
        /**
         * Kept as the server's text; nothing here converts it to a time zone.
         */
        private String timezone;

        public String getCountry() {
            return country;
        }

        public String getTimezone() {
            return timezone;
        }
    }

    public static class Security implements Serializable {
        /**
         * Only the question is held; this class has no field for an answer.
         */
        private String question;

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }
    }
}
