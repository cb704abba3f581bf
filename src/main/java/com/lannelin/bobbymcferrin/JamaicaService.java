/*
 * Keeps the app's process in the foreground while the player runs: each start command posts an
 * ongoing notification that reopens the main screen when tapped. On Android 8.0 and later a
 * notification channel is registered first, because notifications there must name one; older
 * versions build the notification without a channel. The service cannot be bound and asks to be
 * restarted if the system kills it.
 */
package com.lannelin.bobbymcferrin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class JamaicaService extends Service {

    /**
     * Must match the id given to the builder below, or the notification has no channel to post to.
     */
    private static final String CHANNEL_ID = "100";

    public JamaicaService() {
    }

    /**
     * Returning null means clients cannot bind; the service works only when started.
     */
    @Override
    public IBinder onBind(Intent intent) {return  null;}

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Fame Fm Jamaica", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Your Blazing Nation Station");

            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

                // Action MAIN with category LAUNCHER mirrors a launcher tap, so the app's existing
                // task is brought forward.
                Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
                notificationIntent.setAction(Intent.ACTION_MAIN);
                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across repeated
                // start commands.
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification notification = new Notification.Builder(
                        getApplicationContext(), CHANNEL_ID)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText("Your Blazing Nation Station")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setColorized(true)
                        .setColor(getColor(R.color.colorPrimaryDark))
                        .setContentIntent(pendingIntent)
                        .build();

                // Id 1 is used in both branches, so each new start command replaces the
                // notification rather than adding another.
                startForeground(1, notification);

        }


        // The two version checks exclude each other, so exactly one branch runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new Notification.Builder(
                    getApplicationContext())
                    .setContentTitle("Fame Fm Jamaica")
                    .setContentText("Your Blazing Nation Station")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .build();

            startForeground(1, notification);
        }
        // After a restart by the system, the intent may be null; nothing here reads it.
        return START_STICKY;
    }
}
