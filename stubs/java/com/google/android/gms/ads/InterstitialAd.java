// Stand-in for the ad SDK's InterstitialAd: loads never complete by themselves (there is no ad
// service); a test makes an ad ready with setLoadedForTest, and show() "shows" it with no UI.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * One full-screen ad slot. isLoaded() tells whether an ad is ready, isLoading() whether a load is
 * pending.
 */
public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private boolean loading;
    private int showCount;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Only marks a load as pending. It never reports a failure from here: the callers retry from
     * onAdFailedToLoad when isLoading() is false, which would recurse.
     */
    public void loadAd(AdRequest request) {
        if (!loaded) {
            loading = true;
        }
    }

    /**
     * Is an ad loaded and ready to show?
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Is a load in progress?
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * Shows the loaded ad: it is used up, then the listener hears onAdOpened() and onAdClosed(),
     * as if the user closed it at once. Does nothing when no ad is loaded.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        showCount++;
        AdListener listener = adListener;
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }

    /**
     * Test hook: finishes (true) or drops (false) the ad. True ends any pending load.
     */
    public void setLoadedForTest(boolean loaded) {
        this.loaded = loaded;
        if (loaded) {
            loading = false;
        }
    }

    /**
     * Test hook: how many ads show() has shown.
     */
    public int getShowCountForTest() {
        return showCount;
    }
}
