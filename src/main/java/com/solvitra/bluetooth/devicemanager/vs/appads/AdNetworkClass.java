/*
 * Loads a banner or rectangle banner into a screen's ad layout for a Play-store install that has
 * not bought the ad removal; the layout is hidden whenever no ad is shown, so no empty space stays.
 */
package com.solvitra.bluetooth.devicemanager.vs.appads;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.solvitra.bluetooth.devicemanager.vs.EUGeneralClass;
import com.solvitra.bluetooth.devicemanager.vs.EUGeneralHelper;
import com.solvitra.bluetooth.devicemanager.vs.FireBaseInitializeApp;

public class AdNetworkClass {

    public static void ShowBannerAd(Activity activity, RelativeLayout ad_layout) {
        LoadBanner(activity, ad_layout, AdSize.BANNER, EUGeneralHelper.ad_mob_banner_ad_id);
    }

    public static void ShowBannerRectangleAd(Activity activity, RelativeLayout ad_layout) {
        LoadBanner(activity, ad_layout, AdSize.MEDIUM_RECTANGLE, EUGeneralHelper.ad_mob_banner_rectangle_ad_id);
    }

    public static boolean IsAdAllowed(Activity activity) {
        return !FireBaseInitializeApp.IsAdPurchased() && FireBaseInitializeApp.IsGooglePlayUser() && EUGeneralClass.isOnline(activity);
    }

    private static void LoadBanner(Activity activity, final RelativeLayout ad_layout, AdSize ad_size, String ad_id) {
        if (!IsAdAllowed(activity)) {
            ad_layout.setVisibility(View.GONE);
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(ad_size);
        adView.setAdUnitId(ad_id);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ad_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                ad_layout.setVisibility(View.GONE);
            }
        });
        ad_layout.removeAllViews();
        ad_layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
