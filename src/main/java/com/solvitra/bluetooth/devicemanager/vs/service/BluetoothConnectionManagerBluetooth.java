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

    public BluetoothConnectionManagerBluetooth(Context context, BluetoothConnectCallback btConnectCallback, boolean isProfileConnected) {
        this.context = context;
        this.btConnectCallback = btConnectCallback;
    }

    // implements BluetoothToggleConnection interface
    @Override
    public void connectDisconnect(BluetoothDeviceDetails btDeviceDetails) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        bluetoothAdapter.getProfileProxy(context.getApplicationContext(), new BluetoothProfile.ServiceListener() {
            public void onServiceDisconnected(int i) {
            }

            public void onServiceConnected(int i, final BluetoothProfile bluetoothProfile) {
                final BluetoothHeadset bluetoothHeadset = (BluetoothHeadset) bluetoothProfile;
                try {
                    Method method1 = bluetoothProfile.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
                    Method method = bluetoothProfile.getClass().getDeclaredMethod("disconnect", BluetoothDevice.class);
                    method.invoke(bluetoothProfile, btDeviceDetails.getDevice());
                    try {
                        batteryServiceHelper = new BluetoothBatteryServiceHelper(context, new BluetoothConnectCallback() {

                            public void someMethod(BluetoothDeviceDetails btDeviceDetails) {
                            }

                            @Override
                            public void sendProgress(BluetoothDeviceDetails btDeviceDetails, int percentage) {
                                btConnectCallback.sendProgress(btDeviceDetails, percentage);
                            }

                            @Override
                            public void connect1(BluetoothDeviceDetails btDeviceDetails, int batteryLevel) {
                                try {
                                    // connect to the device
                                    method1.invoke(bluetoothProfile, btDeviceDetails.getDevice());
                                } catch (Exception e5) {
                                    e5.printStackTrace();
                                }
                                // got battery level
                                btConnectCallback.connect1(btDeviceDetails, batteryLevel);
                            }

                            @Override
                            public void mayBeFailureMgmt(BluetoothDeviceDetails btDeviceDetails, int i) {
                                try {
                                    method1.invoke(bluetoothProfile, btDeviceDetails.getDevice());
                                } catch (Exception exception) {
                                }
                                btConnectCallback.mayBeFailureMgmt(btDeviceDetails, i);
                            }
                        });
                        method1.invoke(bluetoothProfile, btDeviceDetails.getDevice());

                        batteryServiceHelper.manageSocket(btDeviceDetails, BluetoothBatteryLevelService.HANDSFREE_UUID);
                    } catch (Exception e4) {
                        e4.printStackTrace();
                        method1.invoke(bluetoothProfile, btDeviceDetails.getDevice());
                    }
                } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e3) {
                    e3.printStackTrace();
                    btConnectCallback.mayBeFailureMgmt(btDeviceDetails, 9);
                }
            }
        }, BluetoothProfile.HEADSET);
    }
}
