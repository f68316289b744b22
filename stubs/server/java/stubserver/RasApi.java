// Replacement for the app's remote-authorisation (RAS) server (a stand-in written from the app's own request classes), served under {ras.url}adss/service/ras.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.x500.RDN;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x509.BasicConstraints;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.KeyUsage;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.Call.map;

/**
 * The RAS server in the same process. Sessions: POST oauth2/token (the client id / secret of the account details,
 * refresh grant for a user; client_credentials gives a client-only token) and v1/login by the account's rasLogin:
 * NONE (tokens at once), OTP (e-mail and, with a mobile, SMS codes), EMAIL_SMS_OTP (both, verified as "email:sms") or
 * QR (the QR text is "sent" to the e-mail address). A device leaving (push/unregister) is known by its push token alone:
 * the app drops its session before it says so. Devices register by a PKCS#10 request (subject CN=ra user id,
 * SERIALNUMBER=device id, signed by the device key), answered with a certificate from the CA key held here. A digital
 * signature of an authorised-signing account waits as a signing request whose AuthorisationData XML the device signs;
 * the signature is verified with that device's certificate before the waiting signature is completed. Codes show in
 * GET /_test/codes.
 */
final class RasApi {
    static final String CLIENT_ID = "replacement-ras";
    private static final String USER = "ras", REFRESH = "ras-refresh", CLIENT = "ras-client";

    /** A signing request: the field it completes and the XML shown and signed on the device. */
    private static final class Txn {
        String id, email, xml, state = "PENDING";
        Packages.Pkg p;
        Packages.Doc d;
        Packages.Field f;
        byte[] png;
        Map<String, Object> how;
    }

    private record Device(String id, String email, String name, boolean biometric, boolean secureElement, X509Certificate cert) {}

    private final Store s;
    private final SigningApi signing;
    private final Map<String, Txn> txns = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final KeyPair ca;
    private final X500Name caName = new X500Name("CN=CalreNor Replacement CA,O=Replacement server");
    final X509Certificate caCert;
    private long serial = System.currentTimeMillis();

    RasApi(Store s, SigningApi signing) {
        this.s = s;
        this.signing = signing;
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            ca = g.generateKeyPair();
            caCert = issue(caName, ca.getPublic(), true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void routes(ReplacementServer r) {
        String R = "/adss/service/ras/";
        r.route("POST", R + "oauth2/token", this::token);
        r.route("POST", R + "v1/login", this::login);
        r.route("POST", R + "v1/login/otp", this::otp);
        r.route("POST", R + "v1/login/qr", c -> c.reply(200, session(s.holder("ras QR", c.str("qr")), "ras QR")));
        r.route("GET", R + "v1/about", c -> c.reply(200, map("version", "6.5", "build", "65")));
        r.route("GET", R + "v1/devices", c -> c.reply(200, devices.values().stream().filter(d -> d.email.equals(user(c).userEmail))
                .map(d -> map("device_id", d.id, "device_name", d.name, "biometric", d.biometric, "secure_element", d.secureElement)).toList()));
        r.route("GET", R + "v1/devices/settings", c -> {
            user(c);
            c.reply(200, map("device_key_type", "ECDSA", "biometric_required", false));
        });
        r.route("POST", R + "v1/devices/certificate", this::certificate);
        r.route("DELETE", R + "v1/devices/{id}", c -> {
            device(c.param(1), user(c));
            devices.remove(c.param(1));
            c.reply(200, map());
        });
        r.route("GET", R + "v1/signing-requests/pending", this::pending);
        r.route("POST", R + "v1/signing-requests/{id}/authorise", this::authorise);
        r.route("POST", R + "v1/signing-requests/{id}/cancel", c -> {
            txn(c.param(1), user(c)).state = "CANCELLED";
            c.reply(200, map());
        });
        r.route("POST", "/_test/ras/authorise", this::testAuthorise);
        r.route("POST", R + "v1/push/unregister", c -> {
            if (c.str("device_token") == null || c.str("device_token").isBlank())
                throw new Call.Fail(400, "invalid_request", "device_token is required.");
            s.accounts.values().forEach(a -> a.devices.remove(c.str("device_token")));
            c.reply(200, map());
        });
    }

    private Store.Account user(Call c) {
        return s.user(c.bearer(), USER);
    }

    /** The token answer of a signed-in RAS user, found by a live code of this purpose (which is then used up). */
    private Map<String, Object> session(String email, String purpose) {
        Store.Account a = s.account(email);
        if (a == null || !a.active) throw new Call.Fail(400, "invalid_otp", "The code is wrong or has expired.");
        if (purpose != null) s.forget(purpose, email);
        Store.Token access = s.issue(USER, a.userEmail, s.accessSeconds), refresh = s.issue(REFRESH, a.userEmail, s.refreshSeconds);
        refresh.pair = access.value;
        return s.grant(access, refresh);
    }

    /** POST oauth2/token, form grant_type, client_id, client_secret, user_id (+ refresh_token). */
    void token(Call c) {
        Map<String, String> f = c.form();
        if (!CLIENT_ID.equals(f.get("client_id")) || !s.rasSecret.equals(f.get("client_secret")))
            throw new Call.Fail(401, "invalid_client", "Unknown RAS client.");
        if ("client_credentials".equals(f.get("grant_type"))) {
            c.reply(200, s.grant(s.issue(CLIENT, null, s.accessSeconds), null));
            return;
        }
        Store.Token t = s.token(f.get("refresh_token"));
        if (!"refresh_token".equals(f.get("grant_type")) || t == null || !t.kind.equals(REFRESH) || !t.email.equalsIgnoreCase(f.get("user_id")))
            throw new Call.Fail(400, "invalid_grant", "The refresh token is invalid, expired or revoked.");
        s.revoke(t.value);
        c.reply(200, session(t.email, null));
    }

    /** POST v1/login {"user_id"}: the answer for the user's rasLogin (codes are sent here). */
    void login(Call c) {
        Store.Account a = s.account(c.str("user_id"));
        if (a == null || !a.active) throw new Call.Fail(404, "unknown_user", "No RAS user " + c.str("user_id") + ".");
        boolean mobile = a.mobileNumber != null && !a.mobileNumber.isBlank();
        switch (a.rasLogin) {
            case "OTP", "EMAIL_SMS_OTP" -> {
                if (a.rasLogin.equals("EMAIL_SMS_OTP") && !mobile) throw new Call.Fail(400, "no_mobile_number", "The account has no mobile number.");
                s.send("ras EMAIL_OTP", a.userEmail, false, 300, "Your RAS sign-in code is {code}");
                if (mobile) s.send("ras SMS_OTP", a.mobileNumber, true, 300, "Your RAS sign-in code is {code}");
                c.reply(200, a.rasLogin.equals("OTP") ? map("auth_type", "OTP", "otp_info", mobile
                        ? List.of(map("otp_type", "EMAIL_OTP", "sent_to", a.userEmail), map("otp_type", "SMS_OTP", "sent_to", a.mobileNumber))
                        : List.of(map("otp_type", "EMAIL_OTP", "sent_to", a.userEmail)))
                        : map("auth_type", "EMAIL_SMS_OTP", "mobile_number", a.mobileNumber, "user_email", a.userEmail));
            }
            case "QR" -> {
                s.send("ras QR", a.userEmail, false, 300, "Scan the RAS sign-in QR code with the text {code}");
                c.reply(200, map("auth_type", "QR"));
            }
            default -> c.reply(200, map("auth_type", "NONE", "token_info", session(a.userEmail, null)));
        }
    }

    /** POST v1/login/otp {"otps": [{"otp_type", "otp"}]} or {"otp": "emailCode:smsCode"}: the e-mail code names the user; an SMS code is needed too when one was sent. */
    void otp(Call c) {
        Map<String, String> given = new LinkedHashMap<>();
        if (c.str("otp") != null) {
            String[] parts = c.str("otp").split(":", 2);
            given.put("EMAIL_OTP", parts[0]);
            given.put("SMS_OTP", parts.length > 1 ? parts[1] : "");
        } else if (c.json().has("otps")) for (JsonElement e : c.json().getAsJsonArray("otps"))
            given.put(FieldsApi.str(e.getAsJsonObject(), "otp_type"), FieldsApi.str(e.getAsJsonObject(), "otp"));
        given.replaceAll((k, v) -> v == null ? "" : v.replaceAll("[-\\s]", ""));
        String email = s.holder("ras EMAIL_OTP", given.get("EMAIL_OTP"));
        Store.Account a = s.account(email);
        if (a != null && a.mobileNumber != null && !a.mobileNumber.isBlank()) {
            if (!s.check("ras SMS_OTP", a.mobileNumber, given.get("SMS_OTP"), true)) a = null;
        }
        c.reply(200, session(a == null ? null : email, "ras EMAIL_OTP"));
    }

    private X509Certificate issue(X500Name subject, PublicKey key, boolean authority) throws Exception {
        Date now = new Date();
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(caName, BigInteger.valueOf(serial++), new Date(now.getTime() - 60_000),
                new Date(now.getTime() + (authority ? 3650L : 730L) * 24 * 3600 * 1000), subject, key);
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(authority));
        b.addExtension(Extension.keyUsage, true, new KeyUsage(authority ? KeyUsage.keyCertSign | KeyUsage.cRLSign : KeyUsage.digitalSignature));
        return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())));
    }

    private static String rdn(X500Name name, ASN1ObjectIdentifier type) {
        RDN[] found = name.getRDNs(type);
        return found.length == 0 ? null : found[0].getFirst().getValue().toString();
    }

    /**
     * POST v1/devices/certificate {"csr": Base64 DER PKCS#10, "device": {device_id, device_name, biometric, secure_element}}:
     * the request must be signed by its (EC) key and name this user and device; {"alias", "certificate": Base64 DER}.
     */
    void certificate(Call c) throws Exception {
        Store.Account a = user(c);
        JsonObject device = FieldsApi.obj(c.json(), "device");
        String id = FieldsApi.str(device, "device_id");
        PKCS10CertificationRequest csr;
        PublicKey key;
        try {
            csr = new PKCS10CertificationRequest(Base64.getMimeDecoder().decode(c.str("csr")));
            key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(csr.getSubjectPublicKeyInfo().getEncoded()));
        } catch (Exception e) {
            throw new Call.Fail(400, "invalid_csr", "The certificate request cannot be read or its key is not an ECDSA key.");
        }
        if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(key)))
            throw new Call.Fail(400, "invalid_csr", "The certificate request is not signed with its key.");
        if (!a.userEmail.equalsIgnoreCase(rdn(csr.getSubject(), BCStyle.CN)) || id == null || !id.equals(rdn(csr.getSubject(), BCStyle.SERIALNUMBER)))
            throw new Call.Fail(400, "invalid_csr", "The certificate request names another user or device.");
        X509Certificate cert = issue(csr.getSubject(), key, false);
        devices.put(id, new Device(id, a.userEmail, FieldsApi.str(device, "device_name"), FieldsApi.bool(device, "biometric"),
                FieldsApi.bool(device, "secure_element"), cert));
        c.reply(200, map("alias", "ras-" + id, "certificate", Base64.getEncoder().encodeToString(cert.getEncoded())));
    }

    private Device device(String id, Store.Account a) {
        Device d = id == null ? null : devices.get(id);
        if (d == null || !d.email.equals(a.userEmail)) throw new Call.Fail(404, "unknown_device", "This device is not registered for the user.");
        return d;
    }

    private Txn txn(String id, Store.Account a) {
        Txn t = txns.get(id);
        if (t == null || !t.email.equals(a.userEmail)) throw new Call.Fail(404, "unknown_request", "No such signing request.");
        if (!t.state.equals("PENDING")) throw new Call.Fail(409, "not_pending", "This signing request was " + t.state.toLowerCase() + ".");
        return t;
    }

    boolean waits(Packages.Field f) {
        return txns.values().stream().anyMatch(t -> t.f == f && t.state.equals("PENDING"));
    }

    /** The digital signature of field f waits for the user's authorisation (one request per field). */
    void waiting(Store.Account a, Packages.Pkg p, Packages.Doc d, Packages.Field f, byte[] png, Map<String, Object> how) {
        txns.values().stream().filter(t -> t.f == f && t.state.equals("PENDING")).forEach(t -> t.state = "CANCELLED");
        Txn t = new Txn();
        t.id = Store.random(16, "0123456789abcdef");
        t.email = a.userEmail;
        t.p = p;
        t.d = d;
        t.f = f;
        t.png = png;
        t.how = how;
        String html = "<p><b>" + esc(a.userName) + "</b> signs <b>" + esc(d.name) + "</b> of the package <b>" + esc(p.name)
                + "</b> (field " + esc(f.name) + ")" + (how.get("signing_reason").toString().isEmpty() ? "" : ", reason: " + esc(how.get("signing_reason").toString())) + ".</p>";
        try {
            t.xml = "<AuthorisationData><DeviceID/><TransactionID>" + t.id + "</TransactionID><MetaData><DisplayText>"
                    + Base64.getEncoder().encodeToString(html.getBytes(UTF_8)) + "</DisplayText></MetaData><DocumentHash>"
                    + Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(d.bytes)) + "</DocumentHash></AuthorisationData>";
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        txns.put(t.id, t);
        System.out.println("[replacement server] signing request " + t.id + " waits for " + a.userEmail + "'s authorisation");
    }

    private static String esc(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** GET v1/signing-requests/pending: the oldest waiting request, or {} when none. */
    void pending(Call c) {
        Store.Account a = user(c);
        Txn t = txns.values().stream().filter(x -> x.email.equals(a.userEmail) && x.state.equals("PENDING")).findFirst().orElse(null);
        c.reply(200, t == null ? map() : map("transaction_id", t.id, "request", Base64.getEncoder().encodeToString(t.xml.getBytes(UTF_8)),
                "hash_algorithm", "SHA256"));
    }

    private static String between(String text, String open, String close) {
        int a = text.indexOf(open), b = a < 0 ? -1 : text.indexOf(close, a);
        return b < 0 ? "" : text.substring(a + open.length(), b);
    }

    /** POST /_test/ras/authorise {"user_email"}: the user's waiting signing requests are authorised as their device would. */
    void testAuthorise(Call c) {
        Store.Account a = s.account(c.str("user_email"));
        for (Txn t : txns.values())
            if (a != null && t.email.equals(a.userEmail) && t.state.equals("PENDING")) {
                t.state = "AUTHORISED";
                if (t.f.processStatus.equals("UN_PROCESSED")) signing.complete(t.p, t.d, t.f, a, t.png, t.how, null);
            }
        c.reply(200, map());
    }

    /**
     * POST v1/signing-requests/{id}/authorise {"signed_data": Base64 of the request XML with its DeviceID filled and
     * <Signature><DigestMethod/><SignatureValue/></Signature> added}: the signed text must be the request, and the
     * signature verify with the certificate of the user's registered device; then the waiting signature is completed.
     */
    void authorise(Call c) {
        Store.Account a = user(c);
        Txn t = txn(c.param(1), a);
        String text;
        try {
            text = new String(Base64.getMimeDecoder().decode(c.str("signed_data")), UTF_8);
        } catch (RuntimeException e) {
            throw new Call.Fail(400, "invalid_request", "signed_data must be Base64.");
        }
        int at = text.lastIndexOf("<Signature>");
        String signed = (at < 0 ? text : text.substring(0, at)) + "</AuthorisationData>", id = between(signed, "<DeviceID>", "</DeviceID>");
        Device d = device(id, a);
        if (at < 0 || !signed.equals(t.xml.replace("<DeviceID/>", "<DeviceID>" + id + "</DeviceID>")))
            throw new Call.Fail(400, "invalid_authorisation", "The authorisation does not sign this request.");
        try {
            d.cert.checkValidity();
            Signature v = Signature.getInstance(between(text.substring(at), "<DigestMethod>", "</DigestMethod>") + "withECDSA");
            v.initVerify(d.cert.getPublicKey());
            v.update(signed.getBytes(UTF_8));
            if (!v.verify(Base64.getMimeDecoder().decode(between(text.substring(at), "<SignatureValue>", "</SignatureValue>"))))
                throw new GeneralSecurityException();
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Call.Fail(400, "invalid_signature", "The authorisation signature does not verify with the device certificate.");
        }
        t.state = "AUTHORISED";
        if (t.f.processStatus.equals("UN_PROCESSED")) signing.complete(t.p, t.d, t.f, a, t.png, t.how, d.cert);
        c.reply(200, map());
    }
}
