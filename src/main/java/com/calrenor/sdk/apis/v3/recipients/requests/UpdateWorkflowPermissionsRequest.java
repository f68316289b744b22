package com.calrenor.sdk.apis.v3.recipients.requests;

/**
 * Body of the PUT that sets a recipient's permissions (apply_to_all: for every recipient). Gson
 * writes it whole, so the field names are the JSON keys.
 */
public class UpdateWorkflowPermissionsRequest {
    private boolean apply_to_all;
    private Permissions permissions;

    public void setApplyToAll(boolean apply_to_all) {
        this.apply_to_all = apply_to_all;
    }

    public void setPermissions(Permissions permissions) {
        this.permissions = permissions;
    }

    public static class Permissions {
        private boolean add_attachment;
        private boolean add_text;
        private boolean change_recipients;
        private boolean download;
        private boolean print;
        private LegalNotice legal_notice;

        public void setAddAttachment(boolean add_attachment) {
            this.add_attachment = add_attachment;
        }

        public void setAddText(boolean add_text) {
            this.add_text = add_text;
        }

        public void setChangeRecipients(boolean change_recipients) {
            this.change_recipients = change_recipients;
        }

        public void setDownload(boolean download) {
            this.download = download;
        }

        public void setPrint(boolean print) {
            this.print = print;
        }

        public void setLegalNotice(LegalNotice legal_notice) {
            this.legal_notice = legal_notice;
        }

        /**
         * Whether a legal notice is shown before signing, and which one by name.
         */
        public static class LegalNotice {
            private boolean enabled;
            private String legal_notice_name;

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public void setLegalNoticeName(String legal_notice_name) {
                this.legal_notice_name = legal_notice_name;
            }
        }
    }
}
