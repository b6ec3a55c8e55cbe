/*
 * Checks the permissions screen's two buttons. When everything is already granted, allow records
 * permissions_granted in AppPrefs and opens the home screen. Otherwise it requests
 * TestSupport.APP_PERMISSIONS; after a refusal Android will not prompt for again, it offers a
 * dialog that opens the app's system settings page. Deny finishes the activity and exits the
 * process, which the test intercepts with a SecurityManager.
 */
package com.solvitra.bluetooth.devicemanager.vs;

import static com.solvitra.bluetooth.devicemanager.vs.TestSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.solvitra.bluetooth.devicemanager.vs.activity.PermissionsActivity;
import com.solvitra.bluetooth.devicemanager.vs.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

    /**
     * Builds a fresh activity through create, start and resume.
     */
    private PermissionsActivity open() {
        return Robolectric.buildActivity(PermissionsActivity.class).setup().get();
    }

    @Test
    public void allowWithPermissionsGrantedSavesAndOpensHome() {
        TestSupport.grantAll();
        PermissionsActivity activity = open();
        activity.findViewById(R.id.permissions_rel_allow).performClick();

        assertTrue(app().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getBoolean("permissions_granted", false));
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void allowAsksForThePermissionsAndARefusalForGoodOffersTheSettings() {
        // There is no grantAll here, so allow requests the permissions instead of saving and
        // moving on.
        PermissionsActivity activity = open();
        activity.findViewById(R.id.permissions_rel_allow).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(TestSupport.APP_PERMISSIONS, request.requestedPermissions);

        // refused while Android may still ask: no dialog
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(TestSupport.APP_PERMISSIONS[0], true);
        // The result arrays hold one entry per requested permission, four in these calls.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[4]);
        assertNull(ShadowDialog.getLatestDialog());

        // refused for good: the dialog opens this app's settings page
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(TestSupport.APP_PERMISSIONS[0], false);
        // Only the first entry is PERMISSION_DENIED; shouldShowRequestPermissionRationale is now
        // false for that permission, which is the case the existing comment calls refused for
        // good.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, 0, 0, 0});
        assertEquals("Settings", ((TextView) TestSupport.latestDialog().findViewById(R.id.dialog_conform_btn_yes)).getText().toString());
        TestSupport.clickDialog(R.id.dialog_conform_btn_yes);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package: URI points the settings screen at this app's own details page.
        assertEquals("package:" + app().getPackageName(), settings.getData().toString());
        // The refusal leaves the flag unset, so a later launch goes back to this screen, as
        // LaunchTest shows.
        assertFalse(app().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getBoolean("permissions_granted", false));
    }

    @Test
    public void denyExitsTheApp() {
        PermissionsActivity activity = open();
        SecurityManager previous = System.getSecurityManager();
        // checkExit throws instead of letting System.exit stop the test JVM, and the message
        // carries the exit status. checkPermission allows every other check, including the one for
        // restoring the previous manager in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            activity.findViewById(R.id.permissions_rel_deny).performClick();
            fail("Deny did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The activity is already finishing when exit is called, so the deny handler calls finish
        // before System.exit.
        assertTrue(activity.isFinishing());
    }
}
