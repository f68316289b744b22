/*
 * Updates a widget's pending-document count from a plain AsyncTask. The DocumentStatistics request
 * is sent in the background, and on the UI thread the pending figure is written into
 * tv_pending_count and pushed through AppWidgetManager.
 */
package com.calrenor.tasks;

import android.appwidget.AppWidgetManager;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.calrenor.R;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v2.DocumentStatistics;
import com.calrenor.sdk.apis.v2.responses.DocumentStatisticsResponse;

public class DocumentStatisticsTask extends AsyncTask<DocumentStatistics, Void, Response> {

    private RemoteViews views;
    private AppWidgetManager appWidgetManager;
    private int widgetId;

    public DocumentStatisticsTask(int widgetId, AppWidgetManager appWidgetManager, RemoteViews views) {
        this.widgetId = widgetId;
        this.appWidgetManager = appWidgetManager;
        this.views = views;
    }

    @Override
    protected Response doInBackground(DocumentStatistics... params) {
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (response instanceof DocumentStatisticsResponse) {
            int pending = ((DocumentStatisticsResponse) response).getPending();
            String pndng;
            // Counts above 999 are capped, so 1500 shows as "999" and 42 as "42"; values of 999 or
            // less pass through unchanged.
            if (pending > 999) {
                pndng = "999";
            } else {
                pndng = pending + "";
            }
            views.setTextViewText(R.id.tv_pending_count, "" + pndng);
            appWidgetManager.updateAppWidget(widgetId, views);
        } else {
            // A null reply, or one of another type, shows 0 rather than leaving the previous
            // count.
            views.setTextViewText(R.id.tv_pending_count, "0");
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
