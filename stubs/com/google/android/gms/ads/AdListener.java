/*
 * Stand-in for the Google Mobile Ads SDK (a service that is not rebuilt here): no ad is ever served.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
