/*
 * Describes one package as the server returns it: its names and owner, lists of documents and
 * recipients, and the workflow settings. Every nested class implements Serializable so the whole
 * tree can be passed as an extra; a new field whose type is not Serializable would make that fail
 * at run time. Most fields have no setter and are filled only when the object is built from JSON.
 * Missing keys leave objects and Strings null, ints 0 and booleans false. The few setters let
 * order, roles, status, the message and lock marks be changed after parsing.
 */
package com.calrenor.sdk.apis.v3.recipients.responses;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A package with its documents, its recipients (users) and its workflow settings. It travels
 * between screens as the "workflow_details" extra.
 */
public class GetWorkflowDetailsResponse extends Response implements Serializable {
    private String package_id;
    private String package_name;
    private String package_owner;
    private String owner_name;
    private String package_status;
    /**
     * This is null, not empty, when the reply has no documents key, so check it before iterating.
     */
    private ArrayList<Documents> documents;
    /**
     * Like documents, this is null when the key is absent. A recipient's place in this list and
     * its order field are separate values, and this class does not keep them in step.
     */
    private ArrayList<Users> users;
    /**
     * This is null when the reply omits it, so getWorkflow().getWorkflowType() needs a check
     * first.
     */
    private Workflow workflow;

    public String getPackageId() {
        return package_id;
    }

    public String getPackageName() {
        return package_name;
    }

    /**
     * The owner's e-mail.
     */
    public String getPackageOwner() {
        return package_owner;
    }

    public String getOwnerName() {
        return owner_name;
    }

    public String getPackageStatus() {
        return package_status;
    }

    public ArrayList<Documents> getDocuments() {
        return documents;
    }

    public ArrayList<Users> getUsers() {
        return users;
    }

    public Workflow getWorkflow() {
        return workflow;
    }

    /**
     * workflow_type: SERIAL, PARALLEL, INDIVIDUAL or CUSTOM; workflow_mode: ONLY_ME,
     * ME_AND_OTHERS or ONLY_OTHERS; workflow_status: DRAFT or the state of a sent package.
     */
    public static class Workflow implements Serializable {
        private String workflow_type;
        private String workflow_mode;
        private String workflow_status;
        /**
         * A missing key reads as false, the same as an explicit false.
         */
        private boolean continue_on_decline;
        /**
         * This is the only Workflow field with a setter, so it alone can be changed after parsing.
         */
        private String message;

        public String getWorkflowType() {
            return workflow_type;
        }

        public String getWorkflowMode() {
            return workflow_mode;
        }

        public String getWorkflowStatus() {
            return workflow_status;
        }

        public boolean isContinueOnDecline() {
            return continue_on_decline;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * One document of the package. document_order is its 1-based place as text. locked is set on
     * the device only.
     */
    public static class Documents implements Serializable {
        private String document_id;
        private String document_name;
        /**
         * Compared as text, "10" comes before "2", so sorting by this value needs Integer.parseInt
         * first. The setter lets a new place be written in.
         */
        private String document_order;
        /**
         * This reads 0 when the key is absent, because it is a primitive.
         */
        private int document_pages;
        /**
         * This is null when the key is absent, so check it before calling isReadOnly.
         */
        private Template template;
        /**
         * This is null when the key is absent. When it is present, isEnabled still says whether
         * certification applies.
         */
        private Certify certify;
        /**
         * This flag comes from the server. It is separate from locked below, and neither one
         * changes the other.
         */
        private boolean form_locked;
        private boolean locked;

        public String getDocumentId() {
            return document_id;
        }

        public String getDocumentName() {
            return document_name;
        }

        public String getDocumentOrder() {
            return document_order;
        }

        public void setDocumentOrder(String document_order) {
            this.document_order = document_order;
        }

        public int getDocumentPages() {
            return document_pages;
        }

        public Template getTemplate() {
            return template;
        }

        public Certify getCertify() {
            return certify;
        }

        public boolean isFormLocked() {
            return form_locked;
        }

        public boolean isLocked() {
            return locked;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        /**
         * A workflow template; read-only templates fix the recipients and fields.
         */
        public static class Template implements Serializable {
            private String template_id;
            private String template_name;
            private boolean read_only;

            public String getTemplateId() {
                return template_id;
            }

            public String getTemplateName() {
                return template_name;
            }

            public boolean isReadOnly() {
                return read_only;
            }
        }

        /**
         * Whether the document is certified, with which permission (NO_CHANGES_ALLOWED,
         * FORM_FILLING_ALLOWED or FORM_FILLING_WITH_ANNOTATIONS_ALLOWED) and which permissions may
         * be chosen.
         */
        public static class Certify implements Serializable {
            private boolean enabled;
            private String permission;
            /**
             * The getter returns the stored array itself, so a caller that writes into it changes
             * this object. It is null when the key is absent.
             */
            private String[] allowed_permissions;

            public boolean isEnabled() {
                return enabled;
            }

            public String getPermission() {
                return permission;
            }

            public String[] getAllowed_permissions() {
                return allowed_permissions;
            }
        }
    }

    /**
     * One recipient. order is the 1-based place in the workflow and names the recipient in the
     * workflow URLs. user_type is user, group or placeholder; group_members holds "name:email"
     * strings. role is SIGNER, EDITOR, REVIEWER, CARBON_COPY or INPERSON_HOST.
     */
    public static class Users implements Serializable {
        /**
         * This is a primitive, so a recipient without the key gets 0, which lies outside the
         * 1-based range.
         */
        private int order;
        /**
         * This is a second int with its own getter and setter. Nothing here keeps it equal to
         * order.
         */
        private int signing_order;
        private String user_email;
        private String user_name;
        private String user_type;
        private String group_name;
        /**
         * The getter returns the stored array itself; it is null when the key is absent.
         */
        private String[] group_members;
        private String placeholder;
        /**
         * This is plain text, not an enum, so any value the server sends is kept as it is. setRole
         * can overwrite it.
         */
        private String role;
        /**
         * This status text has a setter, so it can be overwritten after parsing.
         */
        private String process_status;
        private String delegator;
        private String user_national_id;
        /**
         * This is null when the key is absent, so getPermission().isDownload() needs a null check.
         */
        private Permission permission;
        /**
         * Holds both the authentication rules and the access window. It is null when the key is
         * absent.
         */
        private Authentications authentications;

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public int getSigning_order() {
            return signing_order;
        }

        public void setSigning_order(int signing_order) {
            this.signing_order = signing_order;
        }

        public String getUserEmail() {
            return user_email;
        }

        public String getUserName() {
            return user_name;
        }

        public String getUserType() {
            return user_type;
        }

        public String getGroupName() {
            return group_name;
        }

        public String[] getGroupMembers() {
            return group_members;
        }

        public String getPlaceholder() {
            return placeholder;
        }

        public void setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
        }

        public String getRole() {
            return role;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public String getProcessStatus() {
            return process_status;
        }

        public void setProcessStatus(String process_status) {
            this.process_status = process_status;
        }

        public String getDelegator() {
            return delegator;
        }

        public String getUserNID() {
            return user_national_id;
        }

        public Permission getPermission() {
            return permission;
        }

        public Authentications getAuthentications() {
            return authentications;
        }
    }

    /**
     * What a recipient may do with the package, and the legal notice shown before signing.
     */
    public static class Permission implements Serializable {
        /**
         * Each flag reads false when its key is missing, the same as an explicit false.
         */
        private boolean add_attachment;
        private boolean add_text;
        private boolean change_recipients;
        private boolean download;
        private boolean print;
        /**
         * This is null when the key is absent. A notice that is present still has its own enabled
         * flag.
         */
        private LegalNotice legal_notice;

        public boolean isAddAttachment() {
            return add_attachment;
        }

        public boolean isAddText() {
            return add_text;
        }

        public boolean isChangeRecipients() {
            return change_recipients;
        }

        public boolean isDownload() {
            return download;
        }

        public boolean isPrint() {
            return print;
        }

        public LegalNotice getLegalNotice() {
            return legal_notice;
        }
    }

    public static class LegalNotice implements Serializable {
        private boolean enabled;
        /**
         * Notice defines no equals, so default_notice and an entry with the same name are still
         * unequal objects. Compare them with getLegalNoticeName.
         */
        private Notice[] allowed_notices;
        private Notice default_notice;

        public boolean isEnabled() {
            return enabled;
        }

        public Notice[] getAllowedNotices() {
            return allowed_notices;
        }

        public Notice getDefaultNotice() {
            return default_notice;
        }
    }

    public static class Notice implements Serializable {
        private String legal_notice_name;
        private String legal_notice_html;

        public String getLegalNoticeName() {
            return legal_notice_name;
        }

        public String getLegalNoticeHtml() {
            return legal_notice_html;
        }
    }

    /**
     * How a recipient must prove who they are before opening the package, and when they may open
     * it.
     */
    public static class Authentications implements Serializable {
        private Authentication authentication;
        private AccessDuration access_duration;

        public Authentication getAuthentication() {
            return authentication;
        }

        public AccessDuration getAccessDuration() {
            return access_duration;
        }
    }

    /**
     * These classes are separate from the request's nested classes of the same names. Carrying
     * settings over into an update means copying each field by hand.
     */
    public static class Authentication implements Serializable {
        private boolean enabled;
        private Password password;
        private SmsOtp sms_otp;

        public boolean isEnabled() {
            return enabled;
        }

        public Password getPassword() {
            return password;
        }

        public SmsOtp getSmsOtp() {
            return sms_otp;
        }
    }

    public static class Password implements Serializable {
        /**
         * The reply returns only the flag here; it holds no password text.
         */
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class SmsOtp implements Serializable {
        private boolean enabled;
        private String mobile_number;
        /**
         * Both ints are 0 when their keys are missing. Their units are not stated in this class.
         */
        private int otp_length;
        private int retry_duration;

        public boolean isEnabled() {
            return enabled;
        }

        public String getMobileNumber() {
            return mobile_number;
        }

        public int getOtpLength() {
            return otp_length;
        }

        public int getRetryDuration() {
            return retry_duration;
        }
    }

    /**
     * The package may be opened between two dates, or for a number of days.
     */
    public static class AccessDuration implements Serializable {
        /**
         * This is the outer switch. duration_by_date and duration_by_days each carry an enabled
         * flag of their own, so three separate flags exist for the access window.
         */
        private boolean enabled;
        private DurationByDate duration_by_date;
        private DurationByDays duration_by_days;

        public boolean isEnabled() {
            return enabled;
        }

        public DurationByDate getDurationByDate() {
            return duration_by_date;
        }

        public DurationByDays getDurationByDays() {
            return duration_by_days;
        }
    }

    public static class DurationByDate implements Serializable {
        private boolean enabled;
        private DateRange duration;

        public boolean isEnabled() {
            return enabled;
        }

        public DateRange getDuration() {
            return duration;
        }
    }

    public static class DateRange implements Serializable {
        /**
         * Both date-times are kept as text and no format is checked here; either may be null.
         */
        private String start_date_time;
        private String end_date_time;

        public String getStartDateTime() {
            return start_date_time;
        }

        public String getEndDateTime() {
            return end_date_time;
        }
    }

    public static class DurationByDays implements Serializable {
        private boolean enabled;
        private Days duration;

        public boolean isEnabled() {
            return enabled;
        }

        public Days getDuration() {
            return duration;
        }
    }

    public static class Days implements Serializable {
        /**
         * The count of days is text, such as "30"; parse it before doing arithmetic.
         */
        private String total_days;

        public String getTotalDays() {
            return total_days;
        }
    }
}
