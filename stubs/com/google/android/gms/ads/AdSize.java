/*
 * Stand-in for the Google Mobile Ads SDK (a service that is not rebuilt here): no ad is ever served.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
