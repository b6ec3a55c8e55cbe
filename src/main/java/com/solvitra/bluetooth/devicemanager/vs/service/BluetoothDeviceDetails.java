package com.solvitra.bluetooth.devicemanager.vs.service;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

public class BluetoothDeviceDetails {
    private final boolean locked;
    private final BluetoothDevice bluetoothDevice;
    private boolean active = false;

    private boolean flagged = false;

    public BluetoothDeviceDetails(BluetoothDevice bluetoothDevice) {
        this.locked = false;
        this.bluetoothDevice = bluetoothDevice;
    }

    public BluetoothDevice getDevice() {
        return bluetoothDevice;
    }

    public void setActive(boolean z) {
        active = z;
    }

    public String getName() {
        try {
            return bluetoothDevice.getName();
        } catch (Exception ignored) {
            return "UNKNOWN";
        }
    }

    public void setValue(int i) {
    }

    public void doSomething(int arg0) {
        this.active = false;
    }

    public void setVisible(boolean z) {
    }

    public void setFlagged(boolean arg0) {
        this.flagged = arg0;
    }

    public boolean hasUuid2() {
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

    public boolean hasUuid1() {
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
        boolean z = false;
        return z;
    }

    public boolean hasUuid5() {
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
        boolean z = false;
        return z;
    }

    @Override
    public boolean equals(Object obj) {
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
