/*
 * Keeps itself running in the foreground by posting a notification under
 * BluetoothMyNotification.NOTIFICATION_ID on each start command. The notification comes from the
 * helper built in onCreate or, if that helper is absent, from a plain one built here on a
 * "default_channel" channel.
 */
package com.solvitra.bluetooth.devicemanager.vs.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.solvitra.bluetooth.devicemanager.vs.R;
import com.solvitra.bluetooth.devicemanager.vs.notification.BluetoothMyNotification;

public class AppBluetoothService extends Service {

    private BluetoothMyNotification btMyNotification;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built once here, so every later start command reuses the same builder.
        btMyNotification = new BluetoothMyNotification(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Use the btMyNotification instance to create the notification
        if (btMyNotification != null) {
            // Whatever the shared builder holds at this moment becomes the foreground
            // notification.
            Notification notification = btMyNotification.builder.build();
            startForeground(BluetoothMyNotification.NOTIFICATION_ID, notification);
        } else {
            // Fallback in case btMyNotification is null (should not happen)
            Notification fallbackNotification = createDefaultNotification();
            startForeground(BluetoothMyNotification.NOTIFICATION_ID, fallbackNotification);
        }

        // START_STICKY asks the system to recreate the service after killing it and to call this
        // method again, possibly with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }

    /**
     * On Android O and later a notification needs an existing channel. Creating a channel whose id
     * already exists leaves it in place, so repeat calls do no harm.
     */
    private Notification createDefaultNotification() {
        // Create a default notification channel if running on Android O or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "default_channel", "Bluetooth Service", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        // Build and return a simple default notification
        return new NotificationCompat.Builder(this, "default_channel")
                .setContentTitle("Bluetooth Tracker")
                .setContentText("Tracking device battery status")
                .setSmallIcon(R.mipmap.ic_launcher)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This is a start-only service; binding is not supported.
        return null;
    }
}
