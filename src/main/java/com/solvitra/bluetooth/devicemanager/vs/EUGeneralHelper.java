/*
 * App-wide ad flags and ids: whether an app-open ad may show, whether the last ad was closed, the
 * ad unit ids and the in-app product that removes the ads.
 */
package com.solvitra.bluetooth.devicemanager.vs;

public class EUGeneralHelper {
    public static boolean is_show_open_ad = false;
    public static boolean is_ad_closed = false;

    // Google's published sample ad units; no ad is ever served through the stand-in SDK
    public static String ad_mob_banner_ad_id = "ca-app-pub-3940256099942544/6300978111";
    public static String ad_mob_banner_rectangle_ad_id = "ca-app-pub-3940256099942544/6300978111";
    public static String ad_mob_interstitial_ad_id = "ca-app-pub-3940256099942544/1033173712";

    public static String REMOVE_ADS_PRODUCT_ID = "remove_ads";
}
