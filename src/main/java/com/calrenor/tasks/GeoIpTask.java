/*
 * Looks up location data in the background and calls back into the DashBoard that started it on
 * both paths. A successful GeoIP response goes to its country-change check, and any failure goes
 * to emptyHook.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.DashBoard;
import com.calrenor.sdk.apis.v3.global.GeoIP;
import com.calrenor.sdk.apis.v3.global.responses.GeoIPResponse;

/**
 * Task class to get the Location information.
 */
public class GeoIpTask extends BaseTask<GeoIP, Void, GeoIPResponse> {

    private GeoIP geoIpRequest;

    public GeoIpTask(Activity activity) {
        super(activity);
        this.setCallName("GeoIP");
    }

    @Override
    protected GeoIPResponse doInBackground(GeoIP... params) {
        geoIpRequest = params[0];
        return (GeoIPResponse) geoIpRequest.send();
    }

    @Override
    protected void onPostExecute(GeoIPResponse result) {
        super.onPostExecute(result);

        // The activity must be a DashBoard on both paths, since neither branch tests its type.
        if (super.success) {
            ((DashBoard)activity).checkCountryChange(result);

        }else{
            ((DashBoard)activity).emptyHook();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
