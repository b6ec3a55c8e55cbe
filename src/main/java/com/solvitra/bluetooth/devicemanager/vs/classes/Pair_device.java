/*
 * A bonded device, parcelled from the home screen to the paired devices list.
 */
package com.solvitra.bluetooth.devicemanager.vs.classes;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class Pair_device implements Parcelable {
    private BluetoothDevice Device;

    public Pair_device() {
    }

    protected Pair_device(Parcel in) {
        Device = in.readParcelable(BluetoothDevice.class.getClassLoader());
    }

    public BluetoothDevice getDevice() {
        return Device;
    }

    public void setDevice(BluetoothDevice device) {
        Device = device;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(Device, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Pair_device> CREATOR = new Creator<Pair_device>() {
        @Override
        public Pair_device createFromParcel(Parcel in) {
            return new Pair_device(in);
        }

        @Override
        public Pair_device[] newArray(int size) {
            return new Pair_device[size];
        }
    };
}
