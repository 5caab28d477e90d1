// Stand-in for the ad SDK's FullScreenContentCallback: the full-screen ad event the app overrides.
package com.google.android.gms.ads;

/**
 * Events of a shown full-screen ad. The stand-in's InterstitialAd.show calls
 * onAdDismissedFullScreenContent at once, as if the user closed the ad straight away.
 */
public abstract class FullScreenContentCallback {

    /**
     * The ad was closed by the user.
     */
    public void onAdDismissedFullScreenContent() {
    }

    /**
     * The ad could not be shown. The stand-in's show never fails, so it never calls this.
     */
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
