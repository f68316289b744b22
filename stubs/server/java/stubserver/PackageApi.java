// Replacement for the app's backend server (a stand-in written from the app's own request classes): packages, documents, statistics, notifications.
package stubserver;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.Call.map;

final class PackageApi {
    private static final List<String> MODES = List.of("ONLY_ME", "ME_AND_OTHERS", "ONLY_OTHERS"),
            TYPES = List.of("SERIAL", "PARALLEL", "INDIVIDUAL", "CUSTOM");
    private final Store s;
    private final Packages P;

    PackageApi(Store s) {
        this.s = s;
        this.P = s.packages;
    }

    void routes(ReplacementServer r) {
        r.route("GET", "/v3/packages/{status}/(\\d+)/(\\d+)", this::list);
        r.route("POST", "/v3/packages", this::create);
        r.route("DELETE", "/v3/packages/{id}", this::delete);
        r.route("GET", "/v3/packages/{id}/workflow", this::details);
        r.route("PUT", "/v3/packages/{id}/workflow", this::update);
        r.route("POST", "/v3/packages/{id}/workflow", this::share);
        r.route("GET", "/v3/packages/{id}/documents", c -> c.reply(200, P.get(c.param(1), me(c)).documents.stream().map(Packages::doc).toList()));
        r.route("POST", "/v3/packages/{id}/documents", this::upload);
        r.route("POST", "/v3/packages/{id}/documents/library", this::library);
        r.route("PUT", "/v3/packages/{id}/documents/{did}/rename", this::rename);
        r.route("PUT", "/v3/packages/{id}/documents/{did}/reorder", this::reorder);
        r.route("DELETE", "/v3/packages/{id}/documents/{did}", this::deleteDocument);
        r.route("GET", "/v3/packages/{id}/documents/{did}/certify", this::certifyPolicy);
        r.route("PUT", "/v3/packages/{id}/documents/{did}/certify", this::certify);
        r.route("GET", "/v3/account/statistics/documents", this::statistics);
        r.route("GET", "/v3/account/notifications/(\\d+)/(\\d+)", this::notifications);
        r.route("PUT", "/v3/account/notifications", this::readNotifications);
        r.route("POST", "/_test/packages", this::testPackage);
    }

    private Store.Account me(Call c) {
        return s.user(c.bearer(), Store.ACCESS);
    }

    private static String required(Call c, String key, String what) {
        String v = c.str(key);
        if (v == null || v.isBlank()) throw new Call.Fail(400, "invalid_request", what + " is required.");
        return v.trim();
    }

    /**
     * GET /v3/packages/{STATUS}/{page}/{size} (x-folder: ARCHIVE, x-search-text: Base64 package or document name): the user's packages
     * whose folder status (Packages.folder) is STATUS, or ALL; newest change first.
     */
    void list(Call c) {
        Store.Account a = me(c);
        String want = c.param(1).toUpperCase(Locale.ROOT).replaceAll("[ _]", ""), q = Packages.search(c);
        boolean archive = want.equals("ARCHIVED") || "ARCHIVE".equalsIgnoreCase(c.header("x-folder"));
        List<Map<String, Object>> rows = P.byId.values().stream()
                .filter(p -> p.owner.equalsIgnoreCase(a.userEmail) || !p.status.equals("DRAFT") && p.recipients.stream().anyMatch(r -> r.is(a.userEmail)))
                .filter(p -> p.archived == archive && (archive || want.equals("ALL") || Packages.folder(p, a.userEmail).equals(want)))
                .filter(p -> q == null || p.name.toLowerCase(Locale.ROOT).contains(q)
                        || p.documents.stream().anyMatch(d -> d.name.toLowerCase(Locale.ROOT).contains(q)))
                .sorted(Comparator.comparingLong((Packages.Pkg p) -> p.modified).reversed()).map(p -> P.row(p, s, a.userEmail)).toList();
        c.reply(200, Packages.page(c, rows, c.param(2), c.param(3)));
    }

    /** POST /v3/packages {"package_name", "workflow_mode"}: 201 {package_id}; with ONLY_ME / ME_AND_OTHERS the owner is the first signer. */
    void create(Call c) {
        Store.Account a = me(c);
        String mode = c.str("workflow_mode") == null ? "ME_AND_OTHERS" : c.str("workflow_mode");
        if (!MODES.contains(mode)) throw new Call.Fail(400, "invalid_request", "workflow_mode must be one of " + MODES + ".");
        Packages.Pkg p = new Packages.Pkg();
        p.id = P.id();
        p.owner = a.userEmail;
        p.name = c.str("package_name") == null ? "" : c.str("package_name").trim();
        p.workflowMode = mode;
        p.seen.add(a.userEmail.toLowerCase(Locale.ROOT));
        if (!mode.equals("ONLY_OTHERS")) {
            Packages.Recipient me = new Packages.Recipient();
            me.order = me.signingOrder = 1;
            me.userEmail = a.userEmail;
            me.userName = a.userName;
            p.recipients.add(me);
        }
        P.byId.put(p.id, p);
        c.reply(201, map("package_id", p.id));
    }

    /** DELETE /v3/packages/{id}: the owner's only; recipients of a shared package are told. */
    void delete(Call c) {
        Store.Account a = me(c);
        Packages.Pkg p = P.own(c.param(1), a);
        P.changed(p, a, "Package deleted");
        P.byId.remove(p.id);
        c.reply(200, map("message", "The package was deleted."));
    }

    /** GET /v3/packages/{id}/workflow: GetWorkflowDetailsResponse; the package counts as read. */
    void details(Call c) {
        Store.Account a = me(c);
        Packages.Pkg p = P.get(c.param(1), a);
        p.seen.add(a.userEmail.toLowerCase(Locale.ROOT));
        c.reply(200, P.details(p, s, a.userEmail));
    }

    /** PUT /v3/packages/{id}/workflow/ {"message"} or {"workflow_type", "continue_on_decline"} (the type only in drafts). */
    void update(Call c) {
        Store.Account a = me(c);
        Packages.Pkg p = P.own(c.param(1), a);
        if (c.json().has("message")) p.message = c.str("message") == null ? "" : c.str("message");
        if (c.json().has("workflow_type")) {
            String type = String.valueOf(c.str("workflow_type")).toUpperCase(Locale.ROOT);
            if (!TYPES.contains(type)) throw new Call.Fail(400, "invalid_request", "workflow_type must be one of " + TYPES + ".");
            p = P.draft(p.id, a);
            p.workflowType = type;
            p.continueOnDecline = c.bool("continue_on_decline");
            RecipientApi.renumber(p);
        }
        P.changed(p, a, "Workflow updated");
        c.reply(200, map("message", "The workflow was updated."));
    }

    /** POST /v3/packages/{id}/workflow "": shares a draft (documents and named recipients needed); array of the shared documents. */
    void share(Call c) {
        Store.Account a = me(c);
        Packages.Pkg p = P.draft(c.param(1), a);
        if (p.documents.isEmpty()) throw new Call.Fail(400, "no_documents", "Add a document before sharing the package.");
        if (p.recipients.isEmpty()) throw new Call.Fail(400, "no_recipients", "Add a recipient before sharing the package.");
        for (Packages.Recipient r : p.recipients)
            if (r.type.equals("placeholder"))
                throw new Call.Fail(400, "placeholder_left", "Replace the placeholder \"" + r.placeholder + "\" with a recipient first.");
        p.status = "INPROGRESS";
        p.recipients.forEach(r -> r.processStatus = "UN_PROCESSED");
        P.changed(p, a, "Package shared with you");
        c.reply(200, p.documents.stream().map(d -> map("document_id", d.id, "document_name", d.name)).toList());
    }

    private static final List<String> TEXT = List.of("txt", "csv", "tsv");

    /** The upload as a PDF: PDFs as they are, images on a page of their size, plain text set in Courier; other formats 415. */
    static byte[] pdf(String name, byte[] raw) throws IOException {
        if (raw.length > 4 && new String(raw, 0, 5, UTF_8).equals("%PDF-")) return raw;
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        BufferedImage image = TEXT.contains(ext) ? null : ImageIO.read(new ByteArrayInputStream(raw));
        if (image == null && !TEXT.contains(ext))
            throw new Call.Fail(415, "unsupported_format", "This server converts only PDF, image and plain-text files.");
        if (image == null) {
            List<String> lines = List.of(new String(raw, UTF_8).replaceAll("[^\\x20-\\x7e\\r\\n\\t]", "?").replace("\t", "    ").split("\r?\n"));
            List<List<String>> pages = new ArrayList<>();
            for (int i = 0; i < lines.size(); i += 60) pages.add(lines.subList(i, Math.min(lines.size(), i + 60)));
            return Packages.text(pages);
        }
        try (PDDocument d = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage(new PDRectangle(image.getWidth() * 0.75f, image.getHeight() * 0.75f));
            d.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(d, page)) {
                cs.drawImage(LosslessFactory.createFromImage(d, image), 0, 0, page.getMediaBox().getWidth(), page.getMediaBox().getHeight());
            }
            d.save(out);
            return out.toByteArray();
        }
    }

    private Packages.Doc add(Packages.Pkg p, Store.Account a, String name, byte[] pdf) {
        Packages.Doc d = new Packages.Doc();
        d.id = P.id();
        d.name = name;
        d.bytes = pdf;
        d.pages = Packages.pages(pdf);
        d.order = p.documents.size() + 1;
        p.documents.add(d);
        if (p.name.isEmpty()) p.name = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        P.changed(p, a, "Document added");
        return d;
    }

    /** POST /v3/packages/{id}/documents, raw bytes, x-file-name (URL-encoded): 201 {document_id, document_name, document_pages}. */
    void upload(Call c) throws IOException {
        Store.Account a = me(c);
        Packages.Pkg p = P.draft(c.param(1), a);
        byte[] raw = c.x.getRequestBody().readAllBytes();
        String name = c.header("x-file-name") == null ? "Document.pdf" : URLDecoder.decode(c.header("x-file-name"), UTF_8).trim();
        if (raw.length == 0) throw new Call.Fail(400, "empty_file", "The file is empty.");
        Packages.Doc d = add(p, a, name.isEmpty() ? "Document.pdf" : name, pdf(name, raw));
        c.reply(201, map("document_id", d.id, "document_name", d.name, "document_pages", d.pages));
    }

    /** POST /v3/packages/{id}/documents/library {"library_id"}: a copy of a library document (and its template's recipients). */
    void library(Call c) {
        Store.Account a = me(c);
        Packages.Pkg p = P.draft(c.param(1), a);
        String id = required(c, "library_id", "library_id");
        Packages.Library l = RecipientApi.libraryOf(s, a).stream().filter(x -> x.id().equals(id)).findFirst()
                .orElseThrow(() -> new Call.Fail(404, "unknown_document", "No such library document."));
        Packages.Doc d = add(p, a, l.name(), l.bytes().clone());
        if (l.template() != null && !l.template().isEmpty()) RecipientApi.apply(s, p, List.of(d), l.template(), a);
        c.reply(200, map("document_id", d.id, "document_name", d.name, "document_pages", d.pages));
    }

    /** PUT /v3/packages/{id}/documents/{did}/rename {"document_name"}. */
    void rename(Call c) {
        Store.Account a = me(c);
        Packages.Pkg p = P.draft(c.param(1), a);
        Packages.doc(p, c.param(2)).name = required(c, "document_name", "A document name");
        P.changed(p, a, "Document renamed");
        c.reply(200, map("message", "The document was renamed."));
    }

    /** PUT /v3/packages/{id}/documents/{did}/reorder {"order"}: moves it to that place (1 ... n). */
    void reorder(Call c) {
        Store.Account a = me(c);
        Packages.Pkg p = P.draft(c.param(1), a);
        Packages.Doc d = Packages.doc(p, c.param(2));
        int to = c.json().has("order") ? c.json().get("order").getAsInt() : 0;
        if (to < 1 || to > p.documents.size())
            throw new Call.Fail(400, "invalid_order", "The order must be between 1 and " + p.documents.size() + ".");
        p.documents.remove(d);
        p.documents.add(to - 1, d);
        for (int i = 0; i < p.documents.size(); i++) p.documents.get(i).order = i + 1;
        P.changed(p, a, "Documents reordered");
        c.reply(200, map("message", "The document order was changed."));
    }

    /** DELETE /v3/packages/{id}/documents/{did}: the rest keep contiguous orders. */
    void deleteDocument(Call c) {
        Store.Account a = me(c);
        Packages.Pkg p = P.draft(c.param(1), a);
        p.documents.remove(Packages.doc(p, c.param(2)));
        for (int i = 0; i < p.documents.size(); i++) p.documents.get(i).order = i + 1;
        P.changed(p, a, "Document removed");
        c.reply(200, map("message", "The document was removed."));
    }

    /** GET /v3/packages/{id}/documents/{did}/certify: {enabled, permission, allowed_permissions, lock_form}. */
    void certifyPolicy(Call c) {
        Packages.Doc d = Packages.doc(P.get(c.param(1), me(c)), c.param(2));
        c.reply(200, map("enabled", d.certify, "permission", d.permission, "allowed_permissions", Packages.CERTIFY, "lock_form", d.formLocked));
    }

    /** PUT /v3/packages/{id}/documents/{did}/certify {"enabled", "permission", "lock_form"}: a certified document needs a permission. */
    void certify(Call c) {
        Store.Account a = me(c);
        Packages.Pkg p = P.draft(c.param(1), a);
        Packages.Doc d = Packages.doc(p, c.param(2));
        String permission = c.str("permission") == null ? "" : c.str("permission");
        if (c.bool("enabled") && !Packages.CERTIFY.contains(permission))
            throw new Call.Fail(400, "invalid_permission", "Choose what may change after certifying: one of " + Packages.CERTIFY + ".");
        d.certify = c.bool("enabled");
        d.permission = d.certify ? permission : "";
        d.formLocked = c.bool("lock_form");
        P.changed(p, a, "Certification changed");
        c.reply(200, map("message", "The certification policy was saved."));
    }

    /** GET /v3/account/statistics/documents/: how many of the user's packages each folder holds. */
    void statistics(Call c) {
        Store.Account a = me(c);
        Map<String, Object> n = map("draft", 0, "pending", 0, "signed", 0, "completed", 0, "declined", 0, "shared", 0,
                "approved", 0, "archived", 0, "updated", 0);
        Map<String, String> keys = Map.of("INPROGRESS", "shared", "REVIEWED", "approved", "EDITED", "updated");
        for (Packages.Pkg p : P.byId.values())
            if (p.owner.equalsIgnoreCase(a.userEmail) || !p.status.equals("DRAFT") && p.recipients.stream().anyMatch(r -> r.is(a.userEmail))) {
                String f = Packages.folder(p, a.userEmail);
                n.merge(keys.getOrDefault(f, f.toLowerCase(Locale.ROOT)), 1, (x, y) -> (Integer) x + (Integer) y);
            }
        c.reply(200, n);
    }

    /** GET /v3/account/notifications/{size}/{page}: {"notifications": [...]} newest first + x-total-records, x-unread-records. */
    void notifications(Call c) {
        List<Map<String, Object>> all = new ArrayList<>(P.owner(me(c).userEmail).notifications);
        c.putHeader("x-unread-records", String.valueOf(all.stream().filter(m -> (Boolean) m.get("unread")).count()));
        c.reply(200, map("notifications", Packages.page(c, all, c.param(2), c.param(1))));
    }

    /** PUT /v3/account/notifications "": all of the user's notifications count as read. */
    void readNotifications(Call c) {
        P.owner(me(c).userEmail).notifications.forEach(m -> m.put("unread", false));
        c.reply(200, map("message", "All notifications are read."));
    }

    /**
     * POST /_test/packages {"owner", "package_name", "recipients": [e-mails, signing in this order], "status": DRAFT,
     * INPROGRESS, COMPLETED (all signed) or DECLINED (the first declined)}: a one-page package; the people involved are told.
     */
    void testPackage(Call c) {
        Store.Account a = s.account(c.str("owner"));
        if (a == null) throw new Call.Fail(400, "invalid_request", "owner must be an account.");
        Packages.Pkg p = new Packages.Pkg();
        p.id = P.id();
        p.owner = a.userEmail;
        p.name = required(c, "package_name", "package_name");
        add(p, a, p.name + ".pdf", Packages.text(List.of(List.of(p.name))));
        p.status = c.str("status") == null ? "DRAFT" : c.str("status");
        if (c.json().has("recipients")) for (var e : c.json().getAsJsonArray("recipients")) {
            Packages.Recipient r = new Packages.Recipient();
            r.order = r.signingOrder = p.recipients.size() + 1;
            r.userEmail = e.getAsString();
            r.userName = s.account(r.userEmail) == null ? r.userEmail : s.account(r.userEmail).userName;
            r.processStatus = p.status.equals("COMPLETED") ? "SIGNED" : p.status.equals("DECLINED") && r.order == 1 ? "DECLINED" : "UN_PROCESSED";
            p.recipients.add(r);
        }
        P.byId.put(p.id, p);
        P.changed(p, a, p.status.equals("INPROGRESS") ? "Package shared with you" : "Package " + p.status.toLowerCase(Locale.ROOT));
        c.reply(201, map("package_id", p.id));
    }
}
