/*
 * Loads an interstitial for a screen when ads are allowed. ShowInterstitialAd shows it and calls
 * onSuccessInterstitialAd once it is closed, or at once when no ad is ready.
 */
package com.solvitra.bluetooth.devicemanager.vs.appads;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.solvitra.bluetooth.devicemanager.vs.EUGeneralHelper;

public abstract class MyInterstitialAdsManager {
    InterstitialAd interstitial_ad;

    public MyInterstitialAdsManager(Activity activity) {
        if (!AdNetworkClass.IsAdAllowed(activity)) {
            return;
        }
        InterstitialAd.load(activity, EUGeneralHelper.ad_mob_interstitial_ad_id, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                interstitial_ad = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                interstitial_ad = null;
                onFailedInterstitialAd();
            }
        });
    }

    public abstract void onSuccessInterstitialAd();

    public abstract void onFailedInterstitialAd();

    public void ShowInterstitialAd(Activity activity) {
        if (interstitial_ad == null) {
            onSuccessInterstitialAd();
            return;
        }
        interstitial_ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                EUGeneralHelper.is_ad_closed = true;
                onSuccessInterstitialAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                onSuccessInterstitialAd();
            }
        });
        interstitial_ad.show(activity);
        interstitial_ad = null;
    }
}
