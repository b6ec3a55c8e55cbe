/*
 * Shows the local Bluetooth adapter's name, address, on/off state, scan mode and discovery flag,
 * then lists the adapter's service UUIDs and the profile names they map to. SetView wires the
 * views, asks the adapter to turn on if it is off, fills the UUID-to-name table and reads the
 * adapter once. When the adapter had to be turned on, a one-shot receiver reads it again after the
 * state reaches on. The table must be filled before any UUID is matched, since setProfile only
 * looks names up in it. Back navigation goes through the interstitial manager and ends in
 * BackScreen or the default back handling.
 */
package com.solvitra.bluetooth.devicemanager.vs.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solvitra.bluetooth.devicemanager.vs.EUGeneralHelper;
import com.solvitra.bluetooth.devicemanager.vs.R;
import com.solvitra.bluetooth.devicemanager.vs.appads.AdNetworkClass;
import com.solvitra.bluetooth.devicemanager.vs.appads.MyInterstitialAdsManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class BluetoothInfoActivity extends AppCompatActivity {

    
    ImageView iv_back;
    Animation push_animation;

    /**
     * Taken from getDefaultAdapter in SetView and fetched again in getBluetoothDeviceInfo if still
     * null. It stays null on hardware with no Bluetooth, and then onBluetooth and
     * getBluetoothDeviceInfo both return without touching the adapter.
     */
    BluetoothAdapter mBluetoothAdapter;
    TextView tvName, tvAddress, tvUUIDList, tvState, tvScanMode, tvProfileSupported, tvDiscovering;
    int scanMode;
    boolean isDiscovering, isEnabled;
    String str_address, str_name;

    MyInterstitialAdsManager interstitialAdManager;
    /**
     * Set only while a request to enable the adapter is pending. The receiver clears it after
     * unregistering itself, so onDestroy unregisters it only if the on state never arrived.
     */
    BroadcastReceiver stateReceiver;
    /**
     * Keyed by four upper-case hex digits, the 16-bit assigned number cut from a UUID string.
     * Several keys share a name, such as HSP, so the profile list can show one name more than
     * once.
     */
    final HashMap<String, String> uuidMapList = new HashMap<String, String> ();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_bluetooth_info);

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        LoadInterstitialAd();

        iv_back = findViewById(R.id.iv_back);
        tvState = findViewById(R.id.tvState);
        tvUUIDList = findViewById(R.id.txtUUIDList);
        tvName = findViewById(R.id.tvName);
        tvAddress = findViewById(R.id.tvAddress);
        tvDiscovering = findViewById(R.id.tvDiscovering);
        tvScanMode = findViewById(R.id.tvScanMode);
        tvProfileSupported = findViewById(R.id.tvProfileSupported);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Runs before the table is filled, but the receiver it may register is called on the main
        // thread only after onCreate returns, so the table is ready by the time the second read
        // matches UUIDs.
        onBluetooth();

        // Must come before getBluetoothDeviceInfo, whose setProfile calls look names up in this
        // map; with an empty map the profile list would stay blank.
        setUUIDHashMap();

        // When the adapter was off, this first read shows state Off and skips the UUID block; the
        // receiver from onBluetooth repeats the read once the adapter is on.
        getBluetoothDeviceInfo();

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setUUIDHashMap() {
        uuidMapList.put("1101", "Serial Port(SPP)");
        uuidMapList.put("1102", "LAN Access");
        uuidMapList.put("1103", "Dial-up Networking(DUN)");
        uuidMapList.put("1104", "SYNC - IrMC");
        uuidMapList.put("1105", "OPP");
        uuidMapList.put("1106", "FTP");
        uuidMapList.put("1107", "SYNC - IrMC Command");
        uuidMapList.put("1108", "HSP");
        uuidMapList.put("1109", "Cordless Telephony(CTP)");
        uuidMapList.put("110A", "A2DP - SRC");
        uuidMapList.put("110B", "A2DP - SNK");
        uuidMapList.put("110C", "AVRCP - TG");
        uuidMapList.put("110D", "A2DP");
        uuidMapList.put("110E", "AVRCP");
        uuidMapList.put("110F", "AVRCP - CT");
        uuidMapList.put("1110", "Intercom Profile(ICP)");
        uuidMapList.put("1111", "FAX");
        uuidMapList.put("1112", "HSP");
        uuidMapList.put("1113", "WAP");
        uuidMapList.put("1114", "WAP_CLIENT");
        uuidMapList.put("1115", "Personal Area Networking(PAN) - PANU");
        uuidMapList.put("1116", "Personal Area Networking(PAN) - NAP");
        uuidMapList.put("1117", "Personal Area Networking(PAN) - GN");
        uuidMapList.put("1118", "Basic Printing(BPP) - Direct");
        uuidMapList.put("1119", "Basic Printing(BPP) - Reference");
        uuidMapList.put("111A", "Basic Imaging(BIP)");
        uuidMapList.put("111B", "Basic Imaging(BIP) - Imaging Responder");
        uuidMapList.put("111C", "Basic Imaging(BIP) - Imaging Automotive Archive");
        uuidMapList.put("111D", "Basic Imaging(BIP) - Imaging Referenced Objects");
        uuidMapList.put("111E", "HFP");
        uuidMapList.put("111F", "HFP - Audio Gateway");
        uuidMapList.put("1120", "Basic Printing(BPP) - Direct");
        uuidMapList.put("1121", "Basic Printing(BPP) - Reflected UI");
        uuidMapList.put("1122", "Basic Printing(BPP)");
        uuidMapList.put("1123", "Basic Printing(BPP)- Printing Status");
        uuidMapList.put("1124", "HID");
        uuidMapList.put("1125", "HCRP");
        uuidMapList.put("1126", "HCRP - Print");
        uuidMapList.put("1127", "HCRP - Scan");
        uuidMapList.put("1128", "Common ISDN Access(CIP)");
        uuidMapList.put("112D", "SAP");
        uuidMapList.put("112E", "Phonebook Access(PBAP) - PCE");
        uuidMapList.put("112F", "Phonebook Access(PBAP) - PSE");
        uuidMapList.put("1130", "Phonebook Access(PBAP)");
        uuidMapList.put("1131", "HSP");
        uuidMapList.put("1132", "Message Access(MAP) - Server");
        uuidMapList.put("1133", "Message Access(MAP) - Notification");
        uuidMapList.put("1134", "Message Access(MAP)");
        uuidMapList.put("1135", "GNSS");
        uuidMapList.put("1136", "GNSS - Server");
        uuidMapList.put("1137", "3D Synchronization(3DSP) - Display");
        uuidMapList.put("1138", "3D Synchronization(3DSP) - Glasses");
        uuidMapList.put("1139", "3D Synchronization(3DSP) - Sync ");
        uuidMapList.put("113A", "Multi-Profile Specification(MPS)");
        uuidMapList.put("113B", "Multi-Profile Specification(MPS)");
        uuidMapList.put("113C", "Calendar, Task, and Notes(CTN) - Access");
        uuidMapList.put("113D", "Calendar, Task, and Notes(CTN) - Notification");
        uuidMapList.put("113E", "Calendar, Task, and Notes(CTN)");
        uuidMapList.put("1200", "Device Identification(DID)");
        uuidMapList.put("1201", "Generic Networking");
        uuidMapList.put("1202", "Generic FileTransfer");
        uuidMapList.put("1203", "Generic Audio");
        uuidMapList.put("1204", "Generic Telephony");
        uuidMapList.put("1205", "ESDP");
        uuidMapList.put("1206", "ESDP");
        uuidMapList.put("1300", "ESDP");
        uuidMapList.put("1301", "ESDP");
        uuidMapList.put("1302", "ESDP");
        uuidMapList.put("1303", "Video Distribution(VDP) - SRC");
        uuidMapList.put("1304", "Video Distribution(VDP) - SNK");
        uuidMapList.put("1305", "Video Distribution(VDP)");
        uuidMapList.put("1400", "Health Device(HDP)");
        uuidMapList.put("1401", "Health Device(HDP) - SRC");
        uuidMapList.put("1402", "Health Device(HDP) - SNK");
        uuidMapList.put("1800", "Generic Access");
        uuidMapList.put("1801", "Generic Attribute");
        uuidMapList.put("1802", "Immediate Alert");
        uuidMapList.put("1803", "Link Loss");
        uuidMapList.put("1804", "Tx Power");
        uuidMapList.put("1805", "Current Time Service");
        uuidMapList.put("1806", "Reference Time Update Service");
        uuidMapList.put("1807", "Next DST Change Service");
        uuidMapList.put("1808", "Glucose");
        uuidMapList.put("1809", "Health Thermometer");
        uuidMapList.put("180A", "Device Information");
        uuidMapList.put("180D", "Heart Rate");
        uuidMapList.put("180E", "Phone Alert Status Service");
        uuidMapList.put("180F", "Battery Service");
        uuidMapList.put("1810", "Blood Pressure");
        uuidMapList.put("1811", "Alert Notification Service");
        uuidMapList.put("1812", "GATT - HID");
        uuidMapList.put("1813", "Scan Parameters");
        uuidMapList.put("1814", "Running Speed and Cadence");
        uuidMapList.put("1815", "Automation IO");
        uuidMapList.put("1816", "Cycling Speed and Cadence");
        uuidMapList.put("1818", "Cycling Power");
        uuidMapList.put("1819", "Location and Navigation");
        uuidMapList.put("181A", "Environmental Sensing");
        uuidMapList.put("181B", "Body Composition");
        uuidMapList.put("181C", "User Data");
        uuidMapList.put("181D", "Weight Scale");
        uuidMapList.put("181E", "Bond Management Service");
        uuidMapList.put("181F", "Continuous Glucose Monitoring");
        uuidMapList.put("1820", "Internet Protocol Support Service");
        uuidMapList.put("1821", "Indoor Positioning");
        uuidMapList.put("1822", "Pulse Oximeter Service");
        uuidMapList.put("1823", "HTTP Proxy");
        uuidMapList.put("1824", "Transport Discovery");
        uuidMapList.put("1825", "Object Transfer Service");
        uuidMapList.put("1826", "Fitness Machine");
        uuidMapList.put("1827", "Mesh Provisioning Service");
        uuidMapList.put("1828", "Mesh Proxy Service");
        uuidMapList.put("1829", "Reconnection Configuration");
        uuidMapList.put("183A", "Insulin Delivery");
    }

    /**
     * Fills the views from the adapter's current values. Name, address, state, scan mode and
     * discovery are overwritten on each call, while the UUID and profile views are appended to.
     * Because the UUID block runs only when the adapter is on, a second call after enabling does
     * not repeat entries from the first.
     */
    public void getBluetoothDeviceInfo() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (mBluetoothAdapter == null) {
            Log.e("BluetoothInfo", "Device does not support Bluetooth");
            return;
        }

        str_name = mBluetoothAdapter.getName();
        str_address = mBluetoothAdapter.getAddress();
        scanMode = mBluetoothAdapter.getScanMode();
        isDiscovering = mBluetoothAdapter.isDiscovering();
        isEnabled = mBluetoothAdapter.isEnabled();

        // getName and getAddress can return null, and both are then shown as Unknown.
        tvName.setText(str_name != null ? str_name : "Unknown");
        tvAddress.setText(str_address != null ? str_address : "Unknown");
        tvDiscovering.setText(isDiscovering ? "True" : "False");
        tvState.setText(isEnabled ? "On" : "Off");
        tvScanMode.setText(getScanModeName(scanMode));

        // UUIDs are read only from an enabled adapter. If the adapter was off at start, this
        // branch runs on the receiver's later call.
        if (isEnabled) {
            try {
                // getUuids is hidden API, so it is called via reflection
                Method getUuidsMethod = BluetoothAdapter.class.getDeclaredMethod("getUuids");
                // invoke returns Object, which is cast to the ParcelUuid array the method returns;
                // a null result goes to the warning branch.
                ParcelUuid[] uuids = (ParcelUuid[]) getUuidsMethod.invoke(mBluetoothAdapter);
                
                if (uuids != null) {
                    for (ParcelUuid uuid : uuids) {
                        Log.d("BluetoothInfo", "UUID: " + uuid.getUuid().toString());

                        // Each UUID is appended after a newline, so if the view starts empty its
                        // text begins with an empty line.
                        tvUUIDList.setText(tvUUIDList.getText().toString()+"\n"+uuid.getUuid().toString());

                        // UUID.toString gives the 36-character form, so the substring taken in
                        // setProfile is always in range for these values.
                        setProfile(uuid.getUuid().toString());

                    }
                } else {
                    Log.w("BluetoothInfo", "No UUIDs found for this device");
                }

            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                // Failures of the reflective lookup or call are only printed. The fields set above
                // stay filled, and the UUID and profile lists keep whatever was appended before
                // the failure.
                e.printStackTrace();
            }

        }
    }

    /**
     * Matches one UUID string to a profile name and appends the name. For
     * 0000110a-0000-1000-8000-00805f9b34fb the cut is 110a, upper-cased to 110A, which maps to
     * A2DP - SRC. Numbers that are not keys add nothing. The value must be at least eight
     * characters long, or substring throws.
     */
    public void setProfile(String value) {
        // characters 4..8 of the UUID hold the 16-bit assigned number
        String assignedNumber = value.substring(4,8);
        if (assignedNumber!= null) {
            // Upper-casing lets the lower-case hex from UUID.toString match upper-case keys such
            // as 110A.
            String key = assignedNumber.toUpperCase();
            if (uuidMapList.containsKey(key)) {
                tvProfileSupported.setText(tvProfileSupported.getText().toString()+"\n"+uuidMapList.get(key));
            }
        }
    }


    /**
     * Requests the adapter to turn on only if it exists and is off. enable returns before the
     * adapter is on, so the receiver waits for ACTION_STATE_CHANGED broadcasts instead of reading
     * right away.
     */
    @SuppressLint("MissingPermission")
    public void onBluetooth(){
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()){
            mBluetoothAdapter.enable();
            // the adapter turns on later, and the info is read again then
            stateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Intermediate states such as turning on are ignored. A missing extra defaults
                    // to ERROR, which is not STATE_ON. Unregistering inside onReceive makes the
                    // second read happen at most once.
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                        unregisterReceiver(this);
                        stateReceiver = null;
                        getBluetoothDeviceInfo();
                    }
                }
            };
            registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is null when the adapter was already on or the receiver has already removed
        // itself, which avoids a second unregister.
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
        }
    }


    @Override
    public void onResume() {
        // The banner is requested again on every resume, not only on creation.
        super.onResume();
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        RelativeLayout relativeLayout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(this, relativeLayout);
    }

    private void LoadInterstitialAd() {
        // After a successful interstitial, BackScreen finishes the activity; the failure callback
        // does nothing.
        interstitialAdManager = new MyInterstitialAdsManager(this) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
            }
            @Override
            public void onFailedInterstitialAd() {
                
            }
        };
    }

    /**
     * With a manager present, the interstitial is requested and BackScreen runs only from its
     * success callback. In both cases super.onBackPressed runs afterward, and
     * overridePendingTransition(0,0) drops the exit animation.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(this);
        } else {
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0,0);
    }

    /**
     * Sets the shared EUGeneralHelper.is_show_open_ad flag to true before finishing, with no
     * transition animation.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0,0);
    }


    /**
     * Maps the adapter's scan-mode constant to a label. Any value other than the three handled
     * cases yields an empty string, so the scan mode view shows nothing.
     */
    public String getScanModeName(int mode){

        String scanMode = "";

        switch (mode){
            case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
                scanMode = "CONNECTABLE";
                break;
            case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
                scanMode = "CONNECTABLE_DISCOVERABLE";
                break;
            case BluetoothAdapter.SCAN_MODE_NONE:
                scanMode = "NONE";
                break;
            default:
                break;
        }
        return scanMode;
    }


}
