/*
 * One device found by discovery, as the scan list and the finder show it.
 */
package com.solvitra.bluetooth.devicemanager.vs.classes;

import android.bluetooth.BluetoothDevice;

public class DeviceModel {
    private String MacAddress;
    private int Icon;
    private String Name;
    private String Type;
    private String Status;
    private int Signal;
    private BluetoothDevice Device;

    public String getMacAddress() {
        return MacAddress;
    }

    public void setMacAddress(String macAddress) {
        MacAddress = macAddress;
    }

    public int getIcon() {
        return Icon;
    }

    public void setIcon(int icon) {
        Icon = icon;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public int getSignal() {
        return Signal;
    }

    public void setSignal(int signal) {
        Signal = signal;
    }

    public BluetoothDevice getDevice() {
        return Device;
    }

    public void setDevice(BluetoothDevice device) {
        Device = device;
    }
}
