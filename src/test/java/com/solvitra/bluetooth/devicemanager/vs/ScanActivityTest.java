/*
 * Covers device discovery on the scan screen and the finder screen it opens. ScanActivity starts
 * discovery on setup and keeps one grid row per found device. A row click stores the device in
 * Utils.model and starts DeviceFinderActivity, which turns that device's RSSI into a distance, a
 * range bar and a hint, and pairs it on request. When Bluetooth or GPS is off, the scan screen
 * asks for them in turn through activity results before discovering. setUp starts each test with
 * Bluetooth, GPS and all permissions on.
 */
package com.solvitra.bluetooth.devicemanager.vs;

import static com.solvitra.bluetooth.devicemanager.vs.TestSupport.text;
import static com.solvitra.bluetooth.devicemanager.vs.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvitra.bluetooth.devicemanager.vs.activity.DeviceFinderActivity;
import com.solvitra.bluetooth.devicemanager.vs.activity.ScanActivity;
import com.solvitra.bluetooth.devicemanager.vs.classes.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    /**
     * The default adapter, enabled in setUp; tests change it through its shadow.
     */
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        TestSupport.grantAll();
        adapter = TestSupport.adapter(true);
        gps(true);
    }

    private static void gps(boolean enabled) {
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
    }

    /**
     * Sends the broadcast discovery would send, with the RSSI as a short because that is the
     * platform's type for EXTRA_RSSI, then idles so the receiver has handled it before the caller
     * checks the screen.
     */
    static void found(BluetoothDevice device, int rssi) {
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
        TestSupport.idle();
    }

    @Test
    public void discoveryListsEachDeviceOnceWithItsTypeIconAndSignal_andARowOpensTheFinder() {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        assertTrue(adapter.isDiscovering());
        BluetoothDevice headset = TestSupport.device("00:11:22:33:44:55", "Headset", BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET);
        BluetoothDevice laptop = TestSupport.device("66:77:88:99:AA:BB", null, BluetoothClass.Device.COMPUTER_LAPTOP);
        found(headset, -80);
        found(laptop, -45);
        // The headset is found a second time with a new RSSI; this must update its row, not add
        // another.
        found(headset, -58);

        RecyclerView list = activity.findViewById(R.id.device_rv);
        assertEquals(2, list.getAdapter().getItemCount());
        // The counter counts distinct devices: three broadcasts for two devices give "2 found".
        assertEquals("2 found", text(activity.getWindow().getDecorView(), R.id.tv_counts));
        View first = list.getChildAt(0), second = list.getChildAt(1);
        // Equal tops mean the two rows sit side by side, so the list lays rows out in more than
        // one column.
        assertEquals(first.getTop(), second.getTop());
        assertEquals("Headset", text(first, R.id.tv_device_name));
        assertEquals("Audio Video Device", text(first, R.id.tv_device_type));
        assertEquals(R.drawable.ic_audio_device, TestSupport.imageResource(first.findViewById(R.id.iv_device_icon)));
        // The laptop at -45 shows signal level 4, and the headset, last heard at -58, shows level
        // 3.
        assertEquals(R.drawable.ic_signal_level_3, TestSupport.imageResource(first.findViewById(R.id.iv_device_signal)));
        // The laptop has no name, so its address is shown in the name field.
        assertEquals("66:77:88:99:AA:BB", text(second, R.id.tv_device_name));
        assertEquals("Computer", text(second, R.id.tv_device_type));
        assertEquals(R.drawable.laptop, TestSupport.imageResource(second.findViewById(R.id.iv_device_icon)));
        assertEquals(R.drawable.ic_signal_level_4, TestSupport.imageResource(second.findViewById(R.id.iv_device_signal)));

        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        TestSupport.idle();
        assertEquals("Scanned Devices", text(activity.getWindow().getDecorView(), R.id.title));

        first.findViewById(R.id.row_devices_rel_main).performClick();
        assertEquals(DeviceFinderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The chosen device is also left in the static Utils.model.
        assertEquals(headset, Utils.model.getDevice());

        // Discovery is stopped first so the last isDiscovering check proves the refresh button
        // restarted it.
        adapter.cancelDiscovery();
        activity.findViewById(R.id.scan_img_refresh).performClick();
        TestSupport.idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("Searching Devices...", text(activity.getWindow().getDecorView(), R.id.title));
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void bluetoothOffAsksToEnableIt_andGpsOffOpensTheLocationSettings() {
        shadowOf(adapter).setEnabled(false);
        // leaving before the request is answered
        Robolectric.buildActivity(ScanActivity.class).setup().destroy();
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // With Bluetooth off, the screen asks to enable it for a result and does not start
        // discovery.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertFalse(adapter.isDiscovering());

        shadowOf(adapter).setEnabled(true);
        gps(false);
        // Request code 10 answers the enable request. With GPS off, the screen then asks for the
        // location settings; code 20 answers that request, after which discovery starts.
        activity.onActivityResult(10, android.app.Activity.RESULT_OK, null);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        activity.onActivityResult(20, android.app.Activity.RESULT_OK, null);
        assertTrue(adapter.isDiscovering());
    }

    /**
     * Opens the finder as a user would: one found device, a click on its row, and the started
     * intent passed to the new activity.
     */
    private DeviceFinderActivity finder(BluetoothDevice device, int rssi) {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        found(device, rssi);
        ((RecyclerView) scan.findViewById(R.id.device_rv)).getChildAt(0).findViewById(R.id.row_devices_rel_main).performClick();
        Intent open = shadowOf(scan).getNextStartedActivity();
        return Robolectric.buildActivity(DeviceFinderActivity.class, open).setup().get();
    }

    @Test
    public void theFinderFollowsTheChosenDevicesSignal() {
        BluetoothDevice watch = TestSupport.device("12:34:56:78:9A:BC", "Watch", BluetoothClass.Device.WEARABLE_WRIST_WATCH);
        // Putting the watch in the bonded set is what makes its state read Paired.
        shadowOf(adapter).setBondedDevices(Collections.singleton(watch));
        DeviceFinderActivity activity = finder(watch, -75);
        View screen = activity.getWindow().getDecorView();
        assertEquals("Watch", text(screen, R.id.tv_bname));
        assertEquals("Watch", text(screen, R.id.tv_bclass));
        assertEquals("12:34:56:78:9A:BC", text(screen, R.id.tv_bmac));
        assertEquals("-75", text(screen, R.id.tv_brssi));
        assertEquals("Paired", text(screen, R.id.tv_bstate));
        // Worked values from this test: -75 shows 3.5 M and -65 shows 2.5 M.
        assertEquals("3.5 M", text(screen, R.id.device_distance));

        // A signal from another device at -41 leaves the distance at 3.5 M.
        found(TestSupport.device("01:01:01:01:01:01", "Other", BluetoothClass.Device.PHONE_SMART), -41);
        assertEquals("3.5 M", text(screen, R.id.device_distance));

        found(watch, -65);
        // At -65 the range bar is at 25 and the hint says the device is far; at -30 the bar
        // reaches 0 and the hint says it is near.
        assertEquals(25, ((SeekBar) activity.findViewById(R.id.device_range)).getProgress());
        assertEquals("2.5 M", text(screen, R.id.device_distance));
        assertEquals("Device is far from you.", text(screen, R.id.search_suggest));
        found(watch, -30);
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.device_range)).getProgress());
        assertEquals("You are almost near to your device. look around to find.", text(screen, R.id.search_suggest));

        // When the finished broadcast arrives with discovery cancelled, the finder starts
        // discovery again, so RSSI updates keep coming.
        adapter.cancelDiscovery();
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        TestSupport.idle();
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void connectPairsAnUnbondedDevice_andOnlyToastsForABondedOne() {
        BluetoothDevice speaker = TestSupport.device("AA:AA:AA:AA:AA:01", "Speaker", BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER);
        // setCreatedBond(true) makes the shadow's createBond report success, so the pairing
        // request goes through.
        shadowOf(speaker).setCreatedBond(true);
        // a bonded device that reports no name
        shadowOf(adapter).setBondedDevices(Collections.singleton(TestSupport.device("AA:AA:AA:AA:AA:09", null, BluetoothClass.Device.PHONE_SMART)));
        DeviceFinderActivity activity = finder(speaker, -60);
        TextView state = activity.findViewById(R.id.tv_bstate);
        assertEquals("Unpaired", state.getText().toString());

        activity.findViewById(R.id.connect_device).performClick();
        assertEquals("Pair Device", text(TestSupport.latestDialog().getWindow().getDecorView(), R.id.dialog_conform_txt_header));
        TestSupport.clickDialog(R.id.dialog_conform_btn_yes);
        // Confirming shows Pairing... and hides the connect button until a bond-state broadcast
        // arrives.
        assertEquals("Pairing...", state.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.connect_device).getVisibility());
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, speaker)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        TestSupport.idle();
        assertEquals("Paired", state.getText().toString());

        // bonded now: connect only toasts
        activity.findViewById(R.id.connect_device).performClick();
        assertEquals(app().getString(R.string.pair_device_already_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedPairingReturnsToUnpaired() {
        BluetoothDevice speaker = TestSupport.device("AA:AA:AA:AA:AA:02", "Speaker", BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER);
        shadowOf(speaker).setCreatedBond(true);
        DeviceFinderActivity activity = finder(speaker, -60);
        // The shadow reports no bond, matching the BOND_NONE broadcast that follows.
        shadowOf(speaker).setBondState(BluetoothDevice.BOND_NONE);
        activity.findViewById(R.id.connect_device).performClick();
        TestSupport.clickDialog(R.id.dialog_conform_btn_yes);
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, speaker)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));
        TestSupport.idle();
        // A BOND_NONE broadcast after pairing began puts the label back to Unpaired and shows the
        // connect button again.
        assertEquals("Unpaired", ((TextView) activity.findViewById(R.id.tv_bstate)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connect_device).getVisibility());
    }
}
