/*
 * Fetches document statistics in the background and routes a successful response by screen. A
 * DashBoard animates the new counts and then persists them through AppSettings2. Any other
 * launching activity is treated as a PackageListing and only receives the loaded statistics.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.AppSettings2;
import com.calrenor.activities.DashBoard;
import com.calrenor.activities.PackageListing;
import com.calrenor.sdk.apis.v2.DocumentStatistics;
import com.calrenor.sdk.apis.v2.responses.DocumentStatisticsResponse;

/**
 * Task class to get the Document Statistics. On the DashBoard the results are also saved locally
 */
public class DocumentStatisticsTask2  extends BaseTask<DocumentStatistics, Void, DocumentStatisticsResponse> {

    private DocumentStatistics statistics;

    public DocumentStatisticsTask2(Activity activity) {
        super(activity);
        this.setCallName("Document Statistics");
    }

    @Override
    protected DocumentStatisticsResponse doInBackground(DocumentStatistics... params) {
        this.statistics = params[0];
        return (DocumentStatisticsResponse) statistics.send();
    }

    @Override
    protected void onPostExecute(DocumentStatisticsResponse result) {
        super.onPostExecute(result);

        if (super.success) {

            // Only the DashBoard branch saves locally: launched from PackageListing, the result is
            // shown but not stored. An activity of neither type fails the cast.
            if (activity instanceof DashBoard) {
                ((DashBoard) activity).animateChangedCounts(result);
                AppSettings2.saveDocumentStatistics(result, activity);
            } else {
                ((PackageListing) activity).onStatisticsLoaded(result);
            }

        }

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
