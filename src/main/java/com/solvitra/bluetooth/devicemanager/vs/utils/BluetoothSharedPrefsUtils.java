/*
 * Static wrappers that read and write typed values in the context's default SharedPreferences.
 * Each getter falls back to a default when no preferences object is returned, and each setter
 * opens an editor, writes one key and saves it. Float, long and string setters save with commit,
 * which blocks and returns whether the write succeeded. Integer and boolean setters use apply,
 * which saves in the background and reports no result. Values written through one type must be
 * read back through the same type.
 */
package com.solvitra.bluetooth.devicemanager.vs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public final class BluetoothSharedPrefsUtils
{

    /**
     * Private so the class is used only through its static methods.
     */
    private BluetoothSharedPrefsUtils()
    {

    }

    /**
     * A missing key yields the literal four-letter text "null", not a Java null, so callers must
     * compare against that text. A real null is returned only when no preferences object is
     * available.
     */
    public static String getStringPreference(Context context, String name)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) { return prefs.getString(name, "null"); }

        return null;
    }

    public static boolean setStringPreference(Context context, String name, String value)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty or null key is rejected before any editor is opened, so this setter returns
        // false without writing.
        if (prefs == null || TextUtils.isEmpty(name)) { return false; }

        Editor editor = prefs.edit();
        editor.putString(name, value);
        // commit writes synchronously, so the boolean tells the caller whether the value was
        // actually stored.
        return editor.commit();
    }

    public static float getFloatPreference(Context context, String name, float defaultValue)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) { return prefs.getFloat(name, defaultValue); }

        return defaultValue;
    }

    public static boolean setFloatPreference(Context context, String name, float value)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context) ;
        // Unlike the string setter, this one does not check the key, so an empty key is passed
        // straight to the editor.
        if (prefs == null ) { return false; }

        Editor editor = prefs.edit();
        editor.putFloat(name, value);
        return editor.commit();
    }

    public static long getLongPreference(Context context, String name, long defaultValue)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) { return prefs.getLong(name, defaultValue); }

        return defaultValue;
    }

    public static boolean setLongPreference(Context context, String name, long value)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context) ;
        if (prefs == null ) { return false; }

        Editor editor = prefs.edit();
        editor.putLong(name, value);
        return editor.commit();
    }

    public static int getIntegerPreference(Context context, String name, int defaultValue)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) { return prefs.getInt(name, defaultValue); }

        return defaultValue;
    }

    /**
     * Returns nothing, so callers cannot tell whether the value was saved.
     */
    public static void setIntegerPreference(Context context, String name, int value)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if( prefs == null) return;

        Editor editor = prefs.edit();
        editor.putInt(name, value);
        // apply queues the write asynchronously and returns at once, with no success flag.
        editor.apply();
    }

    public static boolean getBooleanPreference(Context context, String name, boolean defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if( prefs != null) { return prefs.getBoolean(name, defaultValue); }
        else return defaultValue;
    }

    public static void setBooleanPreference(Context context, String name, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if( prefs == null) return;
        Editor editor = prefs.edit();
        editor.putBoolean(name, value) ;
        // As with the integer setter, the save is asynchronous and its result is not reported.
        editor.apply() ;
    }
}
