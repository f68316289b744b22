// Replacement for the app's backend server (a stand-in written from the app's own request classes): the package model.
package stubserver;

import com.google.gson.JsonObject;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.Call.map;

/**
 * The package model (Store.packages). A Pkg belongs to its owner's e-mail and has a status: DRAFT until shared, then
 * INPROGRESS, COMPLETED or DECLINED (archived is a separate flag, the ARCHIVE folder). Its workflow (type SERIAL /
 * PARALLEL / INDIVIDUAL / CUSTOM, mode, message) lists Recipients by order (1, 2 ... contiguous: the {order} in the
 * workflow URLs), each with signing_order, role (SIGNER, REVIEWER, EDITOR, CARBON_COPY, INPERSON_HOST), process_status
 * (UN_PROCESSED, shown as IN_PROGRESS while it is their turn, then SIGNED, REVIEWED, EDITED, DECLINED or CARBON_COPIED),
 * permissions and security access. Its Docs
 * keep id, name, the PDF bytes, page count (PDFBox), order, certify policy and their Fields. A Field is one placed
 * field: kind = its list key in GET .../fields/0 (text, checkbox, radio, dropdown, listbox, initials, hand_signature,
 * digital_signature, electronic_signature, in_person_signature), page, box, the signer order (0 = anyone), the rest of
 * its JSON in settings, value, process_status and, once signed, its verification. folder() gives the status a viewer
 * sees (PENDING when it is their turn, SIGNED / REVIEWED / EDITED after it); details() is GET .../workflow.
 * settle() moves a shared package on after a recipient acted; changed() stamps a change and notifies. Per account
 * (Owner): contacts, groups, templates, library documents, notifications and settings (photo, delegate, signature,
 * initials, design: SettingsApi).
 */
final class Packages {
    static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);

    static final class Pkg {
        String id, owner, name, status = "DRAFT", workflowType = "SERIAL", workflowMode = "ME_AND_OTHERS", message = "";
        boolean continueOnDecline, archived;
        long created = System.currentTimeMillis(), modified = created;
        /** Who has opened it since its last change (the "unread" dot in the lists). */
        final Set<String> seen = new HashSet<>();
        final List<Recipient> recipients = new ArrayList<>();
        final List<Doc> documents = new ArrayList<>();
        /** Free slots for other areas (signing sessions, codes ...). */
        final Map<String, Object> extra = new HashMap<>();
    }

    static final class Recipient {
        int order, signingOrder;
        String type = "user", userEmail, userName, groupName, placeholder, role = "SIGNER", processStatus = "UN_PROCESSED",
                delegator, userNationalId;
        List<String> groupMembers = new ArrayList<>();
        boolean emailNotification = true, addAttachment, addText, changeRecipients, download = true, print = true, legalNotice;
        String legalNoticeName;
        /** Security access: password and/or SMS code to open; a date range or a number of days after sharing. */
        boolean authEnabled, passwordOn, smsOn, durationOn, byDate, byDays;
        String password, mobileNumber, start, end, days;

        boolean is(String email) {
            return email.equalsIgnoreCase(userEmail) || groupMembers.stream().anyMatch(m -> m.toLowerCase(Locale.ROOT).endsWith(":" + email.toLowerCase(Locale.ROOT)));
        }
    }

    static final class Doc {
        String id, name, permission = "";
        Template template;
        byte[] bytes;
        int pages, order;
        boolean certify, formLocked;
        final List<Field> fields = new ArrayList<>();
    }

    static final class Field {
        String name, kind, value, processStatus = "UN_PROCESSED", processedBy, processedOn;
        int page = 1, order;
        float x, y, width, height;
        JsonObject settings = new JsonObject();
        Object verification;
    }

    /** Per-account data that is not a package. */
    static final class Owner {
        final List<Map<String, Object>> contacts = new ArrayList<>(), notifications = new ArrayList<>();
        final List<Group> groups = new ArrayList<>();
        final List<Template> templates = new ArrayList<>();
        final List<Library> library = new ArrayList<>();
        final Map<String, Object> settings = new LinkedHashMap<>();
    }

    record Group(String name, List<Map<String, Object>> members) {}

    record Template(String id, String name, boolean readOnly, List<Recipient> recipients) {}

    record Library(String id, String name, String template, byte[] bytes, int pages) {}

    final Map<String, Pkg> byId = new LinkedHashMap<>();
    final Map<String, Owner> owners = new HashMap<>();
    private int next = 1000;

    /** The demo account's address book: three contacts, a group, a template and a two-page library document using it. */
    Packages() {
        Owner demo = owner(Store.DEMO_EMAIL);
        for (String n : new String[]{"Alice Archer", "Bob Baker", "Carol Carter"})
            demo.contacts.add(map("user_email", n.substring(0, n.indexOf(' ')).toLowerCase(Locale.ROOT) + "@example.com",
                    "user_name", n, "user_national_id", null));
        demo.groups.add(new Group("Finance team", List.of(demo.contacts.get(0), demo.contacts.get(1))));
        Recipient manager = new Recipient(), alice = new Recipient();
        manager.type = "placeholder";
        manager.placeholder = "Manager";
        manager.role = "REVIEWER";
        manager.order = manager.signingOrder = 1;
        alice.userEmail = "alice@example.com";
        alice.userName = "Alice Archer";
        alice.order = alice.signingOrder = 2;
        demo.templates.add(new Template(id(), "Two-step approval", false, List.of(manager, alice)));
        byte[] pdf = text(List.of(List.of("SERVICE AGREEMENT", "", "1. The provider delivers the services described in annex A."),
                List.of("2. Either party may end this agreement with 30 days' notice.", "", "Signed for both parties:")));
        demo.library.add(new Library(id(), "Service agreement.pdf", "Two-step approval", pdf, pages(pdf)));
    }

    /** A PDF of A4 pages, one list of lines each, set in 10 pt Courier (plain-text uploads, the seeded library document). */
    static byte[] text(List<List<String>> pages) {
        try (PDDocument d = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (List<String> lines : pages) {
                PDPage page = new PDPage(PDRectangle.A4);
                d.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(d, page)) {
                    cs.beginText();
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.COURIER), 10);
                    cs.setLeading(12);
                    cs.newLineAtOffset(50, 790);
                    for (String line : lines) {
                        cs.showText(line);
                        cs.newLine();
                    }
                    cs.endText();
                }
            }
            d.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    String id() {
        return String.valueOf(++next);
    }

    Owner owner(String email) {
        return owners.computeIfAbsent(email.toLowerCase(Locale.ROOT), k -> new Owner());
    }

    static int pages(byte[] pdf) {
        try (PDDocument d = Loader.loadPDF(pdf)) {
            return d.getNumberOfPages();
        } catch (IOException e) {
            throw new Call.Fail(400, "invalid_document", "The file is not a readable PDF document.");
        }
    }

    /** A package the user owns or is a recipient of (404 otherwise). */
    Pkg get(String id, Store.Account a) {
        Pkg p = byId.get(id);
        if (p == null || !(p.owner.equalsIgnoreCase(a.userEmail) || !p.status.equals("DRAFT") && p.recipients.stream().anyMatch(r -> r.is(a.userEmail))))
            throw new Call.Fail(404, "unknown_package", "No such package.");
        return p;
    }

    /** A package the user owns (403 for a recipient). */
    Pkg own(String id, Store.Account a) {
        Pkg p = get(id, a);
        if (!p.owner.equalsIgnoreCase(a.userEmail)) throw new Call.Fail(403, "not_owner", "Only the package owner can do this.");
        return p;
    }

    /** A draft the user owns: documents and the workflow change only before sharing. */
    Pkg draft(String id, Store.Account a) {
        Pkg p = own(id, a);
        if (!p.status.equals("DRAFT")) throw new Call.Fail(400, "not_draft", "The package was already shared.");
        return p;
    }

    static Doc doc(Pkg p, String id) {
        return p.documents.stream().filter(d -> d.id.equals(id)).findFirst()
                .orElseThrow(() -> new Call.Fail(404, "unknown_document", "No such document in this package."));
    }

    static Recipient recipient(Pkg p, String order) {
        return p.recipients.stream().filter(r -> String.valueOf(r.order).equals(order)).findFirst()
                .orElseThrow(() -> new Call.Fail(404, "unknown_recipient", "No recipient with this order."));
    }

    /** The signing order whose turn it is (lowest unprocessed; for PARALLEL / INDIVIDUAL all share it), or 0. */
    static int current(Pkg p) {
        return p.recipients.stream().filter(r -> r.processStatus.equals("UN_PROCESSED") && !r.role.equals("CARBON_COPY"))
                .mapToInt(r -> p.workflowType.equals("SERIAL") || p.workflowType.equals("CUSTOM") ? r.signingOrder : 0).min().orElse(-1);
    }

    /** The status this user sees in the lists (package_status). */
    static String folder(Pkg p, String email) {
        if (p.archived) return "ARCHIVED";
        if (!p.status.equals("INPROGRESS")) return p.status;
        int now = current(p);
        for (Recipient r : p.recipients)
            if (r.is(email) && !r.role.equals("CARBON_COPY")) {
                if (r.processStatus.equals("UN_PROCESSED") && (now == 0 || r.signingOrder == now)) return "PENDING";
                if (!r.processStatus.equals("UN_PROCESSED") && !p.owner.equalsIgnoreCase(email))
                    return switch (r.processStatus) {
                        case "REVIEWED" -> "REVIEWED";
                        case "EDITED" -> "EDITED";
                        case "DECLINED" -> "DECLINED";
                        default -> "SIGNED";
                    };
            }
        return "INPROGRESS";
    }

    /**
     * After a recipient acted: DECLINED when one declined (unless the workflow continues on decline), COMPLETED when
     * no signer, reviewer or editor is left (carbon copies become CARBON_COPIED); tells everyone.
     */
    void settle(Pkg p, Store.Account by) {
        if (p.recipients.stream().anyMatch(r -> r.processStatus.equals("DECLINED")) && !p.continueOnDecline) p.status = "DECLINED";
        else if (current(p) < 0) {
            p.status = "COMPLETED";
            p.recipients.stream().filter(r -> r.role.equals("CARBON_COPY")).forEach(r -> r.processStatus = "CARBON_COPIED");
        }
        changed(p, by, p.status.equals("INPROGRESS") ? "Package updated" : "Package " + p.status.toLowerCase(Locale.ROOT));
    }

    /** Marks a change and tells the people involved (except the one who made it). */
    void changed(Pkg p, Store.Account by, String activity) {
        p.modified = System.currentTimeMillis();
        p.seen.clear();
        p.seen.add(by.userEmail.toLowerCase(Locale.ROOT));
        List<String> to = new ArrayList<>(List.of(p.owner));
        if (!p.status.equals("DRAFT")) for (Recipient r : p.recipients) {
            if (r.userEmail != null) to.add(r.userEmail);
            r.groupMembers.forEach(m -> to.add(m.substring(m.lastIndexOf(':') + 1)));
        }
        to.stream().map(e -> e.toLowerCase(Locale.ROOT)).distinct().filter(e -> !e.equalsIgnoreCase(by.userEmail))
                .forEach(e -> owner(e).notifications.add(0, map("activity_label", activity, "date_time",
                        OffsetDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx")), "information",
                        map("value_label", p.name), "module", "Document", "sender_name", by.userName, "type", "info",
                        "unread", true, "package_id", p.id)));
    }

    /** One item of GET /v3/packages/{status}/{page}/{size}. */
    Map<String, Object> row(Pkg p, Store s, String email) {
        int now = current(p);
        Recipient next = p.recipients.stream().filter(r -> r.processStatus.equals("UN_PROCESSED") && !r.role.equals("CARBON_COPY")
                        && (now == 0 || r.signingOrder == now))
                .findFirst().orElse(null);
        Store.Account o = s.account(p.owner);
        return map("package_id", p.id, "package_name", p.name, "package_status", folder(p, email), "owner_name",
                o == null ? p.owner : o.userName, "next_signer", next == null || !p.status.equals("INPROGRESS") ? "" : name(next),
                "modified_on", DATE.format(new Date(p.modified)), "unread", !p.seen.contains(email.toLowerCase(Locale.ROOT)));
    }

    static Map<String, Object> doc(Doc d) {
        return map("document_id", d.id, "document_name", d.name, "document_order", String.valueOf(d.order), "document_pages", d.pages,
                "template", d.template == null ? null : map("template_id", d.template.id(), "template_name", d.template.name(),
                        "read_only", d.template.readOnly()),
                "certify", map("enabled", d.certify, "permission", d.permission, "allowed_permissions", CERTIFY), "form_locked", d.formLocked);
    }

    static String name(Recipient r) {
        return r.type.equals("group") ? r.groupName : r.type.equals("placeholder") ? r.placeholder : r.userName;
    }

    /** GET /v3/packages/{id}/workflow: GetWorkflowDetailsResponse. */
    Map<String, Object> details(Pkg p, Store s, String email) {
        Store.Account o = s.account(p.owner);
        List<Object> docs = new ArrayList<>(), users = new ArrayList<>();
        for (Doc d : p.documents) docs.add(doc(d));
        int now = current(p);
        for (Recipient r : p.recipients) {
            boolean turn = p.status.equals("INPROGRESS") && r.processStatus.equals("UN_PROCESSED") && !r.role.equals("CARBON_COPY")
                    && (now == 0 || r.signingOrder == now);
            List<Map<String, Object>> notices = NOTICES.entrySet().stream()
                    .map(e -> map("legal_notice_name", e.getKey(), "legal_notice_html", e.getValue())).toList();
            users.add(map("order", r.order, "signing_order", r.signingOrder, "user_email", r.userEmail, "user_name", r.userName,
                    "user_type", r.type, "group_name", r.groupName, "group_members", r.groupMembers, "placeholder", r.placeholder,
                    "role", r.role, "process_status", turn ? "IN_PROGRESS" : r.processStatus, "delegator", r.delegator, "user_national_id", r.userNationalId,
                    "email_notification", r.emailNotification,
                    "permission", map("add_attachment", r.addAttachment, "add_text", r.addText, "change_recipients", r.changeRecipients,
                            "download", r.download, "print", r.print, "legal_notice", map("enabled", r.legalNotice,
                                    "allowed_notices", notices, "default_notice", notices.stream()
                                    .filter(n -> n.get("legal_notice_name").equals(r.legalNoticeName)).findFirst().orElse(notices.get(0)))),
                    "authentications", map("authentication", map("enabled", r.authEnabled, "password", map("enabled", r.passwordOn),
                                    "sms_otp", map("enabled", r.smsOn, "mobile_number", r.mobileNumber, "otp_length", Store.SMS_LENGTH,
                                            "retry_duration", Store.SMS_RETRY_SECONDS)),
                            "access_duration", map("enabled", r.durationOn,
                                    "duration_by_date", map("enabled", r.byDate, "duration", map("start_date_time", r.start, "end_date_time", r.end)),
                                    "duration_by_days", map("enabled", r.byDays, "duration", map("total_days", r.days))))));
        }
        return map("package_id", p.id, "package_name", p.name, "package_owner", p.owner, "owner_name", o == null ? p.owner : o.userName,
                "package_status", folder(p, email), "workflow", map("workflow_type", p.workflowType, "workflow_mode", p.workflowMode,
                        "workflow_status", p.status, "continue_on_decline", p.continueOnDecline, "message", p.message),
                "documents", docs, "users", users);
    }

    /** The legal notices a recipient can be shown before signing: name and HTML. */
    static final Map<String, String> NOTICES = new LinkedHashMap<>();

    static {
        NOTICES.put("Electronic signature consent", "<p>By signing you agree to sign this document electronically.</p>");
        NOTICES.put("Confidentiality notice", "<p>This document is confidential; do not share it with others.</p>");
    }
    static final List<String> CERTIFY = List.of("NO_CHANGES_ALLOWED", "FORM_FILLING_ALLOWED", "FORM_FILLING_WITH_ANNOTATIONS_ALLOWED");

    /** The x-search-text header (Base64 of the text), lower-cased, or null. */
    static String search(Call c) {
        String h = c.header("x-search-text");
        return h == null || h.isBlank() ? null : new String(Base64.getMimeDecoder().decode(h), UTF_8).trim().toLowerCase(Locale.ROOT);
    }

    /** One page (1-based) of rows; x-total-records tells the total. */
    static <T> List<T> page(Call c, List<T> all, String page, String size) {
        int p = Integer.parseInt(page), n = Integer.parseInt(size);
        if (p < 1 || n < 1) throw new Call.Fail(400, "invalid_request", "Page and page size start at 1.");
        c.putHeader("x-total-records", String.valueOf(all.size()));
        return all.subList(Math.min(all.size(), (p - 1) * n), (int) Math.min(all.size(), (long) p * n));
    }
}
