// Replacement for the app's backend server (a stand-in written from the app's own request classes): document fields and page images.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static stubserver.Call.map;

final class FieldsApi {
    /** The {fieldType} path segments and GET .../fields/0 list keys, form fields first. */
    static final List<String> KINDS = List.of("text", "checkbox", "radio", "dropdown", "listbox", "initials", "hand_signature",
            "digital_signature", "electronic_signature", "in_person_signature");
    private static final Set<String> OWN_KEYS = Set.of("field_name", "dimensions", "page_no", "order", "value", "renamed_as");
    private final Store s;

    FieldsApi(Store s) {
        this.s = s;
    }

    void routes(ReplacementServer r) {
        String d = "/v3/packages/{id}/documents/{did}";
        r.route("GET", d + "/images/(\\d+)/(\\d+)x(\\d+)", this::image);
        r.route("GET", d + "/fields/0", this::list);
        r.route("PUT", d + "/fields/assign", this::assign);
        r.route("POST", d + "/fields/{type}", c -> save(c, true));
        r.route("PUT", d + "/fields/{type}", c -> save(c, false));
        r.route("DELETE", d + "/fields", this::delete);
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    static Packages.Field field(Packages.Doc d, String name) {
        return d.fields.stream().filter(f -> f.name.equals(name)).findFirst()
                .orElseThrow(() -> new Call.Fail(404, "unknown_field", "The document has no field " + name + "."));
    }

    /** GET .../images/{page}/{W}x{H}: the page rendered W pixels wide (H is ignored: the page keeps its shape); x-pdf-page gives its size. */
    void image(Call c) throws Exception {
        Store.Account a = s.user(c.bearer(), Store.ACCESS);
        Packages.Pkg p = s.packages.get(c.param(1), a);
        SigningApi.unlocked(s, p, a, c);
        int width = Integer.parseInt(c.param(4));
        if (width < 16 || width > 4000) throw new Call.Fail(400, "invalid_size", "The image width must be 16 to 4000 pixels.");
        float[] size = new float[2];
        byte[] png = Pages.render(p, Packages.doc(p, c.param(2)), Integer.parseInt(c.param(3)), width, size);
        c.putHeader("x-pdf-page", Call.GSON.toJson(map("width", size[0], "height", size[1])));
        c.send(200, "image/png", png);
    }

    /** GET .../fields/0 (x-base64: false): GetDocumentFieldsResponse, one list per kind. */
    void list(Call c) {
        Store.Account a = s.user(c.bearer(), Store.ACCESS);
        Packages.Pkg p = s.packages.get(c.param(1), a);
        SigningApi.unlocked(s, p, a, c);
        Packages.Doc d = Packages.doc(p, c.param(2));
        Map<String, List<Object>> lists = new LinkedHashMap<>();
        Map<Integer, float[]> sizes = new HashMap<>();
        KINDS.forEach(k -> lists.put(k, new ArrayList<>()));
        int tab = 0;
        for (Packages.Field f : d.fields) {
            float[] page = sizes.computeIfAbsent(f.page, n -> Pages.size(d, n));
            Map<String, Object> m = new LinkedHashMap<>();
            f.settings.entrySet().forEach(e -> m.put(e.getKey(), e.getValue()));
            m.putAll(map("field_name", f.name, "order", f.order, "page_no", f.page, "tab_order", ++tab, "display_order", tab,
                    "embedded", false, "dimensions", map("field", map("x", f.x, "y", f.y, "width", f.width, "height", f.height),
                            "page", map("width", page[0], "height", page[1]))));
            if (Pages.SIGNATURES.contains(f.kind)) {
                m.putAll(map("process_status", f.processStatus, "processed_by", f.processedBy,
                        "processed_on", f.processedOn, "type", f.kind.toUpperCase(), "verification", f.verification));
            } else {
                m.putAll(map("value", f.value, "checked", "true".equalsIgnoreCase(f.value), "visible", true));
                m.putIfAbsent("validation_rule", "OPTIONAL");
                // The app sends a text field's format (NAME, EMAIL, DATE ...) as its type.
                if (f.kind.equals("text")) m.putIfAbsent("format_type", m.get("type"));
            }
            lists.get(f.kind).add(m);
        }
        c.reply(200, lists);
    }

    /**
     * POST (201, add) / PUT (200, update) .../fields/{type}: the body is the app's Add*Request / Update*Request. Only the
     * owner of a draft places fields; the box must lie on the page, the order be 0 (anyone) or a recipient's.
     */
    void save(Call c, boolean add) {
        Store.Account a = s.user(c.bearer(), Store.ACCESS);
        Packages.Pkg p = s.packages.draft(c.param(1), a);
        Packages.Doc d = Packages.doc(p, c.param(2));
        String kind = c.param(3);
        if (!KINDS.contains(kind)) throw new Call.Fail(404, "unknown_field_type", "Unknown field type: " + kind);
        JsonObject j = c.json();
        Packages.Field f;
        if (add) {
            f = new Packages.Field();
            f.kind = kind;
            String base = Arrays.stream(kind.split("_")).map(w -> Character.toUpperCase(w.charAt(0)) + w.substring(1)).collect(Collectors.joining());
            int n = 1;
            while (names(d, base + n)) n++;
            f.name = base + n;
            if (!j.has("dimensions") || !j.has("page_no")) throw new Call.Fail(400, "invalid_request", "page_no and dimensions are required.");
        } else {
            f = field(d, c.str("field_name"));
            if (!f.kind.equals(kind)) throw new Call.Fail(400, "wrong_field_type", f.name + " is not a " + kind + " field.");
            if (!f.processStatus.equals("UN_PROCESSED")) throw new Call.Fail(409, "already_signed", f.name + " is already signed.");
        }
        int page = j.has("page_no") && j.get("page_no").getAsInt() > 0 ? j.get("page_no").getAsInt() : f.page;
        JsonObject box = j.has("dimensions") ? obj(j, "dimensions") : null;
        float x = box == null ? f.x : box.get("x").getAsFloat(), y = box == null ? f.y : box.get("y").getAsFloat(),
                w = box == null ? f.width : box.get("width").getAsFloat(), h = box == null ? f.height : box.get("height").getAsFloat();
        if (page > d.pages) throw new Call.Fail(400, "outside_page", "The document has only " + d.pages + " pages.");
        float[] size = Pages.size(d, page);
        if (w <= 0 || h <= 0 || x < 0 || y < 0 || x + w > size[0] + 0.5f || y + h > size[1] + 0.5f)
            throw new Call.Fail(400, "outside_page", "The field must lie on the page (" + size[0] + " x " + size[1] + ").");
        int order = j.has("order") ? j.get("order").getAsInt() : f.order;
        if (order != 0) Packages.recipient(p, String.valueOf(order));
        f.page = page;
        f.x = x;
        f.y = y;
        f.width = w;
        f.height = h;
        f.order = order;
        if (j.has("value") && !j.get("value").isJsonNull()) f.value = j.get("value").getAsString();
        if (j.has("renamed_as") && !j.get("renamed_as").isJsonNull()) f.settings.add("field_renamed_as", j.get("renamed_as"));
        j.entrySet().stream().filter(e -> !OWN_KEYS.contains(e.getKey())).forEach(e -> f.settings.add(e.getKey(), e.getValue()));
        if (add) d.fields.add(f);
        s.packages.changed(p, a, "Fields changed");
        c.reply(add ? 201 : 200, map("field_name", f.name));
    }

    private static boolean names(Packages.Doc d, String name) {
        return d.fields.stream().anyMatch(o -> o.name.equals(name));
    }

    /** PUT .../fields/assign [{"field_name", "order"}]: hands fields to other recipients (all or none). */
    void assign(Call c) {
        Store.Account a = s.user(c.bearer(), Store.ACCESS);
        Packages.Pkg p = s.packages.draft(c.param(1), a);
        Packages.Doc d = Packages.doc(p, c.param(2));
        JsonArray items;
        try {
            items = JsonParser.parseString(c.body()).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Call.Fail(400, "invalid_request", "The body must be a JSON array of {field_name, order}.");
        }
        Map<Packages.Field, Integer> to = new LinkedHashMap<>();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            int order = o.get("order").getAsInt();
            if (order != 0) Packages.recipient(p, String.valueOf(order));
            to.put(field(d, str(o, "field_name")), order);
        }
        to.forEach((f, order) -> f.order = order);
        s.packages.changed(p, a, "Fields assigned");
        c.reply(200, map());
    }

    /** DELETE .../fields {"field_name"}. */
    void delete(Call c) {
        Store.Account a = s.user(c.bearer(), Store.ACCESS);
        Packages.Pkg p = s.packages.draft(c.param(1), a);
        Packages.Doc d = Packages.doc(p, c.param(2));
        Packages.Field f = field(d, c.str("field_name"));
        d.fields.remove(f);
        p.extra.remove(Pages.key(d, f));
        s.packages.changed(p, a, "Fields changed");
        c.reply(200, map());
    }
}
