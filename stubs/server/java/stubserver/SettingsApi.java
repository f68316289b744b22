// Replacement for the app's backend server (a stand-in written from the app's own request classes): profile and signature settings, plan usage, location, push devices.
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

final class SettingsApi {
    private static final List<String> METHODS = List.of("DRAW", "TEXT", "UPLOAD"),
            DESIGNS = List.of("HAND_SIGNATURE", "COMPANY_LOGO", "DETAILED_SIGNATURE");
    /** GET /v3/util/location/ answers this (set with -Dgeoip.country / -Dgeoip.timezone or PUT /_test/location). */
    private String country = System.getProperty("geoip.country", "United States"), timeZone = System.getProperty("geoip.timezone", "America/New_York");
    private final Store s;

    SettingsApi(Store s) {
        this.s = s;
    }

    void routes(ReplacementServer r) {
        r.route("PUT", "/v3/settings/profile/general", this::general);
        r.route("PUT", "/v3/settings/profile/general/photo/base64", this::photo);
        r.route("GET", "/v3/settings/profile/general/photo/base64", c -> c.reply(200, map("photo", photoOf(me(c)))));
        r.route("GET", "/v3/settings/profile/general/photo", this::photoImage);
        r.route("PUT", "/v3/settings/profile/security", this::security);
        r.route("PUT", "/v3/settings/profile/password", this::password);
        r.route("PUT", "/v3/settings/profile/locale", this::locale);
        r.route("GET", "/v3/settings/delegate", c -> c.reply(200, settings(me(c)).getOrDefault("delegate", map("enabled", false, "delegate", null))));
        r.route("PUT", "/v3/settings/delegate", this::delegate);
        r.route("GET", "/v3/settings/signatures", this::signatures);
        r.route("PUT", "/v3/settings/signatures/appearance/(mobile|initials)", this::appearance);
        r.route("GET", "/v3/settings/signatures/appearance/(mobile|initials)/image", this::uploadedImage);
        r.route("PUT", "/v3/settings/signatures/appearance/design", this::design);
        r.route("GET", "/v3/settings/signatures/appearance/design/{name}/preview", c -> {
            if (!DESIGNS.contains(c.param(1))) throw new Call.Fail(404, "invalid_design", "No such design.");
            c.send(200, "image/png", Base64.getDecoder().decode(drawn(preview(me(c), c.param(1)))));
        });
        r.route("GET", "/v2/account", c -> c.reply(200, map("service_plan", map("type", me(c).enterprise == null ? "INDIVIDUAL" : "ENTERPRISE"))));
        r.route("GET", "/v2/account/statistics/usage", this::usage);
        r.route("GET", "/v3/util/location", c -> {
            me(c);
            c.reply(200, map("country", country, "time_zone", timeZone));
        });
        r.route("PUT", "/_test/location", c -> {
            country = c.str("country");
            timeZone = c.str("time_zone");
            c.reply(200, map("country", country, "time_zone", timeZone));
        });
        r.route("POST", "/v3/users/notifications/devices", this::device);
    }

    private Store.Account me(Call c) {
        return s.user(c.bearer(), Store.ACCESS);
    }

    private Map<String, Object> settings(Store.Account a) {
        return s.packages.owner(a.userEmail).settings;
    }

    /** The account's photo (Base64, no line breaks) or "". */
    String photoOf(Store.Account a) {
        return (String) settings(a).getOrDefault("photo", "");
    }

    private static Call.Fail bad(String error, String text) {
        return new Call.Fail(400, error, text);
    }

    /** PUT /v3/settings/profile/general: any of user_name, job_title, company_name, mobile_number, user_national_id. */
    void general(Call c) {
        Store.Account a = me(c);
        String name = c.str("user_name"), mobile = c.str("mobile_number");
        if (name != null && name.isBlank()) throw bad("invalid_request", "The name cannot be empty.");
        if (mobile != null && !mobile.isBlank() && !mobile.matches("\\+?[0-9 ()-]{6,}")) throw bad("invalid_mobile", "The mobile number is not valid.");
        if (c.json().has("user_national_id") && !Boolean.TRUE.equals(s.globalSettings.get("allow_users_to_add_NID")))
            throw new Call.Fail(403, "not_allowed", "National ids cannot be added on this server.");
        if (name != null) a.userName = name.trim();
        if (c.json().has("job_title")) a.jobTitle = c.str("job_title");
        if (c.json().has("company_name")) a.companyName = c.str("company_name");
        if (mobile != null) a.mobileNumber = mobile.trim();
        if (c.json().has("user_national_id")) a.userNationalId = c.str("user_national_id");
        c.reply(200, map("message", "Your profile was saved."));
    }

    private static BufferedImage image(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    /** An image sent as Base64 (line breaks allowed), checked to be a picture; returned without line breaks. */
    private static String picture(String base64, String what) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0 || image(bytes) == null) throw bad("invalid_image", what + " must be a PNG, JPEG, GIF or BMP image.");
        return Base64.getEncoder().encodeToString(bytes);
    }

    /** PUT /v3/settings/profile/general/photo/base64 {"photo"}. */
    void photo(Call c) {
        settings(me(c)).put("photo", picture(c.str("photo"), "The photo"));
        c.reply(200, map("message", "Your photo was saved."));
    }

    /** GET /v3/settings/profile/general/photo: the photo as a PNG (404 when there is none). */
    void photoImage(Call c) throws IOException {
        String photo = photoOf(me(c));
        if (photo.isEmpty()) throw new Call.Fail(404, "no_photo", "No photo was uploaded.");
        c.send(200, "image/png", png(image(Base64.getDecoder().decode(photo))));
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A line of text drawn in dark blue on a transparent 400 x 120 picture, as Base64 PNG (typed signatures, design previews). */
    static String drawn(String text) {
        BufferedImage image = new BufferedImage(400, 120, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0x1F, 0x3A, 0x93));
        g.setFont(new Font(Font.SERIF, Font.ITALIC, 48));
        g.drawString(text, 12, 78);
        g.dispose();
        try {
            return Base64.getEncoder().encodeToString(png(image));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** PUT /v3/settings/profile/security {"question", "answer", "password"}: the account password confirms it. */
    void security(Call c) {
        Store.Account a = me(c);
        if (!s.passwordMatches(a, c.str("password"))) throw bad("wrong_password", "The password is incorrect.");
        String q = c.str("question"), answer = c.str("answer");
        if (q == null || q.isBlank() || answer == null || answer.isBlank()) throw bad("invalid_request", "A question and its answer are required.");
        a.securityQuestion = q.trim();
        a.securityAnswer = answer.trim();
        c.reply(200, map("message", "Your security question was saved."));
    }

    /** PUT /v3/settings/profile/password {"user_email", "user_old_password", "user_new_password"}: under the password policy. */
    void password(Call c) {
        Store.Account a = me(c);
        if (c.str("user_email") != null && !c.str("user_email").equalsIgnoreCase(a.userEmail)) throw new Call.Fail(403, "not_allowed", "This is not your account.");
        if (!s.passwordMatches(a, c.str("user_old_password"))) throw bad("wrong_password", "The current password is incorrect.");
        String p = c.str("user_new_password"), broken = s.policyError(p);
        if (broken != null) throw bad("weak_password", broken);
        if (p.equals(a.password)) throw bad("same_password", "The new password must differ from the current one.");
        a.password = p;
        s.forget("reset", a.userEmail);
        c.reply(200, map("message", "Your password was changed."));
    }

    /** PUT /v3/settings/profile/locale {"country"?, "timezone"?}: each only where the global settings allow changing it. */
    void locale(Call c) {
        Store.Account a = me(c);
        String country = c.str("country"), zone = c.str("timezone");
        if ((country != null && !Boolean.TRUE.equals(s.globalSettings.get("allow_changing_country")))
                || (zone != null && !Boolean.TRUE.equals(s.globalSettings.get("allow_changing_timezone"))))
            throw new Call.Fail(403, "not_allowed", "The country and time zone are fixed on this server.");
        if (country != null && country.isBlank()) throw bad("invalid_request", "The country cannot be empty.");
        if (zone != null && !ZoneId.getAvailableZoneIds().contains(zone)) throw bad("invalid_timezone", "Unknown time zone: " + zone);
        if (country != null) a.country = country.trim();
        if (zone != null) a.timeZone = zone;
        c.reply(200, map("message", "Your locale was saved."));
    }

    private static LocalDate day(String text) {
        try {
            return text == null || text.length() < 10 ? null : LocalDate.parse(text.substring(0, 10));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** PUT /v3/settings/delegate/ {"enabled", "delegate": {user_email, user_name, from, to}}: someone else, from before to. */
    void delegate(Call c) {
        Store.Account a = me(c);
        if (!c.bool("enabled")) {
            settings(a).put("delegate", map("enabled", false, "delegate", null));
            c.reply(200, map("message", "Delegate signing is off."));
            return;
        }
        com.google.gson.JsonObject d = c.json().has("delegate") && c.json().get("delegate").isJsonObject() ? c.json().getAsJsonObject("delegate") : null;
        String email = d == null || !d.has("user_email") ? "" : d.get("user_email").getAsString().trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw bad("invalid_email", "The delegate's e-mail address is not valid.");
        if (email.equalsIgnoreCase(a.userEmail)) throw bad("invalid_delegate", "You cannot delegate to yourself.");
        Map<String, Object> who = map("user_email", email, "user_name", d.has("user_name") ? d.get("user_name").getAsString() : email,
                "from", d.has("from") ? d.get("from").getAsString() : "", "to", d.has("to") ? d.get("to").getAsString() : "");
        LocalDate from = day((String) who.get("from")), to = day((String) who.get("to"));
        if (from != null && to != null && to.isBefore(from)) throw bad("invalid_dates", "The end date must not come before the start date.");
        settings(a).put("delegate", map("enabled", true, "delegate", who));
        c.reply(200, map("message", "Delegate signing is on."));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> look(Store.Account a, String kind) {
        return (Map<String, Object>) settings(a).computeIfAbsent(kind, k -> map("default_method", "DRAW", "text_value", a.userName, "upload_image", null));
    }

    /** One appearance; the uploaded image is inline unless x-base64 is "false", and always at upload_image_url. */
    private Map<String, Object> appearance(Call c, Store.Account a, String kind) {
        Map<String, Object> m = look(a, kind);
        boolean text = "TEXT".equals(m.get("default_method"));
        return map("default_method", m.get("default_method"), "allowed_method", METHODS, "text_value", m.get("text_value"),
                "text_image", text ? drawn(String.valueOf(m.get("text_value"))) : null, "text_image_url", null,
                "upload_image", "false".equals(c.header("x-base64")) ? null : m.get("upload_image"),
                "upload_image_url", "http://" + c.header("Host") + "/v3/settings/signatures/appearance/"
                        + (kind.equals("signature") ? "mobile" : kind) + "/image");
    }

    /** GET /v3/settings/signatures/appearance/{mobile|initials}/image: the uploaded image as a PNG (404 when there is none). */
    void uploadedImage(Call c) throws IOException {
        String image = (String) look(me(c), c.param(1).equals("mobile") ? "signature" : "initials").get("upload_image");
        if (image == null) throw new Call.Fail(404, "no_image", "No image was uploaded.");
        c.send(200, "image/png", png(image(Base64.getDecoder().decode(image))));
    }

    /** What the preview of a signature design shows (also at .../appearance/design/{name}/preview as a PNG). */
    private static String preview(Store.Account a, String design) {
        return design.equals("HAND_SIGNATURE") ? a.userName : design.equals("COMPANY_LOGO") ? "[logo] " + a.userName
                : a.userName + " " + Packages.DATE.format(new java.util.Date()).substring(0, 10);
    }

    /** GET /v3/settings/signatures/: SignatureSettingsResponse from the user's appearance choices (Azure AD / Office 365 accounts sign with their sign-in). */
    void signatures(Call c) {
        Store.Account a = me(c);
        List<Map<String, Object>> designs = DESIGNS.stream().map(d -> map("design_name", d, "design_preview_url", "http://"
                + c.header("Host") + "/v3/settings/signatures/appearance/design/" + d + "/preview", "design_preview", drawn(preview(a, d)))).toList();
        String chosen = (String) settings(a).getOrDefault("design", "HAND_SIGNATURE");
        boolean sso = a.authMethod.equals("AZURE_ACTIVE_DIRECTORY") || a.authMethod.equals("OFFICE_365");
        Map<String, Object> capacity = map("default_capacity", "Signer", "allowed_capacity", List.of("Signer", "Approver")),
                mobile = map("authentication", sso ? a.authMethod : "PASSWORD", "method", "server", "secondary_authentication", a.sms ? "SMS_OTP" : "NONE",
                        "signing_capacity", capacity);
        c.reply(200, map("appearance", map("appearance_design", map("default_design",
                                designs.stream().filter(d -> d.get("design_name").equals(chosen)).findFirst().orElseThrow(), "allowed_design", designs),
                        "hand_signature", map("mobile", appearance(c, a, "signature"), "web_browser", appearance(c, a, "signature")),
                        "initials", appearance(c, a, "initials")),
                "signature", map("contact_information", a.mobileNumber == null ? "" : a.mobileNumber, "signing_location", a.country,
                        "signing_reason", map("selection", "pre_defined", "value", "I approve this document",
                                "list", List.of("I approve this document", "I have reviewed this document")),
                        "mobile", mobile, "web_browser", mobile,
                        "witness_signing_capacity", map("default_capacity", "Witness", "allowed_capacity", List.of("Witness")))));
    }

    /**
     * PUT /v3/settings/signatures/appearance/{mobile|initials} {"default_method", "upload_image"?, "text_value"?}: UPLOAD
     * needs an image and TEXT a text, sent now or kept from before.
     */
    void appearance(Call c) {
        Map<String, Object> m = look(me(c), c.param(1).equals("mobile") ? "signature" : "initials");
        String method = c.str("default_method"), text = c.str("text_value");
        if (!METHODS.contains(method)) throw bad("invalid_method", "The method must be one of " + METHODS + ".");
        String image = c.str("upload_image") == null ? (String) m.get("upload_image") : picture(c.str("upload_image"), "The signature image");
        if (text == null) text = (String) m.get("text_value");
        if (method.equals("UPLOAD") && image == null) throw bad("invalid_image", "Upload an image of your signature first.");
        if (method.equals("TEXT") && (text == null || text.isBlank())) throw bad("invalid_request", "Type the text of your signature.");
        m.putAll(map("default_method", method, "upload_image", image, "text_value", text));
        c.reply(200, map("message", "Your signature appearance was saved."));
    }

    /** PUT /v3/settings/signatures/appearance/design {"default_design"}. */
    void design(Call c) {
        String d = c.str("default_design");
        if (!DESIGNS.contains(d)) throw bad("invalid_design", "The design must be one of " + DESIGNS + ".");
        settings(me(c)).put("design", d);
        c.reply(200, map("message", "Your signature design was saved."));
    }

    /** GET /v2/account/statistics/usage: what the user's packages, templates and signatures use of the plan. */
    void usage(Call c) {
        Store.Account a = me(c);
        Packages.Owner o = s.packages.owner(a.userEmail);
        long storage = 0, signatures = 0, workflows = 0;
        for (Packages.Pkg p : s.packages.byId.values()) {
            for (Packages.Doc d : p.documents) {
                if (p.owner.equalsIgnoreCase(a.userEmail)) storage += d.bytes.length;
                signatures += d.fields.stream().filter(f -> a.userEmail.equalsIgnoreCase(f.processedBy)).count();
            }
            if (p.owner.equalsIgnoreCase(a.userEmail) && !p.status.equals("DRAFT")) workflows++;
        }
        c.reply(200, map("signatures", map("allowed", "UNLIMITED", "consumed", String.valueOf(signatures)),
                "storage", map("allowed", "1073741824", "consumed", String.valueOf(storage)),
                "templates", map("allowed", "50", "consumed", String.valueOf(o.templates.size())),
                "users", map("allowed", a.enterprise == null ? "1" : "100", "consumed", String.valueOf(a.enterprise == null ? 1
                        : s.accounts.values().stream().filter(x -> x.enterprise != null && x.enterprise.enterpriseName.equals(a.enterprise.enterpriseName)).count())),
                "workflows", map("allowed", "UNLIMITED", "consumed", String.valueOf(workflows))));
    }

    /** POST /v3/users/notifications/devices {"device_token", "os_type"}: pushes go to it until logout. */
    void device(Call c) {
        Store.Account a = me(c);
        String token = c.str("device_token");
        if (token == null || token.isBlank()) throw bad("invalid_request", "A device token is required.");
        if (!"ANDROID".equalsIgnoreCase(c.str("os_type")) && !"IOS".equalsIgnoreCase(c.str("os_type")))
            throw bad("invalid_request", "os_type must be ANDROID or IOS.");
        a.devices.add(token);
        c.reply(200, map("message", "The device will receive notifications."));
    }
}
