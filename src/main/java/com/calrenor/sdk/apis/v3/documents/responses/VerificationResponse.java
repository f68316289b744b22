/*
 * Holds a decoded signature-verification result: an outer status and field name, plus either one
 * Verification or a list of them. Each Verification carries one signature's certificate,
 * timestamp, signer and policy details. Both the outer class and the nested Verification extend
 * Response, so either one also carries whatever the base response holds. Callers read values
 * through getters. Only a few fields have setters; the others keep their defaults (null or false)
 * unless they are filled reflectively.
 */
package com.calrenor.sdk.apis.v3.documents.responses;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;
import java.util.ArrayList;

public class VerificationResponse extends Response implements Serializable {
    private Verification verification;
    /**
     * Starts as an empty list, so getVerifications returns a non-null list until setVerifications
     * replaces it, possibly with null.
     */
    private ArrayList<Verification> verifications=new ArrayList<>();
    private String status;
    /**
     * Separate from Verification's own field_name: getFieldName on this class and getFieldName on
     * a Verification read different fields.
     */
    private String field_name;
    /**
     * Static nested class, so it has no access to an outer instance. Its getters read only its own
     * fields, which use snake_case names while the getters use camelCase; for example, issuer_dn
     * is returned by getIssuerDn.
     */
    public static class Verification  extends Response implements Serializable
    {
        private boolean certified;
        private boolean ltv;
        private String timestamp_at;
        private String certify_permission;
        private boolean qualified;
        private String signature_application;
        private String subject_dn;
        private String signature_algorithm;
        private String signature_status;
        private String contact_information;
        private String issuer_dn;
        private String signer_name;
        private String signing_time;
        public  String getCertValidFrom()
        {
            return this.cert_valid_from;
        }
        public  String getCertValidTo()
        {
            return this.cert_valid_to;
        }
        public  String getCertifyPermission()
        {
            return this.certify_permission;
        }

        public  String getContactInformation()
        {
            return this.contact_information;
        }
        /**
         * display is one of only two Verification fields with a setter (setDisplay), so it is the
         * one value here a caller can change besides signer_photo.
         */
        public String getDisplay()
        {
            return display;
        }
        public  String getFieldName()
        {
            return this.field_name;
        }
        public  String getIssuerDn()
        {
            return this.issuer_dn;
        }
        /**
         * Returns signer_photo, the value stored by setSignerPhoto, not signer_photo_url, which
         * getSignerPhotoUrl returns.
         */
        public String getRecipientPhoto()
        {
            return this.signer_photo;
        }
        public  String getSignatureAlgorithm()
        {
            return  this.signature_algorithm;
        }
        public  String getSignatureApplication()
        {
            return this.signature_application;
        }
        public  String getSignaturePolicyId()
        {
            return this.signature_policy_id;
        }
        public  String getSignaturePolicyUri()
        {
            return this.signature_policy_uri;
        }
        public  String getSignatureStatus()
        {
            return this.signature_status;
        }
        public  String getSignatureType()
        {
            return this.signature_type;
        }
        public  String getSignerName()
        {
            return this.signer_name;
        }
        public  String getSignerPhotoUrl()
        {
            return this.signer_photo_url;
        }
        public  String getSigningLocation()
        {
            return  this.signing_location;
        }
        public  String getSigningReason()
        {
            return this.signing_reason;
        }
        public  String getSigningTime()
        {
            return this.signing_time;
        }
        public  String getSubjectDn()
        {
            return this.subject_dn;
        }
        public  String getTimestampAt()
        {
            return this.timestamp_at;
        }
        public  String getTimestampAuthority()
        {
            return this.timestamp_authority;
        }
        /**
         * Boolean flags default to false when never set, so a false result cannot be told apart
         * from a missing value.
         */
        public  boolean isCertified()
        {
            return  this.certified;
        }
        public  boolean isLtv()
        {
            return  this.ltv;
        }
        public  boolean isQualified()
        {
            return this.qualified;
        }
        public void setSignerPhoto(String signer_photo)
        {
            this.signer_photo=signer_photo;
        }
        public void setDisplay(String display)
        {
            this.display=display;
        }

        private String cert_valid_from;

        private String cert_valid_to;

        private String display;

        /**
         * Belongs to each Verification; the outer field_name is a different field that this static
         * nested class cannot reach.
         */
        private String field_name;

        private String signature_type;

        private String signer_photo_url;

        private String signing_location;

        private String signature_policy_uri;

        private String signer_photo;

        private String signing_reason;

        private String signature_policy_id;

        private String timestamp_authority;

    }

    public String getFieldName()
    {
        return  field_name;
    }
    public  String getStatus()
    {
        return  status;
    }
    public Verification getVerification()
    {
        return verification;
    }

    public ArrayList<Verification> getVerifications()
    {
        return  verifications;
    }
    /**
     * The setter name keeps the snake_case suffix, unlike getFieldName, which reads the same outer
     * field.
     */
    public  void setField_name(String field_name)
    {
        this.field_name=field_name;
    }
    /**
     * verification and verifications are independent; setting one does not change the other.
     */
    public  void setVerification(Verification verification)
    {
        this.verification=verification;
    }
    public  void setVerifications(ArrayList<Verification> verifications)
    {
        this.verifications=verifications;
    }

}
