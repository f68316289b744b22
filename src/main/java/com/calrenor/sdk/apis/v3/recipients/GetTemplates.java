/*
 * Fetches one page of workflow templates with an authenticated GET, optionally filtered by
 * Base64-encoded search text and marked with an enterprise flag string. send builds the paged URL
 * and headers and passes the raw reply to parseResponse. parseResponse reads the body as a JSON
 * array of templates into a GetTemplateResponse and adds the status and the x-total-records
 * header. setSearchQuery must be called before send for the filter to reach the request.
 */
package com.calrenor.sdk.apis.v3.recipients;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.responses.GetTemplateResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class GetTemplates  extends Request
{

    /**
     * enterprise is sent unchanged as the x-enterprise header, so the caller decides its text;
     * searchQuery stays null until setSearchQuery is called.
     */
    private String pageNumber, recordsPerPage, searchQuery,enterprise;

    /**
     * Uses the no-argument Request constructor, so no package id is set.
     */
    public GetTemplates(String page, String recordsPerPage, String flag) {
        this.pageNumber = page;
        this.recordsPerPage = recordsPerPage;
        this.enterprise=flag;
    }

    @Override
    public Response parseResponse (Response res)
    {

        GetTemplateResponse response = new GetTemplateResponse ();

        // The anonymous TypeToken subclass keeps the element type that erasure would drop, so Gson
        // builds Template objects instead of generic maps.
        Type type = new TypeToken<ArrayList<GetWorkflowDetailsResponse.Documents.Template>>() {}.getType();
        Gson gson = new Gson();
        // There is no fallback here: a body that is not an array throws, and send catches that and
        // returns null, while a null body gives a null list.
        response.setTemplatesList((ArrayList<GetWorkflowDetailsResponse.Documents.Template>) gson.fromJson(res.getJsonResponse(), type));

        response.setStatusCode (res.getStatusCode());
        response.setStatusMessage (res.getStatusMessage());
        response.setTotalRecords (res.getResponseHeaders().get("x-total-records"));

        return response;
    }



    @Override
    public Response send ()
    {
        GetTemplateResponse response = null;

        try
        {
            String url = AppPreferences.getStringSetting("url", "");
            // With 15 per page and page 1 the path ends in /v3/settings/templates/15/1.
            url = url + "/v3/settings/templates" + File.separator+ recordsPerPage + File.separator+pageNumber;



            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", ("Bearer " + AppPreferences.getDecryptedString("access_token", "")));

            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("x-enterprise", enterprise);

            if(searchQuery != null && !searchQuery.isEmpty())
            {
                // Same encoding as the contact search: NO_WRAP keeps the Base64 on one line and
                // trim drops any leading or trailing whitespace.
                headers.put("x-search-text", Base64.encodeToString(searchQuery.getBytes(), Base64.NO_WRAP).trim());
            }

            HttpClient.getInstance().setHeaders(headers);
            Response res = HttpClient.getInstance().get2(url);

            // The cast holds because parseResponse always returns a GetTemplateResponse.
            response = (GetTemplateResponse) parseResponse(res);
        }
        catch (Exception ex)
        {
            // Any failure leaves response null, and null is returned.
            ex.printStackTrace();
        }

        return response;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }
}
