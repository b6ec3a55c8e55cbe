/*
 * Shows a live proximity finder for the single Bluetooth device stored in Utils.model. SetView
 * fills the detail labels from the model and starts classic discovery with mReceiver registered.
 * Each ACTION_FOUND broadcast whose address matches the model's MAC updates rssi, the walking
 * hint, the seek bar and the distance label. Every finished discovery round starts another, so
 * readings keep refreshing until onDestroy unregisters the receiver. The connect button leads
 * through a confirmation dialog to pairDevice, which starts bonding and waits for the result with
 * a receiver that unregisters itself.
 */
package com.solvitra.bluetooth.devicemanager.vs.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.solvitra.bluetooth.devicemanager.vs.EUGeneralHelper;
import com.solvitra.bluetooth.devicemanager.vs.R;
import com.solvitra.bluetooth.devicemanager.vs.appads.AdNetworkClass;
import com.solvitra.bluetooth.devicemanager.vs.classes.Utils;

import java.util.ArrayList;
import java.util.Set;

public class DeviceFinderActivity extends AppCompatActivity {
    Animation push_animation;
    BluetoothAdapter mBluetoothAdapter;
    BluetoothDevice mBluetoothDevice;
    /**
     * Addresses of the adapter's bonded devices, rebuilt in SetView only to decide whether
     * tv_bstate reads "Paired" or "Unpaired".
     */
    ArrayList<String> bondedAddresses = new ArrayList<>();
    TextView suggest, tv_distance;
    TextView tv_bname, tv_btype, tv_bclass, tv_brssi, tv_bmac, tv_bstate;
    SeekBar range;
    /**
     * Latest signal reading of the target device in dBm; onCreate replaces the -100 with the
     * model's stored signal before anything reads it.
     */
    int rssi = -100;
    int prevRssi;
    private boolean isReceiverRegistered = false;
    private BroadcastReceiver bondStateReceiver;
    ImageView img_back;
    AppCompatButton connectDevice;
    private Dialog conformDialog;

    /**
     * Scan receiver: it turns each matching discovery result into UI updates and keeps discovery
     * running by restarting it after every round.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }

                // Devices are matched only by MAC address, so Utils.model must hold a non-null MAC
                // here or equals throws.
                if (Utils.model.getMacAddress().equals(device.getAddress())) {
                    // A missing RSSI extra yields Short.MIN_VALUE (-32768), which setRange clamps
                    // to 50 and setSuggestion maps to the change-direction hint.
                    rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                    setSuggestion(rssi);
                    // setRange's return value, not the raw rssi, feeds setDistance, so the
                    // distance label always derives from the clamped 0 to 50 value.
                    setDistance(setRange(rssi));
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Restarting here makes discovery continuous; without it, updates would stop after
                // the first scan round ends.
                mBluetoothAdapter.startDiscovery();
            }
        }
    };

    // Create a BroadcastReceiver for when the bond state changes
    private final BroadcastReceiver mPairReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                    // The bond state changed from BONDING to BONDED
                    Toast.makeText(context, "paired", Toast.LENGTH_SHORT).show();
                    Utils.model.setStatus("Paired");
                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                    // The bond state changed from BONDED to NONE
                    Toast.makeText(context, "unpaired", Toast.LENGTH_SHORT).show();
                    Utils.model.setStatus("Unpaired");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    /**
     * Views must be looked up before setRange and setDistance run, because both write straight
     * into range and tv_distance.
     */
    private void SetView() {
        setContentView(R.layout.activity_device_finder);
        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        range = findViewById(R.id.device_range);


        tv_distance = findViewById(R.id.device_distance);
        suggest = findViewById(R.id.search_suggest);
        tv_bstate = findViewById(R.id.tv_bstate);

        tv_bname = findViewById(R.id.tv_bname);
        tv_btype = findViewById(R.id.tv_btype);
        tv_bclass = findViewById(R.id.tv_bclass);
        tv_brssi = findViewById(R.id.tv_brssi);
        tv_bmac = findViewById(R.id.tv_bmac);

        img_back = findViewById(R.id.iv_back);
        connectDevice = findViewById(R.id.connect_device);

        tv_bname.setSelected(true);
        // Max of 50 matches the span setRange maps onto, from -40 dBm (0) down to -90 dBm (50).
        range.setMax(50);

        range.setClickable(false);
        // The bar is display-only; disabling it stops the user from dragging the indicator away
        // from the measured value.
        range.setEnabled(false);
        mBluetoothDevice = Utils.model.getDevice();

        rssi = Utils.model.getSignal();
        prevRssi = rssi;
        // Shows the stored signal at once so the bar and distance are filled before the first
        // discovery broadcast arrives.
        setDistance(setRange(rssi));
        suggest.setText("Start walking slowly in any random direction to find your device.");


        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registering before startDiscovery ensures no early ACTION_FOUND or DISCOVERY_FINISHED
        // broadcast is missed.
        registerReceiver(mReceiver, filter);
        mBluetoothAdapter.startDiscovery();


        // tv_brssi shows only this initial value; the scan receiver updates other views but not
        // this one.
        tv_brssi.setText(rssi + "");
        tv_btype.setText("Classic");

            tv_bclass.setText(Utils.model.getType());
            tv_bname.setText(Utils.model.getName());
            tv_bmac.setText(mBluetoothDevice.getAddress());

        //Pairing Status
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        // With no bonded devices the list stays empty, the loop below does not run, and tv_bstate
        // keeps its layout text.
        if (pairedDevices.size() > 0) {
            bondedAddresses.clear();
            for (BluetoothDevice device : pairedDevices) {
                bondedAddresses.add(device.getAddress());
            }
        }
        // Matches bonded devices by address, case-insensitively. Each non-match writes
        // "Unpaired" and the first match writes "Paired" and stops, so the final text is
        // "Paired" if any bonded address matches.
        for (String address : bondedAddresses) {
            if (address.equalsIgnoreCase(mBluetoothDevice.getAddress())) {
                tv_bstate.setText("Paired");
                break;
            } else {
                tv_bstate.setText("Unpaired");
            }
        }
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                onBackPressed();
            }
        });
        connectDevice.setOnClickListener(v -> {
            v.startAnimation(push_animation);
            // An already-bonded device only gets a toast; the confirmation dialog opens only when
            // a new bond is needed.
            if (mBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                Toast.makeText(this, getString(R.string.pair_device_already_exist), Toast.LENGTH_SHORT).show();
            } else {
                ConformPairDialog(mBluetoothDevice);
            }
        });
    }

    /**
     * Reuses the dialog_rate layout by rewriting its header, message and button texts. The dialog
     * is kept in a field so onDestroy can dismiss it if it is still showing.
     */
    private void ConformPairDialog(BluetoothDevice device) {
        conformDialog = new Dialog(this, R.style.TransparentBackground);
        conformDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conformDialog.setContentView(R.layout.dialog_rate);

        Button btn_yes = conformDialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = conformDialog.findViewById(R.id.dialog_conform_btn_no);
        TextView tv_header = conformDialog.findViewById(R.id.dialog_conform_txt_header);
        TextView tv_message = conformDialog.findViewById(R.id.dialog_conform_txt_message);

        tv_header.setText("Pair Device");
        tv_message.setText("Are you sure you want to pair this device?");
        btn_yes.setText("Pair");
        btn_no.setText("Cancel");

        btn_yes.setOnClickListener(v -> {
            // Any exception from pairDevice is printed rather than rethrown, and the dialog is
            // dismissed in both cases.
            try {
                pairDevice(device);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            conformDialog.dismiss();
        });
        btn_no.setOnClickListener(v -> conformDialog.dismiss());
        conformDialog.show();
    }

    /**
     * Three outcomes: already bonded just updates the label and model, a started bond waits for a
     * broadcast, and a refused start restores the connect button. Every path writes the same
     * status text to both tv_bstate and Utils.model.
     */
    private void pairDevice(BluetoothDevice device) {
        if (device != null) {
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                tv_bstate.setText("Paired");
                Utils.model.setStatus("Paired");
                connectDevice.setVisibility(View.GONE);
            } else {
                // Start pairing
                boolean result = device.createBond();
                if (result) {
                    tv_bstate.setText("Pairing...");
                    Utils.model.setStatus("Pairing...");
                    connectDevice.setVisibility(View.GONE);

                    Toast.makeText(this, "Pairing with " + device.getName() + "...", Toast.LENGTH_SHORT).show();
                    // Register for bonding state changes
                    bondStateReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            String action = intent.getAction();
                            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                                if (state == BluetoothDevice.BOND_BONDED) {
                                    tv_bstate.setText("Paired");
                                    Utils.model.setStatus("Paired");
                                    connectDevice.setVisibility(View.GONE);

                                    Toast.makeText(context, "Successfully paired with " + device.getName(), Toast.LENGTH_SHORT).show();
                                    unregisterReceiver(this);
                                } else if (state == BluetoothDevice.BOND_NONE) {
                                    tv_bstate.setText("Unpaired");
                                    Utils.model.setStatus("Unpaired");
                                    connectDevice.setVisibility(View.VISIBLE);

                                    Toast.makeText(context, "Pairing failed or canceled with " + device.getName(), Toast.LENGTH_SHORT).show();
                                    unregisterReceiver(this);
                                }
                            }
                        }
                    };
                    // Registered after createBond returned true, so only bond changes broadcast
                    // after this point reach the receiver.
                    registerReceiver(bondStateReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
                } else {
                    tv_bstate.setText("Unpaired");
                    Utils.model.setStatus("Unpaired");
                    connectDevice.setVisibility(View.VISIBLE);

                    Toast.makeText(this, "Pairing initiation failed with " + device.getName() + ".", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, "Device is null, cannot pair.", Toast.LENGTH_SHORT).show();
        }
    }

    private void registerBondStateReceiver() {
        if (!isReceiverRegistered) {
            bondStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                        int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                        if (state == BluetoothDevice.BOND_BONDED) {
                            runOnUiThread(() -> {
                                tv_bstate.setText("Paired");
                                connectDevice.setVisibility(View.GONE);
                                Toast.makeText(context, "Successfully Paired.", Toast.LENGTH_SHORT).show();
                            });

                        } else if (state == BluetoothDevice.BOND_NONE) {
                            runOnUiThread(() -> {
                                tv_bstate.setText("Unpaired");
                                connectDevice.setVisibility(View.VISIBLE);
                                Toast.makeText(context, "Pairing failed or canceled.", Toast.LENGTH_SHORT).show();
                            });
                        }
                        // Unregister receiver after pairing is done
                        unregisterReceiver(this);
                        isReceiverRegistered = false;
                    }
                }
            };
            registerReceiver(bondStateReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
            isReceiverRegistered = true;
        }
    }


    public int getStrength(int rssi) {
        int b=0;
        if (rssi> -50) {
            b=R.drawable.ic_signal_level_4;
        } else if (rssi > -60) {
            b=R.drawable.ic_signal_level_3;
        } else if (rssi > -70) {
            b=R.drawable.ic_signal_level_2;
        } else if (rssi > -80) {
            b=R.drawable.ic_signal_level_1;
        } else {
            b=R.drawable.ic_signal_level_0;
        }

        return b;

    }

    /**
     * Maps signal to bar progress, where a higher value means a weaker signal: at -40 dBm or
     * stronger it gives 0, at -90 dBm or weaker it gives 50, and between them it gives -rssi - 40.
     * For example, -65 gives 65 - 40 = 25.
     */
    public int setRange(int rssi) {
        int i = 0;
        if(rssi>=-40){
            range.setProgress(0);
            return 0;
        }else if(rssi<=-90){
            range.setProgress(50);
            return 50;
        }
        else {
            i=((rssi*(-1))-40);
            Log.d("TAG", "setRange: "+i);
            range.setProgress(i);
        }


        return i;
    }

    /**
     * Thresholds are checked from strongest down, so the first band that passes wins. For example,
     * -58 fails > -55 but passes > -60 and gives "Keep going slowly."; anything at -70 or below
     * gets the change-direction text.
     */
    public void setSuggestion(int rssi) {
        String s = "";
        if (rssi > -50) {
            s = "You are almost near to your device. look around to find.";
        } else if (rssi > -55) {
            s = "You are going in correct direction, keep going.";
        } else if (rssi > -60) {
            s = "Keep going slowly.";
        } else if (rssi > -65) {
            s = "You are going away.";
        } else if (rssi > -70) {
            s = "Device is far from you.";
        } else {
            s = "You are going on wrong direction, kindly change your direction.";
        }

        suggest.setText(s);
    }

    /**
     * The argument is setRange's 0 to 50 value, divided by ten. For example, 25 gives "2.5 M",
     * and 50 gives "5.0 M".
     */
    public void setDistance(int progress) {
        String s = (float) progress / 10 +" M";

        tv_distance.setText(s);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            Toast.makeText(getApplicationContext(), "Turned on", Toast.LENGTH_SHORT).show();
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // getting GPS status
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // If GPS is off, the location settings open with request code 20, and their result
            // comes back to the branch below, which starts the scan.
            if (!isGPSEnabled) {
                Intent gpsOptionsIntent = new Intent(
                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(gpsOptionsIntent, 20);
            } else {
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                registerReceiver(mReceiver, filter);
                // startDiscovery's boolean tells whether the scan actually began; it is only
                // logged.
                boolean isDiscovering = mBluetoothAdapter.startDiscovery();
                Log.d("TAG", "onCreate: bt enabled" + isDiscovering);

            }
        } else if (requestCode == 20) {
            Toast.makeText(getApplicationContext(), "GPS Turned on", Toast.LENGTH_SHORT).show();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            registerReceiver(mReceiver, filter);
            boolean isDiscovering = mBluetoothAdapter.startDiscovery();
            Log.d("TAG", "onCreate: gps enabled" + isDiscovering);
        } else {
            // Restarts the app flow: it finishes the static StartActivity instance if one exists,
            // opens a fresh StartActivity and closes this screen.
            Toast.makeText(getApplicationContext(), "Please Accept all permissions to use this feature.", Toast.LENGTH_SHORT).show();

            if (StartActivity.start_activity != null) {
                StartActivity.start_activity.finish();
            }
            Intent iHome = new Intent(DeviceFinderActivity.this, StartActivity.class);
            startActivity(iHome);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mReceiver);
        if (bondStateReceiver != null) {

            try {
                unregisterReceiver(bondStateReceiver);
                isReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Dismissing a still-showing pairing dialog keeps its window from outliving the activity.
        if (conformDialog != null && conformDialog.isShowing()) {
            conformDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is requested on every resume, not only on first creation.
        AdMobConsent();
    }

    private void AdMobConsent() {
            LoadBannerAd();
    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and BackScreen follows, so the shared ad flag is set on
        // every back press.
        super.onBackPressed();

            BackScreen();
    }

    private void BackScreen() {
        // Sets the shared EUGeneralHelper flag before leaving and turns off the exit transition.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
