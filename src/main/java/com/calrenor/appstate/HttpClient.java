/*
 * Sends GET, POST, PUT and DELETE requests through HttpURLConnection, and also offers a bitmap
 * download, a raw-stream image fetch and a streamed file upload. Each reply becomes a Response
 * with a status code, a status message, a map holding the first value of each header, and a body.
 * Callers set headers for their thread once with setHeaders, and every request method except
 * downloadBitmap copies that thread's map onto its connection. An error status does not throw:
 * each method falls back from the input stream to the error stream, so callers must check the
 * status code themselves.
 */
package com.calrenor.appstate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.calrenor.common.AppContext;
import com.calrenor.common.AppPreferences;
import com.calrenor.common.progress.ProgressListener;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.common.util.Logger;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.responses.DocumentImageResponse;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Shared HttpURLConnection wrapper; headers passed to setHeaders apply to every later request on
 * the same thread, and each request and response is written to the log.
 */
public class HttpClient {
    private static HttpClient instance;

    private HttpClient() {
    }

    /**
     * Synchronized so that two threads making the first call at once still share a single
     * instance, and with it the one ThreadLocal of headers.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * Kept per thread: each request sets its headers and sends on its own thread, so requests
     * running at once don't send each other's headers.
     */
    private final ThreadLocal<HashMap<String, String>> threadHeaders = new ThreadLocal<>();

    /**
     * The map is kept by reference, so later changes by the caller reach later requests on this
     * thread; null sends no extra headers.
     */
    public void setHeaders(HashMap<String, String> headers) {
        threadHeaders.set(headers);
    }

    /**
     * Joins the lines without any separator, so a body of "a\nb" comes back as "ab". The reader
     * uses the platform default charset.
     */
    private String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        return sb.toString();
    }

    /**
     * Keeps only the first value of each header, one "name: value" line per header. The result is
     * used only for the log text.
     */
    public String headersToString(HttpURLConnection urlConnection) {
        String str = "";
        for (Map.Entry<String, List<String>> entry : urlConnection.getHeaderFields().entrySet()) {
            str = str + entry.getKey() + ": ";
            str = str + entry.getValue().get(0);
            str = str + "\n";
        }
        return str;
    }

    /**
     * Same as get2.
     */
    public Response get(String url) throws IOException {
        return get2(url);
    }

    /**
     * GET with this thread's headers; an error status still yields a Response carrying the status
     * and the error body.
     */
    public Response get2(String url) throws IOException {
        URL urlObject = new URL(url);
        HttpURLConnection connection;
        // Both branches open the connection the same way. The result is only used through
        // HttpURLConnection methods, so the HTTPS cast adds no behaviour here.
        if (BitmapUtils.isHttpUrl(url)) {
            connection = (HttpURLConnection) urlObject.openConnection();
        } else {
            connection = (HttpsURLConnection) urlObject.openConnection();
        }
        String requestHeaders = "";
        // Null when setHeaders was never called on this thread; then no extra headers are sent.
        HashMap<String, String> headers = threadHeaders.get();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                connection.setRequestProperty(key, value);
                // The Authorization header is still sent but left out of the logged header text.
                if (!key.equalsIgnoreCase("Authorization")) {
                    requestHeaders = requestHeaders + key + ": " + value + '\n';
                }
            }
        }
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(60000);
        BufferedInputStream inputStream;
        // getInputStream throws for error statuses, so the error stream is read instead. The
        // status and error body then reach the caller as a normal Response.
        try
        {
            inputStream = new BufferedInputStream(connection.getInputStream());
        }
        catch (Exception e)
        {
            inputStream = new BufferedInputStream(connection.getErrorStream());
        }

        // The body is read before the log entry is built. getResponseCode and getResponseMessage
        // then return the values already received.
        String responseBody = readStream(inputStream);
        String responseHeaders = headersToString(connection);
        Logger.beginEntry();
        Logger.logRequest(AppContext.getContext(), url + "\nGET\n" + requestHeaders + "\nStatus Code: " + connection.getResponseCode() + "\nResponseHeaders: " + responseHeaders + "\nResponse: " + responseBody);
        Response response = new Response();
        response.setResponse(responseBody);
        response.setStatusCode(connection.getResponseCode());
        response.setStatusMessage(connection.getResponseMessage());
        // Repeated headers keep only their first value, so a second Set-Cookie is lost from this
        // map.
        HashMap<String, String> receivedHeaders = new HashMap<>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            receivedHeaders.put(header.getKey(), header.getValue().get(0));
        }
        response.setResponseHeaders(receivedHeaders);
        return response;
    }

    /**
     * Never throws: any failure, including an OutOfMemoryError, yields null. It sends a bearer
     * token read from preferences and ignores this thread's headers. Its 180 s read timeout is
     * longer than the 60 s used by get2.
     */
    public Bitmap downloadBitmap(String str) {
        try {
            InputStream inputStream;
            HttpURLConnection httpsURLConnection = null;
            Bitmap bitmap = null;
            try {
                URL url = new URL(str);
                if (BitmapUtils.isHttpUrl(str)) {
                    httpsURLConnection = (HttpURLConnection) url.openConnection();
                } else {
                    httpsURLConnection = (HttpsURLConnection) url.openConnection();
                }
                httpsURLConnection.setRequestProperty("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
                Logger.logUrl(AppContext.getContext(), str);
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setConnectTimeout(60000);
                httpsURLConnection.setReadTimeout(180000);
                httpsURLConnection.connect();
            } catch (IOException e) {
                e.printStackTrace();
                // bitmap is still null here, so a failure to connect returns null.
                return bitmap;
            }
            try {
                inputStream = new BufferedInputStream(httpsURLConnection.getInputStream());
            } catch (Exception ignored) {
                // On an error status the error body is handed to the decoder, which gives null
                // unless that body is an image.
                inputStream = new BufferedInputStream(httpsURLConnection.getErrorStream());
            }
            // the stream must be read before the connection is closed
            bitmap = BitmapFactory.decodeStream(inputStream);
            httpsURLConnection.disconnect();
            return bitmap;
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike get2, it returns the unread response stream rather than a string. The caller must
     * read and close it, and the connection is left open for that read.
     */
    public DocumentImageResponse getDocumentImage(String url) throws IOException {
        URL urlObject = new URL(url);
        HttpURLConnection connection;
        if (BitmapUtils.isHttpUrl(url)) {
            connection = (HttpURLConnection) urlObject.openConnection();
        } else {
            connection = (HttpsURLConnection) urlObject.openConnection();
        }
        String requestHeaders = "";
        HashMap<String, String> headers = threadHeaders.get();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                connection.setRequestProperty(key, value);
                if (!key.equalsIgnoreCase("Authorization")) {
                    requestHeaders = requestHeaders + key + ": " + value + '\n';
                }
            }
        }
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(60000);
        BufferedInputStream inputStream;
        try {
            inputStream = new BufferedInputStream(connection.getInputStream());
        } catch (Exception e) {
            inputStream = new BufferedInputStream(connection.getErrorStream());
        }

        Logger.beginEntry();
        // Only the stream object's toString goes into the log, so the response bytes stay unread
        // for the caller.
        Logger.logRequest(AppContext.getContext(), url + '\n' + requestHeaders + "\nStatus Code : " + connection.getResponseCode() + "\nResponse: " + inputStream.toString());
        DocumentImageResponse documentImageResponse = new DocumentImageResponse();
        documentImageResponse.setInputStream(inputStream);
        documentImageResponse.setStatusCode(connection.getResponseCode());
        documentImageResponse.setStatusMessage(connection.getResponseMessage());
        HashMap<String, String> receivedHeaders = new HashMap<>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            receivedHeaders.put(header.getKey(), header.getValue().get(0));
        }
        documentImageResponse.setResponseHeaders(receivedHeaders);
        return documentImageResponse;
    }

    /**
     * Streams a local file as the raw POST body, in 1 KB chunks, reporting progress after each
     * chunk. Once the connection is set up, failures return null instead of throwing. Failures
     * before the try block, such as a malformed URL, still throw IOException.
     */
    public Response uploadFile(String urlString, String token, Uri content, final Context context, ProgressListener listener) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection connection;
        if (BitmapUtils.isHttpUrl(urlString)) {
            connection = (HttpURLConnection) url.openConnection();
        } else {
            connection = (HttpsURLConnection) url.openConnection();
        }

        // Only the path part of the Uri is used, and it is opened as a local file.
        String filePath = content.getPath();
        File file = new File(filePath);
        HashMap<String, String> headers = threadHeaders.get();
        if (headers != null) {
            String headerStr = "";
            for (Map.Entry<String, String> header : headers.entrySet()) {
                String key = header.getKey();
                String value = header.getValue();
                connection.setRequestProperty(key, value);
                if (!key.equalsIgnoreCase("Authorization")) {
                    headerStr = headerStr + key + ": " + value + '\n';
                }
            }
        }
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Fixed-length streaming sends the body without buffering it all in memory, so exactly
        // file.length() bytes must be written.
        connection.setFixedLengthStreamingMode(file.length());
        connection.setRequestProperty("Content-length", "" + file.length());
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(180000);
        BufferedInputStream is = null;
        try {
            connection.connect();
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            int bytesRead;
            final int bufferSize = 1024;
            final byte[] buffer = new byte[bufferSize];
            long totalBytesRead = 0;
            is = new BufferedInputStream(new FileInputStream(file));
            while ((bytesRead = is.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                // Flushing after each chunk pushes the bytes out, so the progress reported next
                // matches what was sent.
                outputStream.flush();

                totalBytesRead += bytesRead;
                if (listener != null) {
                    // Example: for a 2048-byte file, the first 1024-byte chunk gives 1024*100/2048
                    // = 50 percent. An empty file never enters the loop, so the division by zero
                    // is never reached.
                    listener.progressUpdate((totalBytesRead * 100) / file.length(), totalBytesRead, file.length());
                }
            }
            outputStream.flush();
            outputStream.close();

            BufferedInputStream inputStream;
            try {
                inputStream = new BufferedInputStream(connection.getInputStream());
            } catch (Exception ignore) {
                inputStream = new BufferedInputStream(connection.getErrorStream());
            }

            String responseBody = readStream(inputStream);
            Response response = new Response();
            response.setResponse(responseBody);
            response.setStatusCode(connection.getResponseCode());
            response.setStatusMessage(connection.getResponseMessage());
            HashMap<String, String> receivedHeaders = new HashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                receivedHeaders.put(header.getKey(), header.getValue().get(0));
            }
            response.setResponseHeaders(receivedHeaders);
            return response;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        } finally {
            // The finally block closes the file stream and disconnects, whether the call returned
            // a Response or null.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Writes the body as-is with no Content-Type set here, so any content type must come from this
     * thread's headers. discardIfTimedOut is unboxed, so passing null throws a
     * NullPointerException.
     */
    public Response post(String url, String body, Boolean discardIfTimedOut) throws IOException {
        URL urlObject = new URL(url);
        HttpURLConnection connection;
        if (BitmapUtils.isHttpUrl(url)) {
            connection = (HttpURLConnection) urlObject.openConnection();
        } else {
            connection = (HttpsURLConnection) urlObject.openConnection();
        }

        String requestHeadersStr = "";
        HashMap<String, String> headers = threadHeaders.get();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                connection.setRequestProperty(key, value);
                if (!key.equalsIgnoreCase("Authorization")) {
                    requestHeadersStr = requestHeadersStr + key + ": " + value + '\n';
                }
            }
        }
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        BufferedInputStream inputStream;
        // the flag selects shorter timeouts
        if (discardIfTimedOut) {
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
        } else {
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
        }
        // getOutputStream starts the request, so the method, timeouts and headers must all be set
        // before this line. The writer uses the platform default charset.
        OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
        wr.write(body);
        wr.flush();
        try {
            inputStream = new BufferedInputStream(connection.getInputStream());
        } catch (Exception ignored) {
            inputStream = new BufferedInputStream(connection.getErrorStream());
        }

        String responseBody = readStream(inputStream);
        String responseHeadersStr = headersToString(connection);
        Logger.beginEntry();
        // Unlike the header text, the request body is written to the log in full.
        Logger.logRequest(AppContext.getContext(), url + "\nPOST\n" + requestHeadersStr + "Request body: " + body + "\nStatus Code: " + connection.getResponseCode() + "\nResponseHeaders: " + responseHeadersStr + "\nResponse: " + responseBody);
        Response mHttpResponse = new Response();
        mHttpResponse.setResponse(responseBody);
        mHttpResponse.setStatusCode(connection.getResponseCode());
        mHttpResponse.setStatusMessage(connection.getResponseMessage());
        HashMap<String, String> receivedHeaders = new HashMap<>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            receivedHeaders.put(header.getKey(), header.getValue().get(0));
        }
        mHttpResponse.setResponseHeaders(receivedHeaders);
        return mHttpResponse;
    }

    /**
     * Same flow as post, but with method PUT and fixed 60 s timeouts.
     */
    public Response put(String url, String body) throws IOException {
        URL urlObject = new URL(url);
        HttpURLConnection connection;
        if (BitmapUtils.isHttpUrl(url)) {
            connection = (HttpURLConnection) urlObject.openConnection();
        } else {
            connection = (HttpsURLConnection) urlObject.openConnection();
        }
        String requestHeadersStr = "";
        HashMap<String, String> headers = threadHeaders.get();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                connection.setRequestProperty(key, value);
                if (!key.equalsIgnoreCase("Authorization")) {
                    requestHeadersStr = requestHeadersStr + key + ": " + value + '\n';
                }
            }
        }
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(60000);
        OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
        wr.write(body);
        wr.flush();
        BufferedInputStream inputStream;
        try {
            inputStream = new BufferedInputStream(connection.getInputStream());
        } catch (Exception ignored) {
            inputStream = new BufferedInputStream(connection.getErrorStream());
        }
        String responseBody = readStream(inputStream);
        String responseHeadersStr = headersToString(connection);
        Logger.beginEntry();
        Logger.logRequest(AppContext.getContext(), url + "\nPUT\n" + requestHeadersStr + "Request body: " + body + "\nStatus Code: " + connection.getResponseCode() + "\nResponseHeaders: " + responseHeadersStr + "\nResponse: " + responseBody);
        Response response = new Response();
        response.setResponse(responseBody);
        response.setStatusCode(connection.getResponseCode());
        response.setStatusMessage(connection.getResponseMessage());
        HashMap<String, String> receivedHeaders = new HashMap<>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            receivedHeaders.put(header.getKey(), header.getValue().get(0));
        }
        response.setResponseHeaders(receivedHeaders);
        return response;
    }

    public Response delete(String url, String body) throws IOException {
        URL urlObject = new URL(url);
        HttpURLConnection connection;
        if (BitmapUtils.isHttpUrl(url)) {
            connection = (HttpURLConnection) urlObject.openConnection();
        } else {
            connection = (HttpsURLConnection) urlObject.openConnection();
        }
        String requestHeaders = "";
        HashMap<String, String> headers = threadHeaders.get();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                connection.setRequestProperty(key, value);
                if (!key.equalsIgnoreCase("Authorization")) {
                    requestHeaders = requestHeaders + key + ": " + value + '\n';
                }
            }
        }
        // The method is set before any output is requested; otherwise setDoOutput would leave the
        // connection defaulting to POST when a body is written.
        connection.setRequestMethod("DELETE");
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(60000);
        // With a null body nothing is written and the request goes out without a body. The log
        // line then reads "Request body: null".
        if (body != null) {
            connection.setRequestMethod("DELETE");
            connection.setDoOutput(true);
            connection.setReadTimeout(60000);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
            outputStreamWriter.write(body);
            outputStreamWriter.flush();
        }
        BufferedInputStream inputStream;
        try {
            inputStream = new BufferedInputStream(connection.getInputStream());
        } catch (Exception e) {
            inputStream = new BufferedInputStream(connection.getErrorStream());
        }
        String responseBody = readStream(inputStream);
        String headersStr = headersToString(connection);
        Logger.beginEntry();
        Logger.logRequest(AppContext.getContext(), url + "\nDELETE\n" + requestHeaders + "Request body: " + body + "\nStatus Code: " + connection.getResponseCode() + "\nResponseHeaders: " + headersStr + "\nResponse: " + responseBody);
        Response mHttpResponse = new Response();
        mHttpResponse.setResponse(responseBody);
        mHttpResponse.setStatusCode(connection.getResponseCode());
        mHttpResponse.setStatusMessage(connection.getResponseMessage());
        HashMap<String, String> receivedHeaders = new HashMap<>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            receivedHeaders.put(header.getKey(), header.getValue().get(0));
        }
        mHttpResponse.setResponseHeaders(receivedHeaders);
        return mHttpResponse;
    }
}
