package com.solvitra.bluetooth.devicemanager.vs;

import static com.solvitra.bluetooth.devicemanager.vs.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.solvitra.bluetooth.devicemanager.vs.activity.BluetoothInfoActivity;
import com.solvitra.bluetooth.devicemanager.vs.activity.PermissionsActivity;
import com.solvitra.bluetooth.devicemanager.vs.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    static void playInstall() {
        app().getPackageManager().setInstallerPackageName(app().getPackageName(), FireBaseInitializeApp.PLAY_STORE_PACKAGE);
    }

    @Test
    public void offlineBackAsksToExit() {
        TestSupport.adapter(true);
        playInstall();
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StartActivity activity = StartActivityTest.open();

        activity.onBackPressed();
        assertEquals("Do you want to exit?", ((TextView) TestSupport.latestDialog().findViewById(R.id.dialog_conform_txt_message)).getText().toString());
        TestSupport.clickDialog(R.id.dialog_conform_btn_no);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        TestSupport.clickDialog(R.id.dialog_conform_btn_yes);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playInstallSplashGoesThroughConsentWithoutAnAd_andBackOpensTheExitScreen() {
        playInstall();
        assertEquals(PermissionsActivity.class.getName(), LaunchTest.launchSplash());
        // the consent step ran: the stand-in reports that consent is not required
        assertFalse(FastSave.getInstance().getBoolean("EEA_USER", true));

        TestSupport.adapter(true);
        StartActivity activity = StartActivityTest.open();
        TestSupport.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.ad_layout).getVisibility());
        activity.onBackPressed();
        View rect_banner_place = TestSupport.latestDialog().findViewById(rb.exit.nativelibrary.R.id.exit_rel_rect_banner);
        assertNotNull(rect_banner_place);
        TestSupport.clickDialog(rb.exit.nativelibrary.R.id.exit_btn_no);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        TestSupport.clickDialog(rb.exit.nativelibrary.R.id.exit_btn_yes);
        assertTrue(activity.isFinishing());

        // back on a screen with an interstitial manager: no ad comes, the screen closes
        BluetoothInfoActivity info = Robolectric.buildActivity(BluetoothInfoActivity.class).setup().get();
        TestSupport.idle();
        assertEquals(View.GONE, info.findViewById(R.id.ad_layout).getVisibility());
        info.onBackPressed();
        assertTrue(info.isFinishing());
    }
}
