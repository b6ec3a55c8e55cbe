/*
 * The ongoing notification of the foreground service: the connected device's name and battery
 * level, and a tap that opens the home screen. It shares id 1 with the service's foreground
 * notification, so each update replaces it.
 */
package com.solvitra.bluetooth.devicemanager.vs.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.solvitra.bluetooth.devicemanager.vs.R;
import com.solvitra.bluetooth.devicemanager.vs.activity.StartActivity;

public class BluetoothMyNotification {
    public static final String CHANNEL_ID = "bluetooth_battery";
    public static final int NOTIFICATION_ID = 1;
    private final NotificationManager manager;
    public NotificationCompat.Builder builder;

    public BluetoothMyNotification(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Bluetooth battery", NotificationManager.IMPORTANCE_LOW));
        }
        PendingIntent open_app = PendingIntent.getActivity(context, 0, new Intent(context, StartActivity.class), PendingIntent.FLAG_IMMUTABLE);
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("No Device Connected")
                .setContentText("Battery level: ?")
                .setContentIntent(open_app)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
    }

    public void updateStatus(String device_name, String level) {
        notifyStatus(device_name, "Battery level: " + level);
    }

    public void notifyStatus(String title, String message) {
        builder.setContentTitle(title).setContentText(message);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
