/*
 * Lazily creates one InterstitialAd on the application context and hands the same object to every
 * caller.
 */
package com.fenrario.pic.image.edit.lib.c;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdProvider {

    private static InterstitialAdProvider instance;

    /**
     * Only the first call's application and adUnitId are used; later arguments are ignored once
     * the instance exists.
     */
    public static InterstitialAdProvider getInstance(Application application, String adUnitId) {
        if (instance != null) {
            return instance;
        }

        Context appContext = application.getApplicationContext();
        instance = new InterstitialAdProvider();
        instance.interstitialAd = new InterstitialAd(appContext);
        instance.interstitialAd.setAdUnitId(adUnitId);
        return instance;
    }

    private InterstitialAdProvider() {}

    InterstitialAd interstitialAd;

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }
}
