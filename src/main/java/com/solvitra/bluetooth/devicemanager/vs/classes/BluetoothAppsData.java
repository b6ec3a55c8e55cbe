/*
 * An installed app that requests a Bluetooth permission, with the Bluetooth permissions it asks for.
 */
package com.solvitra.bluetooth.devicemanager.vs.classes;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class BluetoothAppsData {
    public String app_name;
    public String app_package;
    public String app_version;
    public String install_time;
    public String last_update_time;
    public Drawable icon_drawable;
    public PackageInfo packageInfo;
    public String[] allPermissions;
    private ArrayList<BluetoothPermissionsData> bluetoothPermissions = new ArrayList<>();

    public ArrayList<BluetoothPermissionsData> getBluetoothPermissions() {
        return bluetoothPermissions;
    }

    public void setBluetoothPermissions(ArrayList<BluetoothPermissionsData> bluetoothPermissions) {
        this.bluetoothPermissions = bluetoothPermissions;
    }
}
