/*
 * Stand-in for the Appodeal ad SDK, compiled with the app (stubs/): the real SDK is an outside ad
 * service. It keeps what the app hands it (the key, the ad types, the banner view id) and never
 * loads an ad, so nothing is ever shown.
 */
package com.appodeal.ads;

import android.app.Activity;

public class Appodeal {

    public static final int INTERSTITIAL = 1;

    private static int bannerViewId;
    private static String appKey;
    private static int adTypes;

    public static void setBannerViewId(int id) {
        bannerViewId = id;
    }

    public static void initialize(Activity activity, String key, int types, boolean consent) {
        appKey = key;
        adTypes = types;
    }

    /**
     * No ad is ever loaded.
     */
    public static boolean isLoaded(int adType) {
        return false;
    }

    /**
     * Shows nothing, as no ad is loaded.
     */
    public static boolean show(Activity activity, int adType) {
        return false;
    }
}
