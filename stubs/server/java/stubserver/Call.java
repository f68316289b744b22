// Replacement for the app's backend server (a stand-in written from the app's own request classes): one request and its answer.
package stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import static java.nio.charset.StandardCharsets.UTF_8;

final class Call {
    /** JSON of the store's classes uses snake_case names, like the app's API (user_email, mobile_number ...). */
    static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).disableHtmlEscaping().create();

    /** Ends a request with {"error", "error_description", "message"}: the keys the app's Response reads. */
    static final class Fail extends RuntimeException {
        final int status;
        final String error;

        Fail(int status, String error, String text) {
            super(text);
            this.status = status;
            this.error = error;
        }
    }

    final HttpExchange x;
    Matcher params;
    int status;
    private String body;
    private JsonObject json;

    Call(HttpExchange x) {
        this.x = x;
    }

    String body() {
        try {
            if (body == null) body = new String(x.getRequestBody().readAllBytes(), UTF_8);
            return body;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    String header(String name) {
        return x.getRequestHeaders().getFirst(name);
    }

    /** The bearer token, or null ("Bearer " with nothing or "null" after it counts as none). */
    String bearer() {
        String h = header("Authorization");
        String t = h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : "";
        return t.isEmpty() || t.equals("null") ? null : t;
    }

    /** The x-otp code without dashes or spaces, or null when blank. */
    String otp() {
        String h = header("x-otp") == null ? "" : header("x-otp").replaceAll("[-\\s]", "");
        return h.isEmpty() ? null : h;
    }

    String param(int group) {
        return params.group(group);
    }

    /** A query parameter; a '+' stays a '+' (GET /_test/codes?to=+15550100). */
    String query(String key) {
        String raw = x.getRequestURI().getRawQuery();
        return decode(raw == null ? null : raw.replace("+", "%2B")).get(key);
    }

    /** An application/x-www-form-urlencoded body. */
    Map<String, String> form() {
        return decode(body());
    }

    private static Map<String, String> decode(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8));
        }
        return m;
    }

    /** The JSON object body ({} when empty, as the app posts "" in places). */
    JsonObject json() {
        if (json == null) try {
            json = body().isBlank() ? new JsonObject() : JsonParser.parseString(body()).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new Fail(400, "invalid_request", "The request body is not a JSON object.");
        }
        return json;
    }

    String str(String key) {
        JsonElement e = json().get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    boolean bool(String key) {
        JsonElement e = json().get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    void reply(int status, Object body) {
        send(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(UTF_8));
    }

    void send(int status, String type, byte[] bytes) {
        try {
            this.status = status;
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            x.getResponseBody().write(bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static final Object[] RAW = new Object[3];

    static {
        try {
            Class<?> u = Class.forName("sun.misc.Unsafe");
            Field f = u.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            RAW[0] = f.get(null);
            RAW[1] = u.getMethod("objectFieldOffset", Field.class).invoke(RAW[0], Headers.class.getDeclaredField("map"));
            RAW[2] = u.getMethod("getObject", Object.class, long.class);
        } catch (ReflectiveOperationException | RuntimeException e) {
            RAW[0] = null;
        }
    }

    /**
     * Adds a response header under exactly this name. Headers.set would send "X-otp", but the app looks
     * x-otp, x-mobile-number, x-total-records ... up case-sensitively, so the name goes into the header map as
     * written (falling back to set when that map cannot be reached).
     */
    @SuppressWarnings("unchecked")
    void putHeader(String name, String value) {
        try {
            if (RAW[0] == null) throw new IllegalStateException();
            ((Map<String, List<String>>) ((Method) RAW[2]).invoke(RAW[0], x.getResponseHeaders(), RAW[1])).put(name, List.of(value));
        } catch (ReflectiveOperationException | RuntimeException e) {
            x.getResponseHeaders().set(name, value);
        }
    }

    /** An ordered JSON object from key, value, key, value ... */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
