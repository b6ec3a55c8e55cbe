/*
 * Robolectric tests for the service's foreground notification, the widget provider and the alarm
 * receiver that updates both. setUp places one widget through the shadow AppWidgetManager, and
 * placing it is expected to schedule the update alarm. It then swaps the manager's binder service
 * for a proxy that keeps the RemoteViews the app last pushed for the provider. widgetView()
 * inflates those views afresh, so each check reads what the receiver wrote most recently; the
 * notification is read back under id 1.
 */
package com.solvitra.bluetooth.devicemanager.vs;

import static com.solvitra.bluetooth.devicemanager.vs.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.solvitra.bluetooth.devicemanager.vs.activity.StartActivity;
import com.solvitra.bluetooth.devicemanager.vs.receiver.BluetoothAlarmReceiver;
import com.solvitra.bluetooth.devicemanager.vs.service.AppBluetoothService;
import com.solvitra.bluetooth.devicemanager.vs.utils.BluetoothSharedPrefsUtils;
import com.solvitra.bluetooth.devicemanager.vs.widget.BluetoothUpdatingWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WidgetAndNotificationTest {
    private int widget;
    /**
     * Written from the proxy's handler; volatile makes a write from another thread visible to the
     * test thread.
     */
    private volatile RemoteViews providerViews;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
        TestSupport.adapter(true);
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        // createWidget builds the widget from the layout and runs the provider's update, which
        // happens before the service is swapped below.
        widget = shadowOf(manager).createWidget(BluetoothUpdatingWidget.class, R.layout.widget_broadcast);
        // the views that the receiver hands to the widget service for this provider
        Class<?> service = Class.forName("com.android.internal.appwidget.IAppWidgetService");
        ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> {
                    // AppWidgetManager.updateAppWidget(ComponentName, RemoteViews) reaches the
                    // service as this call, with the views as the second argument. Every other
                    // call is ignored and answers null.
                    if (method.getName().equals("updateAppWidgetProvider")) {
                        providerViews = (RemoteViews) args[1];
                    }
                    return null;
                }));
    }

    private static Notification shownNotification() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private View widgetView() {
        // Inflates a new view tree from the captured views on each call. Before the first update
        // providerViews is null, and this throws.
        return providerViews.apply(app(), new FrameLayout(app()));
    }

    private String widgetText(int id) {
        return ((TextView) widgetView().findViewById(id)).getText().toString();
    }

    private void receive(String action) {
        app().sendBroadcast(new Intent(app(), BluetoothAlarmReceiver.class).setAction(action));
        TestSupport.idle();
    }

    @Test
    public void theServiceRunsInTheForegroundWithTheBatteryNotification() {
        // startCommand(0, 1) passes flags 0 and start id 1. With no connected device, the
        // foreground notification is titled "No Device Connected" and is the same one posted under
        // id 1.
        AppBluetoothService service = Robolectric.buildService(AppBluetoothService.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("No Device Connected", shadowOf(notification).getContentTitle().toString());
        assertEquals(notification, shownNotification());
    }

    @Test
    public void theAlarmWritesTheConnectedDevicesLevelToTheWidgetAndTheNotification() throws Exception {
        BluetoothDevice headset = TestSupport.device("00:11:22:33:44:55", "Headset", BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET);
        shadowOf(headset).setConnected(true);
        shadowOf(headset).setBatteryLevel(70);
        // The connected headset at level 70 is the only bonded device, so it is the one the update
        // should report.
        shadowOf(TestSupport.adapter(true)).setBondedDevices(Collections.singleton(headset));
        StartActivityTest.open();

        receive("update");
        assertEquals("Headset", widgetText(R.id.txtName));
        assertEquals("70%", widgetText(R.id.tvWidget));
        assertEquals(70, ((ProgressBar) widgetView().findViewById(R.id.progressBar)).getProgress());
        assertEquals("Headset", shadowOf(shownNotification()).getContentTitle().toString());
        assertEquals("Battery level: 70%", shadowOf(shownNotification()).getContentText().toString());

        // The widget resets on the disconnect action even though the shadow headset is still
        // marked connected.
        receive(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertEquals("No Device Connected", widgetText(R.id.txtName));
        assertEquals("?", widgetText(R.id.tvWidget));

        shadowOf(headset).setConnected(false);
        // Now no bonded device is connected, so the update reports none in both the widget and the
        // notification.
        receive("update");
        assertEquals("No Device Connected", widgetText(R.id.txtName));
        assertEquals("No Device Connected", shadowOf(shownNotification()).getContentTitle().toString());
        assertEquals("Battery level: ?", shadowOf(shownNotification()).getContentText().toString());

        // a level that the HFP service broadcasts
        new BluetoothAlarmReceiver().onReceive(app(), new Intent("com.battery.Level").putExtra("level", 50));
        assertEquals("Device connected", widgetText(R.id.txtName));
        assertEquals("50%", widgetText(R.id.tvWidget));

        // connecting fetches the level, then stops the HFP battery service
        shadowOf(headset).setConnected(true);
        shadowOf(headset).setBatteryLevel(30);
        receive(BluetoothDevice.ACTION_ACL_CONNECTED);
        // A stopped service marks the end of the fetch. The loop waits up to 500 × 20 ms, which is
        // ten seconds of real time, and runs the main looper on each turn so that work posted to
        // it is handled.
        for (int i = 0; i < 500 && shadowOf(app()).getNextStoppedService() == null; i++) {
            Thread.sleep(20);
            TestSupport.idle();
        }
        assertEquals("30%", widgetText(R.id.tvWidget));
        assertEquals("Battery level: 30%", shadowOf(shownNotification()).getContentText().toString());
    }

    @Test
    public void aPlacedWidgetSchedulesTheAlarmAndOpensTheHomeScreen() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // Nothing beyond setUp is needed here, because placing the widget there has already
        // scheduled the two-minute "update" alarm and set "widgetUpdate".
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(120000, alarm.getIntervalMs());
        assertEquals("update", shadowOf(alarm.operation).getSavedIntent().getAction());
        assertTrue(BluetoothSharedPrefsUtils.getBooleanPreference(app(), "widgetUpdate", false));

        View view = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widget);
        view.findViewById(R.id.progressBar).performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // removing the last widget stops the alarm
        new BluetoothUpdatingWidget().onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
