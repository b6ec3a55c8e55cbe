/*
 * The device chosen in the scan list, handed to the finder screen.
 */
package com.solvitra.bluetooth.devicemanager.vs.classes;

public class Utils {
    public static DeviceModel model;
}
