package com.calrenor.sdk.apis;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Base of every server response. message, error and error_description are read from the JSON
 * body; status, raw body and headers come from the HTTP exchange and are transient, so Gson
 * neither reads nor writes them.
 */
public class Response implements Serializable {

    //-------------------------------------------------
    // JSON Attributes
    //-------------------------------------------------
    private String message;
    private String error;
    private String error_description;

    //-------------------------------------------------
    // HTTP exchange
    //-------------------------------------------------
    private transient int statusCode;
    private transient String statusMessage;
    private transient String jsonResponse;
    private transient HashMap<String, String> responseHeaders;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return error_description;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    /**
     * The raw response body.
     */
    public String getJsonResponse() {
        return jsonResponse;
    }

    public void setResponse(String jsonResponse) {
        this.jsonResponse = jsonResponse;
    }

    /**
     * First value of each response header, keyed by the header name as sent (lowercase for the
     * x-* headers).
     */
    public HashMap<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(HashMap<String, String> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }
}
