// Stand-in for the ad SDK's interstitial InterstitialAd: there is no ad service, so a load fails
// with "No fill" unless a test has called setReadyForTest(true); show() has no UI.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * One loaded full-screen ad, made by load(). Each ad shows at most once.
 */
public class InterstitialAd {

    private static boolean readyForTest;
    private static int showCount;

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private InterstitialAd() {
    }

    /**
     * Loads an ad. When a test has made one ready, onAdLoaded gets a new ad in a task posted to the
     * main looper (like the real SDK, never inside this call). Otherwise onAdFailedToLoad hears
     * LoadAdError(3, "No fill") at once, inside this call.
     */
    public static void load(Context context, String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback callback) {
        if (context == null || adUnitId == null || request == null || callback == null) {
            throw new IllegalArgumentException("context, adUnitId, request and callback must not be null");
        }
        if (!readyForTest) {
            callback.onAdFailedToLoad(new LoadAdError(3, "No fill"));
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /**
     * "Shows" the ad: it is counted and used up, and the callback hears
     * onAdDismissedFullScreenContent at once. A second call on the same ad does nothing.
     */
    public void show(Activity activity) {
        if (shown) {
            return;
        }
        shown = true;
        showCount++;
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }

    /**
     * Test hook: makes later loads succeed (true) or fail with "No fill" (false, the default).
     */
    public static void setReadyForTest(boolean ready) {
        readyForTest = ready;
    }

    /**
     * Test hook: how many ads show() has shown since the last resetForTest.
     */
    public static int getShowCountForTest() {
        return showCount;
    }

    /**
     * Test hook: back to no ads ready and a show count of 0 (static state outlives a test).
     */
    public static void resetForTest() {
        readyForTest = false;
        showCount = 0;
    }
}
