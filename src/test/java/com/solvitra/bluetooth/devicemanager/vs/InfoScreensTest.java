/*
 * Checks two information screens against platform data set up through Robolectric shadows. The
 * Bluetooth info screen reads the default adapter's name, address, state, scan mode, discovery
 * flag, UUIDs and profiles. The Bluetooth apps screen lists installed packages that request a
 * Bluetooth permission. The install helper registers fake packages with the shadow package
 * manager, and openApps waits for the apps screen to finish loading before the tests read its
 * RecyclerView. Each test sets up its data before building the activity, because the screen reads
 * it during setup.
 */
package com.solvitra.bluetooth.devicemanager.vs;

import static com.solvitra.bluetooth.devicemanager.vs.TestSupport.text;
import static com.solvitra.bluetooth.devicemanager.vs.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvitra.bluetooth.devicemanager.vs.activity.BluetoothInfoActivity;
import com.solvitra.bluetooth.devicemanager.vs.activity.BluetoothPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Test
    public void bluetoothInfoShowsTheAdapterAndItsProfiles() throws Exception {
        TestSupport.grantAll();
        BluetoothAdapter adapter = TestSupport.adapter(true);
        adapter.setName("My phone");
        shadowOf(adapter).setAddress("AA:BB:CC:DD:EE:FF");
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        // Starting discovery is what makes the Discovering field read True.
        adapter.startDiscovery();
        // the adapter's UUIDs come from the Bluetooth system service
        Class<?> service = Class.forName("android.bluetooth.IBluetooth");
        // The proxy answers getUuids with the two UUIDs and returns null for every other method.
        // It is set after the adapter is configured and before the activity is built, so the
        // screen sees it.
        ReflectionHelpers.setField(adapter, "mService", Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> method.getName().equals("getUuids") ? Arrays.asList(
                        ParcelUuid.fromString("0000110b-0000-1000-8000-00805f9b34fb"),
                        ParcelUuid.fromString("0000fd6f-0000-1000-8000-00805f9b34fb")) : null));

        // setup() drives the activity through create, start and resume, so the fields are filled
        // by the time the decor view is read.
        View screen = Robolectric.buildActivity(BluetoothInfoActivity.class).setup().get().getWindow().getDecorView();
        assertEquals("My phone", text(screen, R.id.tvName));
        assertEquals("AA:BB:CC:DD:EE:FF", text(screen, R.id.tvAddress));
        assertEquals("On", text(screen, R.id.tvState));
        assertEquals("CONNECTABLE_DISCOVERABLE", text(screen, R.id.tvScanMode));
        assertEquals("True", text(screen, R.id.tvDiscovering));
        // Each UUID is preceded by a newline, so the text starts with a line break instead of
        // ending with one.
        assertEquals("\n0000110b-0000-1000-8000-00805f9b34fb\n0000fd6f-0000-1000-8000-00805f9b34fb", text(screen, R.id.txtUUIDList));
        // The profile field uses the same leading-newline layout and holds a single entry for this
        // adapter.
        assertEquals("\nA2DP - SNK", text(screen, R.id.tvProfileSupported));
    }

    /**
     * Registers one package with a label, a version and a list of requested permissions;
     * permissions is a varargs array and may be empty.
     */
    private static void install(String packageName, String label, String version, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.requestedPermissions = permissions;
        info.firstInstallTime = 0;
        // 86400000 ms is exactly one day after the install time of 0, so the two dates in a row
        // differ.
        info.lastUpdateTime = 86400000L;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /**
     * Polls until the loading animation is no longer VISIBLE, at most 500 rounds of 20 ms (about
     * 10 s in all), calling TestSupport.idle each round. The final idle runs even if the loop gave
     * up.
     */
    private static BluetoothPermissionActivity openApps() throws InterruptedException {
        BluetoothPermissionActivity activity = Robolectric.buildActivity(BluetoothPermissionActivity.class).setup().get();
        for (int i = 0; i < 500 && activity.findViewById(R.id.animation_view).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            TestSupport.idle();
        }
        TestSupport.idle();
        return activity;
    }

    @Test
    public void bluetoothAppsListsOnlyTheAppsThatRequestABluetoothPermission() throws Exception {
        // Zebra asks for Bluetooth permissions among others, Camera for none, and Alpha for two
        // more, so Zebra and Alpha pass the filter and Camera does not.
        install("com.example.zebra", "Zebra", "2.1", "android.permission.INTERNET", "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        install("com.example.camera", "Camera", "1.0", "android.permission.CAMERA");
        install("com.example.alpha", "Alpha", "3.0", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN");

        BluetoothPermissionActivity activity = openApps();
        RecyclerView list = activity.findViewById(R.id.scan_apps_rv_data);
        assertEquals(View.GONE, activity.findViewById(R.id.scan_apps_txt_no_data).getVisibility());
        StringBuilder names = new StringBuilder();
        // RecyclerView binds only rows near the viewport, so each position is scrolled to and
        // idled before its view holder is looked up; otherwise findViewHolderForAdapterPosition
        // can return null.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            TestSupport.idle();
            names.append(text(list.findViewHolderForAdapterPosition(i).itemView, R.id.row_installed_txt_app_name)).append(',');
        }
        // The app's own package also requests Bluetooth permissions, so it appears between the two
        // installed ones; the expected order shows the rows sorted by label.
        assertEquals("Alpha,Bluetooth Device Manager,Zebra,", names.toString());
        View zebra = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("com.example.zebra", text(zebra, R.id.row_installed_txt_app_package));
        assertEquals("Version : 2.1", text(zebra, R.id.row_installed_txt_app_version));
        // The expected dates go through the same AppConstants.setDateFormat call the screen uses,
        // so the assertion does not depend on the time zone or the format.
        assertEquals(AppConstants.setDateFormat(0), text(zebra, R.id.row_installed_txt_installed_date));
        assertEquals(AppConstants.setDateFormat(86400000L), text(zebra, R.id.row_installed_txt_updated_date));
        // Only the Bluetooth permissions are listed, with the android.permission. prefix dropped
        // and one per line; INTERNET is left out.
        assertEquals("BLUETOOTH_CONNECT\nBLUETOOTH_SCAN", text(zebra, R.id.row_installed_txt_permissions));
    }

    @Test
    public void bluetoothAppsWithNoneShowsTheEmptyLabel() throws Exception {
        // this app requests Bluetooth permissions itself: here it requests none
        PackageInfo self = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_ACTIVITIES);
        // Reinstalling the app's own package with no requested permissions leaves no qualifying
        // package, since Camera requests only CAMERA.
        self.requestedPermissions = null;
        shadowOf(app().getPackageManager()).installPackage(self);
        install("com.example.camera", "Camera", "1.0", "android.permission.CAMERA");
        BluetoothPermissionActivity activity = openApps();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scan_apps_txt_no_data).getVisibility());
        // With nothing to show, the screen leaves the list without an adapter rather than giving
        // it an empty one.
        assertTrue(((RecyclerView) activity.findViewById(R.id.scan_apps_rv_data)).getAdapter() == null);
    }
}
