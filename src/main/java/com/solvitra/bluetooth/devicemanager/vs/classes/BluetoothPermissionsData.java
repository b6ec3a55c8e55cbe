/*
 * One Bluetooth permission that an installed app requests.
 */
package com.solvitra.bluetooth.devicemanager.vs.classes;

public class BluetoothPermissionsData {
    public String permission_name;
}
