/*
 * Single-method contract taking a device wrapper; BluetoothConnectionManagerBluetooth implements
 * it.
 */
package com.solvitra.bluetooth.devicemanager.vs.service;

public interface BluetoothToggleConnection {
    void connectDisconnect(BluetoothDeviceDetails btDeviceDetails);
}
