/*
 * Follows the paired-devices flow from the home screen's pair tile. The list shows each bonded
 * device with its name, address, class label and icon. The un-pair button removes a row after the
 * confirm dialog's yes when the bond is removed, and keeps it when removal fails. The intent the
 * home screen starts is passed to the list activity, so it gets the same extras as in the app.
 */
package com.solvitra.bluetooth.devicemanager.vs;

import static com.solvitra.bluetooth.devicemanager.vs.TestSupport.text;
import static com.solvitra.bluetooth.devicemanager.vs.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvitra.bluetooth.devicemanager.vs.activity.PairDeviceListActivity;
import com.solvitra.bluetooth.devicemanager.vs.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashSet;

@RunWith(RobolectricTestRunner.class)
public class PairDeviceListActivityTest {

    @Test
    public void thePairedTileListsTheBondedDevices_andUnpairRemovesOne() {
        TestSupport.grantAll();
        // The headset and phone have different device classes, so their rows get different labels
        // and icons; the watch is the device whose bond later cannot be removed.
        BluetoothDevice headset = TestSupport.device("00:11:22:33:44:55", "Headset", BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET);
        BluetoothDevice phone = TestSupport.device("66:77:88:99:AA:BB", "Phone", BluetoothClass.Device.PHONE_SMART);
        BluetoothDevice watch = TestSupport.device("12:34:56:78:9A:BC", "Watch", BluetoothClass.Device.WEARABLE_WRIST_WATCH);
        shadowOf(headset).setCreatedBond(true);
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(phone).setCreatedBond(true);
        // A LinkedHashSet keeps insertion order, so the rows come as headset, phone, watch and
        // their positions can be asserted.
        shadowOf(TestSupport.adapter(true)).setBondedDevices(new LinkedHashSet<>(Arrays.asList(headset, phone, watch)));

        StartActivity home = StartActivityTest.open();
        home.findViewById(R.id.ll_pair).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        PairDeviceListActivity activity = Robolectric.buildActivity(PairDeviceListActivity.class, open).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_paired_list);
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Headset", text(first, R.id.tv_device_name));
        assertEquals("00:11:22:33:44:55", text(first, R.id.tv_device_address));
        assertEquals("Audio Video Device", text(first, R.id.tv_major));
        // getCreatedFromResId returns the drawable resource the background was loaded from, so the
        // icon is compared by resource id.
        assertEquals(R.drawable.headphone_symbol, shadowOf(first.findViewById(R.id.iv_device_type).getBackground()).getCreatedFromResId());
        assertEquals("Phone", text(list.getChildAt(1), R.id.tv_major));
        assertEquals(R.drawable.local_ip, shadowOf(list.getChildAt(1).findViewById(R.id.iv_device_type).getBackground()).getCreatedFromResId());

        // Cancel leaves everything
        first.findViewById(R.id.btn_un_pair).performClick();
        // Tapping no must leave both the bond and the row count unchanged.
        TestSupport.clickDialog(R.id.dialog_conform_btn_no);
        assertEquals(BluetoothDevice.BOND_BONDED, headset.getBondState());
        assertEquals(3, list.getAdapter().getItemCount());

        first.findViewById(R.id.btn_un_pair).performClick();
        assertEquals("Unpair Device", text(TestSupport.latestDialog().getWindow().getDecorView(), R.id.dialog_conform_txt_header));
        TestSupport.clickDialog(R.id.dialog_conform_btn_yes);
        assertEquals(BluetoothDevice.BOND_NONE, headset.getBondState());
        // Once the headset row is gone, the phone moves to position 0 and the watch to position 1.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(app().getString(R.string.unpair_toast), ShadowToast.getTextOfLatestToast());

        // a bond that can't be removed keeps its row
        TestSupport.idle();
        shadowOf(watch).setShouldThrowSecurityExceptions(true);
        // The watch throws SecurityException and BLUETOOTH_CONNECT is denied, so the removal
        // fails; the row stays and the failure toast replaces the success one.
        shadowOf(app()).denyPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_un_pair).performClick();
        TestSupport.clickDialog(R.id.dialog_conform_btn_yes);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(app().getString(R.string.fail_unpair), ShadowToast.getTextOfLatestToast());
    }
}
