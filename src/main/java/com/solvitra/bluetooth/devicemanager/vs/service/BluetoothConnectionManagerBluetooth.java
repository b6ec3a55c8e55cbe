/*
 * On each request, gets an asynchronous headset profile proxy and finds its connect and disconnect
 * methods by reflection. It then disconnects the device's headset link and invokes connect again
 * before starting the RFCOMM battery read on the hands-free UUID. Progress, the battery level and
 * failure codes are passed on to the outer callback; onBatteryLevel and onFailure invoke connect
 * again before reporting. Lookup or invocation errors end with failure code 9.
 */
package com.solvitra.bluetooth.devicemanager.vs.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BluetoothConnectionManagerBluetooth implements BluetoothToggleConnection {
    public final Context context;
    public BluetoothBatteryServiceHelper batteryServiceHelper;
    public final BluetoothConnectCallback btConnectCallback;

    /**
     * isProfileConnected is not kept; batteryServiceHelper is set only inside connectDisconnect.
     */
    public BluetoothConnectionManagerBluetooth(Context context, BluetoothConnectCallback btConnectCallback, boolean isProfileConnected) {
        this.context = context;
        this.btConnectCallback = btConnectCallback;
    }

    // implements BluetoothToggleConnection interface
    @Override
    public void connectDisconnect(BluetoothDeviceDetails btDeviceDetails) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // getProfileProxy returns at once; the work below runs later, when the headset proxy
        // connects.
        bluetoothAdapter.getProfileProxy(context.getApplicationContext(), new BluetoothProfile.ServiceListener() {
            public void onServiceDisconnected(int i) {
            }

            public void onServiceConnected(int i, final BluetoothProfile bluetoothProfile) {
                final BluetoothHeadset bluetoothHeadset = (BluetoothHeadset) bluetoothProfile;
                try {
                    // Looked up on the proxy's runtime class; if either method is missing, the
                    // outer catch reports code 9.
                    Method connectMethod = bluetoothProfile.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
                    Method disconnectMethod = bluetoothProfile.getClass().getDeclaredMethod("disconnect", BluetoothDevice.class);
                    disconnectMethod.invoke(bluetoothProfile, btDeviceDetails.getDevice());
                    try {
                        // A new helper is created for each connected proxy. Its wrapper callback
                        // ignores onStreamClosed, which the helper fires at the start of every
                        // attempt and before a battery level.
                        batteryServiceHelper = new BluetoothBatteryServiceHelper(context, new BluetoothConnectCallback() {

                            public void onStreamClosed(BluetoothDeviceDetails btDeviceDetails) {
                            }

                            @Override
                            public void sendProgress(BluetoothDeviceDetails btDeviceDetails, int percentage) {
                                btConnectCallback.sendProgress(btDeviceDetails, percentage);
                            }

                            @Override
                            public void onBatteryLevel(BluetoothDeviceDetails btDeviceDetails, int batteryLevel) {
                                // The headset connection is requested again before the level is
                                // passed on; a failure here is only printed.
                                try {
                                    // connect to the device
                                    connectMethod.invoke(bluetoothProfile, btDeviceDetails.getDevice());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // got battery level
                                btConnectCallback.onBatteryLevel(btDeviceDetails, batteryLevel);
                            }

                            @Override
                            public void onFailure(BluetoothDeviceDetails btDeviceDetails, int i) {
                                try {
                                    // Reconnects first, then forwards the helper's failure code
                                    // unchanged.
                                    connectMethod.invoke(bluetoothProfile, btDeviceDetails.getDevice());
                                } catch (Exception exception) {
                                }
                                btConnectCallback.onFailure(btDeviceDetails, i);
                            }
                        });
                        // Order: disconnect, then connect, then the helper's socket thread starts.
                        connectMethod.invoke(bluetoothProfile, btDeviceDetails.getDevice());

                        batteryServiceHelper.manageSocket(btDeviceDetails, BluetoothBatteryLevelService.HANDSFREE_UUID);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the helper setup throws, connect is invoked again; any error from
                        // that call reaches the outer catch and becomes code 9.
                        connectMethod.invoke(bluetoothProfile, btDeviceDetails.getDevice());
                    }
                } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                    e.printStackTrace();
                    btConnectCallback.onFailure(btDeviceDetails, 9);
                }
            }
        }, BluetoothProfile.HEADSET);
    }
}
