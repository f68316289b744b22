/*
 * Refreshes a home-screen widget's counter from a plain AsyncTask, with no activity, dialog or
 * status handling. The request is sent in the background, and the result is written into
 * tv_count_ras and pushed to the widget through AppWidgetManager.
 */
package com.calrenor.tasks;

import android.appwidget.AppWidgetManager;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.fenmevex.sdk.apis.Request;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.responses.GetAuthorizedSigningResponse;
import com.calrenor.R;

public class AuthorizedSigningTask extends AsyncTask<Request, Void, Response> {
    private RemoteViews views;
    private AppWidgetManager appWidgetManager;
    private int widgetId;

    /**
     * Keeps the widget's views and id so the result can be applied after the call finishes.
     */
    public AuthorizedSigningTask(int widgetId, AppWidgetManager appWidgetManager, RemoteViews views) {
        this.widgetId = widgetId;
        this.appWidgetManager = appWidgetManager;
        this.views = views;
    }

    @Override
    protected Response doInBackground(Request... params) {
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // The count is binary: 1 when the response carries a transaction ID, and 0 when it lacks
        // one, is another response type or is null (instanceof is false for null).
        if (response instanceof GetAuthorizedSigningResponse) {
            GetAuthorizedSigningResponse authorizedSigningResponse = (GetAuthorizedSigningResponse) response;
            if (authorizedSigningResponse.getTransactionID() != null) {
                views.setTextViewText(R.id.tv_count_ras, "" + 1);
                appWidgetManager.updateAppWidget(widgetId, views);
            } else {
                views.setTextViewText(R.id.tv_count_ras, "" + 0);
                appWidgetManager.updateAppWidget(widgetId, views);
            }
        } else {
            views.setTextViewText(R.id.tv_count_ras, "0");
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }
}
