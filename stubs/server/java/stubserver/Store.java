// Replacement for the app's backend server (a stand-in written from the app's own request classes): its in-memory data and rules.
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static stubserver.Call.map;

/**
 * Everything the server knows, in memory; every handler runs while holding this object's lock. Later areas
 * (packages, documents, recipients, fields, signatures) add their maps and rules here.
 */
public class Store {
    public static final String DEMO_EMAIL = "user@example.com", DEMO_PASSWORD = "Passw0rd!";
    static final String CLIENT = "client", ACCESS = "access", REFRESH = "refresh", OTP = "otp";
    static final int SMS_LENGTH = 6, SMS_RETRY_SECONDS = 30;
    private static final String ALNUM = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** An account. As JSON (POST /_test/accounts) its keys are the snake_case field names. */
    public static class Account {
        public String userEmail, password, userName, mobileNumber, country = "United States",
                timeZone = "America/New_York", securityQuestion, securityAnswer, jobTitle, companyName, userNationalId;
        /** The sign-in profile: PASSWORD, ACTIVE_DIRECTORY (Active Directory users), AZURE_ACTIVE_DIRECTORY or OFFICE_365. */
        public String authMethod = "PASSWORD";
        /** sms: a code sent to mobile_number is needed after the password. */
        public boolean active = true, sms, termsAgreed = true, marketingEmails;
        /** Remote authorisation (RAS): a digital signature waits for approval on a registered device; RAS sign-in NONE, OTP, EMAIL_SMS_OTP or QR. */
        public boolean authorizedSigning;
        public String rasLogin = "NONE";
        /** The enterprise joined through an invitation, if any. */
        public Invitation enterprise;
        public long createdOn = System.currentTimeMillis();
        String pendingMobile;
        /** Push tokens registered by the app (POST /v3/users/notifications/devices). */
        public Set<String> devices = new HashSet<>();
    }

    public static class Invitation {
        public String userEmail, enterpriseName, enterpriseRole, invitedBy;
    }

    static final class Token {
        final String value, kind, email;
        final long expires;
        String pair;

        Token(String value, String kind, String email, long expires) {
            this.value = value;
            this.kind = kind;
            this.email = email;
            this.expires = expires;
        }
    }

    private record Code(String to, String value, long expires) {}

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Packages packages = new Packages();
    final List<Invitation> invitations = new ArrayList<>();
    private final Map<String, Code> codes = new HashMap<>();
    final Map<String, String> lastCode = new HashMap<>();
    public long accessSeconds = 3600, refreshSeconds = 30L * 24 * 3600;
    public int minimumLength = 8;
    public boolean numberIncluded = true, upperCaseIncluded = true, specialCharacterIncluded = true;
    public final Map<String, Object> globalSettings = map("installation_name", "CalreNor (replacement server)",
            "allow_changing_country", true, "allow_changing_timezone", true, "allow_marketing_emails", true,
            "allow_users_to_add_NID", true);
    /** Branding colours level_one ... level_thirteen. */
    public final String[] colors = {"#1F4E79", "#2E75B6", "#FFFFFF", "#F2F2F2", "#FFFFFF", "#D9D9D9", "#404040",
            "#7F7F7F", "#C00000", "#548235", "#BF9000", "#000000", "#9DC3E6"};
    /** Branding colours of an enterprise, by its name (GET /v3/enterprise/branding); one not here uses the colours above. */
    public final Map<String, String[]> enterpriseColors = new HashMap<>();
    final String rasSecret = random(24, ALNUM);

    Store() {
        Account demo = new Account();
        demo.userEmail = DEMO_EMAIL;
        demo.password = DEMO_PASSWORD;
        demo.userName = "Demo User";
        demo.mobileNumber = "+15550100";
        demo.securityQuestion = "Name of your first pet?";
        demo.securityAnswer = "Rex";
        add(demo);
    }

    static String random(int length, String alphabet) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return b.toString();
    }

    static Call.Fail unauthorized() {
        return new Call.Fail(401, "invalid_token", "The access token is missing, expired or revoked.");
    }

    public Account account(String email) {
        return email == null ? null : accounts.get(email.trim().toLowerCase(Locale.ROOT));
    }

    Account add(Account a) {
        if (a.userEmail == null || !a.userEmail.contains("@"))
            throw new Call.Fail(400, "invalid_request", "A valid e-mail address is required.");
        if (account(a.userEmail) != null)
            throw new Call.Fail(409, "account_exists", "An account with this e-mail address already exists.");
        if (a.userName == null || a.userName.isBlank()) a.userName = a.userEmail.substring(0, a.userEmail.indexOf('@'));
        accounts.put(a.userEmail.trim().toLowerCase(Locale.ROOT), a);
        return a;
    }

    Token issue(String kind, String email, long seconds) {
        Token t = new Token(random(40, ALNUM), kind, email, System.currentTimeMillis() + seconds * 1000);
        tokens.put(t.value, t);
        return t;
    }

    /** The live token with this value: null when unknown, expired or revoked. */
    Token token(String value) {
        Token t = value == null ? null : tokens.get(value);
        if (t != null && t.expires < System.currentTimeMillis()) {
            tokens.remove(value);
            return null;
        }
        return t;
    }

    /** The active account behind a bearer token of one of these kinds; 401 otherwise. */
    Account user(String bearer, String... kinds) {
        Token t = token(bearer);
        Account a = t == null || !Arrays.asList(kinds).contains(t.kind) ? null : account(t.email);
        if (a == null || !a.active) throw unauthorized();
        return a;
    }

    /** For calls made with the client-credential token: any live client or user token will do. */
    void anyToken(String bearer) {
        Token t = token(bearer);
        if (t == null || !(t.kind.equals(CLIENT) || t.kind.equals(ACCESS))) throw unauthorized();
    }

    /** The /authenticate answer for an access token (and its refresh token, if any). */
    Map<String, Object> grant(Token access, Token refresh) {
        Map<String, Object> m = map("access_token", access.value, "token_type", "Bearer",
                "expires_in", (access.expires - System.currentTimeMillis() + 999) / 1000);
        if (refresh != null) m.put("refresh_token", refresh.value);
        return m;
    }

    Map<String, Object> signIn(Account a) {
        Token access = issue(ACCESS, a.userEmail, accessSeconds), refresh = issue(REFRESH, a.userEmail, refreshSeconds);
        refresh.pair = access.value;
        return grant(access, refresh);
    }

    /** Swaps a live refresh token for a new pair; the old refresh token and its access token are revoked. */
    Map<String, Object> refresh(String value) {
        Token t = token(value);
        Account a = t == null || !t.kind.equals(REFRESH) ? null : account(t.email);
        if (a == null || !a.active)
            throw new Call.Fail(401, "invalid_grant", "The refresh token is invalid, expired or revoked.");
        revoke(value);
        return signIn(a);
    }

    /** Revokes a token and the access token issued with it. */
    void revoke(String value) {
        Token t = value == null ? null : tokens.remove(value);
        if (t != null && t.pair != null) tokens.remove(t.pair);
    }

    void revokeAll(Account a) {
        tokens.values().removeIf(t -> a.userEmail.equals(t.email));
    }

    /**
     * Sends a one-time code: 6 digits by SMS or 10 letters/digits by e-mail. The message ({code} replaced) is
     * printed to the log and the code kept for GET /_test/codes and for check().
     */
    String send(String purpose, String to, boolean sms, long seconds, String text) {
        String code = sms ? random(SMS_LENGTH, "0123456789") : random(10, ALNUM);
        codes.put(purpose + " " + to, new Code(to, code, System.currentTimeMillis() + seconds * 1000));
        lastCode.put(to, code);
        System.out.println("[replacement server] " + (sms ? "SMS" : "e-mail") + " to " + to + ": " + text.replace("{code}", code));
        return code;
    }

    /** Whether value is the live code last sent to this address for this purpose; consume uses it up. */
    boolean check(String purpose, String to, String value, boolean consume) {
        Code c = codes.get(purpose + " " + to);
        boolean ok = c != null && c.value().equals(value) && c.expires() > System.currentTimeMillis();
        if (ok && consume) codes.remove(purpose + " " + to);
        return ok;
    }

    /** The address a live code for this purpose was sent to, or null. */
    String holder(String purpose, String value) {
        for (Map.Entry<String, Code> e : codes.entrySet())
            if (e.getKey().startsWith(purpose + " ") && check(purpose, e.getValue().to(), value, false))
                return e.getValue().to();
        return null;
    }

    void forget(String purpose, String to) {
        codes.remove(purpose + " " + to);
    }

    /** The account password, or a temporary password e-mailed by "forgot password" (valid until it expires). */
    boolean passwordMatches(Account a, String password) {
        return password != null && (password.equals(a.password) || check("reset", a.userEmail, password, false));
    }

    Map<String, Object> policy() {
        return map("minimum_length", minimumLength, "number_included", numberIncluded,
                "upper_case_included", upperCaseIncluded, "special_character_included", specialCharacterIncluded);
    }

    /** Why a new password breaks the policy, or null. The special characters are the ones the app's reset screen checks. */
    String policyError(String password) {
        String p = password == null ? "" : password;
        if (p.length() < minimumLength) return "The password must have at least " + minimumLength + " characters.";
        if (numberIncluded && !p.matches(".*[0-9].*")) return "The password must contain a digit.";
        if (upperCaseIncluded && !p.matches(".*[A-Z].*")) return "The password must contain an upper-case letter.";
        if (specialCharacterIncluded && p.chars().noneMatch(ch -> "!@#$%^&*()_+/-':;|=,[]{}?<>.\"".indexOf(ch) >= 0))
            return "The password must contain a special character.";
        return null;
    }
}
