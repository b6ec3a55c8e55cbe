/*
 * Shows the battery level of a connected Bluetooth device as a percentage label and a wave gauge,
 * with the device name and a connection status. onCreate takes the first device from
 * getConnectedDevices and reads its level at once through reflection on API 26 and above. Below
 * API 26 it shows a progress dialog and registers a receiver for "com.battery.Level" broadcasts,
 * which stops BluetoothBatteryLevelService and removes itself once a level arrives. The refresh
 * button repeats the same choice. The static getBatteryLevel gives a callback-based read that uses
 * GATT for LE devices, and back navigation goes through the interstitial manager.
 */
package com.solvitra.bluetooth.devicemanager.vs.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.scwang.wave.MultiWaveHeader;
import com.solvitra.bluetooth.devicemanager.vs.EUGeneralHelper;
import com.solvitra.bluetooth.devicemanager.vs.R;
import com.solvitra.bluetooth.devicemanager.vs.appads.AdNetworkClass;
import com.solvitra.bluetooth.devicemanager.vs.appads.MyInterstitialAdsManager;
import com.solvitra.bluetooth.devicemanager.vs.service.BluetoothBatteryLevelService;
import com.solvitra.bluetooth.devicemanager.vs.utils.BatteryLevelCallback;
import com.solvitra.bluetooth.devicemanager.vs.utils.BluetoothSharedPrefsUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BatteryInfoActivity extends AppCompatActivity {

    /**
     * Wave gauge whose progress is the level divided by 100, so 75% gives 0.75; onCreate starts
     * its animation once after init() has bound it.
     */
    MultiWaveHeader mWave;
    ImageView img_refresh;
    TextView tvLevel;
    TextView tvStatus;
    TextView tvName;
    BluetoothDevice mBluetoothDevice;
    BluetoothAdapter mBluetoothAdapter;
    ProgressDialog mProgressDialog;
    /**
     * The receiver currently registered, or null. initReceiver replaces it, and the receiver
     * clears it after it unregisters itself, so at most one registration stays live.
     */
    BroadcastReceiver mReceiver;
    Animation push_animation;
    ImageView iv_back;
    MyInterstitialAdsManager interstitialAdManager;
    int val_level, val_progress;
    /**
     * Holds the GATT client opened by the most recent LE call to getBatteryLevel; it is shared by
     * all instances because it is static.
     */
    static BluetoothGatt bluetoothGatt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_info);

        LoadInterstitialAd();

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Must be set before getConnectedDevices, the enabled check and the receiver's
        // getRemoteDevice calls, all of which use it.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Takes the first entry of the combined list, so a GATT-connected device wins over a
        // bonded one; getConnectedDevices queries the system again on each call.
        if (getConnectedDevices().size() > 0) {
            mBluetoothDevice = getConnectedDevices().get(0);
        }

        // init() binds the views and initProgress() builds the dialog; both must run before
        // mWave.start() and any later show() or setText call.
        init();
        initProgress();
        mWave.start();

        // Only warns; the code below still runs and lists devices even when the adapter is off.
        if (!mBluetoothAdapter.isEnabled()) {
            Toast toast = Toast.makeText(this, "Bluetooth is off, please turn on the bluetooth!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        // Refresh repeats the start-up choice: a dialog when nothing is connected, the broadcast
        // path below API 26, and a direct reflective read otherwise.
        findViewById(R.id.img_refresh).setOnClickListener(view -> {
            view.startAnimation(push_animation);
            if (getConnectedDevices().size() <= 0) {
                showPermissionDialog();
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                mProgressDialog.show();
                initReceiver(true);
            } else {
                if (mBluetoothDevice != null) {
                    // Resets the gauge to 0% first, so the 500 ms delayed read visibly refills it;
                    // if the read fails, getBattery_level returns 0 and the gauge stays empty.
                    mWave.setProgress(0f);
                    tvLevel.setText("0%");

                    final BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(mBluetoothDevice.getAddress());
                    new Handler().postDelayed(() -> {
                        // A negative reading is shown as "0%"; a reading of 75 is shown as "75%"
                        // and sets the wave to 0.75.
                        if (getBattery_level(remoteDevice) < 0) {
                            tvLevel.setText("0%");
                        } else {
                            tvLevel.setText(getBattery_level(remoteDevice) + "%");
                        }
                        mWave.setProgress(getBattery_level(mBluetoothDevice) / 100f);
                    }, 500);
                }
            }
        });

        // Listens only for headset connection changes at first; the "com.battery.Level" action is
        // added only when initReceiver(true) runs on the pre-O path.
        initReceiver(false);

        if (getConnectedDevices().size() <= 0) {
            showPermissionDialog();
            tvName.setText("");
            tvStatus.setText(getResources().getString(R.string.no_connection));
        } else if (mBluetoothDevice != null) {
            // On Android 12 and later, without BLUETOOTH_CONNECT the method returns here, leaving
            // the name, status and level views as the layout set them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            tvName.setText(mBluetoothDevice.getName());
            tvStatus.setText("Bluetooth device connected");
            // Below API 26 the level comes from the broadcast path, so the dialog stays up until
            // the receiver gets a usable level or a progress of -1.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                mProgressDialog.show();
                initReceiver(true);
                return;
            }
            // Looks the device up again by its address and reads through that object; the same
            // negative-to-"0%" rule as the refresh path applies.
            final BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(mBluetoothDevice.getAddress());
            if (getBattery_level(remoteDevice) < 0) {
                tvLevel.setText("0%");
            } else {
                tvLevel.setText(getBattery_level(remoteDevice) + "%");
            }
            mWave.setProgress(getBattery_level(mBluetoothDevice) / 100f);
        } else {
            showPermissionDialog();
            tvName.setText("");
            tvStatus.setText(getResources().getString(R.string.no_connection));
        }

    }

    private void init() {
        img_refresh = findViewById(R.id.img_refresh);
        mWave = findViewById(R.id.waveHeader);
        tvLevel = findViewById(R.id.txtLevel);
        tvName = findViewById(R.id.txtName);
        tvStatus = findViewById(R.id.txtStatus);
    }

    private void initProgress() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Fetching percentage");
        // Cancelable, so the user can close the dialog while the receiver keeps waiting for a
        // level broadcast.
        mProgressDialog.setCancelable(true);
    }

    /**
     * Only shows a message with an OK button that dismisses it; it requests no permission itself.
     */
    public void showPermissionDialog() {
        final Dialog dialogPermission = new Dialog(BatteryInfoActivity.this, R.style.TransparentBackground);
        dialogPermission.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPermission.setContentView(R.layout.permission_dialog);

        TextView txtMessage = dialogPermission.findViewById(R.id.dialog_permission_txt_message);
        Button buttonOK = dialogPermission.findViewById(R.id.permissionButton);

        txtMessage.setText(getResources().getString(R.string.lbl_bluetooth_permission_message));

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                if (dialogPermission != null && dialogPermission.isShowing()) {
                    dialogPermission.dismiss();
                }
            }
        });
        dialogPermission.show();
    }

    // Reads the battery level through the hidden BluetoothDevice.getBatteryLevel() method
    public static int getBattery_level(BluetoothDevice btDevice) {
        // Any failure yields 0, for example a missing method, an invocation error or a null
        // device, whose getClass() throws inside the try; so callers cannot tell an error from an
        // empty battery.
        try {
            Method method = btDevice.getClass().getMethod("getBatteryLevel");
            return (Integer) method.invoke(btDevice);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Passing true adds the "com.battery.Level" action to the headset connection action; passing
     * false listens for connection changes only.
     */
    public void initReceiver(Boolean callServiceLevel) {
        // Drops any earlier receiver first, so that repeated calls from refresh do not leave two
        // registrations; an unregister error is ignored because the field is reset anyway.
        if (this.mReceiver != null) {
            try {
                unregisterReceiver(this.mReceiver);
            } catch (Exception e) {
            }
            this.mReceiver = null;
        }
        this.mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                // Connection-change events update name, status and level; any other action that
                // matches the filter is handled as a level broadcast.
                if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {

                    final BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    if (mDevice != null) {
                        final BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(mDevice.getAddress());
                        // The level is read 500 ms after the event, while name and status are set
                        // at once. If no device is left connected, the views are cleared at once,
                        // and this delayed read still sets the level text afterwards.
                        new Handler().postDelayed(() -> {
                            int battery_level = getBattery_level(remoteDevice);
                            if (battery_level < 0) {
                                tvLevel.setText("0%");
                            } else {
                                tvLevel.setText(battery_level + "%");
                            }
                            mWave.setProgress(battery_level / 100f);
                        }, 500);

                        // The device list is queried again, because the event alone does not tell
                        // whether any device is still connected.
                        if (getConnectedDevices().size() <= 0) {
                            tvName.setText("");
                            tvLevel.setText("0%");
                            mWave.setProgress(0f);
                            tvStatus.setText(getResources().getString(R.string.no_connection));
                        } else {
                            tvName.setText(mDevice.getName());
                            tvStatus.setText("Bluetooth device connected");
                        }
                    } else {
                        tvName.setText("");
                        tvLevel.setText("0%");
                        mWave.setProgress(0f);
                        tvStatus.setText(getResources().getString(R.string.no_connection));
                    }

                } else {
                    // Both extras default to 0 when absent, so a broadcast without "level" falls
                    // to the progress check below.
                    int batteryLevel = intent.getIntExtra("level", 0);
                    int batteryProgress = intent.getIntExtra("progress", 0);
                    // A positive level is stored under "level" for later fallbacks and shown; the
                    // service is then stopped, this receiver unregisters itself and the dialog
                    // closes, which ends the pre-O fetch.
                    if (batteryLevel > 0) {
                        BluetoothSharedPrefsUtils.setIntegerPreference(context, "level", batteryLevel);
                        if (batteryLevel < 0) {
                            tvLevel.setText("0%");
                        } else {
                            tvLevel.setText(batteryLevel + "%");
                        }
                        mWave.setProgress(batteryLevel / 100f);
                        // Stops the service so it sends no more broadcasts after a level has been
                        // delivered.
                        context.stopService(new Intent(context, BluetoothBatteryLevelService.class));
                        if (mReceiver != null) {
                            try {
                                unregisterReceiver(mReceiver);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mReceiver = null;
                        }
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    } else {
                        // A progress of -1 ends the fetch without a fresh level: the last stored
                        // level is shown if one exists, and -1 as the preference default means
                        // none was saved. Any other progress leaves the dialog up and keeps
                        // waiting.
                        if (batteryProgress == -1) {
                            int batteryNewLevel = BluetoothSharedPrefsUtils.getIntegerPreference(context, "level", -1);
                            // Example: level 0, progress -1 and a stored 60 show "60%" and a wave
                            // of 0.6; with nothing stored, the views keep their current values.
                            if (batteryNewLevel != -1) {
                                if (batteryNewLevel < 0) {
                                    tvLevel.setText("0%");
                                } else {
                                    tvLevel.setText(batteryNewLevel + "%");
                                }
                                mWave.setProgress(batteryNewLevel / 100f);
                            }
                            context.stopService(new Intent(context, BluetoothBatteryLevelService.class));
                            if (mReceiver != null) {
                                try {
                                    unregisterReceiver(mReceiver);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                mReceiver = null;
                            }
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        }
                    }
                }

            }
        };
        IntentFilter filter = new IntentFilter();
        // Both categories are added, so a broadcast matches only if each category it carries is
        // among them.
        filter.addCategory("android.bluetooth.headset.intent.category.companyid.76");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (callServiceLevel) {
            filter.addAction("com.battery.Level");
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        } else {
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        }
        // The receiver is registered with the activity context, so onDestroy must unregister it.
        registerReceiver(this.mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // mReceiver may already be null or unregistered after a completed fetch; the resulting
            // exception is caught and only printed.
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh list each call: devices the system reports as GATT-connected, then every
     * bonded device that StartActivity.isConnected accepts. Entries from both sources are appended
     * without removing repeats.
     */
    public List<BluetoothDevice> getConnectedDevices() {
        BluetoothManager mgr = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        List<BluetoothDevice> connectedDevices = new ArrayList<>(mgr.getConnectedDevices(BluetoothProfile.GATT));
        Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        for(BluetoothDevice device : bondedDevices)
        {
            if(StartActivity.isConnected(device))
            {
                connectedDevices.add(device);
            }
        }
        return connectedDevices;
    }

    /**
     * Reports through exactly one callback method for the null-device, non-LE and error paths;
     * success on LE depends on the characteristic read below.
     */
    public static void getBatteryLevel(BluetoothDevice device, final BatteryLevelCallback callback) {
        if (device == null) {
            callback.onBatteryLevelError();
            return;
        }

        // LE devices are read over GATT as connect, discover services, read characteristic, then
        // close. Other device types use the same reflective getBatteryLevel call as
        // getBattery_level, but report failure through the callback instead of returning 0.
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            bluetoothGatt = device.connectGatt(null, false, new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    // Service discovery is requested only after the link is up; a disconnect at
                    // any point closes the client and reports an error.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        gatt.close();
                        callback.onBatteryLevelError();
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // Looks up the standard GATT Battery Service and its Battery Level
                        // characteristic; if either is missing, the client is closed and an error
                        // is reported.
                        BluetoothGattService batteryService = gatt.getService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"));
                        BluetoothGattCharacteristic characteristic = batteryService != null ?
                                batteryService.getCharacteristic(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")) : null;

                        if (characteristic != null) {
                            gatt.readCharacteristic(characteristic);
                        } else {
                            gatt.close();
                            callback.onBatteryLevelError();
                        }
                    } else {
                        gatt.close();
                        callback.onBatteryLevelError();
                    }
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    // The client is closed before the result is checked, so each path ends with
                    // the connection released.
                    gatt.close();
                    if (status == BluetoothGatt.GATT_SUCCESS && characteristic != null) {
                        if (characteristic.getUuid().equals(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"))) {
                            // Reads the first byte as unsigned, so the value falls in 0 to 255; a
                            // first byte of 80 yields 80.
                            int value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                            callback.onBatteryLevelReceived(value);
                        }
                    } else {
                        callback.onBatteryLevelError();
                    }
                }
            });
        } else {
            try {
                Method method = device.getClass().getMethod("getBatteryLevel");
                // Unboxes the reflected result; a null return throws inside the try and is
                // reported as an error.
                int batteryLevel = (Integer) method.invoke(device);
                callback.onBatteryLevelReceived(batteryLevel);
            } catch (Exception e) {
                callback.onBatteryLevelError();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the banner is requested again each time the activity returns to
        // the foreground.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(BatteryInfoActivity.this, findViewById(R.id.ad_layout));
    }

    private void LoadInterstitialAd() {
        // Only a successful interstitial triggers BackScreen; a failed one does nothing here.
        interstitialAdManager = new MyInterstitialAdsManager(BatteryInfoActivity.this) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
            }

            @Override
            public void onFailedInterstitialAd() {
            }
        };
    }

    @Override
    public void onBackPressed() {
        // With a manager present, the ad is requested first; BackScreen runs directly only when
        // there is no manager.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(this);
        } else {
            BackScreen();
        }
        // super.onBackPressed() runs in both branches, and the transition override below it
        // disables the exit animation.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        // Sets the shared EUGeneralHelper.is_show_open_ad flag before finishing, so code reading
        // it sees the new value once this screen closes.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
