/*
 * Drives the app's home screen: it wires tiles that open other screens and a switch that turns a
 * background Bluetooth service and a repeating update alarm on or off, keeping the choice in the
 * "service" preference. At create time it reads "firstTime" and "service" to decide whether to ask
 * for Bluetooth to be enabled or to start the service at once; the answers come back through
 * onActivityResult. A headset connection receiver routes audio between SCO and A2DP according to
 * the stored "hsp" flag, and an adapter-state receiver keeps the switch image in step with the
 * radio. A billing client checks existing purchases at start and handles new ones, writing
 * REMOVE_ADS and hiding ad views. Static helpers read battery level and connection state, through
 * GATT or through reflection.
 */
package com.solvitra.bluetooth.devicemanager.vs.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.test.espresso.core.internal.deps.guava.collect.ImmutableList;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appizona.yehiahd.fastsave.FastSave;
import com.solvitra.bluetooth.devicemanager.vs.EUGeneralClass;
import com.solvitra.bluetooth.devicemanager.vs.EUGeneralHelper;
import com.solvitra.bluetooth.devicemanager.vs.FireBaseInitializeApp;
import com.solvitra.bluetooth.devicemanager.vs.InfoActivity;
import com.solvitra.bluetooth.devicemanager.vs.R;
import com.solvitra.bluetooth.devicemanager.vs.appads.AdNetworkClass;
import com.solvitra.bluetooth.devicemanager.vs.classes.Pair_device;
import com.solvitra.bluetooth.devicemanager.vs.notification.BluetoothMyNotification;
import com.solvitra.bluetooth.devicemanager.vs.receiver.BluetoothAlarmReceiver;
import com.solvitra.bluetooth.devicemanager.vs.service.AppBluetoothService;
import com.solvitra.bluetooth.devicemanager.vs.service.BluetoothBatteryLevelService;
import com.solvitra.bluetooth.devicemanager.vs.utils.BatteryLevelCallback;
import com.solvitra.bluetooth.devicemanager.vs.utils.BluetoothSharedPrefsUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import rb.exit.nativelibrary.MyExitView;

/**
 * Implementing PurchasesUpdatedListener lets InAppBillingSetup pass this activity to setListener,
 * so every result of launchBillingFlow arrives in onPurchasesUpdated.
 */
public class StartActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Static and replaced with a new instance on each create and on each path that starts the
     * service, so any reader sees the most recent one.
     */
    public static BluetoothMyNotification btMyNotification;
    /**
     * Set in SetView and passed to the exit dialog in onBackPressed.
     */
    public static Activity start_activity;
    RelativeLayout rel_header, rel_main, rel_main_layout;
    /**
     * Last tile tapped: 1 scan, 2 info, 3 paired list, 4 permission screen; NextScreen replays it.
     * The battery tile leaves it unchanged.
     */
    int click;
    ImageView img_ad_free;
    private BillingClient mBillingClient;
    /**
     * Cleared only by BluetoothScan, which runs on every onResume; PairedDeviceList appends to it,
     * so everything added since the last resume is sent to the list screen.
     */
    ArrayList<Parcelable> mList = new ArrayList<>();
    Pair_device mPairDevice;
    public BluetoothAdapter mBluetoothAdapter;
    /**
     * Filled once in SetView; checkBatteryStatus does nothing while it is empty.
     */
    List<BluetoothDevice> connected = new ArrayList<>();
    AudioManager audioManager;
    boolean first;
    boolean case_;
    boolean isService;
    ImageView img_on_off_switch,  img_info;
    Animation push_animation;
    RelativeLayout ad_layout, rel_banner, rel_rect_banner;
    LinearLayout ll_scan, ll_bluetoothInfo, ll_pair,ll_scan_apps,ll_batteryInfo;
    BroadcastReceiver broadcastReceiver;
    boolean isChecked = false;
    /**
     * Marks enable requests made by the switch, so onActivityResult can tell them from the startup
     * requests, which use request code 0.
     */
    int BLUETOOTH_REQUEST_CODE = 1001;
    Boolean hsp;
    /**
     * First connected device found at create time; the headset receiver replaces it when it is
     * null or no longer reports connected.
     */
    BluetoothDevice device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    /**
     * Builds the whole screen; mBluetoothAdapter and img_on_off_switch must both be assigned
     * before switch_position runs, because it reads the adapter state and sets the switch image.
     */
    private void SetView() {
        setContentView(R.layout.activity_start);
        start_activity = this;
        EUGeneralHelper.is_show_open_ad = false;
        MyExitView.init(this);
        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        img_info = findViewById(R.id.img_info);
        img_ad_free = findViewById(R.id.img_ad_free);

        // Starts the billing connection and queries owned purchases, so REMOVE_ADS can be restored
        // before the user taps anything.
        InAppBillingSetup();

        btMyNotification = new BluetoothMyNotification(this);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        rel_main = findViewById(R.id.app_rel_main);
        rel_header = findViewById(R.id.app_rel_header);
        rel_main_layout = findViewById(R.id.app_main_layout);
        ad_layout = findViewById(R.id.ad_layout);
        rel_banner = findViewById(R.id.rel_banner);
        rel_rect_banner = findViewById(R.id.rel_rect_banner);


        img_on_off_switch = findViewById(R.id.on_off_switch);
        ll_scan = findViewById(R.id.ll_scan);
        ll_bluetoothInfo = findViewById(R.id.ll_bluetoothInfo);
        ll_pair = findViewById(R.id.ll_pair);
        ll_batteryInfo = findViewById(R.id.ll_batteryInfo);
        ll_scan_apps=findViewById(R.id.ll_scanapps);

        // Sets the switch from the adapter's current state; the block that reads the "service"
        // preference further down overwrites this image.
        switch_position();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Both flags default to true when the preference has never been written.
        first = BluetoothSharedPrefsUtils.getBooleanPreference(this, "first", true);
        case_ = BluetoothSharedPrefsUtils.getBooleanPreference(this, "case", true);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        ll_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                // Recording the tile lets NextScreen open the same screen again later.
                click = 1;

                    startActivity(new Intent(StartActivity.this, ScanActivity.class));

            }
        });

        ll_bluetoothInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                click = 2;

                    startActivity(new Intent(StartActivity.this, BluetoothInfoActivity.class));

            }
        });

        ll_pair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                click = 3;

                PairedDeviceList();

            }
        });

        ll_scan_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                click = 4;


                    startActivity(new Intent(StartActivity.this, BluetoothPermissionActivity.class));

            }
        });


        ll_batteryInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);

                startActivity(new Intent(StartActivity.this, BatteryInfoActivity.class));

            }
        });

        // Only the first device in the list is used; with no connected device, device stays null
        // and checkBatteryStatus returns at once.
        connected = getConnectedDevices();
        if (connected.size() > 0) {
            device = connected.get(0);
            Log.d("Connecte Dwevice", device.getName() + "");
        }
        // Must run after connected and device are set above, since it checks both.
        checkBatteryStatus();

        SharedPreferences settings= PreferenceManager.getDefaultSharedPreferences(this);
        // "firstTime" defaults to false, so this block runs once until app data is cleared; the
        // flag is written at the end whether or not the user answers the enable request.
        if (!settings.getBoolean("firstTime",false)){

            // With the radio off, the enable request uses code 0 and the service is started later
            // in onActivityResult on RESULT_OK; with it on, the service starts now and "service"
            // becomes true, so the block below also runs its start steps.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent bluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(bluetooth, 0);
            } else {
                btMyNotification = new BluetoothMyNotification(this);
                prepareForService();
                // An explicit broadcast to BluetoothAlarmReceiver with action "update" triggers
                // one update right away instead of waiting for the first alarm.
                sendBroadcast(new Intent(getApplicationContext(), BluetoothAlarmReceiver.class).setAction("update"));

                BluetoothSharedPrefsUtils.setBooleanPreference(getApplicationContext(), "service", true);
            }

            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("firstTime", true);
            editor.apply();
        }
        // Defaults to false; this value sets the switch image and seeds both isService and
        // isChecked, so the switch shows the service choice rather than the radio state.
        boolean serviceOn = BluetoothSharedPrefsUtils.getBooleanPreference(getApplicationContext(), "service", false);
        Log.e("BoolePreference", "" + serviceOn);
        isService=serviceOn;
        isChecked=serviceOn;

        if (!serviceOn) {
            img_on_off_switch.setImageResource(R.drawable.ic_switch_off);
        } else {
            img_on_off_switch.setImageResource(R.drawable.ic_switch_on);

            // A saved "on" choice with the radio off asks for enabling with request code 0;
            // onActivityResult starts the service only if the user accepts.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent bluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(bluetooth, 0);
            } else {
                btMyNotification = new BluetoothMyNotification(this);
                prepareForService();
                sendBroadcast(new Intent(getApplicationContext(), BluetoothAlarmReceiver.class).setAction("update"));

                BluetoothSharedPrefsUtils.setBooleanPreference(getApplicationContext(), "service", true);
            }
        }


        // Toggles the service choice. From Android 13 (TIRAMISU), BluetoothAdapter.enable and
        // disable no longer change the radio for apps, so that branch asks the system dialog to
        // enable and never disables the radio; on older versions the adapter is switched directly.
        img_on_off_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isChecked) {
                    isChecked = true;

                    if (!mBluetoothAdapter.isEnabled()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                            // The "on" image and preference are set before the user answers; on
                            // refusal onActivityResult clears isChecked and the preference, and
                            // CheckBlueToothState puts the image back to match the radio.
                            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), BLUETOOTH_REQUEST_CODE);
                            BluetoothSharedPrefsUtils.setBooleanPreference(getApplicationContext(), "service", true);
                            img_on_off_switch.setImageResource(R.drawable.ic_switch_on);
                        } else {

                            mBluetoothAdapter.enable();
                            img_on_off_switch.setImageResource(R.drawable.ic_switch_on);
                            BluetoothSharedPrefsUtils.setBooleanPreference(getApplicationContext(), "service", true);
                            prepareForService();
                        }
                    } else {

                        img_on_off_switch.setImageResource(R.drawable.ic_switch_on);
                        BluetoothSharedPrefsUtils.setBooleanPreference(getApplicationContext(), "service", true);
                        prepareForService();
                    }
                } else {
                    // Turning off always ends with the preference false, the service stopped and,
                    // unless "widgetUpdate" is set, the repeating alarm cancelled.
                    BluetoothSharedPrefsUtils.setBooleanPreference(getApplicationContext(), "service", false);
                    isChecked = false;

                    if (mBluetoothAdapter.isEnabled()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                            BluetoothSharedPrefsUtils.setBooleanPreference(getApplicationContext(), "service", false);
                            img_on_off_switch.setImageResource(R.drawable.ic_switch_off);
                        } else {

                            mBluetoothAdapter.disable();
                            BluetoothSharedPrefsUtils.setBooleanPreference(getApplicationContext(), "service", false);
                            img_on_off_switch.setImageResource(R.drawable.ic_switch_off);
                        }
                    } else {
                        img_on_off_switch.setImageResource(R.drawable.ic_switch_off);
                    }

                    BluetoothSharedPrefsUtils.setBooleanPreference(getApplicationContext(), "service", false);

                    stopService(new Intent(getApplicationContext(), AppBluetoothService.class));
                    // When "widgetUpdate" is true the alarm is left scheduled and only the service
                    // stops.
                    if (!BluetoothSharedPrefsUtils.getBooleanPreference(getApplicationContext(), "widgetUpdate", false)) {
                        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // The cancel finds the alarm set in prepareForService because this
                        // PendingIntent matches it: same request code 5, same receiver class and
                        // the same "update" action.
                        alarm.cancel(PendingIntent.getBroadcast(
                                getApplicationContext(),
                                5, new Intent(getApplicationContext(),
                                        BluetoothAlarmReceiver.class).setAction("update"),
                                PendingIntent.FLAG_IMMUTABLE));
                    }



                }
            }
        });

        img_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in_info = new Intent(StartActivity.this, InfoActivity.class);
                startActivity(in_info);
            }
        });
        img_ad_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConformPurchaseDialog();
            }
        });

        // Registers the headset connection receiver; onResume, onPause and checkBatteryStatus call
        // it again, each time replacing the previous instance.
        initReceiver();
    }
    /**
     * Calls the device's getBatteryLevel method through reflection and returns 0 when it cannot be
     * looked up or invoked.
     */
    public static int getBattery_level(BluetoothDevice btDevice) {
        try {
            Method m = btDevice.getClass()
                    .getMethod("getBatteryLevel");
            // A null result fails while unboxing to int; that exception is caught too, so the
            // caller still gets 0.
            return (Integer) m.invoke(btDevice);
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * Reports a device's battery level through the callback rather than a return value. Only
     * DEVICE_TYPE_LE devices use GATT: connect, discover services, look up the characteristic,
     * read it, then close and report; every failure step closes the connection and calls
     * onBatteryLevelError. Other device types, dual-mode included, use reflection, report
     * synchronously on the caller's thread and, on failure, also show a Toast and a dialog.
     */
    public static void getBatteryLevel(BluetoothDevice device, Context context, BatteryLevelCallback callback) {
        // The GATT callbacks run on a Bluetooth binder thread, so the callback is not guaranteed
        // to be on the main thread in this branch.
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            // Connect to the GATT server to access the battery level characteristic.
            device.connectGatt(context, false, new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    // Service discovery can only start once the link is connected; its result
                    // arrives in onServicesDiscovered.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        Log.d("BluetoothGatt", "Connected to GATT server. Discovering services...");
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        Log.d("BluetoothGatt", "Disconnected from GATT server.");
                        gatt.close();
                        callback.onBatteryLevelError();
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {

                        // When the service is missing the ternary yields a null characteristic, so
                        // both the missing-service and missing-characteristic cases reach the same
                        // error branch.
                        BluetoothGattService batteryService = gatt.getService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"));
                        BluetoothGattCharacteristic batteryLevelCharacteristic = batteryService != null ? batteryService.getCharacteristic(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")) : null;

                        if (batteryLevelCharacteristic != null) {
                            // The read is asynchronous; the value comes back in
                            // onCharacteristicRead.
                            gatt.readCharacteristic(batteryLevelCharacteristic); // Read characteristic.
                        } else {
                            Log.e("BluetoothGatt", "Battery level characteristic not found.");
                            gatt.close();
                            callback.onBatteryLevelError();
                        }
                    } else {
                        Log.e("BluetoothGatt", "Service discovery failed, status: " + status);
                        gatt.close();
                        callback.onBatteryLevelError();
                    }
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    // A successful read whose UUID is not the expected one matches neither inner
                    // branch, so no callback is made and the connection is not closed.
                    if (status == BluetoothGatt.GATT_SUCCESS && characteristic != null) {
                        // The level is the first byte read as unsigned 8-bit: a byte of 100 gives
                        // 100, and a byte of 200 gives 200 rather than -56.
                        if (characteristic.getUuid().equals(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"))) {
                            // Retrieve and callback battery level.
                            int batteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

                            Log.d("BluetoothGatt", "Battery level: " + batteryLevel + "%");
                            gatt.close(); // Close GATT connection.

                            // Call callback with the battery level
                            callback.onBatteryLevelReceived(batteryLevel);
                        }
                    } else {
                        Log.e("BluetoothGatt", "Failed to read characteristic, status: " + status);
                        // A null gatt skips close but still reports the error.
                        if (gatt != null) {
                            gatt.close();  // Close GATT connection.
                        }
                        callback.onBatteryLevelError();
                    }
                }
            });
        } else {

            // Classic and dual-mode devices have no GATT path here and rely on the hidden method
            // being present.
            try {

                // getMethod throws NoSuchMethodException when the method is absent, which lands in
                // the catch block below.
                Method getBatteryLevelMethod = device.getClass().getMethod("getBatteryLevel");

                // Invoke the method and get the battery level
                int batteryLevel = (int) (getBatteryLevelMethod.invoke(device) != null ? getBatteryLevelMethod.invoke(device) : -1);  // Return -1 if battery level is null

                // Log the battery level
                Log.d("BluetoothBatteryLevel", "Battery level of " + device.getName() + ": " + batteryLevel);

                // A null result from the method becomes -1, so the callback can receive -1 as well
                // as a real level.
                callback.onBatteryLevelReceived(batteryLevel);
            } catch (Exception e) {
                // Handle any exceptions that occur
                Log.e("BluetoothBatteryLevel", "Error retrieving battery level: " + e.getMessage());

                // Report the error through the callback
                callback.onBatteryLevelError();

                // Notify the user with a Toast
                Toast.makeText(context, "Unable to access battery level for connected device: " + device.getName() + " via Bluetooth.", Toast.LENGTH_LONG).show();

                // Also show an alert dialog
                new AlertDialog.Builder(context)
                        .setTitle("Battery Level Access")
                        .setMessage("It is not possible to access the battery level of a connected device: " + device.getName() + " via Bluetooth.")
                        .setPositiveButton("OK", null)
                        .show();
            }
        }
    }
    /**
     * Runs only with a connected device and the BLUETOOTH_CONNECT permission granted. Below
     * Android O it re-registers the headset receiver and starts BluetoothBatteryLevelService with
     * the device under "device.extra" and true under "device.new", if that service is stopped;
     * from O on it only logs the level read by reflection.
     */
    private void checkBatteryStatus() {
        if (connected.size() > 0 && device != null) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {


                    initReceiver();


                    if (BluetoothAlarmReceiver.isServiceStopped(
                            BluetoothBatteryLevelService.class, StartActivity.this))
                        startService(new Intent(getApplicationContext(),
                                BluetoothBatteryLevelService.class)
                                .putExtra("device.extra", device)
                                .putExtra("device.new", true));
                } else {


                    // getRemoteDevice builds an adapter-side object from the stored address before
                    // the reflective read; the value is only logged.
                    Log.e("BatteryLevel", getBattery_level(mBluetoothAdapter.getRemoteDevice(device.getAddress())) + "");
                }
            }
        }
    }
    /**
     * Returns GATT-connected devices first, then bonded devices whose reflective isConnected is
     * true. Nothing removes duplicates, so a device in both sets is listed twice.
     */
    public List<BluetoothDevice> getConnectedDevices() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        List<BluetoothDevice> devicesList = new ArrayList<>();
        List<BluetoothDevice> connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        devicesList.addAll(connectedDevices);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        // Any reflection failure in isConnected propagates as IllegalStateException out of this
        // loop.
        for (BluetoothDevice bondedDevice : bondedDevices) {
            if (isConnected(bondedDevice)) {
                devicesList.add(bondedDevice);
            }
        }
        return devicesList;
    }
    /**
     * Keeps one headset receiver at a time in broadcastReceiver. Since onPause also calls this,
     * the receiver stays registered while the activity is in the background, until onDestroy.
     */
    private void initReceiver() {
        // Unregistering errors, such as a receiver that was never registered, are ignored so a
        // fresh one can always be created.
        if (broadcastReceiver != null) {
            try {
                unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
            }
            broadcastReceiver = null;
        }

        // Receivers registered on a context run onReceive on the main thread, so the audio changes
        // and the sleep below run there.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {


                // This local AudioManager shadows the field of the same name.
                AudioManager audioManager= (AudioManager) getSystemService(AUDIO_SERVICE);

                if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                    BluetoothDevice b_device=  intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);


                    // A missing state extra gives -1 and is handled like a disconnect; from
                    // Android O on, that also resets "hsp" to false, while older versions keep the
                    // stored value.
                    if (state == -1 || state == BluetoothProfile.STATE_DISCONNECTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            BluetoothSharedPrefsUtils.setBooleanPreference(context, "hsp", false);
                        }

                    } else {
                        // isConnected can throw IllegalStateException here, which would propagate
                        // out of onReceive.
                        if(device==null || !isConnected(device)){
                            device=b_device;
                        }

                        hsp = BluetoothSharedPrefsUtils.getBooleanPreference(getApplicationContext(), "hsp", false);

                        // Any state other than disconnected, including connecting, reaches this
                        // point and reconfigures audio; only STATE_CONNECTED also sets the volume
                        // below.
                        if (hsp) {


                            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            resetSco(audioManager);
                            audioManager.setBluetoothA2dpOn(false);
                            audioManager.setBluetoothScoOn(true);

                            try {
                                // Pauses the main thread for half a second between resetting SCO
                                // and starting it again.
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            audioManager.startBluetoothSco();
                            // Requires Android O and a fully connected state; the fixed index 15
                            // is applied to the stream and the system UI shows it.
                            if (state == BluetoothProfile.STATE_CONNECTED && hsp  && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // stream 6 is the Bluetooth SCO stream
                                audioManager.setStreamVolume(6,15, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                                // ADJUST_SAME leaves the level unchanged; with FLAG_SHOW_UI it
                                // only brings up the volume panel.
                                audioManager.adjustStreamVolume(6, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                            }


                        } else {

                            // SCO is stopped only if A2DP is reported on; the mode then returns to
                            // normal and A2DP routing is requested in every case.
                            if (audioManager.isBluetoothA2dpOn()) {
                                audioManager.stopBluetoothSco();
                                audioManager.setBluetoothScoOn(false);
                            }

                            audioManager.setMode(AudioManager.MODE_NORMAL);
                            audioManager.setBluetoothA2dpOn(true);

                            // Sets music volume to index 8, an absolute step whose loudness
                            // depends on the device's maximum index.
                            if (state == BluetoothProfile.STATE_CONNECTED && !hsp && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,8, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                            }

                        }
                    }
                }


            }

        };

        // Only headset connection changes reach the receiver, so the action check in onReceive
        // always matches.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(broadcastReceiver, intentFilter);



    }
    /**
     * Starts AppBluetoothService only when isMyServiceRunning does not find it. From Android O it
     * must go through startForegroundService, and the service then has to call startForeground
     * quickly. The repeating alarm is scheduled only in this not-running case.
     */
    public void prepareForService() {
        Intent intent = new Intent(StartActivity.this, AppBluetoothService.class);
        // If the service is already running, neither the start nor the alarm setup happens.
        if (!isMyServiceRunning()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(StartActivity.this, intent);
            } else {
                startService(intent);
            }
            if (!BluetoothSharedPrefsUtils.getBooleanPreference(getApplicationContext(), "widgetUpdate", false)) {
                AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP with the current time fires the first update at once and then about
                // every 120000 ms (2 minutes); the inexact interval lets the system batch
                // deliveries.
                alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                        120000, PendingIntent.getBroadcast(this, 5,
                                new Intent(this, BluetoothAlarmReceiver.class).setAction("update"), PendingIntent.FLAG_IMMUTABLE));
            }
        }
    }
    /**
     * Scans running services for AppBluetoothService by class name; from Android O,
     * getRunningServices reports only the caller's own services, which is all this check needs.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on how many services are listed.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AppBluetoothService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the audio manager in communication mode, stops any SCO link and clears speaker and
     * wired-headset routing, so a following SCO start begins from a known state.
     */
    public void resetSco(AudioManager manager) {
        manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        manager.stopBluetoothSco();
        manager.setBluetoothScoOn(false);
        manager.setSpeakerphoneOn(false);
        manager.setWiredHeadsetOn(false);
    }

    /**
     * Handles both enable requests: the switch's code 1001 and the startup code 0.
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);

        // For the switch request the image is resynced first; on refusal isChecked and "service"
        // return to false so the next tap tries to turn on again.
        if (requestCode == BLUETOOTH_REQUEST_CODE) {
            CheckBlueToothState();
            if (resultCode == RESULT_OK) {
                prepareForService();
            } else {
                isChecked = false;
                BluetoothSharedPrefsUtils.setBooleanPreference(getApplicationContext(), "service", false);
            }
        }
        // For the startup request, acceptance repeats the startup steps, including the immediate
        // "update" broadcast; refusal changes nothing, so "service" keeps its value.
        if(requestCode == 0 && resultCode == RESULT_OK){
            btMyNotification = new BluetoothMyNotification(this);
            prepareForService();
            sendBroadcast(new Intent(getApplicationContext(), BluetoothAlarmReceiver.class).setAction("update"));
            BluetoothSharedPrefsUtils.setBooleanPreference(getApplicationContext(), "service", true);
        }



    }

    /**
     * Shows a Toast when the device has no adapter; otherwise the switch image follows isEnabled.
     */
    private void CheckBlueToothState() {
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth not Supported!", Toast.LENGTH_SHORT).show();
        } else {
            // isEnabled decides between these first two branches.
            if (!mBluetoothAdapter.isEnabled()) {

                img_on_off_switch.setImageDrawable(getResources().getDrawable(R.drawable.ic_switch_off));

            } else if (mBluetoothAdapter.isEnabled()) {

                img_on_off_switch.setImageDrawable(getResources().getDrawable(R.drawable.ic_switch_on));

            } else if (mBluetoothAdapter.isDiscovering()) {
                isChecked = true;
                Toast.makeText(this, "Bluetooth is currently in device discovery process!", Toast.LENGTH_SHORT).show();

            } else {
                isChecked = false;
                Toast.makeText(this, "Bluetooth is enabled!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Opens the screen for the last tile recorded in click; 0 or any other value opens nothing.
     */
    public void NextScreen() {

        if (click == 1) {
            startActivity(new Intent(StartActivity.this, ScanActivity.class));
        } else if (click == 2) {
            startActivity(new Intent(StartActivity.this, BluetoothInfoActivity.class));
        } else if (click == 3) {
            PairedDeviceList();
        }
        else if(click==4){

            startActivity(new Intent(StartActivity.this,BluetoothPermissionActivity.class));
        }
    }

    /**
     * Needs a non-null mBluetoothAdapter, otherwise this throws NullPointerException.
     */
    public void switch_position() {

        if(mBluetoothAdapter.isEnabled()){
            img_on_off_switch.setImageResource(R.drawable.ic_switch_on);
        }else{
            img_on_off_switch.setImageResource(R.drawable.ic_switch_off);
        }
    }

    /**
     * Wraps each bonded device in a Pair_device and sends the list to PairDeviceListActivity, or
     * shows a Toast when there are none. The local adapter shadows the field of the same name.
     */
    public void PairedDeviceList() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
        if (bondedDevices.size() > 0) {
            for (BluetoothDevice d : bondedDevices) {
                mPairDevice = new Pair_device();
                mPairDevice.setDevice(d);
                mList.add(mPairDevice);
            }
            Intent in_pair = new Intent(StartActivity.this, PairDeviceListActivity.class);
            // mList is typed ArrayList<Parcelable>, so Pair_device must implement Parcelable; the
            // list goes under the key "deviceName".
            in_pair.putParcelableArrayListExtra("deviceName", mList);
            startActivity(in_pair);
        } else {
            Toast.makeText(this, getString(R.string.empty_list_pair_device), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Reads the hidden isConnected method through reflection; any failure, including a null result
     * failing to unbox, is rethrown as IllegalStateException instead of returning false.
     */
    public static boolean isConnected(BluetoothDevice device) {
        try {
            Method m = device.getClass().getMethod("isConnected");
            // The cast unboxes the Boolean returned by invoke.
            return (boolean) m.invoke(device);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }


    /**
     * Re-registers instead of unregistering, so headset events are still handled while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        initReceiver();
    }

    /**
     * Both unregisters share one try block: if the first throws, the second is skipped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(broadcastReceiver);
            unregisterReceiver(bluetoothStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every onResume: it empties the paired list and registers the adapter-state receiver.
     */
    private void BluetoothScan() {
        try {
            mList.clear();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothStateReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Enables pending purchases for one-time products and sets this activity as listener.
     * startConnection is asynchronous and its callbacks are empty, so queryPurchases below is sent
     * without waiting for setup to finish.
     */
    private void InAppBillingSetup() {

        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();

        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases(pendingPurchasesParams)
                .setListener(this)
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        queryPurchases();
    }



    /**
     * Reuses the dialog_rate layout with purchase texts; both buttons close the dialog.
     */
    private void ConformPurchaseDialog() {
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        txt_header.setText("In-App Purchase");
        txt_message.setText("With purchasing this item all ads from application will be removed.");
        btn_yes.setText("Purchase");
        btn_no.setText("Cancel");

        // Any exception from InAppPurchase is printed and the dialog still closes.
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    InAppPurchase();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                conform_dialog.dismiss();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                conform_dialog.dismiss();
            }
        });

        conform_dialog.show();
    }

    /**
     * Asks for details of the single remove-ads one-time product, then launches the purchase flow
     * for the matching entry; the outcome arrives in onPurchasesUpdated.
     */
    private void InAppPurchase() {

        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        // An empty details list launches nothing and shows no message.
                        for (ProductDetails productDetails : productDetailsList) {
                            String sku = productDetails.getProductId();
                            if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(sku)) {
                                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetails)
                                                .build());

                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .build();

                                // The response code of launchBillingFlow is read but not used.
                                mBillingClient.launchBillingFlow(StartActivity.this, billingFlowParams).getResponseCode();
                            }

                        }
                    }
                });
    }

    /**
     * Restores the ad-free state from purchases the store already holds; a null list returns
     * early.
     */
    private void queryPurchases() {
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                        if (list == null) {
                            return;
                        }

                        if (!list.isEmpty()) {

                            for (Purchase p : list) {
                                // Each purchase containing the remove-ads product sets REMOVE_ADS
                                // and hides the ad views.
                                if (p.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                                    HideViews();
                                }
                            }

                        }


                    }
                });
    }

    /**
     * OK results with purchases go to handlePurchase; USER_CANCELED and all other codes except
     * ITEM_ALREADY_OWNED change nothing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

            // An already-owned item grants ad-free at once, since no Purchase object comes with
            // this code.
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            HideViews();
        }
    }

    /**
     * Acts only on PURCHASED; pending purchases wait for a later update. The billing service
     * refunds purchases left unacknowledged, so a new purchase is acknowledged first and marked
     * ad-free only when the acknowledgement returns OK.
     */
    private void handlePurchase(Purchase purchase) {

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.e("result", billingResult.getResponseCode() + "::" + billingResult.getDebugMessage());

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {


                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        HideViews();

                    }


                }
            };
            // The unacknowledged path does not check the product id; the already-acknowledged path
            // below does.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();


                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);

            } else {

                if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    HideViews();
                }
            }


        }

    }
    /**
     * Re-registers both receivers and refreshes ads on each return to the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        BluetoothScan();
        initReceiver();

        AdMobConsent();



    }

    /**
     * Sets is_ad_closed, loads or hides ads, then updates the ad-free icon.
     */
    private void AdMobConsent() {
        EUGeneralHelper.is_ad_closed = true;


        AdsProcess();

        ShowHideAdFreeIcon();

    }

    /**
     * The icon shows only to users that IsGooglePlayUser reports true for who have no REMOVE_ADS
     * flag.
     */
    private void ShowHideAdFreeIcon() {
        if (FireBaseInitializeApp.IsGooglePlayUser()) {
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                img_ad_free.setVisibility(View.VISIBLE);
            } else {
                img_ad_free.setVisibility(View.GONE);
            }
        } else {
            img_ad_free.setVisibility(View.GONE);
        }
    }

    private void AdsProcess() {

        if (FireBaseInitializeApp.IsGooglePlayUser())
        {
            LoadBannerOrRectBanner();

        } else {
            HideViews();
        }
    }
    /**
     * Heights are zero before layout, so the choice waits for a global layout pass and removes its
     * listener after the first call. Each onResume adds a new listener.
     */
    private void LoadBannerOrRectBanner() {
        rel_main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rel_main.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Space left below the content, for example 1800 - 1100 - 32 - 150 = 518 px; if
                // ad_rectangle_height resolves to 500 px, 518 > 500 picks the rectangle ad,
                // otherwise the regular banner.
                int extra_height = rel_main.getHeight() - rel_main_layout.getHeight() - getResources().getDimensionPixelSize(R.dimen.normalPadding) - rel_header.getHeight();
                if (extra_height > getResources().getDimensionPixelSize(R.dimen.ad_rectangle_height)) {
                    LoadBannerRectangleAd();
                    rel_banner.setVisibility(View.GONE);
                } else {
                    LoadBannerAd();
                    rel_rect_banner.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Both loaders put the ad into the same ad_layout container; the caller hides whichever of
     * rel_banner or rel_rect_banner is not used.
     */
    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(StartActivity.this, findViewById(R.id.ad_layout));
    }
    private void LoadBannerRectangleAd() {
        AdNetworkClass.ShowBannerRectangleAd(StartActivity.this, findViewById(R.id.ad_layout));
    }
    /**
     * Called from billing callbacks as well as from AdsProcess; it looks img_ad_free up again
     * before hiding it.
     */
    private void HideViews() {
        ad_layout.setVisibility(View.GONE);
        img_ad_free = findViewById(R.id.img_ad_free);

        img_ad_free.setVisibility(View.GONE);
    }

    /**
     * Never calls super.onBackPressed, so back presses never finish the activity directly; they
     * open either the exit screen or the exit dialog.
     */
    @Override
    public void onBackPressed() {


        boolean is_ad_purchased = FireBaseInitializeApp.IsAdPurchased();
        // The exit screen with an ad is used only when not purchased, online and IsGooglePlayUser;
        // every other case gets the plain exit dialog.
        if (!is_ad_purchased) {

            if (EUGeneralClass.isOnline(StartActivity.this)) {
                boolean open_google_exit_ad = FireBaseInitializeApp.IsGooglePlayUser();

                if (open_google_exit_ad) {
                    MyExitView.OpenExitScreen(is_ad_purchased, open_google_exit_ad, EUGeneralHelper.ad_mob_banner_rectangle_ad_id);
                } else {
                    EUGeneralClass.ExitDialog(StartActivity.this, start_activity);
                }
            } else {
                EUGeneralClass.ExitDialog(StartActivity.this, start_activity);
            }
        } else {
            EUGeneralClass.ExitDialog(StartActivity.this, start_activity);
        }


    }


    /**
     * Keeps isChecked and the switch image in step with the adapter turning fully on or off; it
     * does not write the "service" preference.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra gives BluetoothAdapter.ERROR, which matches no case, so nothing
                // changes.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        isChecked = false;
                        img_on_off_switch.setImageResource(R.drawable.ic_switch_off);


                        break;
                    // Transitional states leave the switch as it is until the final on or off
                    // state arrives.
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        isChecked = true;

                        img_on_off_switch.setImageResource(R.drawable.ic_switch_on);

                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                }
            }
        }
    };
}
