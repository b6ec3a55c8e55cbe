/*
 * Holds app-wide values: a mutable unlock flag, Bluetooth permission names, a date formatter, one
 * shared instance carrying the default typeface, and a mapping from a Bluetooth major device class
 * to a drawable icon.
 */
package com.solvitra.bluetooth.devicemanager.vs;

import android.bluetooth.BluetoothClass;
import android.graphics.Typeface;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppConstants {
    public static boolean unlocked = true;
    /**
     * This is the prefix shared by the four permission strings below.
     */
    public static String REPLACE_PERMISSION = "android.permission.";
    public static String BLUETOOTH_PERMISSION = "android.permission.BLUETOOTH";
    public static String BLUETOOTH_CONNECT_PERMISSION = "android.permission.BLUETOOTH_CONNECT";
    public static String BLUETOOTH_ADMIN_PERMISSION = "android.permission.BLUETOOTH_ADMIN";
    public static String BLUETOOTH_SCAN_PERMISSION = "android.permission.BLUETOOTH_SCAN";

    @NonNull
    public static String setDateFormat(long time) {
        // A new formatter is built on each call and uses the device's default locale and time
        // zone. The input is milliseconds since the epoch, so 0 gives "01-01-1970 00:00" in UTC.
        return new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date(time));
    }

    /**
     * Created once when the class loads. The private constructor keeps it the only instance, and
     * defaultFont stays null until setDefaultFont is called.
     */
    private static AppConstants ourInstance = new AppConstants();
    private Typeface defaultFont;

    public static AppConstants getInstance() {
        return ourInstance;
    }

    private AppConstants() {
    }

    public Typeface getDefaultFont() {
        return defaultFont;
    }

    public void setDefaultFont(Typeface defaultFont) {
        this.defaultFont = defaultFont;
    }

    @DrawableRes
    public static int getIcon(int majorDeviceClass) {
        // Any major class not listed here, such as MISC or UNCATEGORIZED, falls through to the
        // unknown icon.
        switch(majorDeviceClass) {
            case BluetoothClass.Device.Major.COMPUTER:
                { return R.drawable.laptop; }
            case BluetoothClass.Device.Major.HEALTH:
                { return R.drawable.device_type_health; }
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
            { return R.drawable.headphone_symbol; }
            case BluetoothClass.Device.Major.PHONE:
            { return R.drawable.local_ip; }
            case BluetoothClass.Device.Major.IMAGING:
                { return R.drawable.device_type_imaging; }
            case BluetoothClass.Device.Major.NETWORKING:
                { return R.drawable.device_type_network; }
            case BluetoothClass.Device.Major.PERIPHERAL:
                { return R.drawable.device_type_usb; }
            case BluetoothClass.Device.Major.TOY:
                { return R.drawable.device_type_toy; }
            case BluetoothClass.Device.Major.WEARABLE:
                { return R.drawable.device_type_wear; }
            default:
                return R.drawable.device_type_unknown;
        }
    }
}
