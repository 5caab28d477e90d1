// Stand-in for the ad SDK's InterstitialAdLoadCallback: the result of InterstitialAd.load.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * Hears exactly one of onAdLoaded or onAdFailedToLoad for each InterstitialAd.load call.
 */
public abstract class InterstitialAdLoadCallback {

    /**
     * An ad is ready to show.
     */
    public abstract void onAdLoaded(InterstitialAd ad);

    /**
     * No ad could be loaded; the error says why.
     */
    public abstract void onAdFailedToLoad(LoadAdError loadAdError);
}
