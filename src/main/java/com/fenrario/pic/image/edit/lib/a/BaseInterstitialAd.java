package com.fenrario.pic.image.edit.lib.a;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

/**
 * Interstitial presenter that is also its own ad listener. Its onAdOpened() runs the pending
 * callback, then requests the next ad.
 */
public abstract class BaseInterstitialAd extends AdListener implements AdPresenter {
    protected InterstitialAd interstitialAd;
    protected Reference<Runnable> pendingCallback;

    /**
     * The ad unit is set and a first load is requested here, so an ad can be ready by the first
     * showAd.
     */
    public BaseInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.setAdListener(this);
        loadAd();
    }

    @Override
    public void showAd(Runnable callback) {
        if (!interstitialAd.isLoaded()) {
            callback.run();
        } else {
            // Held softly, so the callback may already be collected when onAdOpened() runs; then
            // nothing is run.
            pendingCallback =  new SoftReference<>(callback);
            interstitialAd.show();
        }
    }

    /**
     * Runs the pending callback if it is still held, then always requests the next ad.
     */
    @Override
    public void onAdOpened() {
        if (pendingCallback != null && pendingCallback.get() != null) {
            pendingCallback.get().run();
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
}
