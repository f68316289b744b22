/*
 * Holds the account details from the server: user name, email, status, creation time and the
 * service plan with its limits, settings, RAS connection values, fonts and billing. Field names
 * are the snake_case JSON keys, so Gson binds them by field name, while getters expose them mostly
 * under camelCase names. Nested data lives in inner classes of ServicePlan and is reached by
 * chaining getters, for example getServicePlan().getSettings().isSmsOtp(). Every class here
 * implements Serializable, so the whole graph can go through Java serialization.
 */
package com.calrenor.sdk.apis.v3.account.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

public class GetAccountDetailResponse extends Response implements Serializable {
    /**
     * Field names must match the JSON keys exactly; renaming one leaves it null after parsing.
     */
    private String user_name;

    private String status;

    private String user_email;

    /**
     * Kept as the raw string from the reply; no date parsing happens here.
     */
    private String created_on;

    /**
     * Null when the reply has no service_plan object, so callers must check it before chaining
     * into its getters.
     */
    private ServicePlan service_plan;

    public String getCreatedOn ()
    {
        return created_on;
    }

    public ServicePlan getServicePlan()
    {
        return service_plan;
    }

    public String getStatus ()
    {
        return status;
    }

    public String getUserEmail()
    {
        return user_email;
    }

    public String getUserName ()
    {
        return user_name;
    }

    /**
     * Setters keep the snake_case names while getters use camelCase, so they do not pair up under
     * bean naming rules.
     */
    public void setCreated_on (String created_on)
    {
        this.created_on = created_on;
    }

    public void setServicePlan (ServicePlan service_plan)
    {
        this.service_plan = service_plan;
    }

    public void setStatus (String status)
    {
        this.status = status;
    }

    public void setUser_email (String user_email)
    {
        this.user_email = user_email;
    }

    public void setUser_name (String user_name)
    {
        this.user_name = user_name;
    }

    @Override
    public String toString()
    {
        // Prints the nested plan through ServicePlan.toString(), or "null" when the plan is
        // absent.
        return "ClassPojo [user_name = "+user_name+", service_plan = "+service_plan+", status = "+status+", created_on = "+created_on+", user_email = "+user_email+"]";
    }
    /**
     * Non-static inner class, so each instance belongs to an enclosing GetAccountDetailResponse;
     * Constraints, Settings, RAS, Font and Billing sit one level deeper inside it.
     */
    public class ServicePlan implements Serializable{
            private Constraints constraints;

            /**
             * Null when the key is absent and empty when the JSON array is empty; fonts behaves
             * the same way.
             */
            private String[] features;

            private String name;

            private Settings settings;

            private RAS ras;

            private Font[] fonts;

            private String type;

            /**
             * Plan-level yearly price, separate from Billing's yearly_price; both are strings, so
             * callers must parse them before doing arithmetic.
             */
            private String yearly_price;

            private Billing billing;

        public Billing getBilling ()
        {
            return billing;
        }

        public Constraints getConstraints() {
            return constraints;
        }

        public String[] getFeatures() {
            return features;
        }

        public Font[] getFonts() {
            return fonts;
        }

        public String getName ()
        {
            return name;
        }

        public RAS getRAS() {
            return ras;
        }

        public Settings getSettings() {
            return settings;
        }

        public String getType ()
        {
            return type;
        }

        public String getYearly_price() {
            return yearly_price;
        }

        public void setBilling (Billing billing)
        {
            this.billing = billing;
        }

        public void setConstraints (Constraints constraints)
        {
            this.constraints = constraints;
        }

        public void setFeatures (String[] features)
        {
            this.features = features;
        }

        public void setFonts(Font[] fonts) {
            this.fonts = fonts;
        }

        public void setName (String name)
        {
            this.name = name;
        }

        public void setSettings (Settings settings)
        {
            this.settings = settings;
        }

        public void setType (String type)
        {
            this.type = type;
        }

        public void setYearly_price(String yearly_price) {
            this.yearly_price = yearly_price;
        }

        @Override
        public String toString()
        {
            // The ras and fonts fields are not included in this text.
            return "ClassPojo [billing = "+billing+", yearly_price = "+yearly_price+", settings = "+settings+", name = "+name+", constraints = "+constraints+", features = "+features+", type = "+type+"]";
        }
        /**
         * Limits of the plan; each limit is held as a String, and no parsing or unit handling
         * happens in this class.
         */
        public class Constraints implements Serializable {
            private String max_upload_size;

            private String signatures;

            private String storage;

            private String templates;

            private String users;

            private String workflows;

            public String getMaxUploadSize ()
            {
                return max_upload_size;
            }

            public String getSignatures() {
                return signatures;
            }

            public String getStorage() {
                return storage;
            }

            public String getTemplates() {
                return templates;
            }

            public String getUsers() {
                return users;
            }

            public String getWorkflows ()
            {
                return workflows;
            }

            public void setMax_upload_size (String max_upload_size)
            {
                this.max_upload_size = max_upload_size;
            }

            public void setSignatures(String signatures) {
                this.signatures = signatures;
            }

            public void setStorage(String storage) {
                this.storage = storage;
            }

            public void setTemplates(String templates) {
                this.templates = templates;
            }

            public void setUsers(String users) {
                this.users = users;
            }

            public void setWorkflows (String workflows)
            {
                this.workflows = workflows;
            }

            @Override
            public String toString()
            {
                return "ClassPojo [users = "+users+", templates = "+templates+", max_upload_size = "+max_upload_size+", workflows = "+workflows+", signatures = "+signatures+", storage = "+storage+"]";
            }
        }
        public class Settings implements Serializable{
            /**
             * Primitive flags and counts read false or 0 when never set, so a missing key looks
             * the same as disabled or zero rather than null.
             */
            private boolean signing_keys_with_password;
            private String signature_type;
            private  int sms_otp_length;

            public String getSignature_type() {
                return signature_type;
            }

            /**
             * Reads the same field as getSms_otp_length(); setSmsOtpLength and setSms_otp_length
             * both write sms_otp_length, so either pair can be used.
             */
            public int getSmsOtpLength() {
                return sms_otp_length;
            }

            public void setSignature_type(String signature_type) {
                this.signature_type = signature_type;
            }

            public void setSmsOtpLength(int sms_otp_length) {
                this.sms_otp_length = sms_otp_length;
            }

            private boolean auto_archiving;

            private boolean auto_deletion;
            private boolean sms_otp;
            /**
             * Plain int with no unit conversion here; 0 when not set.
             */
            private int sms_otp_retry_duration;
            private boolean witness_signature;
            private boolean authorized_signing;

            public void setSms_otp(boolean sms_otp) {
                this.sms_otp = sms_otp;
            }

            /**
             * Like the other boolean getters, returns false when the key was absent from the
             * reply.
             */
            public boolean isAuthorizedSigning() {
                return authorized_signing;
            }

            public void setAuthorized_signing(boolean authorized_signing) {
                this.authorized_signing = authorized_signing;
            }

            public int getSms_otp_length() {
                return sms_otp_length;
            }

            public void setSms_otp_length(int sms_otp_length) {
                this.sms_otp_length = sms_otp_length;
            }

            public int getSmsOtpRetryDuration() {
                return sms_otp_retry_duration;
            }

            public void setSms_otp_retry_duration(int sms_otp_retry_duration) {
                this.sms_otp_retry_duration = sms_otp_retry_duration;
            }

            public  boolean isSmsOtp(){
                return  sms_otp;
            }
            public boolean isWitnessSiganture() {
                return witness_signature;
            }

            public void setWitness_signature(boolean witness_signature) {
                this.witness_signature = witness_signature;
            }

            public boolean isSigning_keys_with_password ()
            {
                return signing_keys_with_password;
            }

            public boolean isAuto_archiving ()
            {
                return auto_archiving;
            }

            public boolean isAuto_deletion ()
            {
                return auto_deletion;
            }

            public void setSigning_keys_with_password (boolean signing_keys_with_password)
            {
                this.signing_keys_with_password = signing_keys_with_password;
            }

            public void setAuto_archiving (boolean auto_archiving)
            {
                this.auto_archiving = auto_archiving;
            }

            public void setAuto_deletion (boolean auto_deletion)
            {
                this.auto_deletion = auto_deletion;
            }

            @Override
            public String toString()
            {
                // Covers only the five boolean flags; signature_type, the OTP length and retry
                // duration, and authorized_signing are not printed.
                return "ClassPojo [witness_signature = "+witness_signature+", signing_keys_with_password = "+signing_keys_with_password+", sms_otp = "+sms_otp+", auto_archiving = "+auto_archiving+", auto_deletion = "+auto_deletion+"]";
            }
        }
        /**
         * Has no setters, so code using this class can read the client id, secret and url but not
         * change them.
         */
        public class RAS implements Serializable{
            private String client_id;

            private String url;

            private String client_secret;

            public String getClientID() {
                return client_id;
            }

            public String getClientSecret() {
                return client_secret;
            }

            public String getUrl ()
        {
            return url;
        }

        }

        public class Font implements Serializable{

            /**
             * The annotation names the JSON key explicitly, and because it equals the field name,
             * binding is the same as it would be without it.
             */
            @SerializedName("name")
            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            @Override
            public String toString() {
                return "Font{" +
                        "name='" + name + '\'' +
                        '}';
            }
        }

        /**
         * Billing terms for the plan: payment type, mode, price and yearly price, all kept as the
         * raw strings from the reply.
         */
        public class Billing implements Serializable{
            private String payment_type;

            private String mode;

            private String yearly_price;

            private String price;

            public String getMode ()
            {
                return mode;
            }

            public String getPayment_type ()
            {
                return payment_type;
            }

            public String getPrice ()
            {
                return price;
            }

            public String getYearly_price ()
            {
                return yearly_price;
            }

            public void setMode (String mode)
            {
                this.mode = mode;
            }

            public void setPayment_type (String payment_type)
            {
                this.payment_type = payment_type;
            }

            public void setPrice (String price)
            {
                this.price = price;
            }

            public void setYearly_price (String yearly_price)
            {
                this.yearly_price = yearly_price;
            }

            @Override
            public String toString()
            {
                // Lists all four billing fields, printing "null" for any that were not set.
                return "ClassPojo [yearly_price = "+yearly_price+", price = "+price+", payment_type = "+payment_type+", mode = "+mode+"]";
            }
        }
    }
}
