/*
 * Shows an interstitial ad when a subclass's canShow() allows it and reports the outcome to an
 * AdController.AdListener. setInterstitialAd() must be called first, since showAd() reads
 * interstitialAd. It registers this controller as the ad's listener and starts the first load.
 * Opening reports true and loads the next ad, closing reports dismissal, and a failed load is
 * retried.
 */
package com.fenrario.pic.image.edit.lib.c;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

public abstract class BaseInterstitialController extends AdListener implements AdController {
    protected InterstitialAd interstitialAd;
    /**
     * Held softly, so a collected listener gets no open or close callback.
     */
    protected Reference<AdListener> listener;

    protected BaseInterstitialController() {}

    public void setInterstitialAd(InterstitialAd ad) {
        interstitialAd = ad;
        interstitialAd.setAdListener(this);
        loadAd();
    }

    @Override
    public void showAd(AdController.AdListener adListener) {
        boolean shouldShow = canShow();
        boolean loaded = interstitialAd.isLoaded();
        if (shouldShow && loaded) {
            // The listener is stored and onShown() recorded before interstitialAd.show() is called.
            setListener(adListener);
            onShown();
            // Re-registers this controller because the ad object can be shared, and setAdListener
            // replaces whatever listener was set since.
            interstitialAd.setAdListener(this);
            interstitialAd.show();
        } else {
            adListener.onAdResult(false);
        }
    }

    public void setListener(AdController.AdListener callback) {
        listener = new SoftReference<>(callback);
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        if (listener != null && listener.get() != null) {
            listener.get().onAdDismissed();
        }
    }

    @Override
    public void onAdOpened() {
        if (listener != null && listener.get() != null) {
            listener.get().onAdResult(true);
        }
        loadAd();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        // A failed load is retried at once, unless interstitialAd.isLoading() holds.
        if (!interstitialAd.isLoading()) {
            loadAd();
        }
    }

    protected void loadAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Subclasses set the show policy; onShown() runs just before show(), so it can record the show
     * time.
     */
    protected abstract boolean canShow();
    public abstract void onShown();
}
