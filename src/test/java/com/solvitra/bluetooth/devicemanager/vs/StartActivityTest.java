/*
 * Robolectric tests that drive StartActivity through its tiles, its service switch, its Bluetooth
 * enable request and its handling of a headset connection broadcast. Each test sets the shadow
 * adapter's enabled state before calling open(), because the start-up path the test expects
 * depends on that state at set-up: either the service and alarm start, or Android is asked to
 * enable Bluetooth. Results are read back from Robolectric's records of started activities,
 * started and stopped services and scheduled alarms. They are also read from the shared
 * preferences "service", "widgetUpdate" and "hsp", which last for the rest of a test and so carry
 * over to a second open().
 */
package com.solvitra.bluetooth.devicemanager.vs;

import static com.solvitra.bluetooth.devicemanager.vs.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;

import com.solvitra.bluetooth.devicemanager.vs.activity.BatteryInfoActivity;
import com.solvitra.bluetooth.devicemanager.vs.activity.BluetoothInfoActivity;
import com.solvitra.bluetooth.devicemanager.vs.activity.BluetoothPermissionActivity;
import com.solvitra.bluetooth.devicemanager.vs.activity.ScanActivity;
import com.solvitra.bluetooth.devicemanager.vs.activity.StartActivity;
import com.solvitra.bluetooth.devicemanager.vs.service.AppBluetoothService;
import com.solvitra.bluetooth.devicemanager.vs.utils.BluetoothSharedPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Runs the whole lifecycle up to visible, then drains the main looper so that work posted
     * during set-up has run before any assertion. It is package-private so
     * WidgetAndNotificationTest can start the app the same way.
     */
    static StartActivity open() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    /**
     * Clicks the view, then pops the oldest queued activity start from the shadow and gives its
     * class name, or null when the queue is empty. A start left over from earlier would be
     * returned instead, so callers clear the queue first.
     */
    private static String clickAndNextScreen(StartActivity activity, int id) {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * peekNextScheduledAlarm on this shadow reads the earliest alarm without removing it, and
     * gives null once every alarm is cancelled.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void tilesAndInfoIconOpenTheirScreens() {
        TestSupport.adapter(true);
        StartActivity activity = open();
        // Set-up may already have queued starts of its own; clearing them makes each
        // clickAndNextScreen below read only the screen its own click opened.
        shadowOf(activity).clearNextStartedActivities();
        assertEquals(ScanActivity.class.getName(), clickAndNextScreen(activity, R.id.ll_scan));
        assertEquals(BluetoothInfoActivity.class.getName(), clickAndNextScreen(activity, R.id.ll_bluetoothInfo));
        assertEquals(BluetoothPermissionActivity.class.getName(), clickAndNextScreen(activity, R.id.ll_scanapps));
        assertEquals(BatteryInfoActivity.class.getName(), clickAndNextScreen(activity, R.id.ll_batteryInfo));
        activity.findViewById(R.id.img_info).performClick();
        // Robolectric only records the started intent, so the info screen is built by hand from
        // that intent to check its version text and back button.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Version " + BuildConfig.VERSION_NAME, TestSupport.text(info.getWindow().getDecorView(), R.id.info_txt_version));
        info.findViewById(R.id.iv_back).performClick();
        assertTrue(info.isFinishing());

        // not a Play install: no ad space and no ad-free icon
        assertEquals(View.GONE, activity.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_ad_free).getVisibility());

        // no bonded device: a toast and no screen
        assertNull(clickAndNextScreen(activity, R.id.ll_pair));
        assertEquals(app().getString(R.string.empty_list_pair_device), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstRunWithBluetoothOnStartsTheServiceAndTheAlarm_andTheSwitchTurnsThemOffAndOn() {
        TestSupport.adapter(true);
        StartActivity activity = open();
        // With Bluetooth on, set-up starts AppBluetoothService directly, with no enable request
        // first.
        assertEquals(AppBluetoothService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The repeating alarm fires every 120000 ms, which is two minutes, through a PendingIntent
        // whose saved intent has the action "update".
        assertEquals(120000, alarm.getIntervalMs());
        assertEquals("update", shadowOf(alarm.operation).getSavedIntent().getAction());
        assertTrue(BluetoothSharedPrefsUtils.getBooleanPreference(app(), "service", false));

        ImageView on_off = activity.findViewById(R.id.on_off_switch);
        // the first tap turns it off; a placed widget keeps the alarm
        BluetoothSharedPrefsUtils.setBooleanPreference(app(), "widgetUpdate", true);
        on_off.performClick();
        assertEquals(R.drawable.ic_switch_off, TestSupport.imageResource(on_off));
        // Turning the switch off stops the service, but with "widgetUpdate" set the repeating
        // alarm stays scheduled at the same interval.
        assertEquals(AppBluetoothService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(120000, alarms().peekNextScheduledAlarm().getIntervalMs());
        on_off.performClick();
        assertEquals(R.drawable.ic_switch_on, TestSupport.imageResource(on_off));
        assertTrue(BluetoothSharedPrefsUtils.getBooleanPreference(app(), "service", false));
        assertEquals(AppBluetoothService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // switched off while Bluetooth is already off
        BluetoothSharedPrefsUtils.setBooleanPreference(app(), "widgetUpdate", false);
        TestSupport.adapter(false);
        on_off.performClick();
        assertEquals(R.drawable.ic_switch_off, TestSupport.imageResource(on_off));
        assertFalse(BluetoothSharedPrefsUtils.getBooleanPreference(app(), "service", true));
        assertEquals(AppBluetoothService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // With "widgetUpdate" false, the alarm is cancelled along with the service, so no alarm
        // remains.
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void withBluetoothOffTheEnableRequestComesFirst() {
        TestSupport.adapter(false);
        StartActivity activity = open();
        // With Bluetooth off, set-up starts Android's enable request for a result instead of
        // starting the service.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertNull(shadowOf(app()).getNextStartedService());
        // refused: nothing starts
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app()).getNextStartedService());
        assertFalse(BluetoothSharedPrefsUtils.getBooleanPreference(app(), "service", false));

        // the switch asks Android to enable Bluetooth; a refusal turns it back off
        ImageView on_off = activity.findViewById(R.id.on_off_switch);
        on_off.performClick();
        request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // The switch stores "service" as true and shows the on icon at once, before Android has
        // answered.
        assertTrue(BluetoothSharedPrefsUtils.getBooleanPreference(app(), "service", false));
        assertEquals(R.drawable.ic_switch_on, TestSupport.imageResource(on_off));
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_CANCELED, null);
        // The refusal takes back both the preference and the icon.
        assertFalse(BluetoothSharedPrefsUtils.getBooleanPreference(app(), "service", true));
        assertEquals(R.drawable.ic_switch_off, TestSupport.imageResource(on_off));

        // granted: the service and the alarm start
        on_off.performClick();
        // The shadow adapter is turned on before the grant is delivered, which is the state a real
        // grant would leave, so the activity sees Bluetooth enabled when it handles RESULT_OK.
        TestSupport.adapter(true);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, null);
        assertEquals(AppBluetoothService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(120000, alarms().peekNextScheduledAlarm().getIntervalMs());
        assertEquals(R.drawable.ic_switch_on, TestSupport.imageResource(on_off));

        // the next start asks again, and a grant starts the service
        TestSupport.adapter(false);
        // A second StartActivity in the same application still finds the adapter off and so asks
        // again; this time the grant alone starts the service.
        activity = open();
        request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, null);
        assertEquals(AppBluetoothService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aConnectingHeadsetRoutesTheAudio() {
        TestSupport.adapter(true);
        open();
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        BluetoothDevice headset = TestSupport.device("00:11:22:33:44:55", "Headset", BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET);
        // The broadcast Android sends when a headset profile connection reaches STATE_CONNECTED,
        // with the device in its extra.
        Intent connected = new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, headset);

        // With "hsp" on, the connection is expected to switch audio to communication mode and turn
        // on Bluetooth SCO.
        BluetoothSharedPrefsUtils.setBooleanPreference(app(), "hsp", true);
        // sendBroadcast only queues delivery; idle() then runs the receivers on the main looper.
        app().sendBroadcast(connected);
        TestSupport.idle();
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(audio.isBluetoothScoOn());

        BluetoothSharedPrefsUtils.setBooleanPreference(app(), "hsp", false);
        // The same broadcast with "hsp" off is expected to return audio to normal mode, route
        // music over A2DP and leave the music stream at volume 8.
        app().sendBroadcast(connected);
        TestSupport.idle();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(audio.isBluetoothA2dpOn());
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
