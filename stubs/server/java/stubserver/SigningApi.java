// Replacement for the app's backend server (a stand-in written from the app's own request classes): opening, signing, form filling and a recipient's workflow steps.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.security.auth.x500.X500Principal;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import static stubserver.Call.map;

/**
 * A recipient acts when it is their turn (Packages.current). A protected package opens with its password (or else SMS
 * code) and stays open for them until closed. Signature fields are signed: hand, electronic and in-person (with an SMS
 * code when the field asks for one), digital (with the password, a signing SMS code or, for SSO accounts, a sign-in
 * of the last 5 minutes; under authorised signing it waits for the user's device, see RasApi); initials one or all;
 * form fields filled. Each signature keeps its image (drawn on the page images) and records its verification. Then
 * finish (signer), approve (reviewer), submit (editor) or decline ends the recipient's turn (Packages.settle).
 */
final class SigningApi {
    private final Store s;
    final RasApi ras;

    SigningApi(Store s) {
        this.s = s;
        this.ras = new RasApi(s, this);
    }

    void routes(ReplacementServer r) {
        String p = "/v3/packages/{id}", d = p + "/documents/{did}";
        r.route("GET", p + "/open", this::open);
        r.route("GET", p + "/close", c -> {
            s.packages.get(c.param(1), me(c)).extra.remove(opened(me(c)));
            c.reply(200, map());
        });
        r.route("POST", p + "/workflow/{order}/authentication/otp", this::openingCode);
        r.route("POST", p + "/workflow/{order}/authentication/password", this::password);
        r.route("POST", d + "/otp", this::signingCode);
        r.route("POST", d + "/sign", this::sign);
        r.route("POST", d + "/initial", this::initials);
        r.route("PUT", d + "/fields", this::fill);
        r.route("GET", d + "/fields/{name}/status", this::status);
        r.route("GET", d + "/verification", c -> c.reply(200, Packages.doc(pkg(c, me(c)), c.param(2)).fields.stream()
                .filter(f -> f.verification != null).map(f -> f.verification).toList()));
        r.route("POST", p + "/finish", c -> step(c, "SIGNED"));
        r.route("POST", p + "/approve", c -> step(c, "REVIEWED"));
        r.route("POST", p + "/submit", c -> step(c, "EDITED"));
        r.route("POST", p + "/decline", c -> step(c, "DECLINED"));
        ras.routes(r);
    }

    private Store.Account me(Call c) {
        return s.user(c.bearer(), Store.ACCESS);
    }

    private static String opened(Store.Account a) {
        return "open " + a.userEmail.toLowerCase(Locale.ROOT);
    }

    /** The package, for its owner or a recipient who opened it (or sends its password, else its SMS code, along as the app does). */
    private Packages.Pkg pkg(Call c, Store.Account a) {
        Packages.Pkg p = s.packages.get(c.param(1), a);
        unlocked(s, p, a, c);
        return p;
    }

    static void unlocked(Store s, Packages.Pkg p, Store.Account a, Call c) {
        if (p.owner.equalsIgnoreCase(a.userEmail) || p.extra.containsKey(opened(a))) return;
        for (Packages.Recipient r : p.recipients)
            if (r.is(a.userEmail) && r.authEnabled && !(r.passwordOn ? r.password != null && r.password.equals(c.header("x-password"))
                    : !r.smsOn || c.otp() != null && s.check("open " + p.id, r.mobileNumber, c.otp(), false)))
                throw new Call.Fail(403, "package_locked", "The password or SMS code for this package is wrong or missing.");
    }

    /** GET /open (x-folder: inbox; x-password, x-otp): opens the package for this user until it is closed. */
    void open(Call c) {
        Store.Account a = me(c);
        Packages.Pkg p = s.packages.get(c.param(1), a);
        p.extra.remove(opened(a));
        unlocked(s, p, a, c);
        p.extra.put(opened(a), true);
        p.seen.add(a.userEmail.toLowerCase(Locale.ROOT));
        c.reply(200, map("package_id", p.id));
    }

    private static Packages.Recipient mine(Packages.Pkg p, String order, Store.Account a) {
        Packages.Recipient r = Packages.recipient(p, order);
        if (!r.is(a.userEmail)) throw new Call.Fail(403, "not_your_order", "This recipient is someone else.");
        return r;
    }

    /** POST /workflow/{order}/authentication/otp: texts the code that opens the package to the recipient's number. */
    void openingCode(Call c) {
        Store.Account a = me(c);
        Packages.Pkg p = s.packages.get(c.param(1), a);
        Packages.Recipient r = mine(p, c.param(2), a);
        if (!r.authEnabled || r.passwordOn || !r.smsOn || r.mobileNumber == null || r.mobileNumber.isBlank())
            throw new Call.Fail(400, "no_sms_code", "This package opens without an SMS code.");
        s.send("open " + p.id, r.mobileNumber, true, 300, "Your code to open \"" + p.name + "\" is {code}");
        c.reply(200, map("message", "A code was sent to " + r.mobileNumber + "."));
    }

    /** POST /workflow/{order}/authentication/password {"password"}: 200 when it is the package password. */
    void password(Call c) {
        Store.Account a = me(c);
        Packages.Recipient r = mine(s.packages.get(c.param(1), a), c.param(2), a);
        if (!r.authEnabled || !r.passwordOn) throw new Call.Fail(400, "no_password", "This package opens without a password.");
        if (!Objects.equals(r.password, c.str("password"))) throw new Call.Fail(403, "wrong_password", "The package password is wrong.");
        c.reply(200, map());
    }

    /** The user's recipient entry whose turn it is (409 while others must act first). */
    private static Packages.Recipient turn(Packages.Pkg p, Store.Account a) {
        if (!p.status.equals("INPROGRESS")) throw new Call.Fail(409, "not_in_progress", "The package is " + p.status.toLowerCase(Locale.ROOT) + ".");
        int now = Packages.current(p);
        List<Packages.Recipient> mine = p.recipients.stream()
                .filter(r -> r.is(a.userEmail) && r.processStatus.equals("UN_PROCESSED") && !r.role.equals("CARBON_COPY")).toList();
        if (mine.isEmpty()) throw new Call.Fail(403, "nothing_to_do", "You have nothing left to do in this package.");
        return mine.stream().filter(r -> now == 0 || r.signingOrder == now).findFirst().orElseThrow(() ->
                new Call.Fail(409, "not_your_turn", "It is not your turn yet: the recipients before you must finish first."));
    }

    private static Call.Fail notYours(Packages.Field f) {
        return new Call.Fail(403, "not_your_field", f.name + " is for another recipient.");
    }

    /** Who signs the field now: in a draft its owner, in a shared package the recipient whose turn and field it is. */
    private void signer(Packages.Pkg p, Store.Account a, Packages.Field f) {
        if (!f.processStatus.equals("UN_PROCESSED")) throw new Call.Fail(409, "already_signed", f.name + " is already signed.");
        if (p.status.equals("DRAFT")) {
            s.packages.own(p.id, a);
            if (p.recipients.stream().anyMatch(r -> r.order == f.order && !r.is(a.userEmail))) throw notYours(f);
        } else {
            int order = turn(p, a).order;
            if (f.order != 0 && f.order != order) throw notYours(f);
        }
    }

    private static String codeKey(Packages.Pkg p, Packages.Doc d, Packages.Field f) {
        return "sign " + p.id + " " + d.id + " " + f.name;
    }

    /** Where the field's signing codes go: its own number (in-person and electronic signatures may name one), else the user's. */
    private static String mobile(Packages.Field f, Store.Account a) {
        String n = FieldsApi.str(FieldsApi.obj(FieldsApi.obj(f.settings, "authentication"), "sms_otp"), "mobile_number");
        return n != null && !n.isBlank() ? n : a.mobileNumber;
    }

    /** POST .../otp {"field_name"}: texts a code for signing the field. */
    void signingCode(Call c) {
        Store.Account a = me(c);
        Packages.Pkg p = pkg(c, a);
        Packages.Doc d = Packages.doc(p, c.param(2));
        Packages.Field f = FieldsApi.field(d, c.str("field_name"));
        signer(p, a, f);
        String to = mobile(f, a);
        if (to == null || to.isBlank()) throw new Call.Fail(400, "no_mobile_number", "There is no mobile number to send the code to.");
        s.send(codeKey(p, d, f), to, true, 300, "Your code to sign " + f.name + " is {code}");
        c.reply(200, map("message", "A code was sent to " + to + "."));
    }

    /** The x-otp code sent for this field (used up when right). */
    private void code(Call c, Packages.Pkg p, Packages.Doc d, Packages.Field f, Store.Account a) {
        if (c.otp() == null || !s.check(codeKey(p, d, f), mobile(f, a), c.otp(), true))
            throw new Call.Fail(400, "invalid_otp", "The SMS code is wrong or has expired.");
    }

    /** The signature PNG; refused when required and missing, or when it shows nothing. */
    private static byte[] image(String base64, boolean required) {
        boolean none = base64 == null || base64.isBlank();
        byte[] png = none ? null : Pages.ink(base64);
        if (none ? required : png == null) throw new Call.Fail(400, "empty_signature", "The signature is empty.");
        return png;
    }

    /**
     * POST .../sign {"field_name", "image", "signing_reason", "signing_location", "contact_information", "appearance_design",
     * "signing_capacity", "witness_signing_capacity"} (x-password, x-otp): VerificationResponse {status, field_name,
     * verification}; status PENDING when the signature waits for the user's authorisation (RAS).
     */
    void sign(Call c) {
        Store.Account a = me(c);
        Packages.Pkg p = pkg(c, a);
        Packages.Doc d = Packages.doc(p, c.param(2));
        Packages.Field f = FieldsApi.field(d, c.str("field_name"));
        if (!Pages.SIGNATURES.contains(f.kind) || f.kind.equals("initials"))
            throw new Call.Fail(400, "not_a_signature", f.name + " is not a signature field.");
        signer(p, a, f);
        boolean digital = f.kind.equals("digital_signature");
        byte[] png = image(c.str("image"), !digital || "HAND_SIGNATURE".equals(c.str("appearance_design")));
        JsonObject auth = FieldsApi.obj(f.settings, "authentication");
        String password = c.header("x-password");
        boolean given = password != null && !password.isEmpty();
        if (digital && given && !s.passwordMatches(a, password)) throw new Call.Fail(400, "wrong_password", "The password is wrong.");
        if (digital ? c.otp() != null : FieldsApi.bool(auth, "enabled") && FieldsApi.bool(FieldsApi.obj(auth, "sms_otp"), "enabled"))
            code(c, p, d, f, a);
        else if (digital && !given && !fresh(a))
            throw new Call.Fail(400, "authentication_required", "Signing with your key needs your password or an SMS code.");
        Map<String, Object> how = new LinkedHashMap<>();
        for (String k : new String[]{"signing_reason", "signing_location", "contact_information", "appearance_design", "signing_capacity", "witness_signing_capacity"})
            how.put(k, c.str(k) == null ? "" : c.str(k));
        if (digital && a.authorizedSigning) {
            ras.waiting(a, p, d, f, png, how);
            c.reply(200, map("status", "PENDING", "field_name", f.name));
        } else {
            Map<String, Object> v = complete(p, d, f, a, png, how, null);
            c.reply(200, map("status", f.processStatus, "field_name", f.name, "verification", v));
        }
    }

    /** An SSO account (no password to give) that signed in during the last 5 minutes. */
    private boolean fresh(Store.Account a) {
        long since = System.currentTimeMillis() + s.accessSeconds * 1000 - 300_000;
        return !a.authMethod.equals("PASSWORD") && !a.authMethod.equals("ACTIVE_DIRECTORY") && s.tokens.values().stream()
                .anyMatch(t -> t.kind.equals(Store.ACCESS) && a.userEmail.equals(t.email) && t.expires > since);
    }

    /**
     * Marks the field signed and keeps its image; for digital, electronic and in-person signatures records and returns
     * the verification (for an authorised signature, that of the device certificate).
     */
    Map<String, Object> complete(Packages.Pkg p, Packages.Doc d, Packages.Field f, Store.Account a, byte[] png,
                                 Map<String, Object> how, X509Certificate device) {
        String placeholder = FieldsApi.str(f.settings, "placeholder");
        boolean inPerson = f.kind.equals("in_person_signature");
        f.processStatus = inPerson ? "PROCESSED" : "SIGNED";
        f.processedBy = inPerson && placeholder != null && !placeholder.isBlank() ? placeholder : a.userName;
        f.processedOn = Packages.DATE.format(new Date());
        if (png != null) p.extra.put(Pages.key(d, f), png);
        if (f.kind.equals("initials") || f.kind.equals("hand_signature")) {
            s.packages.changed(p, a, f.name + " signed");
            return null;
        }
        X509Certificate cert = device == null ? ras.caCert : device;
        Map<String, Object> v = map("field_name", f.name, "signer_name", "CN=" + f.processedBy, "signing_time", f.processedOn,
                "signature_type", f.kind.replace("_signature", "").toUpperCase(Locale.ROOT), "signature_status", "VALID",
                "display", FieldsApi.str(f.settings, "display"), "certified", d.certify, "certify_permission", d.certify ? d.permission : "",
                "subject_dn", device == null ? "CN=" + f.processedBy + ",E=" + a.userEmail : device.getSubjectX500Principal().getName(X500Principal.RFC2253, Map.of("2.5.4.5", "SERIALNUMBER")),
                "issuer_dn", cert.getIssuerX500Principal().getName(), "signature_algorithm", cert.getSigAlgName(),
                "cert_valid_from", Packages.DATE.format(cert.getNotBefore()), "cert_valid_to", Packages.DATE.format(cert.getNotAfter()),
                "ltv", false, "qualified", false, "timestamp_at", f.processedOn, "timestamp_authority", "",
                "signature_application", "CalreNor replacement server", "signer_photo_url", "");
        v.putAll(how);
        f.verification = v;
        s.packages.changed(p, a, f.name + " signed");
        return v;
    }

    /** POST .../initial {"field_name", "image", "apply_to_all"}: the field, or all of the signer's open initials in the document. */
    void initials(Call c) {
        Store.Account a = me(c);
        Packages.Pkg p = pkg(c, a);
        Packages.Doc d = Packages.doc(p, c.param(2));
        Packages.Field f = FieldsApi.field(d, c.str("field_name"));
        if (!f.kind.equals("initials")) throw new Call.Fail(400, "not_initials", f.name + " is not an initials field.");
        signer(p, a, f);
        byte[] png = image(c.str("image"), true);
        for (Packages.Field o : List.copyOf(d.fields))
            if (o == f || c.bool("apply_to_all") && o.kind.equals("initials") && o.order == f.order && o.processStatus.equals("UN_PROCESSED"))
                complete(p, d, o, a, png, map(), null);
        c.reply(200, map());
    }

    private static Stream<Packages.Field> group(Packages.Doc d, Packages.Field f) {
        return d.fields.stream().filter(o -> o.kind.equals("radio") && o.order == f.order
                && Objects.equals(FieldsApi.str(o.settings, "radio_group_name"), FieldsApi.str(f.settings, "radio_group_name")));
    }

    /**
     * PUT .../fields {"auto_save", "text": [{field_name, value}], "checkbox", "radio" (+ radio_group_name), "dropdown",
     * "listbox"}: changed values must be the signer's (or anyone's) fields, not read-only and fit the field; all or none.
     */
    void fill(Call c) {
        Store.Account a = me(c);
        Packages.Pkg p = pkg(c, a);
        Packages.Doc d = Packages.doc(p, c.param(2));
        Packages.Recipient r = p.status.equals("DRAFT") ? null : turn(p, a);
        if (r == null) s.packages.own(p.id, a);
        Map<Packages.Field, String> values = new LinkedHashMap<>();
        for (String kind : FieldsApi.KINDS.subList(0, 5)) {
            JsonElement list = c.json().get(kind);
            for (JsonElement e : list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray()) {
                Packages.Field f = FieldsApi.field(d, FieldsApi.str(e.getAsJsonObject(), "field_name"));
                String v = Objects.toString(FieldsApi.str(e.getAsJsonObject(), "value"), ""), type = FieldsApi.str(f.settings, "type");
                int max = f.settings.has("max_length") ? f.settings.get("max_length").getAsInt() : 0;
                if (!f.kind.equals(kind)) throw new Call.Fail(400, "wrong_field_type", f.name + " is not a " + kind + " field.");
                if (v.equals(Objects.toString(f.value, ""))) continue;
                if (r != null && f.order != 0 && f.order != r.order) throw notYours(f);
                if (FieldsApi.bool(f.settings, "read_only")) throw new Call.Fail(400, "read_only", f.name + " cannot be changed.");
                String why = (kind.equals("checkbox") || kind.equals("radio")) && !v.isEmpty() && !v.matches("(?i)true|false") ? "true or false"
                        : "EMAIL".equals(type) && !v.isEmpty() && !v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "an e-mail address"
                        : max > 0 && v.length() > max ? "at most " + max + " characters" : null;
                if (why != null) throw new Call.Fail(400, "invalid_value", f.name + " must be " + why + ".");
                values.put(f, v);
            }
        }
        values.forEach((f, v) -> {
            if (f.kind.equals("radio") && v.equalsIgnoreCase("true")) group(d, f).forEach(o -> o.value = "false");
            f.value = v;
        });
        if (!values.isEmpty()) s.packages.changed(p, a, "Form fields filled");
        c.reply(200, map("message", values.size() + " field(s) saved."));
    }

    /** GET .../fields/{name}/status: SIGNED, PENDING while its authorisation waits; 409 once that was cancelled. */
    void status(Call c) {
        Packages.Field f = FieldsApi.field(Packages.doc(pkg(c, me(c)), c.param(2)), c.param(3));
        if (!f.processStatus.equals("UN_PROCESSED")) c.reply(200, map("status", "SIGNED"));
        else if (ras.waits(f)) c.reply(200, map("status", "PENDING"));
        else throw new Call.Fail(409, "not_pending", "No signature is waiting for " + f.name + ": its authorisation request was cancelled.");
    }

    /** What keeps a recipient from finishing: their unsigned signature fields (when signing) and empty mandatory fields. */
    private static List<String> left(Packages.Pkg p, Packages.Recipient r, boolean signatures) {
        List<String> left = new ArrayList<>();
        for (Packages.Doc d : p.documents)
            for (Packages.Field f : d.fields) {
                if (f.order != r.order) continue;
                boolean empty = switch (f.kind) {
                    case "checkbox" -> !"true".equalsIgnoreCase(f.value);
                    case "radio" -> group(d, f).noneMatch(o -> "true".equalsIgnoreCase(o.value));
                    default -> f.value == null || f.value.isBlank();
                };
                if (Pages.SIGNATURES.contains(f.kind) ? signatures && f.processStatus.equals("UN_PROCESSED")
                        : "MANDATORY".equals(FieldsApi.str(f.settings, "validation_rule")) && empty) left.add(f.name);
            }
        return left;
    }

    /**
     * POST /finish/ (a signer: all their signature fields signed), /approve {"reason": comment} (a reviewer), /submit (an
     * editor), /decline {"reason"} (anyone, a reason required); mandatory fields must be filled except to decline. The
     * recipient is done and the workflow goes on to the next one (or the package completes / is declined).
     */
    private void step(Call c, String status) {
        Store.Account a = me(c);
        Packages.Pkg p = pkg(c, a);
        Packages.Recipient r = turn(p, a);
        String reason = Objects.toString(c.str("reason"), "").trim(),
                role = r.role.equals("REVIEWER") ? "REVIEWED" : r.role.equals("EDITOR") ? "EDITED" : "SIGNED";
        if (status.equals("DECLINED")) {
            if (reason.isEmpty()) throw new Call.Fail(400, "reason_required", "Give a reason for declining.");
        } else {
            if (!status.equals(role)) throw new Call.Fail(400, "wrong_step", "As " + r.role.toLowerCase(Locale.ROOT) + " you cannot do this.");
            List<String> left = left(p, r, status.equals("SIGNED"));
            if (!left.isEmpty()) throw new Call.Fail(400, "fields_left", "Complete these fields first: " + String.join(", ", left) + ".");
        }
        r.processStatus = status;
        if (!reason.isEmpty()) {
            p.extra.put("reason " + r.order, reason);
            s.packages.changed(p, a, (status.equals("DECLINED") ? "Declined: " : "Approved: ") + reason);
        }
        s.packages.settle(p, a);
        c.reply(200, map("message", "Your part is done."));
    }
}
