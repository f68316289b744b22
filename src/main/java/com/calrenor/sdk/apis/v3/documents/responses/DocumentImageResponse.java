package com.calrenor.sdk.apis.v3.documents.responses;

import com.calrenor.sdk.apis.Response;

import java.io.InputStream;

/**
 * A page image reply: the unread image stream and the status.
 */
public class DocumentImageResponse extends Response {
    private transient InputStream inputStream;

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
}
