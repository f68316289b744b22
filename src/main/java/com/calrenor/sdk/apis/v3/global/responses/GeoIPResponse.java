package com.calrenor.sdk.apis.v3.global.responses;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

/**
 * Country and time zone of the device's network location.
 */
public class GeoIPResponse extends Response implements Serializable {
    private String country;
    private String time_zone;

    public String getCountry() {
        return country;
    }

    public String getTimeZone() {
        return time_zone;
    }
}
