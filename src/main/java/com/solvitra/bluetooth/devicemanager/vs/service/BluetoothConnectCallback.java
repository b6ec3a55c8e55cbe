/*
 * Receives the outcome of a battery-read attempt: a failure code, a closed stream, a progress
 * percentage, or a battery level percentage.
 */
package com.solvitra.bluetooth.devicemanager.vs.service;

public interface BluetoothConnectCallback {
    public void onFailure(BluetoothDeviceDetails btDeviceDetails, int exceptionPosition);

    public void onStreamClosed(BluetoothDeviceDetails btDeviceDetails);

    public void sendProgress(BluetoothDeviceDetails btDeviceDetails, int i);

    public void onBatteryLevel(BluetoothDeviceDetails btDeviceDetails, int batteryLevel);
}
