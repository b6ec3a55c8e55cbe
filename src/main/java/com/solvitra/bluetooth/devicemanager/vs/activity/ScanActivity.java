/*
 * Scans for nearby Bluetooth devices and lists them in a two-column grid; tapping a row stores its
 * model in Utils.model and opens DeviceFinderActivity. Setup runs as a chain: SetView asks to
 * enable Bluetooth (request 10) if it is off, then opens location settings (request 20) if GPS is
 * off, and onActivityResult picks the chain up where it stopped. Once both are on, mReceiver is
 * registered and discovery starts. The receiver then drives the title, spinner, counter and
 * btDevices, keeping that list unique by MAC address, and Back offers an interstitial ad as the
 * screen closes.
 */
package com.solvitra.bluetooth.devicemanager.vs.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvitra.bluetooth.devicemanager.vs.EUGeneralHelper;
import com.solvitra.bluetooth.devicemanager.vs.R;
import com.solvitra.bluetooth.devicemanager.vs.adapter.DeviceAdapter;
import com.solvitra.bluetooth.devicemanager.vs.appads.AdNetworkClass;
import com.solvitra.bluetooth.devicemanager.vs.appads.MyInterstitialAdsManager;
import com.solvitra.bluetooth.devicemanager.vs.classes.DeviceModel;
import com.solvitra.bluetooth.devicemanager.vs.classes.HelperResizer;
import com.solvitra.bluetooth.devicemanager.vs.classes.Utils;

import java.util.ArrayList;
import java.util.List;

public class ScanActivity extends AppCompatActivity {
    ImageView ic_back, ic_refresh,ic_loading,ic_scanning;
    Animation push_animation;
    RecyclerView rv_device;
    TextView tv_title, tv_counts;
    BluetoothAdapter mBluetoothAdapter;
    DeviceAdapter mAdapter;
    List<DeviceModel> btDevices;
    String found = " Devices Found";
    ProgressBar progressBar;
    /**
     * Static, so it outlives this activity; each ACTION_FOUND broadcast overwrites it with the
     * latest device found, not the one the user tapped.
     */
    public static BluetoothDevice mBluetoothDevice;
    /**
     * Set only when SetView starts discovery directly; the receiver declares its own isSearching,
     * which shadows this field, so its started and finished updates never reach it.
     */
    private boolean isSearching = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }
    private void SetView() {
        setContentView(R.layout.activity_scan);
        try {
            push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);
            // Built before any click can arrive, so onBackPressed normally finds a manager and
            // takes the ad path.
            LoadInterstitialAd();
            ic_back = findViewById(R.id.iv_back);
            ic_refresh = findViewById(R.id.scan_img_refresh);
            tv_title = findViewById(R.id.title);
            ic_loading = findViewById(R.id.scan_loading);
            ic_scanning = findViewById(R.id.is_scanning);
            tv_counts = findViewById(R.id.tv_counts);
            rv_device = findViewById(R.id.device_rv);
            progressBar = findViewById(R.id.progress_bar);
            HelperResizer.getheightandwidth(this);
            HelperResizer.setSize(ic_back, 90, 90);
            HelperResizer.setSize(ic_refresh, 90, 90);
            HelperResizer.setSize(ic_loading, 459, 459);
            HelperResizer.setSize(ic_scanning, 231, 41);
            tv_title.setText("Searching Devices...");
            btDevices = new ArrayList<>();
            tv_counts.setText(btDevices.size() + found);
            // Row clicks hand back a position into btDevices itself, the list the adapter was
            // built on, so the index stays valid as long as every change to the list is followed
            // by notifyDataSetChanged; only taps on row_devices_rel_main act.
            mAdapter = new DeviceAdapter(this, btDevices) {
                @Override
                public void onDevicesAdapterClickItem(int position, View view) {
                    int viewid = view.getId();
                    if (viewid == R.id.row_devices_rel_main) {
                            Utils.model = btDevices.get(position);
                            SearchScreen();
                    }
                }
            };
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            rv_device.setLayoutManager(gridLayoutManager);
            rv_device.setAdapter(mAdapter);
            ic_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            ic_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(push_animation);
                    research();
                }
            });
            // Bluetooth must be on and GPS enabled before discovery can start
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // When Bluetooth is off, the system enable dialog is shown with request 10, and the
            // rest of the setup waits for its answer in onActivityResult.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent permissionIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(permissionIntent, 10);
            } else {
                LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Discovery starts only with GPS on; otherwise location settings open with request
                // 20.
                if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Intent permissionIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(permissionIntent, 20);
                } else {
                    // The three actions feed mReceiver: started and finished toggle the busy
                    // views, and found adds or replaces rows.
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(BluetoothDevice.ACTION_FOUND);
                    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                    registerReceiver(mReceiver, filter);
                    isSearching = true;
                    mBluetoothAdapter.startDiscovery();
                    Log.d("ScanActivity", "onCreate: all permissions granted, discovery started");
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
    private void SearchScreen() {
        startActivity(new Intent(ScanActivity.this, DeviceFinderActivity.class));
    }
    /**
     * Restarts discovery with an empty list; results still arrive only through mReceiver as
     * registered earlier.
     */
    private void research() {
        tv_title.setText("Searching Devices...");
        btDevices.clear();
        mBluetoothAdapter.startDiscovery();
        mAdapter.notifyDataSetChanged();
        // Resets the counter to 0 at once, so it shows the emptied list before the first new
        // result arrives.
        tv_counts.setText(btDevices.size() + found);
        ic_scanning.setVisibility(View.VISIBLE);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a refused enable request goes to the default branch
        switch (requestCode == 10 && resultCode != RESULT_OK ? 0 : requestCode) {
            case 10:
                LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Bluetooth is now on, so the same GPS check as in SetView decides between the
                // settings screen and starting discovery.
                if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Intent permissionIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(permissionIntent, 20);
                } else {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(BluetoothDevice.ACTION_FOUND);
                    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                    registerReceiver(mReceiver, filter);
                    boolean isScan = mBluetoothAdapter.startDiscovery();
                    Log.d("ScanActivity", "onCreate: bt enabled" + isScan);
                }

                break;
            case 20:
                // GPS is not checked again here: returning from location settings always registers
                // the receiver and starts discovery.
                IntentFilter filter1 = new IntentFilter();
                filter1.addAction(BluetoothDevice.ACTION_FOUND);
                filter1.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                filter1.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                registerReceiver(mReceiver, filter1);
                boolean isScans = mBluetoothAdapter.startDiscovery();
                Log.d("ScanActivity", "onCreate: gps enabled" + isScans);

                break;

            default:
                Toast.makeText(this, "Please accept all permissions to use this feature!", Toast.LENGTH_SHORT).show();
                // StartActivity.start_activity is a static reference; when it is set, that
                // instance is finished so the fresh StartActivity started next replaces it.
                if (StartActivity.start_activity != null) {
                    StartActivity.start_activity.finish();
                }
                startActivity(new Intent(ScanActivity.this, StartActivity.class));
                finish();
                break;
        }
    }
    /**
     * Broadcasts registered this way arrive on the main thread, so views are updated directly; any
     * exception is printed and that broadcast is dropped.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        private boolean isSearching = false;

        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    isSearching = true;
                    // Spinner views are shown on start and hidden on finish, and the finish also
                    // refreshes the grid and the count.
                    ic_loading.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    tv_title.setText("Searching for Devices...");
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    isSearching = false;
                    ic_loading.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    tv_title.setText("Scanned Devices");
                    mAdapter.notifyDataSetChanged();
                    tv_counts.setText(btDevices.size() + " found");
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    mBluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Short.MIN_VALUE is stored as the signal when the broadcast carries no RSSI.
                    short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                    DeviceModel model = new DeviceModel();
                    model.setMacAddress(mBluetoothDevice.getAddress());
                    model.setIcon(getDeviceIcon(mBluetoothDevice.getBluetoothClass().getMajorDeviceClass()));
                    // Devices that report no name are listed under their MAC address.
                    model.setName(mBluetoothDevice.getName() != null ? mBluetoothDevice.getName() : mBluetoothDevice.getAddress());
                    model.setType(getDeviceClass(mBluetoothDevice.getBluetoothClass().getMajorDeviceClass()));
                    model.setStatus(mBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED ? "Paired" : "Unpaired");
                    model.setSignal(rssi);
                    model.setDevice(mBluetoothDevice);

                    // Replace an already listed device with the same MAC address
                    boolean addToList = true;
                    for (int i = 0; i < btDevices.size(); i++) {
                        if (btDevices.get(i).getMacAddress().equals(model.getMacAddress())) {
                            btDevices.set(i, model);
                            addToList = false;
                            break;
                        }
                    }
                    if (addToList) {
                        btDevices.add(model);
                    }
                    // Notified after every report, so the grid and counter follow the list while
                    // discovery is still running.
                    mAdapter.notifyDataSetChanged();
                    tv_counts.setText(btDevices.size() + " found");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // the receiver is registered only once Bluetooth and location are on
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is requested again on every resume, not just when the screen is created.
        AdMobConsent();
    }
    private void AdMobConsent() {
        LoadBannerAd();
    }
    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }
    MyInterstitialAdsManager interstitialAdManager;
    private void LoadInterstitialAd() {
        interstitialAdManager = new MyInterstitialAdsManager(ScanActivity.this) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
            }

            @Override
            public void onFailedInterstitialAd() {
            }
        };
    }
    @Override
    public void onBackPressed() {
        if (interstitialAdManager != null) interstitialAdManager.ShowInterstitialAd(this);
        else BackScreen();
        // super.onBackPressed runs on both paths, so the activity finishes right away whatever the
        // ad manager does; BackScreen, when reached, sets the flag and calls finish again.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }
    private void BackScreen() {
        // Sets the shared EUGeneralHelper.is_show_open_ad flag to true each time this screen is
        // left through BackScreen.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
    /**
     * Maps a BluetoothClass major class to the label shown for a device; any major class not
     * listed, such as UNCATEGORIZED, gives Unknown.
     */
    public static String getDeviceClass(int major) {
        switch (major) {
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                return "Audio Video Device";
            case BluetoothClass.Device.Major.COMPUTER:
                return "Computer";
            case BluetoothClass.Device.Major.HEALTH:
                return "Health Tracker";
            case BluetoothClass.Device.Major.IMAGING:
                return "Camera";
            case BluetoothClass.Device.Major.MISC:
                return "Misc";
            case BluetoothClass.Device.Major.NETWORKING:
                return "Networking";
            case BluetoothClass.Device.Major.PERIPHERAL:
                return "Peripheral Device";
            case BluetoothClass.Device.Major.PHONE:
                return "Phone";
            case BluetoothClass.Device.Major.TOY:
                return "Toy";
            case BluetoothClass.Device.Major.WEARABLE:
                return "Watch";
            default:
                return "Unknown";
        }
    }

    /**
     * Uses the same major classes as getDeviceClass except MISC, which falls to the default, so a
     * misc device is labelled Misc but drawn with the unknown icon.
     */
    public static int getDeviceIcon(int major) {
        switch (major) {
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                return R.drawable.ic_audio_device;
            case BluetoothClass.Device.Major.COMPUTER:
                return R.drawable.laptop;
            case BluetoothClass.Device.Major.HEALTH:
                return R.drawable.device_type_health;
            case BluetoothClass.Device.Major.IMAGING:
                return R.drawable.ic_imaging_device;
            case BluetoothClass.Device.Major.NETWORKING:
                return R.drawable.ic_networking_device;
            case BluetoothClass.Device.Major.PERIPHERAL:
                return R.drawable.ic_peripheral_device;
            case BluetoothClass.Device.Major.PHONE:
                return R.drawable.local_ip;
            case BluetoothClass.Device.Major.TOY:
                return R.drawable.device_type_toy;
            case BluetoothClass.Device.Major.WEARABLE:
                return R.drawable.device_type_wear;
            default:
                return R.drawable.device_type_unknown;
        }
    }
}
