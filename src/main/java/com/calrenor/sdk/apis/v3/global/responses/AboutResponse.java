package com.calrenor.sdk.apis.v3.global.responses;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

/**
 * Server version (for example "7.7.5.0"), build, copyright and patent number.
 */
public class AboutResponse extends Response implements Serializable {
    private String version;
    private String build;
    private String copyright;
    private Patents patents;

    public String getVersion() {
        return version;
    }

    public String getBuild() {
        return build;
    }

    public String getCopyright() {
        return copyright;
    }

    public Patents getPatents() {
        return patents;
    }

    /**
     * Filled from the nested patents object, where us_patent_no must match the JSON key exactly.
     */
    public static class Patents implements Serializable {
        private String us_patent_no;

        public String getUsPatentNo() {
            return us_patent_no;
        }
    }
}
