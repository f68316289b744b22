package com.calrenor.badge;

import android.content.Context;
import android.content.Intent;

import com.calrenor.activities.Splash;

/**
 * Shows the unread notification count on the launcher icon (Splash), through the badge broadcast
 * that launchers with icon badges listen for.
 */
public class BadgeHelper {

    public static void updateBadge(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", Splash.class.getName());
        context.sendBroadcast(intent);
    }

    public static void clearBadge(Context context) {
        updateBadge(context, 0);
    }
}
