/*
 * Home-screen widget provider that keeps its widgets tied to StartActivity and refreshes them on
 * system events. onUpdate schedules a repeating wake-up alarm that broadcasts an "update" action
 * to BluetoothAlarmReceiver, and it records in preferences that widget updates are on. onReceive
 * routes widget-update broadcasts back to onUpdate, and it routes Bluetooth link changes and
 * battery changes to updateAllWidgets. updateAllWidgets looks up every widget of this provider and
 * rebuilds each one's click target through updateAppWidget.
 */
package com.solvitra.bluetooth.devicemanager.vs.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.solvitra.bluetooth.devicemanager.vs.R;
import com.solvitra.bluetooth.devicemanager.vs.activity.StartActivity;
import com.solvitra.bluetooth.devicemanager.vs.receiver.BluetoothAlarmReceiver;
import com.solvitra.bluetooth.devicemanager.vs.utils.BluetoothSharedPrefsUtils;

import java.util.Set;

public class BluetoothUpdatingWidget extends AppWidgetProvider {

    /**
     * Cached broadcast PendingIntent for the repeating alarm; it is built only when still null on
     * this provider instance.
     */
    private PendingIntent alarmIntent;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The "update" action is what the alarm's broadcast carries to BluetoothAlarmReceiver.
        Intent updateIntent = new Intent(context, BluetoothAlarmReceiver.class).setAction("update");
        if (this.alarmIntent == null) {
            this.alarmIntent = PendingIntent.getBroadcast(context, 5, updateIntent, PendingIntent.FLAG_IMMUTABLE);
        }
        // The first alarm is due immediately, and the interval is 1000 * 60 * 2 = 120000 ms, so
        // about two minutes. The alarm is inexact, so the system may batch or delay deliveries.
        // RTC_WAKEUP wakes the device when an alarm falls due.
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * 60 * 2, this.alarmIntent);

        // Records in the "widgetUpdate" preference that the widget has set up its updates.
        BluetoothSharedPrefsUtils.setBooleanPreference(context, "widgetUpdate", true);
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds) {
            // Create an Intent to launch StartActivity
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_broadcast);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, StartActivity.class), PendingIntent.FLAG_IMMUTABLE);

            // Tapping the progressBar view opens StartActivity.
            views.setOnClickPendingIntent(R.id.progressBar, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class runs first and dispatches the standard widget lifecycle broadcasts to
        // their callbacks.
        super.onReceive(context, intent);

        String action = intent.getAction();

        // Switching on a null String throws NullPointerException, so broadcasts without an action
        // are ignored here.
        if(action==null)
            return;

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The widget ids come from the manager rather than the intent, so every placed widget of
        // this provider is covered.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, BluetoothUpdatingWidget.class));

        switch (action)
        {
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                onUpdate(context,appWidgetManager,appWidgetIds);
                break;
            // Bluetooth connections, disconnections and battery changes all fall through to the
            // same full refresh.
            case BluetoothDevice.ACTION_ACL_CONNECTED:
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
            case Intent.ACTION_BATTERY_CHANGED:
                updateAllWidgets(context);
                break;
            default: break;
        }
    }

    /**
     * Rebuilds one widget's views with its click target set to StartActivity, then pushes them to
     * the manager.
     */
    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                 int appWidgetId, Set<BluetoothDevice> bondedDevices) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_broadcast);
        Intent activityIntent = new Intent(context, StartActivity.class);
        // NEW_TASK is set because the activity is started from outside an activity context.
        // CLEAR_TOP brings back an existing StartActivity instead of stacking a new one.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.progressBar, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private void updateAllWidgets(Context context)
    {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, BluetoothUpdatingWidget.class));
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // The set of bonded devices is read once and passed to every widget update.
        Set<BluetoothDevice> bondedDevices = bluetoothManager.getAdapter().getBondedDevices();
        // When no widgets are placed, the array is empty and nothing is redrawn.
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId, bondedDevices);
        }
    }

    /**
     * These lifecycle overrides delegate to the base class; onDisabled also stops the widget's
     * repeating alarm once the last widget is removed, unless the service switch still needs it.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        BluetoothSharedPrefsUtils.setBooleanPreference(context, "widgetUpdate", false);
        if (!BluetoothSharedPrefsUtils.getBooleanPreference(context, "service", false)) {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(PendingIntent.getBroadcast(context, 5,
                    new Intent(context, BluetoothAlarmReceiver.class).setAction("update"), PendingIntent.FLAG_IMMUTABLE));
        }
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }
}
