// Replacement for the app's backend server (a stand-in written from the app's own request classes): sign-in, tokens and SMS codes.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.Call.map;

final class AuthApi {
    static final List<Map<String, Object>> PROFILES = List.of(
            map("method", "PASSWORD", "profile_name", "CalreNor Id", "app_id", ""),
            map("method", "ACTIVE_DIRECTORY", "profile_name", "Active Directory", "app_id", ""),
            map("method", "AZURE_ACTIVE_DIRECTORY", "profile_name", "Azure Active Directory", "app_id", "replacement-app"),
            map("method", "OFFICE_365", "profile_name", "Office 365", "app_id", "replacement-app"));
    private final Store s;

    AuthApi(Store s) {
        this.s = s;
    }

    void routes(ReplacementServer r) {
        r.route("POST", "/authenticate", this::authenticate);
        r.route("POST", "/authenticate/pre", this::pre);
        r.route("POST", "/authenticate/sso", this::sso);
        r.route("GET", "/v3/system/configurations/profiles/auth", this::profiles);
        r.route("POST", "/v3/authentication/otp", this::sendOtp);
        r.route("GET", "/authentication/otp/verify", this::verifyOtp);
        r.route("POST", "/v3/logout", this::logout);
        r.route("DELETE", "/tokens", this::revoke);
    }

    static Map<String, Object> profile(String method) {
        return PROFILES.stream().filter(p -> p.get("method").equals(method)).findFirst().orElse(null);
    }

    private static Call.Fail invalid(String text) {
        return new Call.Fail(400, "invalid_grant", text);
    }

    /** POST /authenticate, form grant_type + client_id + client_secret (+ username, password | refresh_token). */
    void authenticate(Call c) {
        Map<String, String> f = c.form();
        if (f.getOrDefault("client_id", "").isEmpty() || f.getOrDefault("client_secret", "").isEmpty())
            throw new Call.Fail(401, "invalid_client", "The client id and secret are required.");
        String grant = f.getOrDefault("grant_type", "");
        switch (grant) {
            case "client_credentials" -> c.reply(200, s.grant(s.issue(Store.CLIENT, null, s.accessSeconds), null));
            case "refresh_token" -> c.reply(200, s.refresh(f.get("refresh_token")));
            case "password", "active_directory" -> {
                Store.Account a = s.account(f.get("username"));
                if (a == null || !s.passwordMatches(a, f.get("password")))
                    throw invalid("The e-mail address or password is incorrect.");
                if (!a.authMethod.equals(grant.equals("password") ? "PASSWORD" : "ACTIVE_DIRECTORY"))
                    throw invalid("This account signs in with " + profile(a.authMethod).get("profile_name") + ".");
                signIn(c, a);
            }
            default -> throw new Call.Fail(400, "unsupported_grant_type", "Unsupported grant type: " + grant);
        }
    }

    /**
     * The checks after the credentials: active account (403 inactive_account), terms agreed (403
     * terms_not_agreed unless x-terms-agreed: true), SMS second factor (403 otp_required with headers x-otp:
     * a token for GET /v3/account and POST /v3/authentication/otp, and x-mobile-number; then the code comes back
     * as x-otp on the same sign-in). Then the token pair.
     */
    private void signIn(Call c, Store.Account a) {
        if (!a.active) throw new Call.Fail(403, "inactive_account", "This account is not activated yet.");
        if (!a.termsAgreed && !"true".equalsIgnoreCase(c.header("x-terms-agreed")))
            throw new Call.Fail(403, "terms_not_agreed", "Please accept the terms of service to continue.");
        a.termsAgreed = true;
        if (a.sms && c.otp() == null) {
            c.putHeader("x-otp", s.issue(Store.OTP, a.userEmail, 600).value);
            c.putHeader("x-mobile-number", a.mobileNumber);
            throw new Call.Fail(403, "otp_required", "Enter the code sent to your mobile phone.");
        }
        if (a.sms && !s.check("login", a.mobileNumber, c.otp(), true))
            throw new Call.Fail(400, "invalid_otp", "The code is wrong or has expired.");
        c.reply(200, s.signIn(a));
    }

    /** POST /authenticate/pre {"username"} (client token): the user's sign-in profile. */
    void pre(Call c) {
        s.anyToken(c.bearer());
        Store.Account a = s.account(c.str("username"));
        if (a != null && !a.active) throw new Call.Fail(403, "inactive_account", "This account is not activated yet.");
        c.reply(200, profile(a == null ? "PASSWORD" : a.authMethod));
    }

    /** POST /authenticate/sso {"token", "method"} (client token): the token is an e-mail address or a JWT naming one. */
    void sso(Call c) {
        s.anyToken(c.bearer());
        String token = c.str("token"), email = token;
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length == 3) try {
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), UTF_8)).getAsJsonObject();
            for (String k : new String[]{"preferred_username", "unique_name", "upn", "email"})
                if (claims.has(k)) email = claims.get(k).getAsString();
        } catch (RuntimeException e) {
            throw invalid("The identity token cannot be read.");
        }
        Store.Account a = s.account(email);
        if (a == null) throw invalid("No account is registered for " + email + ".");
        if (!a.authMethod.equalsIgnoreCase(c.str("method")))
            throw invalid("This account signs in with " + profile(a.authMethod).get("profile_name") + ".");
        signIn(c, a);
    }

    /** GET /v3/system/configurations/profiles/auth (client token): array of {method, profile_name, app_id}. */
    void profiles(Call c) {
        s.anyToken(c.bearer());
        c.reply(200, PROFILES);
    }

    /**
     * POST /v3/authentication/otp {"mobile_number"}: with the sign-in x-otp token the code goes to the account's
     * mobile; with a user token it goes to the given number, to verify it for the profile.
     */
    void sendOtp(Call c) {
        Store.Account a = s.user(c.bearer(), Store.OTP, Store.ACCESS);
        if (s.token(c.bearer()).kind.equals(Store.OTP)) {
            s.send("login", a.mobileNumber, true, 300, "Your sign-in code is {code}");
        } else {
            String mobile = c.str("mobile_number");
            if (mobile == null || mobile.isBlank()) throw new Call.Fail(400, "invalid_request", "A mobile number is required.");
            a.pendingMobile = mobile;
            s.send("verify", mobile, true, 300, "Your verification code is {code}");
        }
        c.reply(200, map());
    }

    /** GET /authentication/otp/verify with x-otp (user token): the number the code went to becomes the account's. */
    void verifyOtp(Call c) {
        Store.Account a = s.user(c.bearer(), Store.ACCESS);
        if (a.pendingMobile == null || !s.check("verify", a.pendingMobile, c.otp(), true))
            throw new Call.Fail(400, "invalid_otp", "The code is wrong or has expired.");
        a.mobileNumber = a.pendingMobile;
        a.pendingMobile = null;
        c.reply(200, map());
    }

    /** POST /v3/logout {"device_token"} (user token): the device gets no more pushes; the tokens stay (biometric sign-in refreshes them). */
    void logout(Call c) {
        s.user(c.bearer(), Store.ACCESS).devices.remove(c.str("device_token"));
        c.reply(200, map());
    }

    /** DELETE /tokens, form refresh_token + token_type_hint: revokes it and its access token (unknown tokens too: 200). */
    void revoke(Call c) {
        s.revoke(c.form().get("refresh_token"));
        Store.Token t = s.token(c.bearer());
        if (t != null && t.kind.equals(Store.ACCESS)) s.revoke(t.value);
        c.reply(200, map());
    }
}
