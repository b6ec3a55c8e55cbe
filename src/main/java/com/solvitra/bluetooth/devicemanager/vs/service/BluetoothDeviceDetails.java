/*
 * Wraps a BluetoothDevice with active and flagged flags and checks for the service UUIDs the
 * battery service uses. Equality and hashing use only the wrapped device, so two wrappers for the
 * same device match in sets and maps whatever their flags.
 */
package com.solvitra.bluetooth.devicemanager.vs.service;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

public class BluetoothDeviceDetails {
    private final boolean locked;
    private final BluetoothDevice bluetoothDevice;
    /**
     * Defaults to false, so isInactive() is true until setActive(true).
     */
    private boolean active = false;

    private boolean flagged = false;

    public BluetoothDeviceDetails(BluetoothDevice bluetoothDevice) {
        this.locked = false;
        this.bluetoothDevice = bluetoothDevice;
    }

    public BluetoothDevice getDevice() {
        return bluetoothDevice;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Any exception from the device name lookup yields "UNKNOWN".
     */
    public String getName() {
        try {
            return bluetoothDevice.getName();
        } catch (Exception ignored) {
            return "UNKNOWN";
        }
    }

    public void setValue(int value) {
    }

    /**
     * Clears active whatever value is passed.
     */
    public void deactivate(int value) {
        this.active = false;
    }

    public void setVisible(boolean visible) {
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * Checks the device's cached UUID array for HANDSFREE_UUID; a null array or any exception
     * gives false.
     */
    public boolean hasHandsfreeUuid() {
        try {
            ParcelUuid[] uuids = bluetoothDevice.getUuids();
            if (uuids == null) {
                return false;
            }
            for (ParcelUuid uuid : uuids) {
                if (uuid.getUuid().equals(BluetoothBatteryLevelService.HANDSFREE_UUID)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Same scan as hasHandsfreeUuid, but for HEADSET_UUID.
     */
    public boolean hasHeadsetUuid() {
        try {
            ParcelUuid[] uuids = bluetoothDevice.getUuids();
            if (uuids == null) {
                return false;
            }
            for (ParcelUuid uuid : uuids) {
                if (uuid.getUuid().equals(BluetoothBatteryLevelService.HEADSET_UUID)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Same scan, but for SERIAL_PORT_UUID.
     */
    public boolean hasSerialPortUuid() {
        try {
            ParcelUuid[] uuids = bluetoothDevice.getUuids();
            if (uuids == null) {
                return false;
            }
            for (ParcelUuid uuid : uuids) {
                if (uuid.getUuid().equals(BluetoothBatteryLevelService.SERIAL_PORT_UUID)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the wrapped devices are compared; the flags are ignored, which keeps this
        // consistent with hashCode.
        return obj instanceof BluetoothDeviceDetails &&
                ((BluetoothDeviceDetails)
                        obj).getDevice().equals(this.getDevice());
    }

    public boolean isInactive() {
        return !active;
    }

    public boolean isFlagged() {
        return flagged;
    }

    @Override
    public int hashCode() {
        return bluetoothDevice.hashCode();
    }
}
