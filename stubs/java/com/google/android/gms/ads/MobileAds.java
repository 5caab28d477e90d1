// Stand-in for the ad SDK's MobileAds entry point: initialization only records the app id.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Global ad SDK set-up. There is no ad service behind this stand-in, so it only keeps the app id.
 */
public class MobileAds {

    private static String appId;

    private MobileAds() {}

    public static void initialize(Context context, String applicationId) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        appId = applicationId;
    }
}
