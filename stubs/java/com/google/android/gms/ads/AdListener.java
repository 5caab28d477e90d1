// Stand-in for the ad SDK's AdListener: the interstitial events the app overrides, all no-ops.
package com.google.android.gms.ads;

/**
 * Interstitial ad events. For a shown ad, InterstitialAd.show() calls onAdOpened() first (the ad
 * is on screen, so the app reports the result and requests the next ad), then onAdClosed() (the
 * user closed it).
 */
public abstract class AdListener {

    /**
     * The ad was closed (dismissed) by the user; always after onAdOpened().
     */
    public void onAdClosed() {
    }

    /**
     * The ad was opened (shown full screen).
     */
    public void onAdOpened() {
    }

    /**
     * A requested ad could not be loaded; errorCode says why.
     */
    public void onAdFailedToLoad(int errorCode) {
    }
}
