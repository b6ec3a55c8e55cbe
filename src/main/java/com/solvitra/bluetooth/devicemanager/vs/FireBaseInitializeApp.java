/*
 * The Application: starts FastSave, keeps the shared Context of ExitCommonHelper and answers
 * whether the ads were bought and whether the app was installed from the Play store.
 */
package com.solvitra.bluetooth.devicemanager.vs;

import com.appizona.yehiahd.fastsave.FastSave;

import rb.exit.nativelibrary.ExitCommonHelper;

public class FireBaseInitializeApp extends ExitCommonHelper {
    public static final String PLAY_STORE_PACKAGE = "com.android.vending";

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        FastSave.init(this);
    }

    public static boolean IsAdPurchased() {
        return FastSave.getInstance().getBoolean("REMOVE_ADS", false);
    }

    public static boolean IsGooglePlayUser() {
        String installer = mContext.getPackageManager().getInstallerPackageName(mContext.getPackageName());
        return PLAY_STORE_PACKAGE.equals(installer);
    }
}
