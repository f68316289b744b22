/*
 * Fetches app notifications and spreads the result. A NotificationList caller gets every response,
 * and on success the unread count drives the launcher badge and, for a DashBoard caller, the
 * notification counter.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.DashBoard;
import com.calrenor.activities.NotificationList;
import com.calrenor.badge.BadgeHelper;
import com.calrenor.sdk.apis.v3.notifications.Notification;
import com.calrenor.sdk.apis.v3.notifications.NotificationResponse;

public class NotificationTask extends BaseTask<Notification, Void, NotificationResponse> {
    private Activity callingActivity;
    private Notification request;

    public NotificationTask(Activity activity) {
        super(activity);
        this.callingActivity = activity;
        this.setCallName("App Notification");
    }

    @Override
    protected NotificationResponse doInBackground(Notification... params) {
        request = params[0];
        return (NotificationResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(NotificationResponse response) {
        super.onPostExecute(response);
        // This runs before the success check, so the list screen also receives failed responses,
        // including null.
        if (callingActivity instanceof NotificationList) {
            ((NotificationList) callingActivity).onNotificationsLoaded(response);
        }
        if (success) {
            if (null != response.getUnreadRecords()) {
                // getUnreadRecords is a string, so parsing turns "5" into a badge of 5; a
                // non-numeric value throws NumberFormatException.
                BadgeHelper.updateBadge(callingActivity, Integer.parseInt(response.getUnreadRecords()));
            }
            if (callingActivity instanceof DashBoard) {
                ((DashBoard) callingActivity).updateNotificationCount(response);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
