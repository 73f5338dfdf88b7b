/*
 * Builds and posts the app's notifications on a single channel, which the constructor creates on
 * Android O and later so the builders that name it can post there. One builder shows an ongoing,
 * silent progress bar, and the other shows a tappable notification carrying a PendingIntent.
 * Callers pass a builder to notify under an id and later cancel by that same id, both through a
 * NotificationManager fetched lazily.
 */
package com.brirodor.videocompressor.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.brirodor.videocompressor.R;

public class NotificationHelper extends ContextWrapper {

    public static final String WAVE_CHANNEL = "default";
    private NotificationManager manager;

    public NotificationHelper(Context context) {
        super(context);
        // Channels exist only from API 26; below that, builders ignore the channel id they are
        // given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(WAVE_CHANNEL,
                    getString(R.string.noti_channel_default),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(Color.GREEN);
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);
            getManager().createNotificationChannel(channel);
        }
    }

    public NotificationCompat.Builder getNotification(String title, String body, int progress) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), WAVE_CHANNEL);
        builder.setSmallIcon(getSmallIcon());
        builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        // Ongoing keeps the progress notification from being swiped away until it is cancelled or
        // replaced under the same id.
        builder.setContentTitle(title)
                .setContentText(body)
                .setOngoing(true)
                .setSilent(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setVibrate(new long[]{0L});
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        // The maximum is 100, so callers pass a percent: 40 shows a bar 40% full, while exactly
        // 100 removes the bar through setProgress(0, 0, false) and leaves only the title and body.
        builder.setProgress(100, progress, false);
        if (progress == 100) {
            builder.setProgress(0, 0, false);
            builder.setContentText(body);
        }
        return builder;
    }

    public NotificationCompat.Builder getNotification(String title, String body, PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), WAVE_CHANNEL);
        builder.setSmallIcon(getSmallIcon());
        builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        builder.setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setVibrate(new long[]{0L});
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        return builder;
    }

    /**
     * Posting again with the same id replaces the shown notification, which is how repeated
     * progress updates take effect.
     */
    public void notify(int id, NotificationCompat.Builder builder) {
        getManager().notify(id, builder.build());
    }

    /**
     * Fetched on first use and then cached; on O and later the constructor is the first caller.
     */
    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    public void cancelNotification(int id) {
        getManager().cancel(id);
    }

    private int getSmallIcon() {
        return android.R.drawable.stat_notify_sync;
    }
}
