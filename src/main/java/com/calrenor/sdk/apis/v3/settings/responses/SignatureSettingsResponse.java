/*
 * Holds signature settings as a tree of plain data objects under a Response. One branch holds
 * appearance options: hand signature per channel, initials and design choices. The other holds
 * signing options: contact details, location, reason, mobile authentication and capacities, and
 * witness capacity. Fields use snake_case names, which Gson, used elsewhere in this package,
 * matches to identical JSON keys by default, while the getters use camelCase names. Every nested
 * type is a non-static inner class, so each instance carries a hidden reference to its enclosing
 * object, and Java serialization writes that object with it. No method does more than read or
 * write one field.
 */
package com.calrenor.sdk.apis.v3.settings.responses;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Both branches start null, and only signature has a setter, so appearance can be filled only by
 * something that writes fields directly, such as reflection-based JSON parsing.
 */
public class SignatureSettingsResponse extends Response implements Serializable {

    private Appearance appearance;
    private Signature signature;

    public Appearance getAppearance() {
        return appearance;
    }

    public Signature getSignature() {
        return signature;
    }

    public void setSignature(Signature signature) {
        this.signature = signature;
    }

    /**
     * Groups three separate settings. HandSignature and Initials are nested inside it, whereas
     * AppearanceDesign is a member of the outer class. Outside code must therefore create an
     * Appearance.HandSignature through an Appearance instance, but an AppearanceDesign through a
     * SignatureSettingsResponse instance.
     */
    public class Appearance implements Serializable {
        private AppearanceDesign appearance_design;
        private HandSignature hand_signature;
        private Initials initials;

        public AppearanceDesign getAppearanceDesign() {
            return appearance_design;
        }

        public HandSignature getHandSignature() {
            return hand_signature;
        }

        public Initials getInitials() {
            return initials;
        }

        public void setAppearance_design(AppearanceDesign appearance_design) {
            this.appearance_design = appearance_design;
        }

        /**
         * Keeps one settings block per client channel; the mobile block is read through
         * getMobileApp, not a getMobile method.
         */
        public class HandSignature implements Serializable {

            private Mobile mobile;
            private WebBrowser web_browser;

            public Mobile getMobileApp() {
                return mobile;
            }

            public WebBrowser getWebBrowser() {
                return web_browser;
            }

            /**
             * A different type from Signature.Mobile below despite the shared simple name, so
             * imports or qualified names must say which one is meant. allowed_method lists the
             * options and default_method names one, and no code here checks that the default
             * appears in the list.
             */
            public class Mobile implements Serializable {
                private String default_method;
                private String[] allowed_method;
                private String text_image;
                private String text_image_url;
                private String text_value;
                private String upload_image;
                private String upload_image_url;

                /**
                 * Returns the stored array itself, not a copy, so a caller writing into it changes
                 * this object; it is null until set.
                 */
                public String[] getAllowedMethods() {
                    return allowed_method;
                }

                public String getDefaultMethod() {
                    return default_method;
                }


                public String getTextImage() {
                    return text_image;
                }

                public String getTextImageUrl() {
                    return text_image_url;
                }

                public String getTextValue() {
                    return text_value;
                }

                public String getUploadImage() {
                    return upload_image;
                }

                public String getUploadImageUrl() {
                    return upload_image_url;
                }

                public void setAllowed_method(String[] allowed_method) {
                    this.allowed_method = allowed_method;
                }

                public void setDefault_method(String default_method) {
                    this.default_method = default_method;
                }

                public void setText_image(String text_image) {
                    this.text_image = text_image;
                }

                public void setText_value(String text_value) {
                    this.text_value = text_value;
                }

                public void setUpload_image(String upload_image) {
                    this.upload_image = upload_image;
                }
            }

            /**
             * Has the same seven fields and accessors as the Mobile class above but is a separate
             * type, so a change to one does not carry over to the other.
             */
            public class WebBrowser implements Serializable {
                private String default_method;
                private String[] allowed_method;
                private String text_image;
                private String text_image_url;
                private String text_value;
                private String upload_image;
                private String upload_image_url;

                public String[] getAllowedMethods() {
                    return allowed_method;
                }

                public String getDefaultMethod() {
                    return default_method;
                }

                public String getTextImage() {
                    return text_image;
                }

                public String getTextImageUrl() {
                    return text_image_url;
                }

                public String getTextValue() {
                    return text_value;
                }

                public String getUploadImage() {
                    return upload_image;
                }

                public String getUploadImageUrl() {
                    return upload_image_url;
                }

                public void setAllowed_method(String[] allowed_method) {
                    this.allowed_method = allowed_method;
                }

                public void setDefault_method(String default_method) {
                    this.default_method = default_method;
                }

                public void setText_image(String text_image) {
                    this.text_image = text_image;
                }

                public void setText_value(String text_value) {
                    this.text_value = text_value;
                }

                public void setUpload_image(String upload_image) {
                    this.upload_image = upload_image;
                }

            }
        }

        /**
         * Uses the same field set as the hand signature channels and, unlike them, also has a
         * setter for upload_image_url.
         */
        public class Initials implements Serializable {

            private String default_method;
            private String[] allowed_method;
            private String text_image;
            private String text_image_url;
            private String text_value;
            private String upload_image;
            private String upload_image_url;


            public String[] getAllowedMethods() {
                return allowed_method;
            }

            public String getDefaultMethod() {
                return default_method;
            }

            public String getTextImage() {
                return text_image;
            }

            public String getTextImageUrl() {
                return text_image_url;
            }

            public String getTextValue() {
                return text_value;
            }

            public String getUploadImage() {
                return upload_image;
            }

            public String getUploadImageUrl() {
                return upload_image_url;
            }

            /**
             * Returns the same field as getUploadImageUrl, so the two getters always agree.
             */
            public String getUpload_image_url() {
                return upload_image_url;
            }

            public void setAllowed_method(String[] allowed_method) {
                this.allowed_method = allowed_method;
            }

            public void setDefault_method(String default_method) {
                this.default_method = default_method;
            }

            public void setText_image(String text_image) {
                this.text_image = text_image;
            }

            public void setText_value(String text_value) {
                this.text_value = text_value;
            }

            public void setUpload_image(String upload_image) {
                this.upload_image = upload_image;
            }

            public void setUpload_image_url(String upload_image_url) {
                this.upload_image_url = upload_image_url;
            }
        }
    }

    /**
     * default_design is an AllowedDesign object of its own, not an index into allowed_design, and
     * no code here ties it to an element of that list.
     */
    public class AppearanceDesign implements Serializable {
        private AllowedDesign default_design;
        private ArrayList<AllowedDesign> allowed_design;

        /**
         * Returns the live list, so adding or removing entries changes this object.
         */
        public ArrayList<AllowedDesign> getAllowedDesign() {
            return allowed_design;
        }

        public AllowedDesign getDefaultDesign() {
            return default_design;
        }

        public void setAllowed_design(ArrayList<AllowedDesign> allowed_design) {
            this.allowed_design = allowed_design;
        }

        public void setDefault_design(AllowedDesign default_design) {
            this.default_design = default_design;
        }

        /**
         * Has getters only, so its three fields can be filled only by something that writes fields
         * directly; design_preview and design_preview_url are distinct fields with distinct
         * getters.
         */
        public class AllowedDesign implements Serializable {
            private String design_name;
            private String design_preview_url;
            private String design_preview;


            public String getDesignName() {
                return design_name;
            }

            public String getDesignPreviewUrl() {
                return design_preview_url;
            }

            public String getDesign_preview() {
                return design_preview;
            }
        }
    }

    /**
     * Its fields have getters but no setters here; the only way code puts a whole Signature in
     * place is setSignature on the outer class.
     */
    public class Signature implements Serializable {

        private String contact_information;
        private Mobile mobile;
        private String signing_location;
        /**
         * SigningReason is nested inside Signature, while the type of witness_signing_capacity is
         * a member of the outer class.
         */
        private SigningReason signing_reason;
        private WitnessSigningCapacity witness_signing_capacity;

        public String getContactInformation() {
            return contact_information;
        }

        public Mobile getMobile() {
            return mobile;
        }

        public String getSigningLocation() {
            return signing_location;
        }

        public SigningReason getSigningReason() {
            return signing_reason;
        }

        public WitnessSigningCapacity getWitnessSigningCapacity() {
            return witness_signing_capacity;
        }


        /**
         * signing_capacity is the only field in this class with a setter.
         */
        public class Mobile implements Serializable {

            private String authentication;
            private String method;
            private String secondary_authentication;
            private SigningCapacity signing_capacity;

            public String getAuthentication() {
                return authentication;
            }

            public String getMethod() {
                return method;
            }

            public String getSecondaryAuthentication() {
                return secondary_authentication;
            }

            public SigningCapacity getSigningCapacity() {
                return signing_capacity;
            }

            public void setSigningCapacity(SigningCapacity signing_capacity) {
                this.signing_capacity = signing_capacity;
            }
        }

        /**
         * Mirrors Signature.Mobile field for field, but it is a separate type and is not the same
         * as HandSignature.WebBrowser.
         */
        public class WebBrowser implements Serializable {
            private String authentication;
            private String method;
            private String secondary_authentication;
            private SigningCapacity signing_capacity;

            public String getAuthentication() {
                return authentication;
            }

            public String getMethod() {
                return method;
            }

            public String getSecondaryAuthentication() {
                return secondary_authentication;
            }

            public SigningCapacity getSigningCapacity() {
                return signing_capacity;
            }

            public void setSigningCapacity(SigningCapacity signing_capacity) {
                this.signing_capacity = signing_capacity;
            }

        }

        /**
         * Holds the allowed list and the default separately; the setters take camelCase parameter
         * names but write the snake_case fields.
         */
        public class SigningCapacity implements Serializable {

            private String default_capacity;
            private String[] allowed_capacity;

            public String[] getAllowedCapacity() {
                return allowed_capacity;
            }

            public String getDefaultCapacity() {
                return default_capacity;
            }

            public void setAllowedCapacity(String[] allowedCapacity) {
                allowed_capacity = allowedCapacity;
            }

            public void setDefaultCapacity(String defaultCapacity) {
                default_capacity = defaultCapacity;
            }
        }

        /**
         * Only value has a setter; selection and list can be read but not written from code.
         */
        public class SigningReason implements Serializable {
            private String selection;
            private String value;
            private String[] list;

            public String[] getList() {
                return list;
            }

            public String getSelection() {
                return selection;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }


    }

    /**
     * Its accessors are named for a method but read and write the capacity fields:
     * getAllowedMethod returns allowed_capacity and getDefaultMethod returns default_capacity.
     * Unlike SigningCapacity, it is a member of the outer class, not of Signature.
     */
    public class WitnessSigningCapacity implements Serializable {
        private String default_capacity;
        private String[] allowed_capacity;

        public String[] getAllowedMethod() {
            return allowed_capacity;
        }

        public String getDefaultMethod() {
            return default_capacity;
        }

        public void setAllowedMethod(String[] allowedMethod) {
            allowed_capacity = allowedMethod;
        }

        public void setDefaultMethod(String defaultMethod) {
            default_capacity = defaultMethod;
        }

    }

}
