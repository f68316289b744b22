/*
 * Fetches one page of documents with a given status and turns the JSON array into a
 * DocumentListResponse. The status, page size and page number form the path, and an optional name
 * filter goes in a header. Each array element is read as a DocumentDetailResponse and reduced to a
 * DocumentResponse summary. A body that is not an array falls back to a direct parse as a
 * DocumentListResponse. A caller may set the name filter before calling send.
 */
package com.calrenor.sdk.apis.v2;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v2.responses.DocumentDetailResponse;
import com.calrenor.sdk.apis.v2.responses.DocumentListResponse;
import com.calrenor.sdk.apis.v2.responses.DocumentResponse;

import java.io.File;
import java.util.HashMap;

public class GetDocumentList extends Request {
    /**
     * documentStatus, pageNumber and recordsPerPage are inserted into the URL path as given,
     * without encoding.
     */
    private String documentStatus;
    private String pageNumber;
    private String recordsPerPage;
    /**
     * Optional search text, set through setDocumentName; it is sent only when non-empty.
     */
    private String documentName;

    /**
     * The arguments come in the order status, page, per-page, but the URL places them as status,
     * per-page, page.
     */
    public GetDocumentList(String documentStatus, String pageNumber, String recordsPerPage) {
        this.documentStatus = documentStatus;
        this.pageNumber = pageNumber;
        this.recordsPerPage = recordsPerPage;
    }


    @Override
    public Response parseResponse(Response response) {
        DocumentListResponse responseObject = new DocumentListResponse();
        try {
            // Gson returns null for an empty body, so the loop is skipped and only the status is
            // filled in.
            final DocumentDetailResponse[] documentDetailResponses = new Gson().fromJson(response.getJsonResponse(), DocumentDetailResponse[].class);
            if (documentDetailResponses != null) {
                for (int i = 0; i < documentDetailResponses.length; i++) {
                    // Each summary gets seven fields copied over: id, name, status, owner, next
                    // signer, modified date and owner name. Any other detail fields are dropped.
                    DocumentResponse documentResponse = new DocumentResponse();
                    DocumentDetailResponse documentDetailResponse = documentDetailResponses[i];
                    documentResponse.setDocumentId(documentDetailResponse.getDocumentId());
                    documentResponse.setDocumentName(documentDetailResponse.getDocumentName());
                    documentResponse.setDocumentStatus(documentDetailResponse.getDocumentStatus());
                    documentResponse.setDocumentOwner(documentDetailResponse.getDocumentOwner());
                    documentResponse.setNextSigner(documentDetailResponse.getNextSigner());
                    documentResponse.setModifiedOn(documentDetailResponse.getModifiedOn());
                    documentResponse.setOwnerName(documentDetailResponse.getOwnerName());
                    responseObject.documentList.add(documentResponse);
                }
            }

            // Reached only when the array parse succeeded, including the null case.
            responseObject.setStatusCode(response.getStatusCode());
            responseObject.setStatusMessage(response.getStatusMessage());
        } catch (Exception e) {
            // A body that is not an array, such as an error object, is parsed as a
            // DocumentListResponse instead. That object gets the status code and message from the
            // raw response.
            responseObject = new Gson().fromJson(response.getJsonResponse(), DocumentListResponse.class);
            responseObject.setStatusCode(response.getStatusCode());
            responseObject.setStatusMessage(response.getStatusMessage());
        }

        return responseObject;
    }

    @Override
    public Response send() {
        DocumentListResponse response = null;
        try {
            String apiURL = AppPreferences.getStringSetting("url", "")
                    + "/v2/documents/" + documentStatus + File.separator + recordsPerPage + File.separator + pageNumber;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            // The folder is always "inbox"; no setter changes it.
            headers.put("x-folder", "inbox");
            // With a null or empty name, no search header is sent and the list is unfiltered.
            if (documentName != null && !documentName.isEmpty()) {
                headers.put("x-search-text", documentName);
            }
            headers.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
            headers.put("accept-language", AppPreferences.getStringSetting("language", ""));

            HttpClient.getInstance().setHeaders(headers);
            // The cast relies on parseResponse returning a DocumentListResponse from both the
            // array path and the fallback path.
            response = (DocumentListResponse) parseResponse(HttpClient.getInstance().get(apiURL));
        } catch (Exception ex) {
            // Any exception, including one thrown by the fallback parse, makes send return null.
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * Must be called before send to take effect.
     */
    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

}
