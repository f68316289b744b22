/*
 * Pages through library documents with a GET request, optionally filtered by a search query. The
 * caller builds the request with page number, page size and enterprise flag, and may call
 * setSearchQuery before send. send then builds the URL, installs headers on the shared HttpClient
 * and parses the reply. parseResponse reads the body as a JSON array of LibraryDocuments and takes
 * the total count from the x-total-records response header. A body that isn't an array is read
 * instead as one DocumentsFromLibraryResponse object.
 */
package com.calrenor.sdk.apis.v3.documents;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.responses.DocumentsFromLibraryResponse;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Used to fetch documents from library.
 */
public class DocumentsFromLibrary extends Request {

    /**
     * Page number, records per page and enterprise flag
     */
    private String pageNumber, recordsPerPage, isEnterprise;

    /**
     * SearchQuery
     */
    private String searchQuery;

    /**
     * No package ID is passed on. All three values stay strings and go unchanged into the URL or a
     * header.
     */
    public DocumentsFromLibrary(String pageNumber, String recordsPerPage, String isEnterprise) {
        this.pageNumber = pageNumber;
        this.recordsPerPage = recordsPerPage;
        this.isEnterprise = isEnterprise;
    }

    @Override
    public Response parseResponse(Response response) {
        DocumentsFromLibraryResponse apiResponse = new DocumentsFromLibraryResponse();
        // The TypeToken keeps the generic ArrayList element type, so Gson builds LibraryDocuments
        // objects instead of untyped maps.
        Type type = new TypeToken<ArrayList<DocumentsFromLibraryResponse.LibraryDocuments>>() {
        }.getType();
        try {

            if (response.getJsonResponse() != null) {
                Gson gson = new Gson();
                if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                    apiResponse.setDocumentsList((ArrayList<DocumentsFromLibraryResponse.LibraryDocuments>) gson.fromJson(response.getJsonResponse(), type));
                    // The total count is set only when the body parsed as an array, and it is
                    // copied from the header as a string.
                    apiResponse.setTotalRecords(response.getResponseHeaders().get("x-total-records"));
                }
            }
        } catch (JsonSyntaxException e) {
            // This runs when the body isn't a JSON array, such as an error object. If this parse
            // also fails, the exception reaches send's catch, and send returns null.
            Gson gson = new Gson();

            apiResponse = gson.fromJson(response.getJsonResponse(), DocumentsFromLibraryResponse.class);
        }
        apiResponse.setStatusCode(response.getStatusCode());
        apiResponse.setStatusMessage(response.getStatusMessage());
        return apiResponse;
    }

    @Override
    public Response send() {
        DocumentsFromLibraryResponse response = null;
        try {

            // File.separator is "/" on Android, and page size comes before page number:
            // recordsPerPage "20" and pageNumber "1" give <url>/v3/settings/library/20/1.
            String requestUrl = AppPreferences.getStringSetting("url", "") + "/v3/settings/library" + File.separator + recordsPerPage + File.separator + pageNumber;

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            // The enterprise flag is passed as the caller's string, unchanged.
            headers.put("x-enterprise", isEnterprise);
            if (searchQuery != null && !searchQuery.isEmpty()) {
                // The header is omitted for a null or empty query. Base64.NO_WRAP keeps a long
                // query on one line, as a header value must be.
                headers.put("x-search-text", Base64.encodeToString(searchQuery.getBytes(), Base64.NO_WRAP).trim());
            }
            HttpClient.getInstance().setHeaders(headers);

            // The cast holds on every path that returns from parseResponse, because both branches
            // produce a DocumentsFromLibraryResponse.
            response = (DocumentsFromLibraryResponse) parseResponse(HttpClient.getInstance().get2(requestUrl));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This takes effect only if called before send, since send reads the field when it builds the
     * headers.
     */
    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }
}
