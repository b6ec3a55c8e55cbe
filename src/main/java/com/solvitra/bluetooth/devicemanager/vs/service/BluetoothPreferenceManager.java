/*
 * Reads the set of ignored device strings stored under "devices.ignored" in the default shared
 * preferences, returning a new empty set when none is stored.
 */
package com.solvitra.bluetooth.devicemanager.vs.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class BluetoothPreferenceManager {
    private Context context;

    public BluetoothPreferenceManager(Context context) {
        this.context = context;
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Set<String> getIgnoredDevice() {
        return getPreferences().getStringSet("devices.ignored", new HashSet<String>());
    }
}
