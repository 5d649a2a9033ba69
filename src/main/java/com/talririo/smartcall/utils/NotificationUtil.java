/*
 * notifycation builds the channel id from the two flags, creates that channel on API 26 and newer
 * if it does not exist yet, then builds and posts the notification. The cancel methods remove one
 * id or all of this app's notifications. Posting again with the same id replaces the notification
 * already shown.
 */
package com.talririo.smartcall.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.talririo.jiafeigou.R;

/**
 * Posts and cancels the app's notifications.
 */
public class NotificationUtil {

    /**
     * Posts (or replaces) notification id; tapping it opens intent. Before API 26 voice and
     * vibrate pick the notification's defaults; from 26 on a channel's sound and vibration are
     * fixed once it exists, so each combination has its own channel.
     */
    public static void notifycation(Context context, int id, int smallIcon, String title, String text,
                                    boolean voice, boolean vibrate, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Example: voice true and vibrate false give "notify_sound", and both false give "notify".
        String channelId = "notify" + (voice ? "_sound" : "") + (vibrate ? "_vibrate" : "");
        // The SDK check comes first, so getNotificationChannel, which was added in API 26, is
        // never called on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
            int name = voice ? (vibrate ? R.string.notify_channel_sound_vibrate : R.string.notify_channel_sound)
                    : (vibrate ? R.string.notify_channel_vibrate : R.string.notify_channel_silent);
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(name),
                    NotificationManager.IMPORTANCE_HIGH);
            if (!voice) {
                // A channel plays the default sound unless it is cleared here.
                channel.setSound(null, null);
            }
            channel.enableVibration(vibrate);
            manager.createNotificationChannel(channel);
        }

        // The notification id doubles as the request code, so each id keeps its own PendingIntent.
        // FLAG_UPDATE_CURRENT puts in the new intent's extras when that id is reused, and an
        // explicit mutability flag is required when targeting API 31.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // These defaults and the priority take effect only before API 26; newer versions use the
        // channel's settings.
        int defaults = Notification.DEFAULT_LIGHTS;
        if (voice) defaults |= Notification.DEFAULT_SOUND;
        if (vibrate) defaults |= Notification.DEFAULT_VIBRATE;
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(defaults)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis())
                .build();
        manager.notify(id, notification);
    }

    public static void cancelNotifycationById(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    public static void cancelAllNotifycation(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
