/*
 * Fetches one page of contacts from the account settings with an authenticated GET, optionally
 * filtered by search text and scoped by an enterprise flag. send builds the paged URL and headers,
 * calls get2 and passes the raw reply to parseResponse. parseResponse reads the body as a JSON
 * array of contacts and, if that step throws, parses the whole body as a ContactListResponse
 * instead. setSearchQuery must be called before send for the filter to apply.
 */
package com.calrenor.sdk.apis.v3.recipients;

import android.util.Base64;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.responses.ContactListResponse;

import java.io.File;
import java.util.HashMap;

public class GetContactList  extends Request
{

    /**
     * searchQuery stays null until setSearchQuery is called, and a null or empty value sends no
     * search header.
     */
    private String pageNumber, recordsPerPage, searchQuery;
    private boolean isEnterprise = false;

    public GetContactList(String page, String recordsPerPage, boolean isEnterprisePackage) {
        super(null);

        this.pageNumber = page;
        this.recordsPerPage = recordsPerPage;
        // Sent as the x-enterprise header text, either "true" or "false".
        this.isEnterprise = isEnterprisePackage;
    }


    @Override
    public Response parseResponse(Response res) {

        ContactListResponse response = new ContactListResponse();
        try {
            Gson gson = new Gson ();
            // A null body makes Gson return a null array, so the list stays empty and only the
            // status and total are set.
            ContactListResponse.Contact[] contactArray = gson.fromJson (res.getJsonResponse(),
                    ContactListResponse.Contact[].class);
            if (contactArray != null) {
                for (int i = 0; i < contactArray.length; i++) {
                    response.contactList.add(contactArray[i]);
                }
            }

            response.setStatusCode (res.getStatusCode());
            response.setStatusMessage (res.getStatusMessage());
            // The total comes from the x-total-records response header, not from the body.
            response.setTotalRecords (res.getResponseHeaders().get("x-total-records"));
        } catch (Exception ex) {
            // Reached when the body is not a contact array, such as a JSON object, or when a later
            // step throws; this result takes no status, message or total from res.
            Gson gson = new Gson();
            response = gson.fromJson(res.getJsonResponse(), ContactListResponse.class);

        }
        return response;
    }


    @Override
    public Response send()
    {

        ContactListResponse response = null;
        try {
            String url = AppPreferences.getStringSetting("url", "");
            // With 25 per page and page 2 the path ends in /v3/settings/contacts/25/2.
            url = url + "/v3/settings/"  + "contacts/" + recordsPerPage + File.separator + pageNumber;

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", ("Bearer " + AppPreferences.getDecryptedString("access_token", "")));
            headers.put("accept-language", AppPreferences.getStringSetting("language",""));
            headers.put("x-enterprise", String.valueOf(isEnterprise));

            if(searchQuery != null && !searchQuery.isEmpty()) {
                // NO_WRAP keeps the header a single line of Base64 characters whatever the query
                // holds; for example "ab" is sent as YWI=.
                headers.put("x-search-text", Base64.encodeToString(searchQuery.getBytes(), Base64.NO_WRAP).trim());
            }


            HttpClient.getInstance().setHeaders(headers);
            Response res = HttpClient.getInstance().get2(url);

            // Both parse paths yield a ContactListResponse or null, so the cast cannot fail.
            response = (ContactListResponse) parseResponse(res);
        } catch (Exception ex) {
            // Any failure leaves response null, and null is returned.
            ex.printStackTrace();
        }

        return response;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }
}
