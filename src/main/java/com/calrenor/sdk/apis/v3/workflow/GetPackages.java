/*
 * Fetches one page of packages in a status folder with a GET to
 * /v3/packages/{STATUS}/{page}/{count}, optionally filtered by document name. The constructor
 * fixes status, page and page size. setDocumentName must be called before send for the search
 * header to be added. send builds headers, calls get2 on the shared HttpClient, and passes the
 * result to parseResponse, which accepts either a bare JSON array of packages or a list-response
 * object.
 */
package com.calrenor.sdk.apis.v3.workflow;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.workflow.responses.PackageListResponse;
import com.calrenor.sdk.apis.v3.workflow.responses.PackageResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class GetPackages extends Request {
    /**
     * Page number and page size are kept as strings and placed into the path unchanged.
     */
    private String pageNumber;
    private String recordsPerPage;
    private String status;
    private String documentName;

    public GetPackages(String status, String pageNumber, String recordsPerPage) {
        this.status = status;
        this.pageNumber = pageNumber;
        this.recordsPerPage = recordsPerPage;
    }

    @Override
    public Response parseResponse(Response response) {
        // Starts empty, so an empty body yields a PackageListResponse with no packages set and
        // only the status fields filled.
        PackageListResponse packageListResponse = new PackageListResponse();
        try {
            if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                Gson gson = new Gson();

                // A JSON array body maps straight to an array of packages, which is copied into a
                // new ArrayList.
                PackageResponse[] packageResponse = gson.fromJson(response.getJsonResponse(), PackageResponse[].class);
                packageListResponse.setPackages(new ArrayList<>(Arrays.asList(packageResponse)));

            }
        } catch (JsonSyntaxException e) {

            /*
             * The body is not a package array; parse it as a single list response object.
             */
            packageListResponse = new Gson().fromJson(response.getJsonResponse(),
                    PackageListResponse.class);
        } catch (Exception e) {

            // Other failures leave packageListResponse as it was and still reach the status copy
            // below. A JsonSyntaxException thrown by the fallback parse above is not caught by
            // this clause and leaves the method.
            e.printStackTrace();
        }
        // Status fields are set last, so they override any the body carried.
        packageListResponse.setStatusCode(response.getStatusCode());
        packageListResponse.setStatusMessage(response.getStatusMessage());
        return packageListResponse;
    }

    /**
     * @param docName name of document
     */
    public void setDocumentName(String docName) {
        this.documentName = docName;

    }

    @Override
    public PackageListResponse send() {
        PackageListResponse packagesResponse = null;
        try {
            String url = AppPreferences.getStringSetting("url",
                    "");
            // On Android File.separator is "/", so status "inbox", page "1" and size "20" give the
            // base URL followed by "/v3/packages/INBOX/1/20". A null status throws here, and send
            // returns null.
            String finalUrl = url + "/v3/packages/" + status.toUpperCase() + File.separator
                    + pageNumber + File.separator + recordsPerPage;
            HashMap<String, String> params = new HashMap<>();
            params.put("Content-Type", "application/json");
            params.put("Accept", "application/json");
            // The match ignores case, so "archived" or "ARCHIVED" also add the archive folder
            // header.
            if (status.equalsIgnoreCase("Archived")) {
                params.put("x-folder", "ARCHIVE");
            }
            if (documentName != null && !documentName.isEmpty()) {
                // Base64.NO_WRAP keeps the value on one line with no newlines, so it can be used
                // as a header value. For example, "ab" becomes "YWI=".
                params.put("x-search-text", Base64.encodeToString(documentName.getBytes(), Base64.NO_WRAP).trim());
            }
            params.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            params.put("accept-language", AppPreferences.getStringSetting("language", ""));
            HttpClient.getInstance().setHeaders(params);

            Response response = HttpClient.getInstance().get2(finalUrl);

            // The cast holds because every normal return from parseResponse is a
            // PackageListResponse.
            packagesResponse = (PackageListResponse) parseResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packagesResponse;
    }
}
