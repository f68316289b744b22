// Replacement for the app's backend server (a stand-in written from the app's own request classes): recipients, their rights, contacts, groups, templates, library.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import static stubserver.Call.map;

final class RecipientApi {
    private static final List<String> ROLES = List.of("SIGNER", "REVIEWER", "EDITOR", "CARBON_COPY", "INPERSON_HOST");
    private final Store s;
    private final Packages P;

    RecipientApi(Store s) {
        this.s = s;
        this.P = s.packages;
    }

    void routes(ReplacementServer r) {
        r.route("PUT", "/v3/packages/{id}/workflow/{order}/reorder", this::reorder);
        r.route("GET", "/v3/packages/{id}/workflow/{order}/permissions", c -> c.reply(200, user(c).get("permission")));
        r.route("PUT", "/v3/packages/{id}/workflow/{order}/permissions", this::permissions);
        r.route("GET", "/v3/packages/{id}/workflow/{order}/access", c -> c.reply(200, user(c).get("authentications")));
        r.route("PUT", "/v3/packages/{id}/workflow/{order}/authentication", this::access);
        r.route("POST", "/v3/packages/{id}/workflow/(users|groups|placeholder)", this::add);
        r.route("PUT", "/v3/packages/{id}/workflow/{order}/(user|group|placeholder)", this::replace);
        r.route("DELETE", "/v3/packages/{id}/workflow/{order}", this::remove);
        r.route("POST", "/v3/packages/{id}/documents/{did}/template", this::template);
        r.route("GET", "/v3/settings/contacts/(\\d+)/(\\d+)", this::contacts);
        r.route("POST", "/v3/settings/contacts", this::addContact);
        r.route("GET", "/v3/settings/groups/(\\d+)/(\\d+)", c -> list(c, P.owner(me(c).userEmail).groups.stream()
                .map(g -> map("group_name", g.name(), "group_members", g.members())).toList(), m -> m.get("group_name")));
        r.route("GET", "/v3/settings/templates/(\\d+)/(\\d+)", c -> list(c, P.owner(me(c).userEmail).templates.stream()
                .map(t -> map("template_id", t.id(), "template_name", t.name(), "read_only", t.readOnly())).toList(), m -> m.get("template_name")));
        r.route("GET", "/v3/settings/library/(\\d+)/(\\d+)", c -> list(c, libraryOf(s, me(c)).stream()
                .map(l -> map("library_id", l.id(), "document_name", l.name(), "template_name", l.template())).toList(), m -> m.get("document_name")));
    }

    private Store.Account me(Call c) {
        return s.user(c.bearer(), Store.ACCESS);
    }

    /** A page (size, page in the path) of the rows whose named value contains the x-search-text. */
    private static void list(Call c, List<Map<String, Object>> rows, Function<Map<String, Object>, Object> named) {
        String q = Packages.search(c);
        c.reply(200, Packages.page(c, rows.stream().filter(m -> q == null || String.valueOf(named.apply(m)).toLowerCase(Locale.ROOT).contains(q))
                .toList(), c.param(2), c.param(1)));
    }

    static List<Packages.Library> libraryOf(Store s, Store.Account a) {
        return s.packages.owner(a.userEmail).library;
    }

    /**
     * A package whose recipients this user may change: the owner's draft or shared package, or a shared one where the
     * user is a recipient with change_recipients; not under a read-only template.
     */
    private Packages.Pkg editable(Call c, Store.Account a) {
        Packages.Pkg p = P.get(c.param(1), a);
        if (!p.owner.equalsIgnoreCase(a.userEmail) && p.recipients.stream().noneMatch(r -> r.is(a.userEmail) && r.changeRecipients))
            throw new Call.Fail(403, "not_allowed", "You may not change the recipients of this package.");
        if (!p.status.equals("DRAFT") && !p.status.equals("INPROGRESS"))
            throw new Call.Fail(400, "package_closed", "The package is " + p.status.toLowerCase(Locale.ROOT) + ".");
        if (p.documents.stream().anyMatch(d -> d.template != null && d.template.readOnly()))
            throw new Call.Fail(400, "read_only_template", "The recipients come from a read-only template.");
        return p;
    }

    /** An unprocessed recipient of an editable package. */
    private Packages.Recipient open(Packages.Pkg p, String order) {
        Packages.Recipient r = Packages.recipient(p, order);
        if (!r.processStatus.equals("UN_PROCESSED") && !p.status.equals("DRAFT"))
            throw new Call.Fail(400, "recipient_done", "This recipient has already acted on the package.");
        return r;
    }

    /** One entry of GET .../workflow users, for the permission and access GETs. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> user(Call c) {
        Store.Account a = me(c);
        Packages.Pkg p = P.get(c.param(1), a);
        int i = p.recipients.indexOf(Packages.recipient(p, c.param(2)));
        return ((List<Map<String, Object>>) P.details(p, s, a.userEmail).get("users")).get(i);
    }

    /** Orders 1 ... n in list order; SERIAL signs in that order, PARALLEL and INDIVIDUAL all at once. Fields follow their signer. */
    static void renumber(Packages.Pkg p) {
        Map<Integer, Integer> moved = new HashMap<>();
        for (int i = 0; i < p.recipients.size(); i++) {
            Packages.Recipient r = p.recipients.get(i);
            moved.put(r.order, i + 1);
            r.order = i + 1;
            if (p.workflowType.equals("SERIAL")) r.signingOrder = r.order;
            else if (!p.workflowType.equals("CUSTOM")) r.signingOrder = 1;
        }
        for (Packages.Doc d : p.documents)
            for (Packages.Field f : d.fields) f.order = f.order == 0 ? 0 : moved.getOrDefault(f.order, 0);
    }

    private static String role(String role) {
        String r = role == null ? "SIGNER" : switch (role) {
            case "Host Meeting", "Meeting Host" -> "INPERSON_HOST";
            case "Send a Copy" -> "CARBON_COPY";
            default -> role.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        };
        if (!ROLES.contains(r)) throw new Call.Fail(400, "invalid_role", "The role must be one of " + ROLES + ".");
        return r;
    }

    /** Fills r from one body entry (user_email + user_name, group_name or placeholder); a second copy of someone is refused. */
    private void identify(Packages.Pkg p, Packages.Recipient r, JsonObject o, Store.Account a) {
        String email = str(o, "user_email"), group = str(o, "group_name"), placeholder = str(o, "placeholder");
        r.userEmail = r.userName = r.groupName = r.placeholder = r.userNationalId = null;
        r.groupMembers = new ArrayList<>();
        if (email != null) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Call.Fail(400, "invalid_email", "\"" + email + "\" is not an e-mail address.");
            r.type = "user";
            r.userEmail = email;
            Store.Account known = s.account(email);
            r.userName = str(o, "user_name") != null ? str(o, "user_name") : known != null ? known.userName : email;
            r.userNationalId = known == null ? null : known.userNationalId;
        } else if (group != null) {
            Packages.Group g = P.owner(a.userEmail).groups.stream().filter(x -> x.name().equalsIgnoreCase(group)).findFirst()
                    .orElseThrow(() -> new Call.Fail(404, "unknown_group", "No group is called \"" + group + "\"."));
            r.type = "group";
            r.groupName = g.name();
            g.members().forEach(m -> r.groupMembers.add(m.get("user_name") + ":" + m.get("user_email")));
        } else if (placeholder != null) {
            r.type = "placeholder";
            r.placeholder = placeholder;
        } else throw new Call.Fail(400, "invalid_request", "A recipient needs user_email, group_name or placeholder.");
        r.role = role(str(o, "role"));
        if (o.has("email_notification")) r.emailNotification = o.get("email_notification").getAsBoolean();
        String name = Packages.name(r);
        for (Packages.Recipient x : p.recipients)
            if (x != r && x.type.equals(r.type) && (r.userEmail != null ? r.userEmail.equalsIgnoreCase(x.userEmail) : name.equalsIgnoreCase(Packages.name(x))))
                throw new Call.Fail(409, "duplicate_recipient", name + " is already a recipient of this package.");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isBlank() ? null : e.getAsString().trim();
    }

    private static int signingOrder(JsonObject o, Packages.Pkg p, int fallback) {
        return p.workflowType.equals("CUSTOM") && o.has("signing_order") ? Math.max(1, o.get("signing_order").getAsInt()) : fallback;
    }

    /** POST /v3/packages/{id}/workflow/{users|groups|placeholder}, an array: appended in order. */
    void add(Call c) {
        Store.Account a = me(c);
        Packages.Pkg p = editable(c, a);
        JsonElement body;
        try {
            body = JsonParser.parseString(c.body().isBlank() ? "[]" : c.body());
        } catch (JsonParseException e) {
            body = null;
        }
        if (body == null || !body.isJsonArray() || body.getAsJsonArray().isEmpty())
            throw new Call.Fail(400, "invalid_request", "Send an array of recipients.");
        for (JsonElement e : body.getAsJsonArray()) {
            Packages.Recipient r = new Packages.Recipient();
            identify(p, r, e.getAsJsonObject(), a);
            r.order = p.recipients.size() + 1;
            r.signingOrder = signingOrder(e.getAsJsonObject(), p, r.order);
            p.recipients.add(r);
        }
        renumber(p);
        P.changed(p, a, "Recipients added");
        c.reply(200, map("message", "The recipients were added."));
    }

    /** PUT /v3/packages/{id}/workflow/{order}/{user|group|placeholder}: another person, role or signing order at that place. */
    void replace(Call c) {
        Store.Account a = me(c);
        Packages.Pkg p = editable(c, a);
        Packages.Recipient r = open(p, c.param(2));
        identify(p, r, c.json(), a);
        r.signingOrder = signingOrder(c.json(), p, r.signingOrder);
        renumber(p);
        P.changed(p, a, "Recipient changed");
        c.reply(200, map("message", "The recipient was updated."));
    }

    /** PUT /v3/packages/{id}/workflow/{order}/reorder {"order"}: moves the recipient to that place. */
    void reorder(Call c) {
        Store.Account a = me(c);
        Packages.Pkg p = editable(c, a);
        Packages.Recipient r = open(p, c.param(2));
        int to = c.json().has("order") ? c.json().get("order").getAsInt() : 0;
        if (to < 1 || to > p.recipients.size())
            throw new Call.Fail(400, "invalid_order", "The order must be between 1 and " + p.recipients.size() + ".");
        if (!p.recipients.get(to - 1).processStatus.equals("UN_PROCESSED") && !p.status.equals("DRAFT"))
            throw new Call.Fail(400, "recipient_done", "A recipient cannot move before one who has already acted.");
        p.recipients.remove(r);
        p.recipients.add(to - 1, r);
        renumber(p);
        P.changed(p, a, "Recipients reordered");
        c.reply(200, map("message", "The recipient order was changed."));
    }

    /** DELETE /v3/packages/{id}/workflow/{order}: the others close up; its fields become anyone's. */
    void remove(Call c) {
        Store.Account a = me(c);
        Packages.Pkg p = editable(c, a);
        Packages.Recipient r = open(p, c.param(2));
        p.recipients.remove(r);
        for (Packages.Doc d : p.documents) for (Packages.Field f : d.fields) if (f.order == r.order) f.order = 0;
        renumber(p);
        P.changed(p, a, "Recipient removed");
        c.reply(200, map("message", "The recipient was removed."));
    }

    private List<Packages.Recipient> targets(Call c, Packages.Pkg p) {
        return c.bool("apply_to_all") ? p.recipients : List.of(Packages.recipient(p, c.param(2)));
    }

    /** PUT /v3/packages/{id}/workflow/{order}/permissions/ {apply_to_all, permissions: {..., legal_notice: {enabled, legal_notice_name}}}. */
    void permissions(Call c) {
        Store.Account a = me(c);
        Packages.Pkg p = editable(c, a);
        JsonObject o = c.json().has("permissions") ? c.json().getAsJsonObject("permissions") : new JsonObject();
        JsonObject n = o.has("legal_notice") && o.get("legal_notice").isJsonObject() ? o.getAsJsonObject("legal_notice") : new JsonObject();
        boolean notice = n.has("enabled") && n.get("enabled").getAsBoolean();
        String name = str(n, "legal_notice_name");
        if (notice && (name == null || !Packages.NOTICES.containsKey(name)))
            throw new Call.Fail(400, "invalid_legal_notice", "Choose one of the legal notices " + Packages.NOTICES.keySet() + ".");
        Predicate<String> on = k -> o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
        for (Packages.Recipient r : targets(c, p)) {
            r.addAttachment = on.test("add_attachment");
            r.addText = on.test("add_text");
            r.changeRecipients = on.test("change_recipients");
            r.download = on.test("download");
            r.print = on.test("print");
            r.legalNotice = notice;
            r.legalNoticeName = notice ? name : null;
        }
        P.changed(p, a, "Permissions changed");
        c.reply(200, map("message", "The permissions were saved."));
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    private static boolean on(JsonObject o) {
        return o != null && o.has("enabled") && o.get("enabled").getAsBoolean();
    }

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private static LocalDateTime date(String text) {
        try {
            return LocalDateTime.parse(text.trim().replace(' ', 'T'));
        } catch (DateTimeParseException | NullPointerException e) {
            throw new Call.Fail(400, "invalid_date", "Dates are written yyyy-MM-dd HH:mm:ss.");
        }
    }

    /**
     * PUT /v3/packages/{id}/workflow/{order}/authentication/ {apply_to_all, authentication: {enabled, password: {enabled,
     * user_password}, sms_otp: {enabled, mobile_number}}, access_duration: {enabled, duration_by_date: {enabled, duration:
     * {start_date_time, end_date_time}}, duration_by_days: {enabled, duration: {total_days}}}}. Password and SMS code are
     * one choice: the one sent as enabled turns the other off. A missing password block keeps the stored password (and
     * keeps it on unless the SMS code is sent as enabled).
     */
    void access(Call c) {
        Store.Account a = me(c);
        Packages.Pkg p = editable(c, a);
        JsonObject auth = obj(c.json(), "authentication"), pw = obj(auth, "password"), sms = obj(auth, "sms_otp"),
                dur = obj(c.json(), "access_duration"), byDate = obj(dur, "duration_by_date"), byDays = obj(dur, "duration_by_days");
        String mobile = sms == null ? null : str(sms, "mobile_number"), newPassword = pw == null ? null : str(pw, "user_password");
        String start = null, end = null, days = null;
        if (on(auth) && on(sms) && (mobile == null || !mobile.matches("\\+?[0-9 ()-]{6,}")))
            throw new Call.Fail(400, "invalid_mobile", "A mobile number is needed for the SMS code.");
        if (on(dur) && on(byDate)) {
            JsonObject d = obj(byDate, "duration");
            start = d == null ? null : str(d, "start_date_time");
            end = d == null ? null : str(d, "end_date_time");
            if (!date(end).isAfter(date(start))) throw new Call.Fail(400, "invalid_dates", "The end date must come after the start date.");
        } else if (on(dur) && on(byDays)) {
            JsonObject d = obj(byDays, "duration");
            days = d == null ? null : str(d, "total_days");
            if (days == null || !days.matches("[0-9]{1,4}") || Integer.parseInt(days) < 1)
                throw new Call.Fail(400, "invalid_days", "The number of days must be a whole number of at least 1.");
        } else if (on(dur)) throw new Call.Fail(400, "invalid_request", "Choose a date range or a number of days.");
        for (Packages.Recipient r : targets(c, p)) {
            if (on(auth) && on(pw) && newPassword == null && r.password == null)
                throw new Call.Fail(400, "password_required", "Enter the password the recipient will need.");
            r.authEnabled = on(auth);
            r.passwordOn = on(auth) && on(pw) || on(auth) && pw == null && r.passwordOn && !on(sms);
            r.smsOn = on(auth) && on(sms) && !on(pw);
            if (newPassword != null) r.password = newPassword;
            r.mobileNumber = r.smsOn ? mobile : null;
            r.durationOn = on(dur);
            r.byDate = start != null;
            r.byDays = days != null;
            r.start = start == null ? null : date(start).format(ISO);
            r.end = end == null ? null : date(end).format(ISO);
            r.days = days;
        }
        P.changed(p, a, "Security access changed");
        c.reply(200, map("message", "The security access was saved."));
    }

    /** Copies a template's recipients into the package (instead of the ones it had) and marks the documents with it. */
    static void apply(Store s, Packages.Pkg p, List<Packages.Doc> docs, String name, Store.Account a) {
        Packages.Template t = s.packages.owner(a.userEmail).templates.stream().filter(x -> x.name().equalsIgnoreCase(name)).findFirst()
                .orElseThrow(() -> new Call.Fail(404, "unknown_template", "No template is called \"" + name + "\"."));
        p.recipients.clear();
        for (Packages.Recipient r : t.recipients()) {
            Packages.Recipient copy = Call.GSON.fromJson(Call.GSON.toJson(r), Packages.Recipient.class);
            copy.order = p.recipients.size() + 1;
            p.recipients.add(copy);
        }
        docs.forEach(d -> d.template = t);
        renumber(p);
        s.packages.changed(p, a, "Template applied");
    }

    /** POST /v3/packages/{id}/documents/{did}/template {"template_name", "apply_to_all"}: {package_id}. */
    void template(Call c) {
        Store.Account a = me(c);
        Packages.Pkg p = P.draft(c.param(1), a);
        Packages.Doc d = Packages.doc(p, c.param(2));
        String name = c.str("template_name");
        if (name == null || name.isBlank()) throw new Call.Fail(400, "invalid_request", "A template name is required.");
        apply(s, p, c.bool("apply_to_all") ? p.documents : List.of(d), name, a);
        c.reply(200, map("package_id", p.id));
    }

    /** GET /v3/settings/contacts/{size}/{page} (x-enterprise: the enterprise's users instead; x-search-text: name or e-mail). */
    void contacts(Call c) {
        Store.Account a = me(c);
        List<Map<String, Object>> rows = "true".equalsIgnoreCase(c.header("x-enterprise")) && a.enterprise != null
                ? s.accounts.values().stream().filter(x -> x.enterprise != null && x.enterprise.enterpriseName.equals(a.enterprise.enterpriseName))
                .map(x -> map("user_email", x.userEmail, "user_name", x.userName, "user_national_id", x.userNationalId)).toList()
                : P.owner(a.userEmail).contacts;
        list(c, rows, m -> m.get("user_name") + " " + m.get("user_email"));
    }

    /** POST /v3/settings//contacts/ {"user_email", "user_name"}: 201; an address already listed is refused. */
    void addContact(Call c) {
        Store.Account a = me(c);
        String email = c.str("user_email") == null ? "" : c.str("user_email").trim(), name = c.str("user_name");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Call.Fail(400, "invalid_email", "A valid e-mail address is required.");
        List<Map<String, Object>> contacts = P.owner(a.userEmail).contacts;
        if (contacts.stream().anyMatch(m -> email.equalsIgnoreCase((String) m.get("user_email"))))
            throw new Call.Fail(409, "contact_exists", email + " is already one of your contacts.");
        contacts.add(map("user_email", email, "user_name", name == null || name.isBlank() ? email : name.trim(), "user_national_id", null));
        contacts.sort((x, y) -> ((String) x.get("user_name")).compareToIgnoreCase((String) y.get("user_name")));
        c.reply(201, map("message", "The contact was added."));
    }
}
