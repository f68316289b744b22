// Replacement for the app's backend server (a stand-in written from the app's own request classes): accounts, registration, invitations, passwords.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

final class AccountApi {
    private static final String M = "{'allowed_methods':['DRAW','TEXT','UPLOAD'],'default_method':'DRAW','disable_text_field':false}",
            A = "{'allowed_authentication':[{'name':'Password','provider':'PASSWORD'}],'default_authentication':{'name':'Password','provider':'PASSWORD'}}",
            S = "{'signing_methods':{'local':{'enabled':'true'},'mobile':{'enabled':'true'},"
                    + "'server':{'enabled':'true','authentications':{'primary_authentication':$A,'secondary_authentication':$A}}}}",
            D = "{'design_name':'HAND_SIGNATURE','design_preview':''}";
    /** GET /v3/account/role, the keys GetUserRoleResponse reads; role_name and enterprise_setting are filled per account. */
    private static final String ROLE = """
            {'user_setting':{'allow_delete_document':true,'allow_invisible_signature':true,'allow_owner_change_recipient':true,
              'auto_finish':false,'cloud_drives':true,'delegate':true,'emails':true,'groups':true,'legal_notices':true,'library':true,
              'signatures':true,'sms_otp_login':true,'templates':true,'allow_sign_documents':true,'workflow_mode':'ME_AND_OTHERS',
              'workflow_type':'SERIAL','share':{'enabled':true,'enterprise_only':false},
              'form_fields':{'checkbox':true,'company':true,'date':true,'email':true,'job_title':true,'name':true,'radio_button':true,
                'text':true,'text_area':true},
              'signature_fields':{'digital_signature':true,'electronic_signature':true,'initials':true,'inperson_signature':true}},
             'access_control':{
              'appearance':{'appearance_design':{'allowed_design':[$D],'default_design':$D},'hand_signature':{'mobile':$M,'web_browser':$M},'initials':$M},
              'signature':{'metadata':{'contact_information':true,'signing_location':true,'signing_reason':true},
                'signing_reason':{'list':['I approve this document','I have reviewed this document'],'selection':'pre_defined',
                  'value':'I approve this document'},
                'witness_signing_capacity':{'default_capacity':'Witness','allowed_capacity':['Witness']},'mobile':$S,'web_browser':$S}}}"""
            .replace("$S", S).replace("$A", A).replace("$M", M).replace("$D", D).replace('\'', '"');
    private final ReplacementServer srv;
    private final Store s;

    AccountApi(ReplacementServer srv) {
        this.srv = srv;
        this.s = srv.store;
    }

    void routes(ReplacementServer r) {
        r.route("GET", "/v3/account", this::account);
        r.route("POST", "/v3/account", this::register);
        r.route("GET", "/v3/settings/profile", this::profile);
        r.route("GET", "/v3/account/role", this::role);
        r.route("POST", "/v3/account/invitations", this::invitations);
        r.route("PUT", "/v3/account/invitations", this::acceptInvitation);
        r.route("DELETE", "/v3/account/invitations", this::rejectInvitations);
        r.route("POST", "/v3/account/activation/resend", this::resendActivation);
        r.route("GET", "/v3/account/activation/{code}", this::activate);
        r.route("POST", "/v3/account/password/reset", this::forgotPassword);
        r.route("POST", "/v3/account/password_policy", this::passwordPolicy);
        r.route("PUT", "/v3/account/password/new", this::resetPassword);
    }

    private Store.Account known(String email) {
        Store.Account a = s.account(email);
        if (a == null) throw new Call.Fail(404, "unknown_account", "No account is registered with this e-mail address.");
        return a;
    }

    private static String plan(Store.Account a) {
        return a.enterprise == null ? "Trial" : a.enterprise.enterpriseName;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** GET /v3/account (user token, or the sign-in x-otp token): GetAccountDetailResponse. */
    void account(Call c) {
        Store.Account a = s.user(c.bearer(), Store.ACCESS, Store.OTP);
        boolean enterprise = a.enterprise != null;
        c.reply(200, map("user_name", a.userName, "user_email", a.userEmail, "status", "ACTIVE",
                "created_on", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(a.createdOn)),
                "service_plan", map("type", enterprise ? "ENTERPRISE" : "INDIVIDUAL", "name", plan(a), "yearly_price", "0",
                        "features", List.of("ALL", "DIGITAL_SIGNATURE", "ELECTRONIC_SIGNATURE", "FORM_FIELDS", "INITIALS_FIELDS",
                                "IN_PERSON_FIELDS", "REVIEWER", "EDITOR", "CARBON_COPY", "CLOUD_DRIVES"),
                        "constraints", map("max_upload_size", "26214400", "signatures", "UNLIMITED", "storage", "1073741824",
                                "templates", "50", "users", enterprise ? "100" : "1", "workflows", "UNLIMITED"),
                        "settings", map("signing_keys_with_password", false, "signature_type", "DIGITAL", "sms_otp", true,
                                "sms_otp_length", Store.SMS_LENGTH, "sms_otp_retry_duration", Store.SMS_RETRY_SECONDS,
                                "auto_archiving", false, "auto_deletion", false, "witness_signature", false, "authorized_signing", a.authorizedSigning),
                        "ras", map("url", srv.baseUrl(), "client_id", RasApi.CLIENT_ID, "client_secret", s.rasSecret),
                        "fonts", List.of(map("name", "Helvetica"), map("name", "Times-Roman")),
                        "billing", map("payment_type", "NONE", "mode", "TRIAL", "yearly_price", "0", "price", "0"))));
    }

    /** GET /v3/settings/profile (user token): ProfileResponse {general, enterprise, locale, security}. */
    void profile(Call c) {
        Store.Account a = s.user(c.bearer(), Store.ACCESS);
        Store.Invitation e = a.enterprise;
        Store.Account owner = e == null ? null : s.account(e.invitedBy);
        c.reply(200, map("general", map("user_name", a.userName, "user_email", a.userEmail, "company_name", text(a.companyName),
                        "job_title", text(a.jobTitle), "mobile_number", text(a.mobileNumber), "user_national_id", text(a.userNationalId),
                        "enterprise_role", e == null ? "" : e.enterpriseRole, "profile_image", s.packages.owner(a.userEmail).settings.get("photo"), "ra_user_id", a.userEmail),
                "enterprise", map("enterprise_name", e == null ? "" : e.enterpriseName, "owner", owner == null ? "" : owner.userName,
                        "owner_email", e == null ? "" : e.invitedBy, "mobile_number", owner == null ? "" : text(owner.mobileNumber)),
                "locale", map("country", a.country, "timezone", a.timeZone),
                "security", map("question", text(a.securityQuestion))));
    }

    /** GET /v3/account/role (user token): GetUserRoleResponse; an Azure AD / Office 365 account signs with its sign-in. */
    void role(Call c) {
        Store.Account a = s.user(c.bearer(), Store.ACCESS);
        JsonObject role = JsonParser.parseString(ROLE).getAsJsonObject(), admin = new JsonObject();
        for (String k : new String[]{"advanced", "billing", "branding", "emails", "groups", "integration", "library", "profile", "templates", "users"})
            admin.addProperty(k, a.enterprise != null && "ADMIN".equalsIgnoreCase(a.enterprise.enterpriseRole));
        if (a.authMethod.equals("AZURE_ACTIVE_DIRECTORY") || a.authMethod.equals("OFFICE_365"))
            for (String client : new String[]{"mobile", "web_browser"})
                role.getAsJsonObject("access_control").getAsJsonObject("signature").getAsJsonObject(client).getAsJsonObject("signing_methods")
                        .getAsJsonObject("server").getAsJsonObject("authentications").getAsJsonObject("primary_authentication")
                        .add("default_authentication", Call.GSON.toJsonTree(map("name", AuthApi.profile(a.authMethod).get("profile_name"), "provider", a.authMethod)));
        role.addProperty("role_name", a.enterprise == null ? "Individual" : a.enterprise.enterpriseRole);
        role.add("enterprise_setting", admin);
        c.reply(200, role);
    }

    /** POST /v3/account/invitations {"user_email"} (client or user token): array of {enterprise_name, enterprise_role, invited_by}. */
    void invitations(Call c) {
        s.anyToken(c.bearer());
        String email = c.str("user_email");
        c.reply(200, s.invitations.stream().filter(i -> i.userEmail.equalsIgnoreCase(email)).toList());
    }

    private Store.Invitation invitation(String email, String enterprise) {
        return s.invitations.stream().filter(i -> i.userEmail.equalsIgnoreCase(email) && i.enterpriseName.equals(enterprise))
                .findFirst().orElse(null);
    }

    /** PUT /v3/account/invitations {"enterprise_name", "enterprise_role", "service_agreements"} (user token): joins it. */
    void acceptInvitation(Call c) {
        Store.Account a = s.user(c.bearer(), Store.ACCESS);
        Store.Invitation i = invitation(a.userEmail, c.str("enterprise_name"));
        if (i == null) throw new Call.Fail(404, "unknown_invitation", "There is no invitation from this enterprise.");
        if (!c.bool("service_agreements"))
            throw new Call.Fail(400, "invalid_request", "The service agreement must be accepted to join an enterprise.");
        a.enterprise = i;
        s.invitations.remove(i);
        c.reply(200, map());
    }

    /** DELETE /v3/account/invitations (user token): declines all of the user's invitations. */
    void rejectInvitations(Call c) {
        Store.Account a = s.user(c.bearer(), Store.ACCESS);
        s.invitations.removeIf(i -> i.userEmail.equalsIgnoreCase(a.userEmail));
        c.reply(200, map());
    }

    /**
     * POST /v3/account {"user_email", "user_name", "service_agreements", ...} (client token): 201, an inactive
     * account; RegistrationResponse {user_email, user_name, service_plan}.
     */
    void register(Call c) {
        s.anyToken(c.bearer());
        if (c.str("user_name") == null || c.str("user_name").isBlank())
            throw new Call.Fail(400, "invalid_request", "A name is required.");
        if (!c.bool("service_agreements"))
            throw new Call.Fail(400, "invalid_request", "The terms of service must be accepted to register.");
        Store.Account a = new Store.Account();
        a.userEmail = c.str("user_email");
        a.userName = c.str("user_name");
        a.userNationalId = c.str("user_national_id");
        a.mobileNumber = c.str("mobile_number");
        a.jobTitle = c.str("job_title");
        a.companyName = c.str("company_name");
        a.marketingEmails = c.bool("marketing_emails");
        a.active = false;
        s.add(a);
        JsonElement invited = c.json().get("invitation");
        if (invited != null && invited.isJsonObject() && invited.getAsJsonObject().has("enterprise_name")) {
            a.enterprise = invitation(a.userEmail, invited.getAsJsonObject().get("enterprise_name").getAsString());
            s.invitations.remove(a.enterprise);
        }
        sendActivation(a);
        c.reply(201, map("user_email", a.userEmail, "user_name", a.userName, "service_plan", plan(a)));
    }

    /** The activation e-mail: its code opens the link and, for a registered account, is also the first password. */
    private void sendActivation(Store.Account a) {
        boolean temporary = a.password == null || s.check("activation", a.userEmail, a.password, false);
        String code = s.send("activation", a.userEmail, false, 30L * 24 * 3600, "activate your account at " + srv.baseUrl()
                + "v3/account/activation/{code}" + (temporary ? " - then sign in with the password {code}" : ""));
        if (temporary) a.password = code;
    }

    /** POST /v3/account/activation/resend {"user_email"} (client token). */
    void resendActivation(Call c) {
        s.anyToken(c.bearer());
        Store.Account a = known(c.str("user_email"));
        if (a.active) throw new Call.Fail(400, "already_active", "This account is already active.");
        sendActivation(a);
        c.reply(200, map());
    }

    /** GET /v3/account/activation/{code}: the link in the activation e-mail. */
    void activate(Call c) {
        Store.Account a = s.account(s.holder("activation", c.param(1)));
        if (a == null) throw new Call.Fail(404, "invalid_code", "This activation link is invalid or was already used.");
        a.active = true;
        s.forget("activation", a.userEmail);
        c.reply(200, map("user_email", a.userEmail, "active", true));
    }

    /** POST /v3/account/password/reset {"user_email"} (client token): e-mails a temporary password valid for an hour. */
    void forgotPassword(Call c) {
        s.anyToken(c.bearer());
        Store.Account a = known(c.str("user_email"));
        s.send("reset", a.userEmail, false, 3600, "your temporary password is {code} (valid for one hour)");
        c.reply(200, map());
    }

    /** POST /v3/account/password_policy {"user_email"}: {minimum_length, number_included, upper_case_included, special_character_included}. */
    void passwordPolicy(Call c) {
        c.reply(200, s.policy());
    }

    /**
     * PUT /v3/account/password/new {"user_email", "password", "security_question", "security_answer"}: the question
     * and answer must match the account's (case ignored) and the password the policy. No token needed (the app
     * sends whatever access token it holds while signed out); all the account's tokens are revoked.
     */
    void resetPassword(Call c) {
        Store.Account a = known(c.str("user_email"));
        if (a.securityQuestion == null) throw new Call.Fail(400, "no_security_question", "No security question is set for this account.");
        if (!a.securityQuestion.trim().equalsIgnoreCase(text(c.str("security_question")).trim())
                || !a.securityAnswer.trim().equalsIgnoreCase(text(c.str("security_answer")).trim()))
            throw new Call.Fail(400, "wrong_security_answer", "The security question or answer is wrong.");
        String broken = s.policyError(c.str("password"));
        if (broken != null) throw new Call.Fail(400, "weak_password", broken);
        a.password = c.str("password");
        s.forget("reset", a.userEmail);
        s.revokeAll(a);
        c.reply(200, map());
    }
}
