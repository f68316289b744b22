package com.calrenor.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calrenor.R;
import com.calrenor.activities.FCMHandlerActivity;
import com.calrenor.activities.NotificationList;
import com.calrenor.badge.BadgeHelper;
import com.calrenor.common.AppContext;
import com.calrenor.common.AppPreferences;
import com.calrenor.common.util.Logger;
import com.calrenor.widgets.CalreNorAppWidget;

import java.util.Date;

/**
 * Custom service extending firebase messaging service that handles push notifications.
 */
public class AppFirebaseMessagingService extends FirebaseMessagingService {

    // Method to show notification for received message
    private void showNotification(String documentPackageId, String title, String body, String userEmail, String badgeCount, String pushNotificationType) {

        //Update badge count
        if (badgeCount!=null && !badgeCount.isEmpty()) {

            // Only a non-empty badgeCount updates the launcher badge; a missing key leaves the
            // current badge as it is.
            BadgeHelper.updateBadge(AppFirebaseMessagingService.this, Integer.parseInt(badgeCount));
        }

        Intent intent = new Intent(this, FCMHandlerActivity.class);
        // Bring an already running instance of the activity to the top of the stack
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Add document package id to intent
        intent.putExtra("package_id", documentPackageId);
        intent.putExtra("user_email", userEmail);
        // Add pushNotificationType to intent
        intent.putExtra("push_notification_type", pushNotificationType);
        // The cast applies before the mask, so only the low 28 bits of the millisecond clock
        // remain and the code is never negative. A fresh request code for each message keeps each
        // notification's PendingIntent, and its extras, separate from earlier ones.
        int requestID = (int) System.currentTimeMillis() & 0xfffffff;
        // Intent flag will update current intent with new one
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);



        String titleFinal = title;
        NotificationCompat.Builder notificationBuilder;
        NotificationCompat.Builder summaryBuilder;

        // On API 23 and below, the fixed app name replaces the sender's title in both the message
        // and the summary.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            titleFinal = "CalreNor";
        }
        // Default notification sound
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        //for Grouping
        String GROUP_KEY_EMAILS = "com.calrenor.KEY_GROUP";

        // This must match the channel id created below for API 26 and up, or the notification is
        // not shown on those versions.
        notificationBuilder = new NotificationCompat.Builder(this, "notification_group_sh_01");
        notificationBuilder.setSmallIcon(R.drawable.ic_push_notification)
                // set content title
                .setContentTitle(titleFinal)
                // set content text
                .setContentText(body)
                // Dismiss notification once user taps
                .setAutoCancel(true)
                // Set sound for notification
                .setSound(soundUri)
                //for grouping
                .setGroup(GROUP_KEY_EMAILS)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                // set intent for notification
                .setContentIntent(pendingIntent);

        // Tapping the group summary opens the notification list rather than one document.
        Intent summaryIntent = new Intent(this, NotificationList.class);
        summaryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Intent flag will update current intent with new one
        PendingIntent summaryPendingIntent = PendingIntent.getActivity(this, requestID, summaryIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        summaryBuilder = new NotificationCompat.Builder(this, "notification_group_sh_01");
        summaryBuilder.setSmallIcon(R.drawable.ic_push_notification)
                .setContentTitle(titleFinal)
                .setContentText(body)
                .setGroup(GROUP_KEY_EMAILS)
                .setGroupSummary(true)
                .setAutoCancel(true)
                .setContentIntent(summaryPendingIntent)
                .setSound(soundUri);
        // Use notification manager to create and display notification using notification builder
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Execute only if android api level is greater than or equal to oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not change its importance, so
            // IMPORTANCE_HIGH applies only when the channel is first created.
            NotificationChannel notificationChannel = new NotificationChannel("notification_group_sh_01", "Signing Notifications", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // This is null when no package id is stored under this key, and then the notification
        // always goes through.
        String packageIdSigningActivity  = AppPreferences.getStringSetting("package_id_signing_viewer", null);


        // Skip the notification when the same package is already open for authorized remote signing
        if("Authorized Remote Signing".equalsIgnoreCase(pushNotificationType) && packageIdSigningActivity != null && packageIdSigningActivity.equalsIgnoreCase(documentPackageId)){

        }else {
            // Time in milliseconds modulo Integer.MAX_VALUE gives each message its own
            // non-negative id, so messages stack instead of replacing each other. Two messages in
            // the same millisecond share an id, and the later one replaces the earlier.
            notificationManager.notify((int) (new Date().getTime() % Integer.MAX_VALUE), notificationBuilder.build());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // A fixed id keeps a single summary that each new message replaces. Group
                // summaries are only posted from API 24.
                notificationManager.notify(100001, summaryBuilder.build());
            }
        }
    }

    // Handle push message
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // get message and show notification using notification manager
        Logger.debug(AppContext.getContext(), "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.debug(AppContext.getContext(), "Message data payload: " + remoteMessage.getData());
            // Only data payloads raise a notification. Any key missing from the data map is passed
            // on as null.
            showNotification(remoteMessage.getData().get("documentPackageId"), remoteMessage.getData().get("title"), remoteMessage.getData().get("body"), remoteMessage.getData().get("userEmail"), remoteMessage.getData().get("badgeCount"), remoteMessage.getData().get("notificationType"));
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logger.debug(AppContext.getContext(), "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Widgets refresh after every message, including ones that carried only a notification
        // payload.
        updateAppWidgets();
    }
    public void updateAppWidgets() {

        Intent intent = new Intent(this, CalreNorAppWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        // With no widgets placed this is an empty array, and AppWidgetProvider then skips
        // onUpdate.
        int[] ids = AppWidgetManager.getInstance(this.getApplication()).getAppWidgetIds(new ComponentName(this.getApplication(), CalreNorAppWidget.class));

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

}
