/*
 * Fetches one page of groups from the account settings with an authenticated GET scoped by an
 * enterprise flag. send builds the paged URL and headers, calls get2 and passes the raw reply to
 * parseResponse. parseResponse reads the body as a JSON array of groups and falls back to reading
 * it as a whole GroupListResponse when that step throws. No total-records header is read here.
 */
package com.calrenor.sdk.apis.v3.recipients;

import com.google.gson.Gson;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.HttpClient;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.responses.GroupListResponse;

import java.io.File;
import java.util.HashMap;

public class GetGroupList  extends Request
{

    private String pageNumber, recordsPerPage;
    /**
     * Sent as the x-enterprise header text, either "true" or "false".
     */
    private boolean isEnterprise =false;

    public GetGroupList(String page, String recordsPerPage, boolean isEnterpriseUser) {
        super(null);

        this.pageNumber = page;
        this.recordsPerPage = recordsPerPage;
        this.isEnterprise=isEnterpriseUser;
    }


    @Override
    public Response parseResponse(Response res) {

        GroupListResponse response = new GroupListResponse();
        try {
            Gson gson = new Gson();
            // A null body gives a null array, leaving the list empty while the status is still
            // copied.
            GroupListResponse.Group[] aliasArray = gson.fromJson(res.getJsonResponse(), GroupListResponse.Group[].class);
            if (aliasArray != null) {
                for (int i = 0; i < aliasArray.length; i++) {
                    response.groupList.add(aliasArray[i]);
                }
            }

            response.setStatusCode(res.getStatusCode());
            response.setStatusMessage(res.getStatusMessage());
        }
        catch(Exception ex)
        {
            // Used when the body is not a group array; this result takes no status or message from
            // res.
            Gson gson = new Gson();
            response = gson.fromJson (res.getJsonResponse(), GroupListResponse.class);
        }


        return response;
    }

    @Override
    public Response send()
    {

        GroupListResponse response = null;
        try {

            String url = AppPreferences.getStringSetting("url", "");

            // Page size 10 and page 3 give a path ending in /v3/settings/groups/10/3.
            url = url + "/v3/settings/"  + "groups/" + recordsPerPage + File.separator+pageNumber;


            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("Authorization", ("Bearer " + AppPreferences.getDecryptedString("access_token", "")));
            headers.put("accept-language", AppPreferences.getStringSetting("language",""));
            headers.put("x-enterprise", String.valueOf(isEnterprise));


            HttpClient.getInstance().setHeaders(headers);
            Response res = HttpClient.getInstance().get2(url);

            // Both parse paths yield a GroupListResponse or null, so the cast cannot fail.
            response = (GroupListResponse) parseResponse(res);
        } catch (Exception ex) {
            // Any failure leaves response null, and null is returned.
            ex.printStackTrace();
        }

        return response;
    }
}
