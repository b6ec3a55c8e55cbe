/*
 * Callback contract that reports either a received battery level or a failure to obtain one.
 */
package com.solvitra.bluetooth.devicemanager.vs.utils;

public interface BatteryLevelCallback
{
    void onBatteryLevelReceived(int batteryLevel);

    void onBatteryLevelError();
}
