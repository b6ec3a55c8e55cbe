/*
 * A started service that takes a BluetoothDevice from the "device.extra" extra, keeps a state
 * record per device, and launches a connection attempt through a BluetoothToggleConnection.
 * Results come back through CallbacksManager. The records live in a list guarded by readWriteLock.
 * getDeviceDetails finds or adds a record and flags addresses that the preference manager lists as
 * ignored. manageFailure starts an attempt only for inactive, unflagged records. onFailure resets
 * the record and, for codes 3, 4 and 5, calls manageFailure again. Battery levels are stored in
 * shared preferences and broadcast on "com.batt.Message" and "com.battery.Level".
 */
package com.solvitra.bluetooth.devicemanager.vs.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;

import com.solvitra.bluetooth.devicemanager.vs.utils.BluetoothSharedPrefsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BluetoothBatteryLevelService extends Service {
    public static final UUID HEADSET_UUID = UUID.fromString("00001108-0000-1000-8000-00805F9B34FB");
    public static final UUID HANDSFREE_UUID = UUID.fromString("0000111E-0000-1000-8000-00805F9B34FB");
    public static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Guards the record list and changes to records; CallbacksManager locks it through
     * btBatteryLevelService. The write lock is reentrant, so onFailure can call manageFailure on
     * the same thread while still holding it.
     */
    public final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    /**
     * Assigned on each start; CallbacksManager uses it to reach shared preferences.
     */
    public Context context;
    public BluetoothProfile bluetoothProfile;
    /**
     * Set by each CallbacksManager constructor to the service it was given.
     */
    BluetoothBatteryLevelService btBatteryLevelService;
    private BluetoothPreferenceManager manager;
    /**
     * Created in onCreate. Records are reused across starts, so a device keeps its state.
     */
    private volatile List<BluetoothDeviceDetails> btDeviceDetails;

    /**
     * Builds a new connection manager on every call, with the application context, a fresh
     * CallbacksManager bound to this service, and false.
     */
    private BluetoothToggleConnection toggle(BluetoothDeviceDetails btDeviceDetails) {
        return new BluetoothConnectionManagerBluetooth(getApplicationContext(), new CallbacksManager(this), false);
    }

    public void manageFailure(BluetoothDevice btDevice) {
        BluetoothDeviceDetails btDeviceDetails = getDeviceDetails(btDevice);
        // A quick check before locking. Inactive is tested again under the lock, since another
        // thread may have changed the record in between.
        if (btDeviceDetails.isInactive() && !btDeviceDetails.isFlagged()) {
            readWriteLock.writeLock().lock();
            try {
                try {
                    if (btDeviceDetails.isInactive()) {
                        btDeviceDetails.setValue(5);
                        btDeviceDetails.deactivate(-1);
                        btDeviceDetails.setActive(true);
                        BluetoothToggleConnection toggle = null;
                        if (btDeviceDetails.hasSerialPortUuid()) {
                            toggle = toggle(btDeviceDetails);
                        } else if (btDeviceDetails.hasHeadsetUuid()) {
                            toggle = toggle(btDeviceDetails);
                        } else if (btDeviceDetails.hasHandsfreeUuid()) {
                            toggle = toggle(btDeviceDetails);
                        } else {
                            toggle = toggle(btDeviceDetails);
                        }
                        if (toggle != null) {
                            toggle.connectDisconnect(btDeviceDetails);
                        } else {
                            btDeviceDetails.setValue(0);
                            btDeviceDetails.setActive(false);
                            Intent intent = new Intent("com.battery.Level");
                            intent.putExtra("btMessage", 7576);
                            intent.putExtra("level", 110);
                            sendBroadcast(intent);
                        }
                    }
                } catch (Exception e) {
                    Log.d("fetchPer", e.getMessage());
                    e.printStackTrace();
                }
                // This unlocks on the normal path. The outer catch unlocks only when a Throwable
                // that is not an Exception escapes the inner block.
                readWriteLock.writeLock().unlock();
            } catch (Throwable e) {
                readWriteLock.writeLock().unlock();
            }
        }

    }

    /**
     * Looks a record up by BluetoothDeviceDetails equality. A new record is added, and flagged
     * when its address is in the ignored list; otherwise the stored record is returned, so its
     * active and flagged state carries over. The whole lookup runs under the write lock.
     */
    private BluetoothDeviceDetails getDeviceDetails(BluetoothDevice device) {
        readWriteLock.readLock().lock();
        readWriteLock.readLock().unlock();
        readWriteLock.writeLock().lock();
        BluetoothDeviceDetails detail = new BluetoothDeviceDetails(device);
        try {
            if (!btDeviceDetails.contains(detail)) {
                btDeviceDetails.add(detail);
                if (manager.getIgnoredDevice().contains(device.getAddress())) {
                    detail.setFlagged(true);
                }
            } else {
                detail = btDeviceDetails.get(btDeviceDetails.indexOf(detail));
            }
            readWriteLock.writeLock().unlock();
        } catch (Throwable e) {
            readWriteLock.writeLock().unlock();
        }
        return detail;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the headset profile proxy only when one was stored.
        if (bluetoothProfile != null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            adapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothProfile);
        }
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        // A start without a device does nothing. START_NOT_STICKY keeps the system from restarting
        // the service after it is killed.
        BluetoothDevice btDevice = intent.getParcelableExtra("device.extra");
        if (btDevice == null) {
            return START_NOT_STICKY;
        }
        manageFailure(btDevice);    //check for failure management
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        manager = new BluetoothPreferenceManager(this);
        btDeviceDetails = new ArrayList<>();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class CallbacksManager implements BluetoothConnectCallback {
        CallbacksManager(BluetoothBatteryLevelService btBatteryLevelService) {
            // Raises the priority of the thread that constructs the callbacks, which is the thread
            // running manageFailure.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            BluetoothBatteryLevelService.this.btBatteryLevelService = btBatteryLevelService;
        }

        @Override
        public void onStreamClosed(BluetoothDeviceDetails btDeviceDetails) {
        }

        @Override
        public void onBatteryLevel(BluetoothDeviceDetails btDeviceDetails, int i) {
            // Stores the level twice under "levelBT", once in default shared preferences and once
            // through BluetoothSharedPrefsUtils, then broadcasts it on both actions.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt("levelBT", i);
            edit.apply();

            BluetoothSharedPrefsUtils.setIntegerPreference(context,"levelBT",i);

            Intent intent1 = new Intent("com.batt.Message");
            try {
                // 7576 marks a message that carries "level"; sendProgress uses 7577 with
                // "progress".
                intent1.putExtra("btMessage", 7576);
                intent1.putExtra("level", i);
                sendBroadcast(intent1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intentBT = new Intent("com.battery.Level");
            try {
                intentBT.putExtra("btMessage", 7576);
                intentBT.putExtra("level", i);
                sendBroadcast(intentBT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(BluetoothDeviceDetails btDeviceDetails, int i) {
            btBatteryLevelService.readWriteLock.writeLock().lock();
            try {
                btDeviceDetails.deactivate(-1);
                btDeviceDetails.setValue(0);
                btDeviceDetails.setActive(false);
                // Only codes 3, 4 and 5 hide the record and call manageFailure again; any other
                // code just leaves the record reset. The reentrant write lock held here lets that
                // call lock again on this thread.
                if (i == 3 || i == 5 || i == 4) {
                    btDeviceDetails.setVisible(false);
                    btBatteryLevelService.manageFailure(btDeviceDetails.getDevice());
                }
                btBatteryLevelService.readWriteLock.writeLock().unlock();
            } catch (Throwable e) {
                btBatteryLevelService.readWriteLock.writeLock().unlock();
            }
        }

        @Override
        public void sendProgress(BluetoothDeviceDetails btDeviceDetails, int i) {
            // Stores the progress on the record, then broadcasts it with code 7577 on both
            // actions.
            btDeviceDetails.setValue(i);

            Intent intent1 = new Intent("com.batt.Message");
            try {
                intent1.putExtra("btMessage", 7577);
                intent1.putExtra("progress", i);
                sendBroadcast(intent1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intentBT = new Intent("com.battery.Level");
            try {
                intentBT.putExtra("btMessage", 7577);
                intentBT.putExtra("progress", i);
                sendBroadcast(intentBT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
