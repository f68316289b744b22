// Replacement for the app's backend server (a stand-in written from the app's own request classes): server check, about, configuration, terms, test hooks.
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.Call.map;

final class SystemApi {
    private static final String[] LEVELS = {"one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten",
            "eleven", "twelve", "thirteen"};
    private final Store s;

    SystemApi(Store s) {
        this.s = s;
    }

    void routes(ReplacementServer r) {
        r.route("GET", "/", c -> c.send(200, "text/plain; charset=utf-8", "Success".getBytes(UTF_8)));
        r.route("GET", "/v3/about", c -> c.reply(200, map("version", "7.7.5.0", "build", "7750",
                "copyright", "CalreNor replacement server", "patents", map("us_patent_no", "none"))));
        r.route("GET", "/v3/system/configurations/global", this::global);
        r.route("GET", "/v3/system/configurations/branding", this::branding);
        r.route("GET", "/v3/system/configurations/branding/logo", c -> {
            s.anyToken(c.bearer());
            logo(c, s.colors);
        });
        r.route("GET", "/v3/enterprise/branding", c -> c.reply(200, colors(enterprise(c))));
        r.route("GET", "/v3/enterprise/branding/logo", c -> logo(c, enterprise(c)));
        r.route("GET", "/v3/terms", this::terms);
        r.route("POST", "/_test/accounts", this::testAccount);
        r.route("POST", "/_test/invitations", this::testInvitation);
        r.route("GET", "/_test/codes", this::testCode);
    }

    /** GET /v3/system/configurations/global (client token): SystemSettingsResponse. */
    void global(Call c) {
        s.anyToken(c.bearer());
        c.reply(200, s.globalSettings);
    }

    /** GET /v3/system/configurations/branding (client token): {"colors": {"level_one": "#RRGGBB", ...}}. */
    void branding(Call c) {
        s.anyToken(c.bearer());
        c.reply(200, colors(s.colors));
    }

    private static Map<String, Object> colors(String[] levels) {
        Map<String, Object> colors = map();
        for (int i = 0; i < LEVELS.length; i++) colors.put("level_" + LEVELS[i], levels[i]);
        return map("colors", colors);
    }

    /** The branding colours of the user's enterprise (the admin colours unless Store.enterpriseColors has its own); 404 outside one. */
    private String[] enterprise(Call c) {
        Store.Account a = s.user(c.bearer(), Store.ACCESS);
        if (a.enterprise == null) throw new Call.Fail(404, "no_enterprise", "The user is not a member of an enterprise.");
        return s.enterpriseColors.getOrDefault(a.enterprise.enterpriseName, s.colors);
    }

    /** GET /v3/system/configurations/branding/logo (any token), /v3/enterprise/branding/logo: a PNG, a disc in the first branding colour. */
    void logo(Call c, String[] levels) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(levels[0]));
        g.fillOval(8, 8, 80, 80);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        c.send(200, "image/png", png.toByteArray());
    }

    /** GET /v3/terms (no token): TermsAndConditionsResponse, HTML shown in a WebView. */
    void terms(Call c) {
        c.reply(200, map("terms_of_service", "<h2>Terms of service</h2><p>This server is a local stand-in for trying the app."
                        + " Documents and accounts live in memory only and are gone when it stops.</p>",
                "privacy_policy", "<h2>Privacy policy</h2><p>Nothing leaves this machine; codes that would be sent by"
                        + " e-mail or SMS are printed to the server log.</p>"));
    }

    /** POST /_test/accounts: an Account as JSON (user_email, password, user_name, mobile_number, active, sms, auth_method ...). */
    void testAccount(Call c) {
        Store.Account a = Call.GSON.fromJson(c.json(), Store.Account.class);
        if (a.sms && (a.mobileNumber == null || a.mobileNumber.isBlank()))
            throw new Call.Fail(400, "invalid_request", "An SMS second factor needs a mobile_number.");
        if (AuthApi.profile(a.authMethod) == null)
            throw new Call.Fail(400, "invalid_request", "auth_method must be one of the sign-in profiles.");
        s.add(a);
        c.reply(201, map("user_email", a.userEmail));
    }

    /** POST /_test/invitations {"user_email", "enterprise_name", "enterprise_role", "invited_by"}. */
    void testInvitation(Call c) {
        Store.Invitation i = Call.GSON.fromJson(c.json(), Store.Invitation.class);
        if (i.userEmail == null || i.enterpriseName == null)
            throw new Call.Fail(400, "invalid_request", "user_email and enterprise_name are required.");
        s.invitations.add(i);
        c.reply(201, i);
    }

    /** GET /_test/codes?to=e-mail or mobile: {"to", "code"}, the last code sent there. */
    void testCode(Call c) {
        String to = c.query("to"), code = s.lastCode.get(to);
        if (code == null) throw new Call.Fail(404, "no_code", "No code was sent to " + to + ".");
        c.reply(200, map("to", to, "code", code));
    }
}
