/*
 * Stands in for the Dropbox API v2 servers (api.dropboxapi.com, content.dropboxapi.com) that the
 * app reaches through dropbox-core-sdk: an HttpRequestor answering files/list_folder and
 * files/download, in the servers' JSON, from the folder on this machine named by the system
 * property "dropbox.dir" (DropBoxClientHolder takes it when that property is set). Paths are
 * matched ignoring case, as Dropbox does. The sign-in that gives the token: com.dropbox.core.android.Auth.
 */
package com.dropbox.core.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class LocalDropboxRequestor extends HttpRequestor {
    private final File root;

    public LocalDropboxRequestor(String dir) {
        root = new File(dir);
    }

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        // Every GET fails with FileNotFoundException; the API calls this class answers come only
        // through startPost and finish.
        throw new FileNotFoundException(url);
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) {
        return startPost(url, headers);
    }

    @Override
    public Uploader startPost(final String url, final Iterable<Header> headers) {
        return new Uploader() {
            private final ByteArrayOutputStream body = new ByteArrayOutputStream();

            @Override
            public OutputStream getBody() {
                return body;
            }

            @Override
            public void close() {
            }

            @Override
            public void abort() {
            }

            @Override
            public Response finish() throws IOException {
                return answer(new URL(url).getPath(), headers, body.toString("UTF-8"));
            }
        };
    }

    private Response answer(String endpoint, Iterable<Header> headers, String body) throws IOException {
        Map<String, List<String>> responseHeaders = new HashMap<>();
        if (endpoint.equals("/2/files/list_folder")) {
            File folder = resolve(JsonParser.parseString(body).getAsJsonObject().get("path").getAsString());
            JsonArray entries = new JsonArray();
            for (File file : folder.listFiles()) {
                entries.add(metadata(file));
            }
            JsonObject result = new JsonObject();
            result.add("entries", entries);
            result.addProperty("cursor", "local");
            // The whole folder comes back in one reply with a fixed cursor, unlike Dropbox, which
            // can split a long listing over several pages.
            result.addProperty("has_more", false);
            responseHeaders.put("Content-Type", Collections.singletonList("application/json"));
            return new Response(200, new ByteArrayInputStream(result.toString().getBytes("UTF-8")), responseHeaders);
        }
        if (endpoint.equals("/2/files/download")) {
            String arg = null;
            for (Header header : headers) {
                if (header.getKey().equalsIgnoreCase("Dropbox-API-Arg")) {
                    arg = header.getValue();
                }
            }
            File file = resolve(JsonParser.parseString(arg).getAsJsonObject().get("path").getAsString());
            responseHeaders.put("dropbox-api-result", Collections.singletonList(metadata(file).toString()));
            responseHeaders.put("Content-Type", Collections.singletonList("application/octet-stream"));
            return new Response(200, new FileInputStream(file), responseHeaders);
        }
        // Any other endpoint fails with FileNotFoundException instead of a Dropbox API reply.
        throw new FileNotFoundException(endpoint);
    }

    /** "" is the root; each segment of "/a/b" is matched ignoring case. */
    private File resolve(String path) throws FileNotFoundException {
        File file = root;
        for (String name : path.split("/")) {
            if (!name.isEmpty()) {
                File parent = file;
                file = null;
                for (File child : parent.listFiles()) {
                    file = child.getName().equalsIgnoreCase(name) ? child : file;
                }
                if (file == null) {
                    // A missing path throws FileNotFoundException, unlike Dropbox, which answers
                    // with an HTTP 409 error for a path that is not found.
                    throw new FileNotFoundException(path);
                }
            }
        }
        return file;
    }

    private JsonObject metadata(File file) {
        String path = file.getAbsolutePath().substring(root.getAbsolutePath().length()).replace(File.separatorChar, '/');
        JsonObject entry = new JsonObject();
        entry.addProperty(".tag", file.isDirectory() ? "folder" : "file");
        entry.addProperty("name", file.getName());
        // The id, and the rev below, are built from the path and the modification time, not the
        // opaque values Dropbox gives.
        entry.addProperty("id", "id:" + path);
        entry.addProperty("path_lower", path.toLowerCase(Locale.ROOT));
        entry.addProperty("path_display", path);
        if (file.isFile()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String modified = format.format(new Date(file.lastModified()));
            entry.addProperty("client_modified", modified);
            entry.addProperty("server_modified", modified);
            entry.addProperty("rev", String.format("%016x", file.lastModified()));
            entry.addProperty("size", file.length());
        }
        return entry;
    }
}
