/*
 * Builds a notice with the launcher icon, the given title and text and the current time, attaches
 * a tap action that starts MainActivity, and posts it under one fixed id.
 */
package com.garravex.smartble.uwatch.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.garravex.smartble.uwatch.App;
import com.garravex.smartble.uwatch.MainActivity;
import com.garravex.smartble.uwatch.R;

/**
 * Posts the SOS result notices; each one replaces the previous and opens the app.
 */
public class MyNotificationManager {
    private static final int NOTIFY_ID = 2018080802;

    /**
     * The app is used only for the tap action's PendingIntent; the passed context builds the
     * notice and supplies the NotificationManager.
     */
    public void showNotificationIcon(App app, Context context, String title, String text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setWhen(System.currentTimeMillis());
        Notification n = builder.build();
        // The tap action is set on the built Notification, not the builder; FLAG_IMMUTABLE keeps
        // its intent from being changed by whoever fires it.
        n.contentIntent = PendingIntent.getActivity(app, 0, new Intent(app, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID, n);
    }
}
