/*
 * Shows the connected Bluetooth device's name and battery percentage on the home-screen widget and
 * on the notification held by StartActivity. It reacts to ACL connect and disconnect broadcasts,
 * to an "update" action, and to any other action that carries a "level" extra. Each broadcast
 * first picks a device: the first GATT-connected one, or else the first bonded device whose
 * isConnected method, reached by reflection, returns true. Battery levels are also read by
 * reflection, with -1 meaning unreadable. Every widget write except the one in updateNotification
 * goes through updateWidgetStatus, which skips a redraw when the name and level match the last
 * ones this instance drew.
 */
package com.solvitra.bluetooth.devicemanager.vs.receiver;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.solvitra.bluetooth.devicemanager.vs.R;
import com.solvitra.bluetooth.devicemanager.vs.activity.StartActivity;
import com.solvitra.bluetooth.devicemanager.vs.notification.BluetoothMyNotification;
import com.solvitra.bluetooth.devicemanager.vs.service.BluetoothBatteryLevelService;
import com.solvitra.bluetooth.devicemanager.vs.widget.BluetoothUpdatingWidget;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

public class BluetoothAlarmReceiver extends BroadcastReceiver {

    /**
     * Because -1 differs from every level drawn so far, a first call with level 0 still redraws.
     */
    private int lastBatteryLevel = -1;
    private String lastDeviceName = "";
    /**
     * Replaced on every broadcast and filled by updateWidgetStatus or updateNotification, so each
     * pushed update carries only the fields set on it.
     */
    private RemoteViews view;
    private List<BluetoothDevice> connected;

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // While Bluetooth is off nothing is drawn, so the widget keeps whatever it showed last.
        if (!bluetoothAdapter.isEnabled()) return;

        // Resolved once for every action, though the default branch never uses it.
        BluetoothDevice connectedDevice = getConnectedDevice(bluetoothAdapter,
                ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getConnectedDevices(BluetoothProfile.GATT));

        view = new RemoteViews(context.getPackageName(), R.layout.widget_broadcast);
        String action = intent.getAction();
        // Unlisted actions, such as the battery broadcasts, fall to the default branch, which
        // reads the "level" extra.
        switch (action) {
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                handleDeviceConnected(context, connectedDevice);
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                handleDeviceDisconnected(context, connectedDevice);
                break;
            case "update":
                handleUpdateAction(context, connectedDevice);
                break;
            default:
                handleBatteryLevel(context, intent);
        }
    }

    /**
     * A non-empty GATT list wins and its first entry is used. Only an empty list triggers the scan
     * of bonded devices, which returns the first one that reports connected in the set's iteration
     * order, or null.
     */
    private BluetoothDevice getConnectedDevice(BluetoothAdapter bluetoothAdapter, List<BluetoothDevice> connectedDevices) {
        if (connectedDevices.isEmpty()) {
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                if (isConnected(device)) {
                    return device;
                }
            }
            return null;
        } else {
            return connectedDevices.get(0);
        }
    }

    /**
     * A level of 42 shows "42%" with the bar at 42. With no device or an unreadable level (-1),
     * the text is "?" and the bar is 0, and the notification gets the same text.
     */
    private void handleUpdateAction(Context context, BluetoothDevice connectedDevice) {
        if (connectedDevice == null) {
            // No device is connected
            updateWidgetStatus(context, "No Device Connected", "?", 0);
            notifyBatteryStatus(context, "No Device Connected", "?");
        } else {
            int batteryLevel = getBatteryLevel(connectedDevice);
            if (batteryLevel != -1) {
                updateWidgetStatus(context, connectedDevice.getName(), batteryLevel + "%", batteryLevel);
                notifyBatteryStatus(context, connectedDevice.getName(), batteryLevel + "%");
            } else {
                updateWidgetStatus(context, connectedDevice.getName(), "?", 0);
                notifyBatteryStatus(context, connectedDevice.getName(), "?");
            }
        }
    }

    /**
     * Right after an ACL connect the level may not be readable yet, so it is polled up to five
     * times, one second apart.
     */
    private void handleDeviceConnected(Context context, BluetoothDevice connectedDevice) {
        if (connectedDevice != null) {
            fetchBatteryLevelWithRetry(context, connectedDevice, 5, 1000);
        } else {
            updateWidgetStatus(context, "No Device Connected", "?", 0);
            notifyBatteryStatus(context, "No Device Connected", "?");
        }
    }

    /**
     * Runs on its own thread so onReceive returns at once. A sleep follows each failed read,
     * including the last one. With 5 and 1000, a device that never reports takes five reads and
     * about five seconds before "Battery Unknown" is shown. An interrupted sleep is only logged,
     * and the loop goes on.
     */
    private void fetchBatteryLevelWithRetry(Context context, BluetoothDevice device, int maxRetries, int delayMillis) {
        new Thread(() -> {
            int retries = 0;
            int batteryLevel = -1;

            while (retries < maxRetries) {
                batteryLevel = getBatteryLevel(device);
                if (batteryLevel != -1) {
                    updateWidgetStatus(context, device.getName(), batteryLevel + "%", batteryLevel);
                    // This path reads the level again, and it also stops the battery service and
                    // unregisters this receiver.
                    updateNotification(context, device, batteryLevel);
                    break;
                }
                retries++;
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (batteryLevel == -1) {
                updateWidgetStatus(context, device.getName(), "Battery Unknown", 0);
            }
        }).start();
    }

    /**
     * The device argument is not consulted; a disconnect always shows the empty state.
     */
    private void handleDeviceDisconnected(Context context, BluetoothDevice connectedDevice) {
        updateWidgetStatus(context, "No Device Connected", "?", 0);
        notifyBatteryStatus(context, "No Device Connected", "?");
    }

    private void handleBatteryLevel(Context context, Intent intent) {
        // A missing extra yields -1 and, like any negative value, is ignored. A level of 80 shows
        // "80%" under the generic name "Device connected".
        int batteryLevel = intent.getIntExtra("level", -1);
        if (batteryLevel >= 0) {
            updateWidgetStatus(context, "Device connected", batteryLevel + "%", batteryLevel);
            notifyBatteryStatus(context, "Device connected", batteryLevel + "%");
        }
    }

    private void updateWidgetStatus(Context context, String deviceName, String status, int batteryLevel) {
        // Only the name and level are compared, not the status text. After a call with "Phone",
        // "?" and level 0, a call with "Phone", "Battery Unknown" and 0 is skipped.
        if (!deviceName.equals(lastDeviceName) || batteryLevel != lastBatteryLevel) {
            lastDeviceName = deviceName;
            lastBatteryLevel = batteryLevel;

            view.setTextViewText(R.id.tvWidget, status);
            view.setTextViewText(R.id.txtName, deviceName);
            view.setProgressBar(R.id.progressBar, 100, batteryLevel, false);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, BluetoothUpdatingWidget.class);
            // Updates every placed instance of BluetoothUpdatingWidget at once.
            appWidgetManager.updateAppWidget(thisWidget, view);
        }
    }

    private void notifyBatteryStatus(Context context, String deviceName, String status) {
        // The notification is a static owned by StartActivity; while it is unset, only the widget
        // changes.
        if (StartActivity.btMyNotification != null) {
            StartActivity.btMyNotification.updateStatus(deviceName, status);
        }
    }

    /**
     * Calls the device's getBatteryLevel through reflection. Any failure, from a missing method to
     * a null result that cannot unbox to int, yields -1.
     */
    public static int getBatteryLevel(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("getBatteryLevel");
            return (int) method.invoke(device);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Calls isConnected through reflection. A null result gives false, and so does any failure,
     * which also logs a stack trace.
     */
    public static boolean isConnected(BluetoothDevice device) {
        try {
            Method isConnected = device.getClass().getMethod("isConnected");
            Boolean connected = (Boolean) isConnected.invoke(device);
            return connected != null && connected;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The batteryLevel argument is overwritten by a fresh read, and if that read gives -1 nothing
     * happens. Otherwise the widget is written directly, bypassing the name and level check in
     * updateWidgetStatus.
     */
    private void updateNotification(Context context, BluetoothDevice device, int batteryLevel) {
        BluetoothMyNotification notification = new BluetoothMyNotification(context);

        if (device == null) {
            notification.notifyStatus("No Device", "No device connected");
        } else {
            batteryLevel = getBatteryLevel(device);
            if (batteryLevel != -1) {
                notification.updateStatus(device.getName(), batteryLevel + "%");

                // Update the widget or UI (if applicable)
                if (view != null) {
                    view.setTextViewText(R.id.tvWidget, batteryLevel + "%");
                    view.setTextViewText(R.id.txtName, device.getName());
                    view.setProgressBar(R.id.progressBar, 100, batteryLevel, false);

                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    ComponentName thisWidget = new ComponentName(context, BluetoothUpdatingWidget.class);
                    appWidgetManager.updateAppWidget(thisWidget, view);
                }
                context.stopService(new Intent(context, BluetoothBatteryLevelService.class));
                try {
                    // unregisterReceiver throws when this instance was not registered through a
                    // context; that exception is caught and logged.
                    context.unregisterReceiver(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false as soon as a running service's class name matches, and true otherwise,
     * including when the list is empty.
     */
    public static boolean isServiceStopped(Class<?> serviceClass,Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return false;
            }
        }
        return true;
    }
}
