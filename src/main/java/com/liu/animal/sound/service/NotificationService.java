/*
 * Posts one notification with the app name as title and text; tapping it opens
 * PatternChooseActivity. Each start command calls showNotification once and then stopSelf, so the
 * service lives only for one post.
 */
package com.liu.animal.sound.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.liu.animal.sound.R;
import com.liu.animal.sound.activity.PatternChooseActivity;

/**
 * 发出应用的通知，点击通知打开首页。发完即停止自己。
 */
public class NotificationService extends Service {

    private static final String CHANNEL_ID = "animal_sound";
    /**
     * A fixed id, so a later post replaces the notification already shown instead of adding a
     * second one.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showNotification();
        stopSelf();
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service to
        // post again.
        return START_NOT_STICKY;
    }

    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String appName = getString(R.string.app_name);
        // Android 8.0起通知必须属于一个渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel uses CHANNEL_ID and the app name and is created on every start; the
            // builder below posts to the same CHANNEL_ID.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(this, PatternChooseActivity.class);
        // FLAG_IMMUTABLE keeps the app that fires this PendingIntent from changing the intent
        // inside it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // setAutoCancel removes the notification once it is tapped.
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(appName)
                .setContentText(appName)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }
}
