package com.solvitra.bluetooth.devicemanager.vs.service;

public interface BluetoothConnectCallback {
    public void mayBeFailureMgmt(BluetoothDeviceDetails btDeviceDetails, int exceptionPosition);

    public void someMethod(BluetoothDeviceDetails btDeviceDetails);

    public void sendProgress(BluetoothDeviceDetails btDeviceDetails, int i);

    public void connect1(BluetoothDeviceDetails btDeviceDetails, int batteryLevel);
}
