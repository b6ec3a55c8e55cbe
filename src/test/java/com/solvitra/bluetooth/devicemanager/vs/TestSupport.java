/*
 * Static helpers that set shadow state for Robolectric tests and read views back. Bluetooth
 * changes act on the shadow of the default adapter and looper helpers run the main looper, so any
 * state set here holds for the rest of that test.
 */
package com.solvitra.bluetooth.devicemanager.vs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Shared set-up for the tests: permissions, Bluetooth devices, the main looper and dialogs. */
final class TestSupport {
    /**
     * grantAll grants all four of these runtime permissions in one call.
     */
    static final String[] APP_PERMISSIONS = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS};

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantAll() {
        shadowOf(app()).grantPermissions(APP_PERMISSIONS);
    }

    /**
     * Returns the adapter so that a caller can set more shadow state on it, such as bonded
     * devices.
     */
    static BluetoothAdapter adapter(boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(enabled);
        return adapter;
    }

    static BluetoothDevice device(String address, String name, int deviceClass) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        // BluetoothClass has no public constructor, so the one taking the class int is called by
        // reflection.
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, deviceClass)));
        return device;
    }

    /**
     * Advances the looper clock, so tasks posted with delays of up to that many seconds also run;
     * idle() runs only tasks that are already due.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void clickDialog(int id) {
        latestDialog().findViewById(id).performClick();
        // Runs the work the click posted to the main looper before the caller checks the result.
        idle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int imageResource(ImageView view) {
        // Compares images by the resource id each drawable was loaded from, as its shadow records
        // it.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private TestSupport() {
    }
}
