package com.solvitra.bluetooth.devicemanager.vs;

import static com.solvitra.bluetooth.devicemanager.vs.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.scwang.wave.MultiWaveHeader;
import com.solvitra.bluetooth.devicemanager.vs.activity.BatteryInfoActivity;
import com.solvitra.bluetooth.devicemanager.vs.activity.StartActivity;
import com.solvitra.bluetooth.devicemanager.vs.service.BluetoothBatteryLevelService;
import com.solvitra.bluetooth.devicemanager.vs.utils.BatteryLevelCallback;
import com.solvitra.bluetooth.devicemanager.vs.utils.BluetoothSharedPrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BatteryTest {
    private BluetoothDevice headset;

    @Before
    public void setUp() {
        TestSupport.grantAll();
        headset = TestSupport.device("00:11:22:33:44:55", "Headset", BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE);
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(TestSupport.adapter(true)).setBondedDevices(Collections.singleton(headset));
    }

    private static BatteryInfoActivity openFromHome() {
        StartActivity home = StartActivityTest.open();
        home.findViewById(R.id.ll_batteryInfo).performClick();
        return Robolectric.buildActivity(BatteryInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static String text(BatteryInfoActivity activity, int id) {
        return TestSupport.text(activity.getWindow().getDecorView(), id);
    }

    private static float wave(BatteryInfoActivity activity) {
        MultiWaveHeader wave = activity.findViewById(R.id.waveHeader);
        return ReflectionHelpers.getField(wave, "progress");
    }

    @Test
    public void batteryScreenShowsTheConnectedDevicesLevel_orNoConnection() {
        shadowOf(headset).setConnected(true);
        shadowOf(headset).setBatteryLevel(70);
        BatteryInfoActivity activity = openFromHome();
        assertEquals("Headset", text(activity, R.id.txtName));
        assertEquals("Bluetooth device connected", text(activity, R.id.txtStatus));
        assertEquals("70%", text(activity, R.id.txtLevel));
        assertEquals(0.7f, wave(activity), 0.001f);

        shadowOf(headset).setBatteryLevel(40);
        activity.findViewById(R.id.img_refresh).performClick();
        TestSupport.idle(1);
        assertEquals("40%", text(activity, R.id.txtLevel));
        assertEquals(0.4f, wave(activity), 0.001f);

        // a level that the HFP service broadcasts
        activity.initReceiver(true);
        app().sendBroadcast(new Intent("com.battery.Level").putExtra("btMessage", 7576).putExtra("level", 50));
        TestSupport.idle();
        assertEquals("50%", text(activity, R.id.txtLevel));
        assertEquals(0.5f, wave(activity), 0.001f);

        shadowOf(headset).setConnected(false);
        activity = openFromHome();
        assertEquals(app().getString(R.string.no_connection), text(activity, R.id.txtStatus));
        assertEquals(app().getString(R.string.lbl_bluetooth_permission_message),
                ((TextView) TestSupport.latestDialog().findViewById(R.id.dialog_permission_txt_message)).getText().toString());
        TestSupport.clickDialog(R.id.permissionButton);
    }

    @Test
    public void withoutTheConnectPermissionTheBackArrowStillCloses() {
        shadowOf(app()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(headset).setConnected(true);
        BatteryInfoActivity activity = Robolectric.buildActivity(BatteryInfoActivity.class).setup().get();
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLowEnergyReadClosesItsGattConnection() {
        BluetoothDevice band = TestSupport.device("22:22:22:22:22:22", "Band", BluetoothClass.Device.WEARABLE_WRIST_WATCH);
        shadowOf(band).setType(BluetoothDevice.DEVICE_TYPE_LE);
        int[] level = {0};
        BatteryLevelCallback callback = new BatteryLevelCallback() {
            @Override
            public void onBatteryLevelReceived(int batteryLevel) {
                level[0] = batteryLevel;
            }

            @Override
            public void onBatteryLevelError() {
                level[0] = -1;
            }
        };
        // the service discovery fails
        BatteryInfoActivity.getBatteryLevel(band, callback);
        BluetoothGatt gatt = shadowOf(band).getBluetoothGatts().get(0);
        shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_FAILURE);
        assertEquals(-1, level[0]);
        assertTrue(shadowOf(gatt).isClosed());

        BatteryInfoActivity.getBatteryLevel(band, callback);
        gatt = shadowOf(band).getBluetoothGatts().get(1);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(new byte[]{64});
        shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
        assertEquals(64, level[0]);
        assertTrue(shadowOf(gatt).isClosed());
    }

    /** Starts the service as StartActivity does, the given number of times, and collects what it broadcasts under the key. */
    private int[] startService(int times, String key) {
        int[] value = {-1};
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                value[0] = intent.getIntExtra(key, value[0]);
            }
        }, new IntentFilter("com.battery.Level"));
        shadowOf(TestSupport.adapter(true)).setProfileProxy(BluetoothProfile.HEADSET, Shadow.newInstanceOf(BluetoothHeadset.class));
        ServiceController<BluetoothBatteryLevelService> service = Robolectric.buildService(BluetoothBatteryLevelService.class,
                new Intent(app(), BluetoothBatteryLevelService.class).putExtra("device.extra", headset).putExtra("device.new", true)).create();
        for (int i = 1; i <= times; i++) {
            service.startCommand(0, i);
        }
        return value;
    }

    private static void await(int[] value) throws Exception {
        for (int i = 0; i < 500 && value[0] == -1; i++) {
            Thread.sleep(20);
            TestSupport.idle();
        }
    }

    /** Starts the service and plays the headset's side of the HFP exchange. */
    private int batteryReport(String report) throws Exception {
        int[] level = startService(1, "level");
        BluetoothSocket socket = headset.createRfcommSocketToServiceRecord(UUID.randomUUID());
        OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
        InputStream fromApp = shadowOf(socket).getOutputStreamSink();

        toApp.write("AT+BRSF=191\r\nAT+CIND=?\r\n".getBytes(StandardCharsets.US_ASCII));
        toApp.flush();
        assertEquals("\r\n+BRSF:0\r\n\r\nOK\r\n\r\n+CIND:", read(fromApp, 25));
        toApp.write((report + "\r\n").getBytes(StandardCharsets.US_ASCII));
        toApp.flush();
        await(level);
        return level[0];
    }

    private static String read(InputStream in, int length) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (out.size() < length) {
            out.write(in.read());
        }
        return out.toString("US-ASCII");
    }

    @Test
    public void theHeadsetsAppleBatteryReportGivesTheLevel() throws Exception {
        assertEquals(80, batteryReport("AT+IPHONEACCEV=1,1,7"));
        assertEquals(80, BluetoothSharedPrefsUtils.getIntegerPreference(app(), "levelBT", -1));
    }

    @Test
    public void theHeadsetsCsrBatteryReportGivesTheLevel() throws Exception {
        assertEquals(50, batteryReport("AT+CSRBATT=4"));
        assertEquals(50, BluetoothSharedPrefsUtils.getIntegerPreference(app(), "levelBT", -1));
    }

    @Test
    public void aHeadsetThatCannotBeReachedReportsTheFailure() throws Exception {
        // a socket that cannot connect
        headset.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        int[] progress = startService(1, "progress");
        await(progress);
        assertEquals(0, progress[0]);
    }

    @Test
    public void anIgnoredHeadsetIsNotAskedAgain() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putStringSet("devices.ignored", Collections.singleton(headset.getAddress())).commit();
        startService(2, "progress");
        Thread.sleep(500);
        assertFalse(headset.createRfcommSocketToServiceRecord(UUID.randomUUID()).isConnected());
    }
}
