/*
 * Checks where the splash screen sends the user, based on the permissions_granted flag in
 * AppPrefs: with no flag it goes to the permissions screen, and with true it goes home.
 */
package com.solvitra.bluetooth.devicemanager.vs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.solvitra.bluetooth.devicemanager.vs.activity.PermissionsActivity;
import com.solvitra.bluetooth.devicemanager.vs.activity.SplashActivity;
import com.solvitra.bluetooth.devicemanager.vs.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Advances the main looper by 10 s of virtual time so the splash's delayed navigation runs,
     * then returns the class name of the activity it started; RemoveAdsTest reuses it.
     */
    static String launchSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void firstRunGoesToPermissions() {
        assertEquals(PermissionsActivity.class.getName(), launchSplash());
    }

    @Test
    public void grantedPermissionsGoHome() {
        // commit writes synchronously, so the flag is stored before the splash reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                .edit().putBoolean("permissions_granted", true).commit();
        assertEquals(StartActivity.class.getName(), launchSplash());
    }
}
