/*
 * Stand-in for the Google Mobile Ads SDK (a service that is not rebuilt here): no ad is ever served.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill: the stand-in serves no ad");
    }
}
