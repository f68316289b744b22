/*
 * Models a user's role as a tree of data holders. The top level carries a role name and three
 * sections: access control, enterprise settings and user settings. Each section nests further
 * holder classes, down to signing methods and authentication options. Gson's @SerializedName marks
 * fields whose JSON key differs from the Java name; unannotated fields use the field name itself
 * under Gson's default naming. Getters and setters only read and write fields; the exceptions are
 * the two setAll helpers, the Share constructor and the two getProvider methods that turn null
 * into an empty string.
 */
package com.calrenor.sdk.apis.v3.account.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;
import java.util.List;

/**
 * Adds four fields to whatever Response supplies and implements Serializable. Every nested type
 * declared below also implements Serializable, which Java serialization needs for each object it
 * reaches in the graph.
 */
public class GetUserRoleResponse extends Response implements Serializable {
    /**
     * The access-control section stays null when the JSON lacks the key or no setter has run, so
     * callers should test it before walking down to Appearance or Signature.
     */
    private Access_control access_control;

    /**
     * The enterprise section is declared with the inner class EnterpriseSetting, so a value built
     * by hand must be created through an existing GetUserRoleResponse instance.
     */
    private EnterpriseSetting enterprise_setting;

    /**
     * The only plain value at this level; the other three fields are nested objects with their own
     * accessors.
     */
    private String role_name;

    /**
     * The user section, typed by the inner class User_setting, which carries most of the per-user
     * switches and the nested FormFields, SignatureFields and Share objects.
     */
    private User_setting user_setting;

    /**
     * Returns the stored object itself, not a copy, so changes made through the returned section
     * show up in this response.
     */
    public Access_control getAccessControl() {
        return access_control;
    }

    public EnterpriseSetting getEnterpriseSetting() {
        return enterprise_setting;
    }

    /**
     * Returns the role name as stored; it is null when the payload had no role_name key and no
     * setter has run.
     */
    public String getRole_name() {
        return role_name;
    }

    /**
     * Returns the stored User_setting reference, so calling its setters edits this response's
     * settings in place.
     */
    public User_setting getUserSetting() {
        return user_setting;
    }

    /**
     * Replaces the whole section; nothing checks the value, and passing null clears it.
     */
    public void setAccess_control(Access_control access_control) {
        this.access_control = access_control;
    }

    public void setEnterprise_setting(EnterpriseSetting enterprise_setting) {
        this.enterprise_setting = enterprise_setting;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public void setUser_setting(User_setting user_setting) {
        this.user_setting = user_setting;
    }

    @Override
    public String toString() {
        // Each nested section is rendered by its own toString, so the output nests bracketed
        // groups under the ClassPojo label, and a null section prints as the word null.
        return "ClassPojo [user_setting = " + user_setting + ", access_control = " + access_control + ", role_name = "
            + role_name + ", enterprise_setting = " + enterprise_setting + "]";
    }

    /**
     * A static nested holder of nine on/off flags, one per form-field kind. Because it is static
     * it needs no enclosing response, so it can be built with new FormFields() and attached
     * through User_setting.setFormFields.
     */
    public static class FormFields implements Serializable {
        /**
         * Each flag starts false, so a key absent from the payload reads the same as one sent as
         * false.
         */
        private boolean checkbox;
        private boolean company;
        private boolean date;
        private boolean email;
        @SerializedName("job_title")
        private boolean jobTitle;
        private boolean name;
        @SerializedName("radio_button")
        private boolean radioButton;
        private boolean text;
        @SerializedName("text_area")
        private boolean textArea;

        public boolean isCheckbox() {
            return checkbox;
        }

        public boolean isCompany() {
            return company;
        }

        public boolean isDate() {
            return date;
        }

        public boolean isEmail() {
            return email;
        }

        public boolean isJobTitle() {
            return jobTitle;
        }

        public boolean isName() {
            return name;
        }

        public boolean isRadioButton() {
            return radioButton;
        }

        public boolean isText() {
            return text;
        }

        public boolean isTextArea() {
            return textArea;
        }

        /**
         * Sets all nine flags to one value through their setters, so setAll(true) turns every
         * field kind on and setAll(false) turns every one off. A flag added to this class must
         * also be added here, or setAll will leave it unchanged.
         */
        public void setAll(boolean value) {
            setName(value);
            setEmail(value);
            setCheckbox(value);
            setCompany(value);
            setDate(value);
            setText(value);
            setTextArea(value);
            setRadioButton(value);
            setJobTitle(value);
        }

        public void setCheckbox(boolean checkbox) {
            this.checkbox = checkbox;
        }

        public void setCompany(boolean company) {
            this.company = company;
        }

        public void setDate(boolean date) {
            this.date = date;
        }

        public void setEmail(boolean email) {
            this.email = email;
        }

        public void setJobTitle(boolean jobTitle) {
            this.jobTitle = jobTitle;
        }

        public void setName(boolean name) {
            this.name = name;
        }

        public void setRadioButton(boolean radioButton) {
            this.radioButton = radioButton;
        }

        public void setText(boolean text) {
            this.text = text;
        }

        public void setTextArea(boolean textArea) {
            this.textArea = textArea;
        }
    }

    /**
     * A static holder for four signature-kind flags, each mapped to an underscore JSON key. Its
     * fields have package access rather than private, so classes in this package can read or write
     * them without going through the accessors.
     */
    public static class SignatureFields implements Serializable {
        @SerializedName("digital_signature")
        boolean digitalSignature;

        @SerializedName("electronic_signature")
        boolean electronicSignature;

        /**
         * The annotation repeats the field name, so it keeps this key fixed even if the Gson
         * instance uses a different field naming policy.
         */
        @SerializedName("initials")
        boolean initials;

        @SerializedName("inperson_signature")
        boolean inpersonSignature;

        public boolean isDigitalSignature() {
            return digitalSignature;
        }

        public boolean isElectronicSignature() {
            return electronicSignature;
        }

        public boolean isInitials() {
            return initials;
        }

        public boolean isInpersonSignature() {
            return inpersonSignature;
        }

        /**
         * Writes one value into all four flags in turn; for example, setAll(true) leaves
         * digitalSignature, electronicSignature, inpersonSignature and initials all true.
         */
        public void setAll(boolean value) {
            setDigitalSignature(value);
            setElectronicSignature(value);
            setInpersonSignature(value);
            setInitials(value);
        }

        public void setDigitalSignature(boolean digitalSignature) {
            this.digitalSignature = digitalSignature;
        }

        public void setElectronicSignature(boolean electronicSignature) {
            this.electronicSignature = electronicSignature;
        }

        public void setInitials(boolean initials) {
            this.initials = initials;
        }

        public void setInpersonSignature(boolean inpersonSignature) {
            this.inpersonSignature = inpersonSignature;
        }
    }

    /**
     * Ten enterprise-area flags with no annotations, so each JSON key is the field name itself. As
     * a non-static inner class, every instance is bound to an enclosing GetUserRoleResponse, and
     * code elsewhere creates one with response.new EnterpriseSetting().
     */
    public class EnterpriseSetting implements Serializable {
        /**
         * All ten flags default to false, so a missing key and an explicit false cannot be told
         * apart after reading.
         */
        private boolean advanced;
        private boolean billing;
        private boolean branding;
        private boolean emails;
        private boolean groups;
        private boolean integration;
        private boolean library;
        private boolean profile;
        private boolean templates;
        private boolean users;

        /**
         * Boolean getters here use the get prefix rather than is, unlike FormFields and Share.
         */
        public boolean getAdvanced() {
            return advanced;
        }

        public boolean getBilling() {
            return billing;
        }

        public boolean getBranding() {
            return branding;
        }

        public boolean getEmails() {
            return emails;
        }

        public boolean getGroups() {
            return groups;
        }

        public boolean getIntegration() {
            return integration;
        }

        public boolean getLibrary() {
            return library;
        }

        public boolean getProfile() {
            return profile;
        }

        public boolean getTemplates() {
            return templates;
        }

        public boolean getUsers() {
            return users;
        }

        public void setAdvanced(boolean advanced) {
            this.advanced = advanced;
        }

        public void setBilling(boolean billing) {
            this.billing = billing;
        }

        public void setBranding(boolean branding) {
            this.branding = branding;
        }

        public void setEmails(boolean emails) {
            this.emails = emails;
        }

        public void setGroups(boolean groups) {
            this.groups = groups;
        }

        public void setIntegration(boolean integration) {
            this.integration = integration;
        }

        public void setLibrary(boolean library) {
            this.library = library;
        }

        public void setProfile(boolean profile) {
            this.profile = profile;
        }

        public void setTemplates(boolean templates) {
            this.templates = templates;
        }

        public void setUsers(boolean users) {
            this.users = users;
        }

        @Override
        public String toString() {
            // Prints all ten flags in a fixed order that differs from the field order, under the
            // same ClassPojo label the other toString methods use.
            return "ClassPojo [billing = " + billing + ", users = " + users + ", templates = " + templates
                + ", integration = " + integration + ", advanced = " + advanced + ", branding = " + branding
                + ", library = " + library + ", emails = " + emails + ", groups = " + groups + ", profile = " + profile
                + "]";
        }
    }

    /**
     * A static holder of two sharing flags whose only constructor takes both values, so there is
     * no no-argument constructor and code building a Share must pass both flags up front.
     */
    public static class Share implements Serializable {
        private boolean enabled;

        /**
         * No annotation, so the JSON key is enterprise_only itself, while the accessors use the
         * camel-case names isEnterpriseOnly and setEnterpriseOnly.
         */
        private boolean enterprise_only;

        /**
         * Copies both arguments straight into the fields; for example, new Share(true, false)
         * gives isEnabled() true and isEnterpriseOnly() false.
         */
        public Share(final boolean enabled, final boolean enterprise_only) {
            this.enabled = enabled;
            this.enterprise_only = enterprise_only;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isEnterpriseOnly() {
            return enterprise_only;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setEnterpriseOnly(boolean enterprise_only) {
            this.enterprise_only = enterprise_only;
        }

    }

    /**
     * Per-user settings: mostly boolean switches, plus the nested FormFields, SignatureFields and
     * Share objects and two workflow strings. It is an inner class, so each instance is tied to an
     * enclosing GetUserRoleResponse.
     */
    public class User_setting implements Serializable {

        /**
         * Snake-case fields without annotations take their JSON keys straight from the field name,
         * so renaming one of these fields also renames the key it is read from and written to.
         */
        private boolean allow_delete_document;
        private boolean allow_invisible_signature;
        private boolean allow_owner_change_recipient;
        private boolean auto_finish;
        private boolean cloud_drives;
        private boolean delegate;
        private boolean emails;

        /**
         * The three object-valued settings are null until set or received, so check them for null
         * before reading their flags.
         */
        @SerializedName("form_fields")
        private FormFields formFields;

        private boolean groups;

        /**
         * The JSON key allow_sign_documents maps to a field named like a predicate; its accessors
         * are isSignDocumentsAllowed and setSignDocumentsAllowed.
         */
        @SerializedName("allow_sign_documents")
        private boolean isSignDocumentsAllowed;

        private boolean legal_notices;
        private boolean library;
        private Share share;

        @SerializedName("signature_fields")
        private SignatureFields signatureFields;

        private boolean signatures;
        private boolean sms_otp_login;
        private boolean templates;
        /**
         * Both workflow values are free-form strings; nothing in this class restricts them to a
         * fixed set.
         */
        private String workflow_mode;
        private String workflow_type;

        public boolean getCloud_drives() {
            return cloud_drives;
        }

        public boolean getDelegate() {
            return delegate;
        }

        public boolean getEmails() {
            return emails;
        }

        /**
         * Returns the stored FormFields object, so calling setAll on the result changes this
         * setting directly.
         */
        public FormFields getFormFields() {
            return formFields;
        }

        public boolean getGroups() {
            return groups;
        }

        public boolean getLegal_notices() {
            return legal_notices;
        }

        public boolean getLibrary() {
            return library;
        }

        /**
         * Returns the stored Share, which is null when none was set or received.
         */
        public Share getShare() {
            return share;
        }

        public SignatureFields getSignatureFields() {
            return signatureFields;
        }

        public boolean getSignatures() {
            return signatures;
        }

        public boolean getTemplates() {
            return templates;
        }

        public String getWorkflowMode() {
            return workflow_mode;
        }

        public String getWorkflowType() {
            return workflow_type;
        }

        public boolean isAllowDeleteDocument() {
            return allow_delete_document;
        }

        public boolean isAllowInvisibleSignature() {
            return allow_invisible_signature;
        }

        public boolean isAllowOwnerChangeRecipient() {
            return allow_owner_change_recipient;
        }

        public boolean isAutoFinish() {
            return auto_finish;
        }

        /**
         * Reads the field mapped from allow_sign_documents; it is false when that key is absent.
         */
        public boolean isSignDocumentsAllowed() {
            return isSignDocumentsAllowed;
        }

        public boolean isSmsOtpLogin() {
            return sms_otp_login;
        }

        public void setAllowDeleteDocument(final boolean allow_delete_document) {
            this.allow_delete_document = allow_delete_document;
        }

        public void setAllowInvisibleSignature(final boolean allow_invisible_signature) {
            this.allow_invisible_signature = allow_invisible_signature;
        }

        public void setAllowOwnerChangeRecipient(final boolean allow_owner_change_recipient) {
            this.allow_owner_change_recipient = allow_owner_change_recipient;
        }

        /**
         * The setter name keeps the underscore, while the matching getter is isAutoFinish.
         */
        public void setAuto_finish(final boolean auto_finish) {
            this.auto_finish = auto_finish;
        }

        public void setCloud_drives(final boolean cloud_drives) {
            this.cloud_drives = cloud_drives;
        }

        public void setDelegate(final boolean delegate) {
            this.delegate = delegate;
        }

        public void setEmails(final boolean emails) {
            this.emails = emails;
        }

        public void setFormFields(final FormFields formFields) {
            this.formFields = formFields;
        }

        public void setGroups(final boolean groups) {
            this.groups = groups;
        }

        public void setLegal_notices(final boolean legal_notices) {
            this.legal_notices = legal_notices;
        }

        public void setLibrary(final boolean library) {
            this.library = library;
        }

        public void setShare(final Share share) {
            this.share = share;
        }

        public void setSignDocumentsAllowed(final boolean isSignDocumentsAllowed) {
            this.isSignDocumentsAllowed = isSignDocumentsAllowed;
        }

        public void setSignatureFields(final SignatureFields signatureFields) {
            this.signatureFields = signatureFields;
        }

        public void setSignatures(final boolean signatures) {
            this.signatures = signatures;
        }

        public void setSmsOtpLogin(final boolean sms_otp_login) {
            this.sms_otp_login = sms_otp_login;
        }

        public void setTemplates(final boolean templates) {
            this.templates = templates;
        }

        public void setWorkflowMode(final String workflow_mode) {
            this.workflow_mode = workflow_mode;
        }

        public void setWorkflowType(final String workflow_type) {
            this.workflow_type = workflow_type;
        }

        @Override
        public String toString() {
            // Lists eight boolean switches by name: templates, library, signatures, emails,
            // cloud_drives, legal_notices, groups and delegate.
            return "ClassPojo [templates = " + templates + ", library = " + library + ", signatures = " + signatures
                + ", emails = " + emails + ", cloud_drives = " + cloud_drives + ", legal_notices = " + legal_notices
                + ", groups = " + groups + ", delegate = " + delegate + "]";
        }
    }

    /**
     * Has two sub-sections, Appearance and Signature. Both are inner classes of this one, so an
     * instance of either exists only together with an enclosing Access_control.
     */
    public class Access_control implements Serializable {

        private Appearance appearance;

        private Signature signature;

        /**
         * Returns the stored Appearance reference, which is null when the key was absent.
         */
        public Appearance getAppearance() {
            return appearance;
        }

        public Signature getSignature() {
            return signature;
        }

        public void setAppearance(Appearance appearance) {
            this.appearance = appearance;
        }

        public void setSignature(Signature signature) {
            this.signature = signature;
        }

        @Override
        public String toString() {
            // Delegates to the toString of each sub-section, so the whole appearance and signature
            // tree is rendered inside these brackets.
            return "ClassPojo [appearance = " + appearance + ", signature = " + signature + "]";
        }

        /**
         * Three further sections: design choices, hand-signature options split between web browser
         * and mobile, and initials options.
         */
        public class Appearance implements Serializable {

            private Appearance_design appearance_design;

            private Hand_signature hand_signature;

            private Initials initials;

            public Appearance_design getAppearance_design() {
                return appearance_design;
            }

            public Hand_signature getHand_signature() {
                return hand_signature;
            }

            public Initials getInitials() {
                return initials;
            }

            public void setAppearance_design(Appearance_design appearance_design) {
                this.appearance_design = appearance_design;
            }

            public void setHand_signature(Hand_signature hand_signature) {
                this.hand_signature = hand_signature;
            }

            public void setInitials(Initials initials) {
                this.initials = initials;
            }

            @Override
            public String toString() {
                // Renders the three sub-sections in the order initials, hand_signature,
                // appearance_design, each through its own toString.
                return "ClassPojo [initials = " + initials + ", hand_signature = " + hand_signature
                    + ", appearance_design = " + appearance_design + "]";
            }

            /**
             * Pairs an array of allowed designs with one default design. The two element types
             * have the same two string fields but are distinct classes, so a Default_design cannot
             * be stored in the array, nor an Allowed_design in default_design.
             */
            public class Appearance_design implements Serializable {
                /**
                 * The array is null when absent and can be empty; nothing here checks that
                 * default_design matches one of its entries.
                 */
                private Allowed_design[] allowed_design;

                private Default_design default_design;

                /**
                 * Returns the stored array itself, so writing to an element of the result changes
                 * this object.
                 */
                public Allowed_design[] getAllowed_design() {
                    return allowed_design;
                }

                public Default_design getDefault_design() {
                    return default_design;
                }

                /**
                 * Stores the caller's array reference, so later writes to that array are seen
                 * through this object.
                 */
                public void setAllowed_design(Allowed_design[] allowed_design) {
                    this.allowed_design = allowed_design;
                }

                public void setDefault_design(Default_design default_design) {
                    this.default_design = default_design;
                }

                @Override
                public String toString() {
                    return "ClassPojo [default_design = " + default_design + ", allowed_design = " + allowed_design
                        + "]";
                }

                /**
                 * A design identified by a name and a preview string, both kept exactly as
                 * received.
                 */
                public class Default_design implements Serializable {
                    private String design_name;

                    private String design_preview;

                    public String getDesign_name() {
                        return design_name;
                    }

                    public String getDesign_preview() {
                        return design_preview;
                    }

                    public void setDesign_name(String design_name) {
                        this.design_name = design_name;
                    }

                    public void setDesign_preview(String design_preview) {
                        this.design_preview = design_preview;
                    }

                    @Override
                    public String toString() {
                        return "ClassPojo [design_name = " + design_name + ", design_preview = " + design_preview + "]";
                    }
                }

                /**
                 * Same fields as Default_design, but a separate inner class used only as the
                 * element type of allowed_design.
                 */
                public class Allowed_design implements Serializable {
                    private String design_name;

                    private String design_preview;

                    public String getDesign_name() {
                        return design_name;
                    }

                    public String getDesign_preview() {
                        return design_preview;
                    }

                    public void setDesign_name(String design_name) {
                        this.design_name = design_name;
                    }

                    public void setDesign_preview(String design_preview) {
                        this.design_preview = design_preview;
                    }

                    @Override
                    public String toString() {
                        return "ClassPojo [design_name = " + design_name + ", design_preview = " + design_preview + "]";
                    }
                }
            }

            /**
             * Lists the allowed methods and a default method as strings, plus a disable_text_field
             * flag that has a getter but no setter, so callers can read that flag but have no
             * method to change it.
             */
            public class Initials implements Serializable {

                /**
                 * The array is null when absent; its entries are plain strings with no check
                 * against default_method.
                 */
                private String[] allowed_methods;

                private String default_method;

                private boolean disable_text_field;

                public String[] getAllowed_methods() {
                    return allowed_methods;
                }

                public String getDefault_method() {
                    return default_method;
                }

                /**
                 * Returns false when the key was absent, since the field keeps its default.
                 */
                public boolean getDisableTextField() {
                    return disable_text_field;
                }

                public void setAllowed_methods(String[] allowed_methods) {
                    this.allowed_methods = allowed_methods;
                }

                public void setDefault_method(String default_method) {
                    this.default_method = default_method;
                }

                @Override
                public String toString() {
                    return "ClassPojo [default_method = " + default_method + ", allowed_methods = " + allowed_methods
                        + "]";
                }
            }

            /**
             * Splits hand-signature options by client into a Web_browser entry and a Mobile entry.
             * These two types are declared inside Hand_signature and are distinct from the
             * same-named types under Signature.
             */
            public class Hand_signature implements Serializable {

                private Mobile mobile;

                private Web_browser web_browser;

                public Mobile getMobile() {
                    return mobile;
                }

                public Web_browser getWeb_browser() {
                    return web_browser;
                }

                public void setMobile(Mobile mobile) {
                    this.mobile = mobile;
                }

                public void setWeb_browser(Web_browser web_browser) {
                    this.web_browser = web_browser;
                }

                @Override
                public String toString() {
                    // Renders the browser entry before the mobile entry; each prints only its
                    // default and allowed methods, not its text-field flag.
                    return "ClassPojo [web_browser = " + web_browser + ", mobile = " + mobile + "]";
                }

                /**
                 * Has the same three fields as Initials and Mobile; its flag getter is named
                 * getDisable_text_field, while Mobile names the same flag isDisableTextField.
                 */
                public class Web_browser implements Serializable {
                    private String[] allowed_methods;

                    private String default_method;

                    private boolean disable_text_field;

                    public String[] getAllowed_methods() {
                        return allowed_methods;
                    }

                    public String getDefault_method() {
                        return default_method;
                    }

                    /**
                     * Reads a flag this class offers no setter for; it stays false unless the
                     * field is assigned directly.
                     */
                    public boolean getDisable_text_field() {
                        return disable_text_field;
                    }

                    public void setAllowed_methods(String[] allowed_methods) {
                        this.allowed_methods = allowed_methods;
                    }

                    public void setDefault_method(String default_method) {
                        this.default_method = default_method;
                    }

                    @Override
                    public String toString() {
                        return "ClassPojo [default_method = " + default_method + ", allowed_methods = "
                            + allowed_methods + "]";
                    }
                }

                /**
                 * Has the same shape as the Web_browser beside it but is a separate type, so the
                 * two entries cannot be swapped between fields.
                 */
                public class Mobile implements Serializable {
                    private String[] allowed_methods;

                    private String default_method;

                    private boolean disable_text_field;

                    public String[] getAllowed_methods() {
                        return allowed_methods;
                    }

                    public String getDefault_method() {
                        return default_method;
                    }

                    public boolean isDisableTextField() {
                        return disable_text_field;
                    }

                    public void setAllowed_methods(String[] allowed_methods) {
                        this.allowed_methods = allowed_methods;
                    }

                    public void setDefault_method(String default_method) {
                        this.default_method = default_method;
                    }

                    @Override
                    public String toString() {
                        return "ClassPojo [default_method = " + default_method + ", allowed_methods = "
                            + allowed_methods + "]";
                    }
                }
            }
        }

        /**
         * The signing section: metadata flags, signing-reason choices, a witness capacity and two
         * Web_browser entries. Inside this class the name Web_browser means Signature.Web_browser,
         * so the mobile and web_browser fields share that one shape rather than the Hand_signature
         * types.
         */
        public class Signature implements Serializable {
            /**
             * This class offers a getter for metadata but no setter, so callers can read the
             * object but not replace it.
             */
            private Metadata metadata;

            /**
             * Declared with type Web_browser rather than a Mobile class, so the mobile entry is
             * read through getSigningMethods like the browser entry.
             */
            private Web_browser mobile;

            private Signing_reason signing_reason;

            private Web_browser web_browser;

            private WitnessSigningCapacity witness_signing_capacity;

            public Metadata getMetadata() {
                return metadata;
            }

            public Web_browser getMobile() {
                return mobile;
            }

            public Signing_reason getSigning_reason() {
                return signing_reason;
            }

            public Web_browser getWeb_browser() {
                return web_browser;
            }

            public WitnessSigningCapacity getWitnessSigningCapacity() {
                return witness_signing_capacity;
            }

            public void setMobile(Web_browser mobile) {
                this.mobile = mobile;
            }

            public void setSigning_reason(Signing_reason signing_reason) {
                this.signing_reason = signing_reason;
            }

            public void setWeb_browser(Web_browser web_browser) {
                this.web_browser = web_browser;
            }

            /**
             * Assigns without this because the parameter name capacity does not shadow the field.
             */
            public void setWitnessSigningCapacity(WitnessSigningCapacity capacity) {
                witness_signing_capacity = capacity;
            }

            @Override
            public String toString() {
                // Renders signing_reason, web_browser and mobile through their own toString
                // methods.
                return "ClassPojo [signing_reason = " + signing_reason + ", web_browser = " + web_browser
                    + ", mobile = " + mobile + "]";
            }

            /**
             * One default capacity string and a list of allowed capacity strings, mapped from
             * default_capacity and allowed_capacity.
             */
            public class WitnessSigningCapacity implements Serializable {
                @SerializedName("default_capacity")
                private String defaultCapacity;
                @SerializedName("allowed_capacity")
                private List<String> allowedCapacity = null;

                public List<String> getAllowedCapacity() {
                    return allowedCapacity;
                }

                public String getDefaultCapacity() {
                    return defaultCapacity;
                }

                public void setAllowedCapacity(List<String> allowedCapacity) {
                    this.allowedCapacity = allowedCapacity;
                }

                public void setDefaultCapacity(String defaultCapacity) {
                    this.defaultCapacity = defaultCapacity;
                }
            }

            /**
             * Holds an array of reason strings, a selection and a value. All three are plain
             * strings, and nothing here ties selection or value to an entry of list.
             */
            public class Signing_reason implements Serializable {
                private String[] list;

                private String selection;

                private String value;

                /**
                 * Returns the stored array itself, so changes to its elements affect this object.
                 */
                public String[] getList() {
                    return list;
                }

                public String getSelection() {
                    return selection;
                }

                public String getValue() {
                    return value;
                }

                public void setList(String[] list) {
                    this.list = list;
                }

                public void setSelection(String selection) {
                    this.selection = selection;
                }

                public void setValue(String value) {
                    this.value = value;
                }

                @Override
                public String toString() {
                    return "ClassPojo [value = " + value + ", list = " + list + ", selection = " + selection + "]";
                }
            }

            /**
             * Three flags with getters only; they stay false unless the fields are assigned
             * directly, since this class has no setters.
             */
            public class Metadata implements Serializable {
                private boolean contact_information;

                private boolean signing_location;

                /**
                 * This boolean shares its name with Signature's signing_reason field but holds a
                 * flag, not a Signing_reason object.
                 */
                private boolean signing_reason;

                public boolean isContactInformation() {
                    return contact_information;
                }

                public boolean isSigningLocation() {
                    return signing_location;
                }

                public boolean isSigningReason() {
                    return signing_reason;
                }
            }

            /**
             * Wraps a single Signing_methods object; the getter is getSigningMethods, while the
             * setter keeps the underscore name setSigning_methods.
             */
            public class Web_browser implements Serializable {

                private Signing_methods signing_methods;

                public Signing_methods getSigningMethods() {
                    return signing_methods;
                }

                public void setSigning_methods(Signing_methods signing_methods) {
                    this.signing_methods = signing_methods;
                }

                @Override
                public String toString() {
                    return "ClassPojo [signing_methods = " + signing_methods + "]";
                }

                /**
                 * Three signing routes (local, mobile and server), each its own inner class with
                 * an enabled value held as a String rather than a boolean, so callers compare text
                 * instead of testing a flag.
                 */
                public class Signing_methods implements Serializable {

                    private Local local;

                    private Mobile mobile;

                    private Server server;

                    public Local getLocal() {
                        return local;
                    }

                    public Mobile getMobile() {
                        return mobile;
                    }

                    public Server getServer() {
                        return server;
                    }

                    public void setLocal(Local local) {
                        this.local = local;
                    }

                    public void setMobile(Mobile mobile) {
                        this.mobile = mobile;
                    }

                    public void setServer(Server server) {
                        this.server = server;
                    }

                    @Override
                    public String toString() {
                        // Renders the routes in the order server, local, mobile through their own
                        // toString methods.
                        return "ClassPojo [server = " + server + ", local = " + local + ", mobile = " + mobile + "]";
                    }

                    /**
                     * Carries only the enabled string for the local route.
                     */
                    public class Local implements Serializable {
                        private String enabled;

                        public String getEnabled() {
                            return enabled;
                        }

                        public void setEnabled(String enabled) {
                            this.enabled = enabled;
                        }

                        @Override
                        public String toString() {
                            return "ClassPojo [enabled = " + enabled + "]";
                        }
                    }

                    /**
                     * Adds an Authentications object next to its enabled string, so this route
                     * carries its authentication choices with it.
                     */
                    public class Server implements Serializable {
                        private Authentications authentications;
                        private String enabled;

                        public Authentications getAuthentications() {
                            return authentications;
                        }

                        public String getEnabled() {
                            return enabled;
                        }

                        public void setAuthentications(Authentications authentications) {
                            this.authentications = authentications;
                        }

                        public void setEnabled(String enabled) {
                            this.enabled = enabled;
                        }

                        @Override
                        public String toString() {
                            return "ClassPojo [enabled = " + enabled + ", authentications = " + authentications + "]";
                        }

                        /**
                         * Primary and secondary options, each with an allowed array and a default.
                         * Each side declares its own Allowed_authentication and
                         * Default_authentication classes, so objects from one side cannot be
                         * assigned to the other even though the fields match.
                         */
                        public class Authentications implements Serializable {
                            private Primary_authentication primary_authentication;
                            private Secondary_authentication secondary_authentication;

                            public Primary_authentication getPrimaryAuthentication() {
                                return primary_authentication;
                            }

                            public Secondary_authentication getSecondaryAuthentication() {
                                return secondary_authentication;
                            }

                            public void setPrimary_authentication(Primary_authentication primary_authentication) {
                                this.primary_authentication = primary_authentication;
                            }

                            public void setSecondary_authentication(
                                Secondary_authentication secondary_authentication) {
                                this.secondary_authentication = secondary_authentication;
                            }

                            @Override
                            public String toString() {
                                // Renders the secondary options before the primary ones, each
                                // through its own toString.
                                return "ClassPojo [secondary_authentication = " + secondary_authentication
                                    + ", primary_authentication = " + primary_authentication + "]";
                            }

                            /**
                             * An allowed array and one default, both typed by classes nested
                             * inside this one.
                             */
                            public class Secondary_authentication implements Serializable {

                                /**
                                 * Null when absent; nothing checks that default_authentication
                                 * matches one of these entries.
                                 */
                                private Allowed_authentication[] allowed_authentication;

                                private Default_authentication default_authentication;

                                public Allowed_authentication[] getAllowed_authentication() {
                                    return allowed_authentication;
                                }

                                /**
                                 * Returns the stored default, which is null when none was set; its
                                 * getProvider never returns null.
                                 */
                                public Default_authentication getDefaultAuthentication() {
                                    return default_authentication;
                                }

                                public void setAllowed_authentication(
                                    Allowed_authentication[] allowed_authentication) {
                                    this.allowed_authentication = allowed_authentication;
                                }

                                public void setDefault_authentication(
                                    Default_authentication default_authentication) {
                                    this.default_authentication = default_authentication;
                                }

                                @Override
                                public String toString() {
                                    return "ClassPojo [allowed_authentication = " + allowed_authentication
                                        + ", default_authentication = " + default_authentication + "]";
                                }

                                /**
                                 * A name and a provider; the getter below substitutes an empty
                                 * string for a missing provider.
                                 */
                                public class Default_authentication implements Serializable {
                                    private String name;

                                    private String provider;

                                    public String getName() {
                                        return name;
                                    }

                                    /**
                                     * Never returns null. For example, with a name set and
                                     * provider left null, getProvider() returns an empty string,
                                     * while toString still prints provider = null because it reads
                                     * the field directly.
                                     */
                                    public String getProvider() {
                                        return provider != null ? provider : "";
                                    }

                                    public void setName(String name) {
                                        this.name = name;
                                    }

                                    public void setProvider(String provider) {
                                        this.provider = provider;
                                    }

                                    @Override
                                    public String toString() {
                                        return "ClassPojo [name = " + name + ", provider = " + provider + "]";
                                    }
                                }

                                /**
                                 * Unlike Default_authentication, getProvider here returns the raw
                                 * field, so it can return null.
                                 */
                                public class Allowed_authentication implements Serializable {
                                    private String name;

                                    private String provider;

                                    public String getName() {
                                        return name;
                                    }

                                    /**
                                     * Returns the field as is, so callers must handle null here,
                                     * unlike the default's getProvider.
                                     */
                                    public String getProvider() {
                                        return provider;
                                    }

                                    public void setName(String name) {
                                        this.name = name;
                                    }

                                    public void setProvider(String provider) {
                                        this.provider = provider;
                                    }

                                    @Override
                                    public String toString() {
                                        return "ClassPojo [name = " + name + ", provider = " + provider + "]";
                                    }
                                }
                            }

                            /**
                             * Same layout as Secondary_authentication, with its own nested element
                             * types that are not interchangeable with the secondary ones.
                             */
                            public class Primary_authentication implements Serializable {

                                private Allowed_authentication[] allowed_authentication;

                                private Default_authentication default_authentication;

                                public Allowed_authentication[] getAllowed_authentication() {
                                    return allowed_authentication;
                                }

                                /**
                                 * Returns the stored default, which is null when absent.
                                 */
                                public Default_authentication getDefaultAuthentication() {
                                    return default_authentication;
                                }

                                public void setAllowed_authentication(
                                    Allowed_authentication[] allowed_authentication) {
                                    this.allowed_authentication = allowed_authentication;
                                }

                                public void setDefault_authentication(
                                    Default_authentication default_authentication) {
                                    this.default_authentication = default_authentication;
                                }

                                @Override
                                public String toString() {
                                    return "ClassPojo [allowed_authentication = " + allowed_authentication
                                        + ", default_authentication = " + default_authentication + "]";
                                }

                                /**
                                 * The primary side's allowed entry; its getProvider can return
                                 * null.
                                 */
                                public class Allowed_authentication implements Serializable {
                                    private String name;

                                    private String provider;

                                    public String getName() {
                                        return name;
                                    }

                                    public String getProvider() {
                                        return provider;
                                    }

                                    public void setName(String name) {
                                        this.name = name;
                                    }

                                    public void setProvider(String provider) {
                                        this.provider = provider;
                                    }

                                    @Override
                                    public String toString() {
                                        return "ClassPojo [name = " + name + ", provider = " + provider + "]";
                                    }
                                }

                                /**
                                 * The primary side's default entry, a separate class from the
                                 * secondary side's even though the fields are identical.
                                 */
                                public class Default_authentication implements Serializable {
                                    private String name;

                                    private String provider;

                                    public String getName() {
                                        return name;
                                    }

                                    /**
                                     * As on the secondary side, a null provider comes back as an
                                     * empty string, so string methods called on the result cannot
                                     * throw a NullPointerException here.
                                     */
                                    public String getProvider() {
                                        return provider != null ? provider : "";
                                    }

                                    public void setName(String name) {
                                        this.name = name;
                                    }

                                    public void setProvider(String provider) {
                                        this.provider = provider;
                                    }

                                    @Override
                                    public String toString() {
                                        return "ClassPojo [name = " + name + ", provider = " + provider + "]";
                                    }
                                }
                            }
                        }
                    }

                    /**
                     * Distinct from Hand_signature.Mobile; it holds only an enabled string for the
                     * mobile signing route.
                     */
                    public class Mobile implements Serializable {
                        private String enabled;

                        public String getEnabled() {
                            return enabled;
                        }

                        public void setEnabled(String enabled) {
                            this.enabled = enabled;
                        }

                        @Override
                        public String toString() {
                            return "ClassPojo [enabled = " + enabled + "]";
                        }
                    }
                }
            }
        }

    }

}
